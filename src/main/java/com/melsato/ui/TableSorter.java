/*
 * Declares a table model that can be sorted by one column in either direction, reports the current
 * sort state, and notifies registered change listeners.
 */
package com.melsato.ui;

import javax.swing.event.ChangeListener;
import javax.swing.table.TableModel;

public interface TableSorter extends TableModel {

  void sortByColumn(int column, boolean ascending, boolean preserveExisting);

  void sortByColumn(int column);

  void toggleSortByColumn(int column);

  boolean isSorted();

  int getSortColumn();

  boolean isOrderAscending();

  boolean isSorting();

  void addChangeListener(ChangeListener listener);

  void removeChangeListener(ChangeListener listener);

}
