package com.melsato.ui.table.sorter;

import com.melsato.ui.DefaultComparator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A TableModel that shows the rows of another model in sorted order. rowMapping.get(viewRow) gives
 * the model row. Listeners are told of sort state changes through ChangeEvents.
 */
public class TableSorterImpl extends AbstractTableModel implements TableSorter
{
   /**
    * If we are required to update more than this many rows, we
    * just fire a "the whole table changed"
    */
   private static final int TOO_MANY_ROWS = 100;


   /**
    * Turns events from the underlying model into events on view rows and keeps rowMapping the same
    * size as the model.
    */
   private class MyTableModelListener implements TableModelListener
   {
      @Override
      public void tableChanged( TableModelEvent e )
      {
         int eventType = e.getType();
         if ( eventType == TableModelEvent.DELETE )
         {
            handleDelete( e.getFirstRow(), e.getLastRow() );
         }
         else if ( eventType == TableModelEvent.INSERT )
         {
            handleInsert( e.getFirstRow(), e.getLastRow() );
         }
         else if ( eventType == TableModelEvent.UPDATE )
         {
            int lastRow = e.getLastRow();
            if ( lastRow == TableModelEvent.HEADER_ROW || lastRow == Integer.MAX_VALUE )
            {
               // The header row or the whole table changed: re-initialize the mapping and re-sort.
               initializeContentsAndSort();
               if ( lastRow == TableModelEvent.HEADER_ROW )
               {
                  // Passed on as a header change, so views rebuild their columns.
                  fireTableStructureChanged();
               }
            }
            else
            {
               // Determine if the table is still sorted:
               int column = e.getColumn();
               if ( !neverSorted && ( column == TableModelEvent.ALL_COLUMNS || column == sortingColumn ) )
               {
                  // The column containing the data on which we're currently sorted has changed
                  Comparator<Integer> comparator =
                        getComparator( model, defaultComparator, comparators, ascending, sortingColumn );
                  // An edit to the sort column can break the sorted order or restore it; before the
                  // first sort there is no order to keep. Listeners are notified only when the
                  // sorted flag actually changes.
                  boolean nowSorted = isSorted( rowMapping, comparator );
                  if ( nowSorted != sorted )
                  {
                     sorted = nowSorted;
                     fireStateChanged();
                  }
               }
            }

            // Updates are always passed on, translated to view rows, whether or not the sort state
            // changed.
            fireMappedUpdateEvent( e );
         }
         else
         {
            LOG.warn( "Unexpected table model event type: " + e.getType() );
         }
      }
   }

   private static final Log LOG = LogFactory.getLog( TableSorterImpl.class );

   private final ListSelectionModel selectionModel;
   private final TableModel model;
   private final Comparator<Object>[] comparators;
   private final Collection<ChangeListener> changeListeners;
   private final Comparator<Object> defaultComparator;
   private final List<Integer> rowMapping;

   /**
    * If this is true then we have NO IDEA what order the underlying table model is presented
    */
   private boolean neverSorted;

   /**
    * If this is true then we know that rowMapping represents a presorted order of the underlying model
    */
   private boolean sorted;

   /**
    *  If sorted is true, then if ascending is true then we know that rowMapping represents an ascending order for
    *     the currently sorted column
    *  If sorted is true and if ascending is false, then rowMapping represents a descending order
    */
   private boolean ascending;

   /**
    *  If sorted is true, then sorting column indicates the model column by which we are sorted.
    */
   private int sortingColumn;

   /**
    * True while a sort is in progress.
    */
   private boolean sorting;


   /**
    * Rebuilds the mapping so view row i shows model row i. With zero entries the mapping ends up
    * empty.
    */
   private static void makeIdentityMapping( int numEntries, List<Integer> mapping )
   {
      mapping.clear();
      for ( int i = 0; i < numEntries; i++ )
      {
         mapping.add( i );
      }
   }


   /**
    * Equal neighbours count as sorted. Lists of size 0 or 1 are always sorted.
    */
   private static <T> boolean isSorted( List<T> list, Comparator<T> comparator )
   {
      int listSize = list.size();
      if ( listSize <= 1 )
      {
         return true;
      }
      for ( int i = 1; i < listSize; i++ )
      {
         T o1 = list.get( i - 1 );
         T o2 = list.get( i );
         if ( comparator.compare( o1, o2 ) > 0 )
         {
            return false;
         }
      }
      return true;
   }


