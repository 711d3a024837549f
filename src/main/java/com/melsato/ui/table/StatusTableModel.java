/*
 * Holds a copy of a status message array as a two-column table: column 0 yields each message's
 * level, and any other column yields its message text.
 */
package com.melsato.ui.table;

import javax.swing.table.AbstractTableModel;

/** 
 * The table model for StatusTableJSP.
 */
public class StatusTableModel
extends AbstractTableModel
{


    // column constants
    public static final int COL_LEVEL = 0;

    private StatusMessageInterface[] data;

    public StatusTableModel() {
	super();
    }

    /**
     * A null array fails here; the copy is shallow, so the message objects themselves are shared
     * with the caller.
     */
    public void setData(StatusMessageInterface[] dataIn) {
	this.data = new StatusMessageInterface[dataIn.length];
	System.arraycopy(dataIn, 0, this.data, 0, dataIn.length);
	fireTableDataChanged();
    }

    /**
     * Before the first setData the array is null, so the table reports zero rows.
     */
    public int getRowCount() {
	if (data == null) {
	    return 0;
	}
	return data.length;
    }

    public int getColumnCount() {
	return 2;
    } 

    public Object getValueAt(int row, int column) {
	if (column == COL_LEVEL) {
	    return data[row].getLevel();
	}
	return data[row].getMessage();
    }

    public String getColumnName(int column) {
	if (column == COL_LEVEL) return "Level";
	return "Message";
    }

}
