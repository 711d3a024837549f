/*
 * Declares a table model that can be sorted by a column, reports the current sort column, order
 * and sorting state, and accepts change listeners.
 */
package com.melsato.ui.table.sorter;

import javax.swing.event.ChangeListener;
import javax.swing.table.TableModel;

public interface TableSorter 
extends TableModel
{
    
    public void sortByColumn(int column, boolean ascending, boolean prependSort);

    public void sortByColumn(int column);

    public void toggleSortByColumn(int column);


    public boolean isSorted();

    public int getSortColumn();

    public boolean isOrderAscending();

    public boolean isSorting();

    public void addChangeListener(ChangeListener listener);

    public void removeChangeListener(ChangeListener listener);

}