   /**
    * Compares model row indexes by their cell values in sortingColumn. The column and order are
    * captured here, so later changes to the fields do not affect a comparator that already exists.
    */
   private static Comparator<Integer> getComparator( final TableModel tableModel,
                                                     final Comparator<Object> defaultComparator,
                                                     final Comparator<Object>[] comparators,
                                                     final boolean ascending,
                                                     final int sortingColumn )
   {
      return new Comparator<Integer>()
      {
         @Override
         public int compare( Integer o1, Integer o2 )
         {
            // comparators must have an entry for sortingColumn. A null entry means the default
            // comparator is used.
            Comparator<Object> comparator =
                  comparators[ sortingColumn ] == null ? defaultComparator : comparators[ sortingColumn ];
            final Object value1 = tableModel.getValueAt( o1, sortingColumn );
            final Object value2 = tableModel.getValueAt( o2, sortingColumn );
            int result = comparator.compare( value1, value2 );
            return ascending ? result : -result;
         }
      };
   }


   /**
    * Get the row indexes currently selected in the given list selection model
    *
    * @param selectionModel the selection model of interest
    * @return a collection of the indexes of all the rows selected in the table
    */
   private static Set<Integer> getSelectedIndexes( ListSelectionModel selectionModel )
   {
      // Returning early avoids scanning from the -1 min and max that an empty selection reports.
      if ( selectionModel.isSelectionEmpty() )
      {
         return new HashSet<Integer>();
      }
      int min = selectionModel.getMinSelectionIndex();
      int max = selectionModel.getMaxSelectionIndex();

      Set<Integer> result = new HashSet<Integer>();
      for ( int i = min; i <= max; i++ )
      {
         if ( selectionModel.isSelectedIndex( i ) )
         {
            result.add( i );
         }
      }
      return result;
   }


   /**
    * Turns view indexes into model rows, so a selection can be restored after rowMapping is
    * reordered.
    */
   private static Collection<Integer> getRawSelectedIndexes( Iterable<Integer> selectedIndexes,
                                                             List<Integer> rowMapping )
   {
      Collection<Integer> rawSelection = new HashSet<Integer>();
      int mapSize = rowMapping.size();
      for ( int selectedIndex : selectedIndexes )
      {
         // The selection may be stale and extend past the row mapping.  Such entries are skipped, which
         // protects against an IndexOutOfBounds exception.
         if ( selectedIndex < mapSize )
         {
            rawSelection.add( rowMapping.get( selectedIndex ) );
         }
         else
         {
            LOG.warn( "Selection extends past end of raw data" );
         }
      }
      return rawSelection;
   }


   private static Collection<Integer> getRawSelectedIndexes( ListSelectionModel selectionModel, List<Integer> mapping )
   {
      Set<Integer> selectedIndexes = getSelectedIndexes( selectionModel );
      return getRawSelectedIndexes( selectedIndexes, mapping );
   }


   private static void restoreRawSelectedIndexes( List<Integer> mapping, Collection<Integer> raws,
                                                  ListSelectionModel selectionModel )
   {
      int mapSize = mapping.size();
      // Clearing first means only rows whose model row is in raws are left selected.
      selectionModel.clearSelection();
      for ( int i = 0; i < mapSize; i++ )
      {
         if ( raws.contains( mapping.get( i ) ) )
         {
            selectionModel.addSelectionInterval( i, i );
         }
      }
   }


   public TableSorterImpl( ListSelectionModel selectionModel,
                           TableModel model,
                           Comparator<Object>[] comparators )
   {
      this.selectionModel = selectionModel;
      this.model = model;
      this.comparators = comparators;
      this.changeListeners = new LinkedList<ChangeListener>();
      this.defaultComparator = new DefaultComparator();
      this.rowMapping = new ArrayList<Integer>();

      this.neverSorted = true;
      this.sorted = false;
      this.ascending = true;
      this.sortingColumn = 0;

      this.sorting = false;

      // sorted is still false here, so this only builds the identity mapping.
      initializeContentsAndSort();

      // Registered after the mapping is built, so the first event sees a mapping the same size as
      // the model.
      model.addTableModelListener( new MyTableModelListener() );
   }


   /**
    *  (Re)initialize the row mapping to the identity and re-sort if we are sorted
    */
   private void initializeContentsAndSort()
   {
      // Clear the selection and reset rowMapping
      selectionModel.clearSelection();
      // Every view index changes meaning here, which is why the selection is cleared first.
      makeIdentityMapping( model.getRowCount(), rowMapping );
      if ( sorted )
      {
         sortByColumn( sortingColumn, ascending, true );
      }
   }


