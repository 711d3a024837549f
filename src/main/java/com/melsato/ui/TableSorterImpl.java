/*
 * Presents the rows of a wrapped TableModel in an order held in _rowMapping, a list of model row
 * indexes in view order, and sorts that list by one column. Cell reads and writes go through the
 * mapping, while column data comes straight from the wrapped model. A listener on the wrapped
 * model keeps the mapping in step with inserts and deletes and refires updates at view row
 * numbers. Sorting reorders only the mapping, can keep the selection on the same model rows, and
 * tells change listeners; an update to the sort column may clear the sorted flag without
 * reordering.
 */
package com.melsato.ui;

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

public final class TableSorterImpl extends AbstractTableModel implements TableSorter {
	private static final Log LOG = LogFactory.getLog(TableSorterImpl.class);

	/**
	 * Empties the list and fills it with 0 to count-1, so view row i shows model row i; a count of
	 * 0 leaves it empty.
	 */
	private static void makeIdentityMapping(final int count, final List<Integer> mapping) {
		mapping.clear();
		for (int i = 0; i < count; i++) {
			mapping.add(i);
		}
	}

	/**
	 * Sorted means no adjacent pair compares greater than zero; lists of zero or one element are
	 * always sorted.
	 */
	private static <T> boolean isSorted(final List<T> list, final Comparator<T> comparator) {
		final int listSize = list.size();
		if (listSize <= 1) {
			return true;
		}

		for (int i = 1; i < listSize; i++) {
			final T o1 = list.get(i - 1);
			final T o2 = list.get(i);

			if (comparator.compare(o1, o2) > 0) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Compares model row indexes by the values they hold in sortingColumn, reading them at each
	 * compare call. A null slot in the array falls back to the default comparator, and descending
	 * order negates the result.
	 */
	private final static Comparator<Integer> getComparator(final TableModel tableModel,
			final Comparator<Object> defaultComparator, final Comparator<Object>[] comparators,
			final boolean ascending, final int sortingColumn) {
		Comparator<Integer> comparator = new Comparator<Integer>() {

			@Override
			public int compare(final Integer o1, final Integer o2) {
				final Comparator<Object> valueComparator;
				if (comparators[sortingColumn] == null) {
					valueComparator = defaultComparator;
				} else {
					valueComparator = comparators[sortingColumn];
				}
				final Object value1 = tableModel.getValueAt(o1, sortingColumn);
				final Object value2 = tableModel.getValueAt(o2, sortingColumn);
				final int result = valueComparator.compare(value1, value2);

				return ascending ? result : -result;
			}
		};

		return comparator;
	}

	/**
	 * Scans from the lowest to the highest selected index because the selection may have gaps; an
	 * empty selection gives an empty set.
	 */
	private static Set<Integer> getSelectedIndexes(final ListSelectionModel model) {
		if (model.isSelectionEmpty()) {
			return new HashSet<Integer>();
		}

		final Set<Integer> selected = new HashSet<Integer>();
		final int min = model.getMinSelectionIndex();
		final int max = model.getMaxSelectionIndex();
		for (int i = min; i <= max; i++) {
			if (model.isSelectedIndex(i)) {
				selected.add(i);
			}
		}
		return selected;
	}

	/**
	 * Turns view indexes into model row indexes; any index at or past the end of the mapping is
	 * logged and dropped.
	 */
	private static Set<Integer> getRawSelectedIndexes(final Set<Integer> selected,
			final List<Integer> mapping) {
		final Set<Integer> rawSelected = new HashSet<Integer>();
		final int mappingSize = mapping.size();
		for (final int i : selected) {
			if (i < mappingSize) {
				rawSelected.add(mapping.get(i));
			} else {
				LOG.warn("Selection extends past end of raw data");
			}
		}
		return rawSelected;
	}

	private static Set<Integer> getRawSelectedIndexes(final ListSelectionModel selectionModel,
			final List<Integer> mapping) {
		final Set<Integer> selected = getSelectedIndexes(selectionModel);
		return getRawSelectedIndexes(selected, mapping);
	}

	/**
	 * Reselects each view row whose model row was saved, one row at a time. Example: saved {5} and
	 * mapping [3, 5, 1] selects view row 1 only.
	 */
	private static void restoreRawSelectedIndexes(final List<Integer> mapping,
			final Set<Integer> rawSelected, final ListSelectionModel model) {
		final int mappingSize = mapping.size();
		model.clearSelection();
		for (int i = 0; i < mappingSize; i++) {
			if (rawSelected.contains(mapping.get(i))) {
				model.addSelectionInterval(i, i);
			}
		}
	}

	private class MyTableModelListener implements TableModelListener {
		@Override
		public void tableChanged(final TableModelEvent event) {
			switch (event.getType()) {

			case TableModelEvent.INSERT:
				handleInsert(event.getFirstRow(), event.getLastRow());
				break;

			case TableModelEvent.DELETE:
				handleDelete(event.getFirstRow(), event.getLastRow());
				break;

			case TableModelEvent.UPDATE:
				final int lastRow = event.getLastRow();
				// A last row of -1 (a header change) or Integer.MAX_VALUE (all rows changed) is
				// treated as a full reset: the mapping is rebuilt and the selection is cleared.
				if (lastRow == -1 || lastRow == Integer.MAX_VALUE) { // Reset
					initializeContentsAndSort();
					LOG.error("Unexpected table event " + event);
					if (lastRow == -1) {
						// Passed on as a header change, so views rebuild their columns.
						fireTableStructureChanged();
					}
				} else {
					final int column = event.getColumn();
					// Only a change in the sort column, or in all columns (-1), can break the
					// order, and only once the table has been sorted. Rows are not resorted here;
					// the sorted flag just drops, and listeners are told only when it flips.
					if (!_neverSorted && ((column == -1) || (column == _sortingColumn))) {
						final Comparator<Integer> comparator = getComparator(_model,
								_defaultComparator, _comparators, _ascending, _sortingColumn);
						final boolean nowSorted = isSorted(_rowMapping, comparator);
						if (nowSorted != _sorted) {
							_sorted = nowSorted;
							fireStateChanged();
						}
					}
				}
				fireMappedUpdateEvent(event);
				break;

			default:
				LOG.warn("Unexpected table model event type '" + event.getType() + "'");
			}
		}
	}

	/**
	 * Selection of the view, read and rewritten in view row numbers.
	 */
	private final ListSelectionModel _selectionModel;
	private final TableModel _model;
	/**
	 * Indexed by column, so it must be long enough for any column that is sorted.
	 */
	private final Comparator<Object>[] _comparators;
	private final Collection<ChangeListener> _changeListeners;
	private final Comparator<Object> _defaultComparator;
	/**
	 * View row i shows model row _rowMapping.get(i); its size must match the model's row count, as
	 * the row count getter asserts.
	 */
	private final List<Integer> _rowMapping;
	/**
	 * True until the first sortByColumn call and never set back.
	 */
	private boolean _neverSorted;
	private boolean _sorted;
	private boolean _ascending;
	private int _sortingColumn;
	/**
	 * True only while sortByColumn runs.
	 */
	private boolean _sorting;

	@SuppressWarnings("unchecked")
	public TableSorterImpl(final ListSelectionModel selectionModel, final TableModel model,
			final Comparator<Object>[] comparators) {
		_selectionModel = selectionModel;
		_model = model;
		// The array is kept by reference, so later changes to its slots change how columns sort.
		_comparators = comparators;
		_changeListeners = new LinkedList<ChangeListener>();
		_defaultComparator = new DefaultComparator();
		_rowMapping = new ArrayList<Integer>();
		_neverSorted = true;
		_sorted = false;
		_ascending = true;
		_sortingColumn = 0;
		_sorting = false;

		// Runs before the listener is added; with _sorted still false this only builds the
		// identity mapping.
		initializeContentsAndSort();
		model.addTableModelListener(new MyTableModelListener());
	}

	private void initializeContentsAndSort() {
		// Old selection indexes would be stale once the mapping is rebuilt.
		_selectionModel.clearSelection();
		makeIdentityMapping(_model.getRowCount(), _rowMapping);
		if (_sorted) {
			sortByColumn(_sortingColumn, _ascending, true);
		}
	}

	/**
	 * Shifts every mapped index at or above firstRow up by the number inserted, then appends the
	 * new rows to the end. Example: mapping [1, 0, 2] with row 1 inserted becomes [2, 0, 3] and
	 * then [2, 0, 3, 1].
	 */
	private void handleInsert(final int firstRow, final int lastRow) {
		final int numInserted = lastRow - firstRow + 1;
		final int currentSize = _rowMapping.size();
		// Like currentSize, this is the size before the new rows are appended.
		final int mappingSize = _rowMapping.size();

		for (int i = 0; i < mappingSize; i++) {
			final int mappedIndex = _rowMapping.get(i);
			if (mappedIndex >= firstRow) {
				_rowMapping.set(i, mappedIndex + numInserted);
			}
		}

		for (int i = 0; i < numInserted; i++) {
			_rowMapping.add(i + firstRow);
		}

		if (_sorted) {
			// Selection is not restored here, since the new rows are selected below instead.
			sortByColumn(_sortingColumn, _ascending, false);

			final int newFirstRow = _rowMapping.indexOf(firstRow);

			// Each inserted row is reported at its view position, in ascending order.
			final List<Integer> insertIndexes = new ArrayList<Integer>(numInserted);
			for (int i = firstRow; i <= lastRow; i++) {
				insertIndexes.add(_rowMapping.indexOf(i));
			}
			// Sent in ascending order so each event's index counts the new rows placed before it.
			Collections.sort(insertIndexes);
			for (final int index : insertIndexes) {
				fireTableRowsInserted(index, index);
			}
			_selectionModel.setSelectionInterval(newFirstRow, newFirstRow);
		} else {
			// Unsorted, the new rows sit at the end of the view, so one range covers them and is
			// then selected.
			fireTableRowsInserted(mappingSize, mappingSize + numInserted - 1);
			_selectionModel.setSelectionInterval(mappingSize, currentSize + numInserted - 1);
		}
	}

	/**
	 * Each deleted model row is removed at its current view position, then higher model indexes
	 * shift down. Example: mapping [2, 0, 3, 1] with model row 1 deleted drops view row 3, giving
	 * [2, 0, 3], then [1, 0, 2].
	 */
	private void handleDelete(final int firstRow, final int lastRow) {
		final int numDeleted = lastRow - firstRow + 1;
		final Collection<Integer> removed = new ArrayList<Integer>(numDeleted);

		for (int i = firstRow; i <= lastRow; i++) {
			final int index = _rowMapping.indexOf(i);
			_rowMapping.remove(index);
			removed.add(index);
		}
		final int mappingSize = _rowMapping.size();
		for (int i = 0; i < mappingSize; i++) {
			final int value = _rowMapping.get(i);
			if (value > lastRow) {
				_rowMapping.set(i, value - numDeleted);
			}
		}

		// Positions are fired in removal order, each recorded against the list as it was at that
		// removal, so every event matches the view left by the ones before it.
		for (final int i : removed) {
			fireTableRowsDeleted(i, i);
		}
	}

	/**
	 * Below 100 rows, one update per mapped model row is fired at its view row; a wider range
	 * sends one event for all rows. Rows not in the mapping, such as a header row of -1, are
	 * skipped.
	 */
	private void fireMappedUpdateEvent(final TableModelEvent event) {
		assert event.getType() == TableModelEvent.UPDATE;
		final int firstRow = event.getFirstRow();
		final int lastRow = event.getLastRow();
		final int numRows = lastRow - firstRow;
		final Set<Integer> lookupSet = new HashSet<Integer>(_rowMapping);

		if (numRows < 100) {
			for (int i = firstRow; i <= lastRow; i++) {
				if (lookupSet.contains(i)) {
					final int mappedRow = _rowMapping.indexOf(i);
					final TableModelEvent mappedEvent = new TableModelEvent(_model, mappedRow,
							mappedRow, event.getColumn(), TableModelEvent.UPDATE);

					fireTableChanged(mappedEvent);
				}
			}
		} else {
			final TableModelEvent mappedEvent = new TableModelEvent(_model, 0, Integer.MAX_VALUE,
					event.getColumn(), TableModelEvent.UPDATE);

			fireTableChanged(mappedEvent);
		}
	}

	private void fireStateChanged() {
		final ChangeEvent event = new ChangeEvent(this);
		// Listeners are called in the order they were added.
		for (final ChangeListener listener : _changeListeners) {
			listener.stateChanged(event);
		}
	}

	@Override
	public int getColumnCount() {
		return _model.getColumnCount();
	}

	@Override
	public Class<?> getColumnClass(final int column) {
		return _model.getColumnClass(column);
	}

	@Override
	public String getColumnName(final int column) {
		return _model.getColumnName(column);
	}

	@Override
	public int getRowCount() {
		assert _model.getRowCount() == _rowMapping.size();
		return _model.getRowCount();
	}

	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex) {
		assert _model.getRowCount() == _rowMapping.size();
		// The view row is turned into a model row before reading; the same happens for edits and
		// writes below.
		return _model.getValueAt(_rowMapping.get(rowIndex), columnIndex);
	}

	@Override
	public boolean isCellEditable(final int rowIndex, final int columnIndex) {
		return _model.isCellEditable(_rowMapping.get(rowIndex), columnIndex);
	}

	@Override
	public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {
		_model.setValueAt(aValue, _rowMapping.get(rowIndex), columnIndex);
	}

	@Override
	public void sortByColumn(final int column, final boolean ascending,
			final boolean restoreSelection) {
		// Stays true while table and change listeners run inside this method.
		_sorting = true;
		final Set<Integer> selected = new HashSet<Integer>();
		if (restoreSelection) {
			// The selection is saved as model rows, since view rows move during the sort.
			selected.addAll(getRawSelectedIndexes(_selectionModel, _rowMapping));
		}

		final Comparator<Integer> comparator = getComparator(_model, _defaultComparator,
				_comparators, ascending, column);
		// Collections.sort is stable, so rows with equal values keep their previous order.
		Collections.sort(_rowMapping, comparator);
		// The row count does not change, so every row is reported as updated rather than inserted
		// or deleted.
		fireTableRowsUpdated(0, _rowMapping.size());
		if (restoreSelection) {
			restoreRawSelectedIndexes(_rowMapping, selected, _selectionModel);
		}

		// State is recorded before fireStateChanged so listeners read the new column and
		// direction.
		_neverSorted = false;
		_sorted = true;
		_ascending = ascending;
		_sortingColumn = column;
		fireStateChanged();
		_sorting = false;
	}

	@Override
	public void sortByColumn(final int column) {
		// A plain sort is ascending and keeps the selection.
		sortByColumn(column, true, true);
	}

	@Override
	public void toggleSortByColumn(final int column) {
		// Already sorted, the same column flips direction and any other column starts ascending.
		// Example: column 2 ascending, toggled on column 2, becomes descending.
		if (_sorted) {
			final boolean ascending = (column == _sortingColumn) ? !_ascending : true;
			LOG.debug("We are already sorted");
			LOG.debug("Column is '" + column + "'");
			LOG.debug("Sorting column is '" + _sortingColumn + "'");
			sortByColumn(column, ascending, true);
		} else {
			LOG.debug("We are not sorted");
			if (_neverSorted) {
				sortByColumn(column, true, true);
			} else {
				// Sorted before but since put out of order: the same column keeps its last
				// direction.
				final boolean ascending = (column == _sortingColumn) ? _ascending : true;
				sortByColumn(column, ascending, true);
			}
		}
	}

	@Override
	public boolean isSorted() {
		return _sorted;
	}

	@Override
	public int getSortColumn() {
		// With assertions off this returns the last sorted column even when the order is broken.
		assert _sorted;
		return _sortingColumn;
	}

	@Override
	public boolean isOrderAscending() {
		assert _sorted;
		return _ascending;
	}

	@Override
	public boolean isSorting() {
		return _sorting;
	}

	@Override
	public void addChangeListener(final ChangeListener listener) {
		// Added listeners are kept in a list, so a listener added twice is called twice; each
		// remove takes off one entry.
		_changeListeners.add(listener);
	}

	@Override
	public void removeChangeListener(final ChangeListener listener) {
		_changeListeners.remove(listener);
	}
}
