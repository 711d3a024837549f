package com.melsato.ui.table;

import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** 
 * The status table, for displaying a list of status messages (StatusMessageInterface[]).
 */
public class StatusTableJSP 
extends JScrollPane 
implements StatusMessageComponentInterface
{
    
    /**
     * Instance logger, so records carry the runtime class name.
     */
    private final Log log	    = LogFactory.getLog(getClass());

    private static final Resources RESOURCES  = ResourceFactory.get(StatusTableJSP.class);
    
    private static final Dimension INTER_CELL_SPACING_DEFAULT = new Dimension (4,4);

    /**
     * Levels without an entry map to null, and their rows show no icon.
     */
    private static final Map<StatusMessageInterface.Level,Icon> LEVEL_ICON;
    static {
	LEVEL_ICON = new HashMap<StatusMessageInterface.Level,Icon>(
	    3);
	LEVEL_ICON.put(
	    StatusMessageInterface.Level.Info, 
	    RESOURCES.getIcon("loginfo"));
	LEVEL_ICON.put(
	    StatusMessageInterface.Level.Error, 
	    RESOURCES.getIcon("logerror"));
	LEVEL_ICON.put(
	    StatusMessageInterface.Level.Warning, 
	    RESOURCES.getIcon("logwarning"));
    }

    private final JTable table = new JTable();
    private final StatusTableModel statusModel;


    private static class TextRenderer 
    implements TableCellRenderer
    {

	/**
	 * One text area shared by every TextRenderer; each call re-stamps it with that cell's text, as
	 * Swing renderers are only painted, never kept.
	 */
	static final JTextArea jta;
	static {
	    jta = new JTextArea();
	}

	/**
	 * Every new instance sets these again on the shared area; the wrap settings must match what
	 * calcLines assumes.
	 */
	TextRenderer() {
	    super();
	    jta.setLineWrap(true);
	    jta.setWrapStyleWord(true);
	    jta.setOpaque(false);
	    jta.setBorder(BorderFactory.createEmptyBorder());
	}

	public Component getTableCellRendererComponent(
	    JTable table, Object value, boolean isSelected, 
	    boolean hasFocus, int row, int column) 
	{
	    // A null message renders as "?".
	    if (value == null) {
		jta.setText("?");
		return jta;
	    }
	    String txt = value.toString();
	    jta.setText(txt);
	    return jta;
	}

	/**
	 * adjustRowHeights measures with this font, so computed heights match the painted text.
	 */
	public static Font getFont() {
	    return jta.getFont();
	}

    }




    private static Icon getLevelIcon(StatusMessageInterface.Level level)
    {
	return LEVEL_ICON.get(level);
    }

    static class IconRenderer extends JLabel
    implements TableCellRenderer
    {
	IconRenderer() {
	    super();
	}

	public Component getTableCellRendererComponent(
	    JTable table, Object value, boolean isSelected, 
	    boolean hasFocus, int row, int column) 
	{
	    // A null level shows "?" as text and no icon; the renderer is shared by all rows.
	    if (value == null) {
		setText("?");
		setIcon(null);
		return this;
	    }
	    StatusMessageInterface.Level level = 
		(StatusMessageInterface.Level) value;
	    setText(null);
	    setIcon(getLevelIcon(level));
	    // Keeps the icon at the top of rows made taller by wrapped text.
	    setVerticalAlignment(SwingConstants.TOP);
	    return this;
	}
    }



    public StatusTableJSP() {
	super();
	setOpaque(false);
	
	table.setOpaque(false);

	table.setPreferredScrollableViewportSize(new Dimension(200, 100));
	
	table.setShowGrid(false);

	table.setIntercellSpacing(INTER_CELL_SPACING_DEFAULT);

	table.getTableHeader().setResizingAllowed(false);
	table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
	table.getTableHeader().setReorderingAllowed(false);
	
	statusModel = new StatusTableModel();
	table.setModel(statusModel);

	setTableColumnModel();
    
	setViewportView(table);
	setBorder(BorderFactory.createEmptyBorder());


	// JTable installs its header into the enclosing scroll pane on addNotify, so the removal is
	// deferred rather than done here.
	SwingUtilities.invokeLater(new Runnable(){
	    public void run() {
		if (getColumnHeader() != null) {
		    log.debug("column header not null");
		    setColumnHeader(null);
		}
	    }
	});

	// setData fires a whole-table UPDATE with first row 0, so it passes this test; a structure
	// change has first row -1 and does not.
	statusModel.addTableModelListener(new TableModelListener() {
	    public void tableChanged(final TableModelEvent tme) {
		if ((tme.getType() == TableModelEvent.UPDATE)
		    && (tme.getFirstRow() >=0)) 
		{
		    log.debug("ST tableChanged type:"+tme.getType());
		    // JTable discards per-row heights when it handles a whole-table change, so the heights
		    // are set afterwards or they would be cleared.
		    SwingUtilities.invokeLater(new Runnable(){
			public void run() {
			    adjustRowHeights();
			}
		    }); // end invokeLater
		} // end if tableChanged
	    }
	});
	
    }

    public JComponent getComponent() {
	return this;
    }

    /**
     * @param messages The array to set in the table, it will be copied.
     */
    public void setData(StatusMessageInterface[] messages) {
	// A null array throws NullPointerException here.
	log.debug("ST setData msgs:"+messages.length);

	statusModel.setData(messages);
	
	SwingUtilities.invokeLater(new Runnable(){
	    public void run() {
		if (getColumnHeader() != null) {
		    log.debug(" column header not null");
		}
	    }
	});

    }

    private void setTableColumnModel()
    {

	table.createDefaultColumnsFromModel(); // FIXME do we need this?
	TableColumnModel tcm = table.getColumnModel();

	TableColumn c1 = tcm.getColumn(0);
	c1.setCellRenderer(new IconRenderer());
	// The level column only needs room for the icon.
	c1.setMaxWidth(20);

	TableColumn c2 = tcm.getColumn(1);
	c2.setCellRenderer(new TextRenderer());
	c2.setPreferredWidth(100);

	tcm.addColumnModelListener(new TableColumnModelListener() {
	    public void columnAdded(TableColumnModelEvent e) {
		// noop
	    }
	    public void columnRemoved(TableColumnModelEvent e) {
		// noop
	    }
	    public void columnMoved(TableColumnModelEvent e) {
		// noop
	    }
	    // Fires when column widths change, including when the last column is auto-resized with the
	    // viewport, so the text is rewrapped to the new width.
	    public void columnMarginChanged(ChangeEvent e) {
		// do the layout
		log.debug("TCM col margin changed :"+e.getSource());
		
		adjustRowHeights();
	    }
	    public void columnSelectionChanged(ListSelectionEvent e) {
		// noop
	    }
	});

	
    }

    /**
     * Sets each row tall enough for its wrapped message. Example: a 15 px line height, 3 lines and
     * a spacing height of 4 give 3*15 + 2*4 = 53.
     */
    private void adjustRowHeights()
    {
	log.debug(" adjRowHeight ");
	TableColumnModel tcm = table.getColumnModel();
	
	int cw = tcm.getColumn(1).getWidth();
	Font font = TextRenderer.getFont();
	FontMetrics fm = getFontMetrics(font);
	int singleLineH = fm.getHeight();   
	Dimension ics = table.getIntercellSpacing();
	// The renderer gets the column width less the intercell spacing.
	cw -= ics.width;

	for (int ri=0; ri<statusModel.getRowCount(); ri++) {
	    Object value = statusModel.getValueAt(ri,1);
	    String txt = (value == null) ? "?" : value.toString();
	    int textLines = calcLines(txt, fm, cw);
	    int rowHeight = textLines*singleLineH;
	    rowHeight += 2*ics.height;

	    int oldRH = table.getRowHeight(ri);
	    // Only changed heights are set, since each set triggers a relayout.
	    if (oldRH != rowHeight) {
		table.setRowHeight(ri, rowHeight);
	    }
	}

    }

    /**
     * Calculate the number of lines a string of text will take to wrap into a column
     * of a given width. The text is rendered with JTextArea.
     *
     * @param txt The text.
     * @param fm The FontMetrics.
     * @param colW The number of horizontal pixels allocated to the text.
     * @return The number of lines.
     */
    public static int calcLines(String txt, FontMetrics fm, int colW)
    {

	// Counts lines by breaking at the last space that fits, or mid-word when a line has none.
	// Example: 10 px chars, colW 100, "aaaa bbbb ccc" is 130 px wide; the overflow at the first c
	// goes back to the space at index 9, giving "aaaa bbbb" and "ccc", so 2.
	char[] ca = txt.toCharArray();
	int ll = fm.charsWidth(ca,0,ca.length);
	if (ll <= colW) {
	    return 1;
	}
	
	int lines = 0;
	int lastSpaceIndex = -1;
	ll = 0;// currentLineLength
	for (int ci = 0; ci < ca.length; ci++) {
	    int cw = fm.charWidth(ca[ci]);
	    ll += cw;
	    if (ll > colW) {
		// current char couldn't fit on line.
		if (ca[ci] == ' ') {
		    // ignore the space, on next word'll be a new line
		    lines++;
		    ll = 0;
		    lastSpaceIndex = -1;
		    continue;
		}
		if (lastSpaceIndex < 0) {
		    // no space on current line, break on char.
		    // however, don't add these chars to new line
		    lines++;
		    // A char wider than colW alone is counted on its own line and not retried, which would
		    // loop forever.
		    if (ll > cw) {
			// retry the char on the new line, unless it is too wide for any line
			ci--;
		    }
		    ll = 0;
		    continue;
		}
		// break at space
		lines++;
		ll = 0;
		// The loop's ci++ resumes at the char after the space.
		ci = lastSpaceIndex;
		lastSpaceIndex = -1;
		continue;
	    } // end if char doesn't fit on line

	    if (ci == (ca.length-1)) {
		// last line, also when it ends with a space
		lines++;
	    }

	    if (ca[ci] == ' ') {
		lastSpaceIndex = ci;
		continue;
	    }

	} // end for chars

	return lines;

    } // end calcLines
    
}