   /**
    * Update the mapping for rows inserted into the underlying model
    * @param firstRow the first row to be inserted
    * @param lastRow the last row to be inserted
    */
   private void handleInsert( int firstRow, int lastRow )
   {
      // The row range is inclusive. For example, firstRow 2 and lastRow 4 give 3 rows.
      int numInserted = lastRow - firstRow + 1;

      // Only used for "unsorted" inserts
      int oldRowCount = rowMapping.size();

      // First increment the row mapping contents that are after
      int numEntries = rowMapping.size();
      for ( int i = 0; i < numEntries; i++ )
      {
         int values = rowMapping.get( i );
         // Model rows at or after the insert point move down. For example, with [3,0,2,1] and 2
         // rows inserted at 2, the mapping becomes [5,0,4,1], then 2 and 3 are appended.
         if ( values >= firstRow )
         {
            rowMapping.set( i, values + numInserted );
         }
      }

      // Next add the new entries to the mapping
      for ( int i = 0; i < numInserted; i++ )
      {
         rowMapping.add( i + firstRow );
      }

      if ( sorted )
      {
         // Re-sort by the same column and order as before.
         sortByColumn( sortingColumn, ascending, false );
         // Each inserted row is reported at its view position, in ascending order; the first
         // inserted row is selected.
         List<Integer> insertIndexes = new ArrayList<Integer>( numInserted );
         for ( int i = firstRow; i <= lastRow; i++ )
         {
            insertIndexes.add( rowMapping.indexOf( i ) );
         }
         Collections.sort( insertIndexes );
         for ( int index : insertIndexes )
         {
            fireTableRowsInserted( index, index );
         }
         int insertIndex = rowMapping.indexOf( firstRow );
         selectionModel.setSelectionInterval( insertIndex, insertIndex );
      }
      else
      {
         // Unsorted inserts are appended, so they fill the last numInserted view rows. oldRowCount
         // equals numEntries here.
         fireTableRowsInserted( numEntries, numEntries + numInserted - 1 );
         selectionModel.setSelectionInterval( numEntries, oldRowCount + numInserted - 1 );
      }
   }


   private void handleDelete( int firstRow, int lastRow )
   {
      int numRemoved = lastRow - firstRow + 1;
      Collection<Integer> mappedValues = new ArrayList<Integer>( numRemoved );
      // First remove the actual entries
      for ( int i = firstRow; i <= lastRow; i++ )
      {
         // The view position is looked up before the later values are renumbered, while i still
         // matches the model's old numbering.
         int mapIndex = rowMapping.indexOf( i );
         rowMapping.remove( mapIndex );
         // Each position is recorded after the earlier removals, so firing the deletions in this
         // order matches removing them one at a time.
         mappedValues.add( mapIndex );
      }
      // Next decrement the row mapping contents that follow
      int numEntries = rowMapping.size();
      for ( int i = 0; i < numEntries; i++ )
      {
         int value = rowMapping.get( i );
         // For example, deleting model rows 1..2 turns model row 5 into row 3.
         if ( value > lastRow )
         {
            rowMapping.set( i, value - numRemoved );
         }
      }
      for ( int i : mappedValues )
      {
         fireTableRowsDeleted( i, i );
      }
   }


   /**
    * Fire an event updating the mapped rows corresponding to the given update event.
    * Only mapped rows whose raw rows are in the range [update.getFirstRow(), update.getLastRow()] are updated.  If
    * notification only needs to be propagated for a few rows, then we propagate only those rows.  Otherwise, we just
    * propagate a single entry for the full table.
    *
    * @param unmappedModelEvent
    *    the update event based on the unmapped table data
    */
   private void fireMappedUpdateEvent( TableModelEvent unmappedModelEvent )
   {
      assert unmappedModelEvent.getType() == TableModelEvent.UPDATE;
      int min = unmappedModelEvent.getFirstRow();
      int max = unmappedModelEvent.getLastRow();
      // This is one less than the number of rows. A range of 0..99 still gets per-row events, and
      // a range ending at Integer.MAX_VALUE always takes the whole-table path.
      int numUpdates = max - min;

      // Determine if the given unmapped row is actually mapped to a row in our table, and if so which one.
      Set<Integer> rowsContained = new HashSet<Integer>( rowMapping );

      if ( numUpdates < TOO_MANY_ROWS )
      {
         for ( int i = min; i <= max; i++ )
         {
            // The set lookup skips rows not in the mapping without a linear indexOf.
            if ( rowsContained.contains( i ) )
            {
               int value = rowMapping.indexOf( i );
               TableModelEvent e =
                     new TableModelEvent( model, value, value, unmappedModelEvent.getColumn(), TableModelEvent.UPDATE );
               fireTableChanged( e );
            }
         }
      }
      else
      {
         // queue up an event for the whole table
         TableModelEvent e = new TableModelEvent( model,
                                                  0, Integer.MAX_VALUE,
                                                  unmappedModelEvent.getColumn(),
                                                  TableModelEvent.UPDATE );
         fireTableChanged( e );
      }
   }


