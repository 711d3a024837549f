package com.melsato.ui.about;

import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.StandardDialog;
import com.melsato.ui.UIUtilities;
import com.melsato.ui.action.ActionBarFactory;
import com.melsato.ui.builder.BaseBuilder;
import com.melsato.ui.builder.BuilderException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AboutDialog
      extends StandardDialog
{
   private final Log LOG = LogFactory.getLog(getClass());
   private final Resources resources = ResourceFactory.get(getClass());
   private final EnvironmentModel environment = new EnvironmentModel();
   private final EnvironmentTableModel environmentTable = new EnvironmentTableModel(environment);

   public AboutDialog(final Frame frame, final String title)
   {
      super(frame, title, true);
   }

   protected JPanel createMainPanel()
   {
      final JPanel panel = new JPanel();
      panel.setName("style:RocheWhiteBackground");
      panel.setBorder(WINDOW_BORDER);
      panel.setLayout(new BorderLayout());

      // Only the first form is shown, which relies on present having added the AboutView through
      // addForm.
      final Component page = formsList.get(0);
      panel.add(page, BorderLayout.CENTER);
      // Only element 0 of the cached bar is added here. The remaining elements exist so subclasses
      // can return the individual buttons alongside the assembled bar.
      final Component [] buttonBar = getButtonBarElements();
      buttonBar[0].setName("style:RocheWhiteBackground");
      panel.add(buttonBar[0], BorderLayout.SOUTH);
      return panel;
   }

   public void present(final String applicationVersion, final String applicationCopyright)
   {
      final Icon icon = ResourceFactory.get(getClass()).getIcon("clipboard");
      final String desc = resources.getString("action.system.copy.desc");
      // The copy description is passed twice, and the mnemonic is the O key. The remaining
      // arguments are left at null or false.
      final Map<String, Object> properties = UIUtilities.fillActionProperties(resources.getString("action.system.copy.label"),
                                                                              desc,
                                                                              desc,
                                                                              icon,
                                                                              "o",
                                                                              null,
                                                                              KeyEvent.VK_O,
                                                                              false);
      // The action reads the same environment model that fills the table, so the clipboard
      // receives whatever rows have been gathered at the moment of the click.
      final Action clipboardAction = new AbstractAction()
      {
         public void actionPerformed(final ActionEvent e)
         {
            AboutDialog.this.environment.copyToClipboardContents();
         }
      };
      UIUtilities.applyProperties(clipboardAction, properties);

      // Population runs on its own thread, so the dialog can open before all rows are present. The
      // table refreshes when the rows arrive.
      environmentTable.populate();

      final BaseBuilder aboutView = new AboutView(getTitle(),
                                                  applicationVersion,
                                                  applicationCopyright,
                                                  environmentTable,
                                                  clipboardAction);
      try
      {
         // If building the view fails, the error is logged and the dialog is never made visible.
         addForm((JComponent)aboutView.get(), null, "");
         setVisible(true);
      }
      catch(BuilderException e)
      {
         LOG.error(e.getMessage(), e);
      }
   }

   /**
    * Built once from getButtonBar, so every caller gets the same buttons.
    */
   public Component [] getButtonBarElements()
   {
      // Subclasses change the buttons by overriding getButtonBar; this method only caches its
      // result.
      if (buttonBarElements == null)
      {
         buttonBarElements = getButtonBar();
      }
      return buttonBarElements;
   }

   protected Component [] getButtonBar()
   {
      // A close-type bar holding the single closeAction, tied to this dialog's root pane.
      return ActionBarFactory.create(ActionBarFactory.BarType.Close, new Action [] { closeAction }, getRootPane());
   }
}
