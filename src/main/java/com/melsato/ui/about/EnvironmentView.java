/*
 * Builds the system tab: a sortable environment table with a copy button below it. build names the
 * panel so a tabbed pane can use that name as the tab title. The table model and the copy action
 * are supplied by AboutView and shared with the dialog.
 */
package com.melsato.ui.about;

import com.melsato.roche.RocheBuilder;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.builder.BuilderException;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class EnvironmentView
   extends RocheBuilder
{
   private final Resources resources = ResourceFactory.get(getClass());
   private final EnvironmentTableModel environment;
   private final Action clipboardAction;

   public EnvironmentView(final EnvironmentTableModel environment, final Action clipboardAction)
   {
      this.environment = environment;
      this.clipboardAction = clipboardAction;
   }

   protected String [] getLayoutSpecs()
   {
      return new String [] { "(B/2)RU, fill:pref:grow, (B/2)RU",
                             "(B/2)RU, fill:pref:grow, BRU, pref, BRU" };
   }

   protected Component build()
   throws BuilderException
   {
      final JPanel panel = (JPanel)super.build();
      panel.setName(resources.getString("about.system.tab"));
      return panel;
   }

   protected PanelBuilder populate(final PanelBuilder panelBuilder, final CellConstraints constraints)
   throws BuilderException
   {
      // The scrolled table starts at column 2, row 2, and spans two columns.
      panelBuilder.add(getTable(), constraints.xyw(2, 2, 2));
      // The copy button sits in row 4, aligned right and top within its cell.
      panelBuilder.add(new JButton(clipboardAction), constraints.xy(2, 4, "right, top"));

      return panelBuilder;
   }

   public Component getTable()
   {
      final JTable table = new JTable(environment);
      // Sorting only reorders the view. JTable maps view rows back to model rows before calling
      // getValueAt, so the model's list order is untouched.
      table.setAutoCreateRowSorter(true);
      final JComponent scroller = new JScrollPane(table);
      // Both the table and its scroll pane get empty borders, so neither draws an outline.
      table.setBorder(BorderFactory.createEmptyBorder());
      scroller.setBorder(BorderFactory.createEmptyBorder());
      return scroller;
   }
}