   private void fireStateChanged()
   {
      ChangeEvent changeEvent = new ChangeEvent( this );
      for ( ChangeListener listener : changeListeners )
      {
         listener.stateChanged( changeEvent );
      }
   }


   @Override
   public int getColumnCount()
   {
      return model.getColumnCount();
   }


   @Override
   public Class<?> getColumnClass( int columnIndex )
   {
      return model.getColumnClass( columnIndex );
   }


   @Override
   public String getColumnName( int column )
   {
      return model.getColumnName( column );
   }


   @Override
   public int getRowCount()
   {
      // rowMapping must always have the same size as the model.
      assert model.getRowCount() == rowMapping.size();
      return model.getRowCount();
   }


   @Override
   public Object getValueAt( final int rowIndex, final int columnIndex )
   {
      assert model.getRowCount() == rowMapping.size();
      // rowIndex is a view row and is translated to a model row before reading.
      return model.getValueAt( rowMapping.get( rowIndex ), columnIndex );
   }


   @Override
   public boolean isCellEditable( int rowIndex, int columnIndex )
   {
      return model.isCellEditable( rowMapping.get( rowIndex ), columnIndex );
   }


   @Override
   public void setValueAt( Object aValue, int rowIndex, int columnIndex )
   {
      model.setValueAt( aValue, rowMapping.get( rowIndex ), columnIndex );
   }


   @Override
   public void sortByColumn( int column, boolean ascending, boolean useAvailableSelection )
   {
      // isSorting() reports true for the whole sort, including the selection and table events
      // fired during it.
      sorting = true;
      Collection<Integer> previousSelection = new HashSet<Integer>();  // Empty by default
      if ( useAvailableSelection )
      {
         // The selection is saved as model rows before reordering and reapplied afterwards.
         previousSelection.addAll( getRawSelectedIndexes( selectionModel, rowMapping ) );
      }
      Comparator<Integer> comparator = getComparator( model, defaultComparator, comparators, ascending, column );
      // Collections.sort is stable, so rows with equal values keep their previous relative order.
      Collections.sort( rowMapping, comparator );
      fireTableRowsUpdated( 0, rowMapping.size() - 1 );
      if ( useAvailableSelection )
      {
         restoreRawSelectedIndexes( rowMapping, previousSelection, selectionModel );
      }

      // The state is updated before fireStateChanged, so listeners see the new column and order.
      // They are notified even if neither changed.
      this.neverSorted = false;
      this.sorted = true;
      this.ascending = ascending;
      this.sortingColumn = column;

      fireStateChanged();
      sorting = false;
   }


   @Override
   public void sortByColumn( int column )
   {
      sortByColumn( column, true, true );
   }


   /**
    * This method toggles the sort by column index
    *
    * @param column the index of the column to sort
    */
   @Override
   public void toggleSortByColumn( int column )
   {
      if ( sorted )
      {
         // Toggling the current sort column flips its order, and any other column sorts ascending.
         // For example, column 2 ascending toggled on 2 gives descending, and toggled on 3 gives
         // ascending.
         boolean localAscending = column != sortingColumn || !ascending;
         LOG.debug( "We are already sorted" );
         LOG.debug( "Column is '" + column + "'" );
         LOG.debug( "Sorting column is '" + sortingColumn + "'" );
         sortByColumn( column, localAscending, true );
      }
      else
      {
         LOG.debug( "We are not sorted" );
         // sorted can be false after an update broke the order even though a sort happened before.
         // neverSorted separates that case from having never sorted.
         if ( neverSorted )
         {
            // sort the column ascending
            sortByColumn( column, true, true );
         }
         else
         {
            // The same column keeps its previous order; another column is sorted ascending
            boolean localAscending = column != sortingColumn || ascending;
            sortByColumn( column, localAscending, true );
         }
      }
   }


   @Override
   public boolean isSorted()
   {
      return sorted;
   }


   @Override
   public int getSortColumn()
   {
      // Callers should check isSorted() first. Without asserts this returns the last column used,
      // or 0 initially.
      assert sorted;
      return sortingColumn;
   }


   @Override
   public boolean isOrderAscending()
   {
      assert sorted;
      return ascending;
   }


   @Override
   public boolean isSorting()
   {
      return sorting;
   }


   @Override
   public void addChangeListener( ChangeListener listener )
   {
      changeListeners.add( listener );
   }


   @Override
   public void removeChangeListener( ChangeListener listener )
   {
      changeListeners.remove( listener );
   }
}
