package com.ixsano.standalone.ui.components;

import javax.swing.table.AbstractTableModel;

/**
 * A specific kind of {@link AbstractTableModel} which provides a simple way to display a message in place of empty table (without column).
 */
public abstract class NoValueAbleTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 2191609263824153062L;
	
	/**
	 * Returns <code>true</code> if the table is to be displayed in its "no value" state, <code>false</code> otherwise.
	 * @return <code>true</code> if the table is to be displayed in its "no value" state, <code>false</code> otherwise.
	 */
	protected abstract boolean isEmpty();
	
	/**
	 * Returns the number of columns when the table is not empty.
	 * @return The number of columns when the table is not empty.
	 */
	protected abstract int getColumnCountWhenNotEmpty();
	
	/**
	 * Returns the header text of the single column that should be displayed when the table is empty.
	 * @return The header text of the single column that should be displayed when the table is empty.
	 */
	protected abstract String getColumnHeaderWhenEmpty();
	
	/**
	 * Returns the column name for the column indicated by {@code columnIndex} when the table is not empty.
	 * @param columnIndex	The index used to specify the column whose name we want to retrieve.
	 * @return	The name of the column indicated by {@code columnIndex}.
	 */
	protected abstract String getColumnNameWhenNotEmpty(int columnIndex);
	
	/**
	 * Returns the row count of the {@code NoValueAbleTableModel}.
	 */
	@Override
	public abstract int getRowCount();
	
	/**
	 * Returns the value for the cell at {@code columnIndex} and {@code rowIndex} when the table is not empty.
	 * @param rowIndex The index of the row whose value is to be queried.
	 * @param columnIndex The index of the column whose value is to be queried.
	 * @return The value Object at the specified cell.
	 */
	@Override
	public abstract Object getValueAt(int rowIndex, int columnIndex);
	
	/**
	 * Final, so subclasses cannot bypass the empty state. When empty, the table always reports
	 * exactly one column to hold the message header.
	 */
	@Override
	public final int getColumnCount() {
		return isEmpty() ? 1 : getColumnCountWhenNotEmpty();
	}
	
	@Override
	public final String getColumnName(int columnIndex) {
		// When empty, every index gets the same header, whatever columnIndex is passed.
		return isEmpty() ?
				getColumnHeaderWhenEmpty() :
				getColumnNameWhenNotEmpty(columnIndex);
	}
}
