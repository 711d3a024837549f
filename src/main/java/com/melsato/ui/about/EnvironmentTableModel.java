/*
 * Presents the EnvironmentModel's pairs as a two-column table of parameter and value. populate
 * fills the model on a background thread, then notifies listeners on the event dispatch thread. A
 * table shown before that happens displays only the rows present when it repaints. Row count and
 * cells read the live property list on every call.
 */
package com.melsato.ui.about;

import com.melsato.Pair;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class EnvironmentTableModel
   extends AbstractTableModel
{
   private static final Resources RESOURCES = ResourceFactory.get(EnvironmentTableModel.class);
   private static final String [] COLUMN_NAMES = { RESOURCES.getString("about.environment.parameter"), RESOURCES.getString("about.environment.value") };
   private final EnvironmentModel sourceModel;

   EnvironmentTableModel(final EnvironmentModel sourceModel)
   {
      this.sourceModel = sourceModel;
   }

   public EnvironmentModel getEnviromentModel()
   {
      return sourceModel;
   }

   public void populate()
   {
      final Thread populatingThread = new Thread(new Runnable()
      {
         public void run()
         {
            sourceModel.populate(true);
            SwingUtilities.invokeLater(new Runnable()
            {
               public void run()
               {
                  fireTableDataChanged();
               }
            });
         }
      }, "EnvironmentModelPopulator");
      populatingThread.start();
   }

   public String getColumnName(final int column)
   {
      // Valid columns are 0 and 1. Any other index is outside COLUMN_NAMES and throws.
      return COLUMN_NAMES[column];
   }

   public int getRowCount()
   {
      return sourceModel.getProperties().size();
   }

   public int getColumnCount()
   {
      return 2;
   }

   public Object getValueAt(final int row, final int column)
   {
      final Pair<String, String> pair = sourceModel.getProperties().get(row);
      // Column 0 gives the name. Every other column index returns the value.
      return (column == 0) ? pair.getFirst() : pair.getSecond();
   }
}
