/*
 * Builds the about page content: a splash-style version panel and, when the version script
 * resource exists or debug logging is on, a second system panel holding the environment table.
 * getPanels decides how many panels to build. populate puts a single panel directly into the
 * middle cell, or wraps two panels in a tabbed pane. When wrapped, each tab takes its title from
 * the component's name. The table model and clipboard action come from the caller and are handed
 * on to EnvironmentView unchanged.
 */
package com.melsato.ui.about;

import com.melsato.BuildInformation;
import com.melsato.roche.RocheBuilder;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.SplashContent;
import com.melsato.ui.UIUtilities;
import com.melsato.ui.builder.BuilderException;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;

import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AboutView
      extends RocheBuilder
{
   private final Log log = LogFactory.getLog(getClass());

   private final Resources resources = ResourceFactory.get(getClass());
   private final String applicationTitle;
   private final String applicationVersion;
   private final String applicationCopyright;
   private final EnvironmentTableModel environment;
   private final Action clipboardAction;

   public AboutView(final String applicationTitle,
                    final String applicationVersion,
                    final String applicationCopyright,
                    final EnvironmentTableModel environment,
                    final Action clipboardAction)
   {
      this.applicationTitle = applicationTitle;
      this.applicationVersion = applicationVersion;
      this.applicationCopyright = applicationCopyright;
      this.environment = environment;
      this.clipboardAction = clipboardAction;
   }


   protected String [] getLayoutSpecs()
   {
      return new String [] { "(B/2)RU, fill:pref:grow, (B/2)RU",
                             "(B/2)RU, fill:pref:grow, BRU" };
   }

   protected Component build()
   throws BuilderException
   {
      // Made non-opaque so the background of the enclosing dialog panel shows through.
      final JPanel panel = (JPanel)super.build();
      panel.setOpaque(false);
      return panel;
   }

   private Component [] getPanels()
   {
      // Only checks that the script resource exists, not that running it succeeds. Debug logging
      // alone is enough to show the system tab.
      final boolean systemView = environment.getEnviromentModel().isGetVersionsAvailable() || log.isDebugEnabled();
      Component [] components = new Component[systemView ? 2 : 1];
      components[0] = createVersionView();

      if (systemView)
      {
         try
         {
            components[1] = createSystemView();
         }
         catch(BuilderException e)
         {
            log.error(e.getMessage(), e);
            // If the system view fails to build, the array shrinks back to the version view alone.
            // populate then takes its single-panel path instead of reading a null second entry.
            components = new Component [] { components[0] };
         }
      }
      return components;
   }

   protected PanelBuilder populate(final PanelBuilder panelBuilder,
                                   final CellConstraints constraints)
   throws BuilderException
   {
      final Component [] components = getPanels();
      if (components.length > 1)
      {
         final JTabbedPane tabPane = new JTabbedPane();
         // JTabbedPane.add(Component) uses each component's name as the tab title, which is why
         // both views set a name.
         for(Component component : components) { tabPane.add(component); }
         panelBuilder.add(tabPane, constraints.xy(2, 2));
      }
      else
      {
         panelBuilder.add(components[0], constraints.xy(2, 2));
      }

      return panelBuilder;
   }

   private Component createVersionView()
   {
      final String [] header = { applicationTitle, applicationVersion };
      final JLabel progress = SplashContent.createProgressLabel();
      progress.setText(applicationCopyright);
      JComponent splashView = new SplashContent(header, resources.getIcon("rochesplash"), progress);

      final long free = Runtime.getRuntime().freeMemory();
      final long total = Runtime.getRuntime().totalMemory();
      // Free memory as a share of the heap currently allocated, not of the maximum heap. For
      // example, 64 MB free of 256 MB total gives 0.25, which the default-locale percent format
      // turns into something like "25%".
      final double percentFree = (double)free / total;
      final String percentFreeStr = NumberFormat.getPercentInstance().format(percentFree);

      final  String [] labels   = { resources.getString("project.scm.tag.label"),  resources.getString("free.memory.prompt") };
      final  String [] values = { BuildInformation.getSourceTagNumberWithoutVPrefix(), percentFreeStr };
      // The tooltip pairs each label with its value: the source tag without its v prefix, and the
      // free-memory percentage.
      splashView.setToolTipText(UIUtilities.createTooltip(labels, values, ""));

      // This name becomes the tab title when the system tab is also shown.
      splashView.setName(resources.getString("about.info.tab"));
      return splashView;
   }

   private Component createSystemView()
   throws BuilderException
   {
      final EnvironmentView view = new EnvironmentView(environment, clipboardAction);
      return view.get();
   }
}
