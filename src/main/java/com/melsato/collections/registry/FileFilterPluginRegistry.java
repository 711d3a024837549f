/*
 * A registry of file filter plugins that finds a plugin by filter or by case-insensitive type name
 * and wires the plugins into a JFileChooser. addPluginsTo turns off the accept-all filter and
 * registers a listener. It then adds each plugin not marked command-line-only and selects the
 * first one added. On each filter change, the listener retitles the dialog with the new type name
 * and rewrites the extension at the end of the typed file name. Subclasses supply what happens on
 * approval.
 */
package com.melsato.collections.registry;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class FileFilterPluginRegistry
    extends PluginRegistry<FileFilterPlugin> {
  private final Log log = LogFactory.getLog(getClass());

  protected FileFilterPluginRegistry(
      Collection<FileFilterPlugin> toRegister) {
    super(toRegister);
  }

  /**
   * Returns the first plugin equal to the given filter, or null. The chooser reports back the same
   * plugin objects that were added, so a lookup by its selected filter finds them.
   */
  public FileFilterPlugin getOutputType(FileFilter fileFilter) {
    for (FileFilterPlugin p : getRegisteredPlugins()) {
      if (p.equals(fileFilter)) {
        return p;
      }
    }
    return null;
  }

  /**
   * The first plugin whose type name matches ignoring case wins; null when none does.
   */
  public FileFilterPlugin getOutputType(String stringifiedTypeName) {
    for (FileFilterPlugin plugin : getRegisteredPlugins()) {
      if (stringifiedTypeName.equalsIgnoreCase(plugin.getTypeAsStr())) {
        return plugin;
      }
    }
    return null;
  }

  public void addPluginsTo(final JFileChooser fileChooser, final String dialogTitlePrefix) {
    // With the accept-all filter gone, the chooser's filter list holds only what is added below.
    fileChooser.setAcceptAllFileFilterUsed(false);

    fileChooser.addPropertyChangeListener(
        new PropertyChangeListener() {
          // The field is searched for once, when the listener is built. If it is not found, the
          // listener still retitles the dialog but leaves the file name alone.
          private final JTextField userTF = findUserTextFieldKludge(fileChooser);
          @Override
          public void propertyChange(PropertyChangeEvent event) {
            if (event.getPropertyName().equals(
                JFileChooser.FILE_FILTER_CHANGED_PROPERTY)) {
              boolean foundMatch = false;
              for (FileFilterPlugin p : getRegisteredPlugins()) {
                if (p.equals(event.getNewValue())) {
                  foundMatch = true;
                  fileChooser.setDialogTitle(dialogTitlePrefix + " " + p.getTypeAsStr());
                  if (null == userTF) {
                    break;
                  }
                  String userText = userTF.getText();
                  FileFilter priorFilter = (FileFilter)event.getOldValue();

                  String oldExt = null;
                  if (null != priorFilter) {
                    FileFilterPlugin oldFilterType = getOutputType(priorFilter);
                    // A previous filter that is not a registered plugin skips the file name fixup
                    // entirely. On the first selection the old value is null, oldExt stays null,
                    // and only the append step below runs.
                    if (null == oldFilterType) {
                      break;
                    }
                    oldExt = getOutputType(priorFilter).getPreferredFileExtension();
                  }

                  String newExt = p.getPreferredFileExtension();
                  // Example: old ".csv", new ".txt", text "report.CSV" (10 chars) minus 4 leaves
                  // "report", which becomes "report.txt".
                  if (null != oldExt && userText.toLowerCase().endsWith(oldExt)) {
                    int len = userText.length() - oldExt.length();
                    userText = userText.substring(0, len);
                    userText = userText + newExt;
                  }

                  // This check ignores case, so "notes.TXT" is kept as typed rather than gaining a
                  // second ".txt", and "report" becomes "report.txt".
                  if (!userText.toLowerCase().endsWith(newExt)) {
                    userText = userText + newExt;
                  }
                  userTF.setText(userText);
                  break;
                }
              }
              // Any new filter that is not a registered plugin is logged as an error.
              if (!foundMatch) {
                log.error("Unexpected filter change to " + event.getNewValue());
              }
              // force the jfc to repaint after file name extension fixups
              fileChooser.repaint();
            }
          }
        });
    // The listener is registered first, so adding the first plugin, which the chooser then
    // selects, already sets the title and file name extension.
    FileFilterPlugin firstShown = null;
    // Plugins marked cliOnly never appear in the chooser; the first one added is remembered.
    for (FileFilterPlugin p : getRegisteredPlugins()) {
      if (FileFilterPlugin.UsagePlurality.cliOnly != p.getUsagePlurality()) {
        fileChooser.addChoosableFileFilter(p);
        if (null == firstShown) {
          firstShown = p;
        }
      }
    }

    if (null != firstShown) {
      // When every plugin is cliOnly, the chooser gets no filter and nothing is selected.
      fileChooser.setFileFilter(firstShown);
    }
  }

  // Kludge: finds the file name text field by walking two levels of nested
  // panels in the file chooser.
  protected static JTextField findUserTextFieldKludge(JFileChooser fileChooser) {
    // Only the first text field found two panel levels down is returned. If none is there, null is
    // returned, and the assertion fails only when assertions are enabled.
    Component[] comps = fileChooser.getComponents();
    for (Component cx : comps) {
      if (cx instanceof JPanel) {
        Component[] xcomps = ((JPanel)cx).getComponents();
        for (Component cxx : xcomps) {
          if (cxx instanceof JPanel) {
            Component[] xxcomps = ((JPanel)cxx).getComponents();
            for (Component cxxx : xxcomps) {
              if (cxxx instanceof JTextField) {
                return (JTextField)cxxx;
              }
            }
          }
        }
      }
    }
    assert false : "unexpected: did not find user text field in JFileChooser";
    return null;
  }

  public abstract void onApproveOption(JFileChooser fileChooser, Object option);

  /**
   * True when any plugin's type name equals the argument ignoring case, the same match
   * getOutputType(String) uses.
   */
  public boolean containsPluginWithTypeName(String typeName) {
    for (FileFilterPlugin p : getRegisteredPlugins()) {
      if (typeName.equalsIgnoreCase(p.getTypeAsStr().toLowerCase())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Type names are joined in registration order, for example "CSV, XML" for two plugins.
   */
  public String getRegisteredTypeNames() {
    StringBuilder formatNames = new StringBuilder(200);
    for (Iterator<FileFilterPlugin> pluginIt = getRegisteredPlugins().iterator();
         pluginIt.hasNext(); ) {
      formatNames.append(pluginIt.next().getTypeAsStr());
      if (pluginIt.hasNext()) {
        formatNames.append(", ");
      }
    }
    return formatNames.toString();
  }
}
