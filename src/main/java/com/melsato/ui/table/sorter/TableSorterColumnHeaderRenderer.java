/*
 * Renders a column header as its model column name, followed by a filled triangle showing the sort
 * direction when it is the sort column. Both triangles are drawn once in the constructor from the
 * label font's height and ascent. A change listener on the sorter repaints the header passed in,
 * so each repaint asks the sorter again for its column and order.
 */
package com.melsato.ui.table.sorter;

import com.melsato.ui.UIUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * The table header renderer for sorting tables.
 */
public class TableSorterColumnHeaderRenderer 
extends JLabel 
implements TableCellRenderer
{

    private final TableSorter sorter;
    private final JTableHeader header;

    private final ImageIcon descendingIcon;
    private final ImageIcon ascendingIcon;


    /**
     * Repaints the header given to the constructor, not the header of the table being rendered.
     */
    private class SorterListener 
    implements ChangeListener
    {
	public void stateChanged(ChangeEvent event) {
	    header.repaint();
	}
    }

    /**
     * Fills the three given corners in black, with antialiasing on, on a transparent ARGB image of
     * the given size.
     */
    private static ImageIcon getTriangle (int width, int height, Point p1, Point p2, Point p3) {

	//
	// create image
	//

	Image image = new BufferedImage (width, height, BufferedImage.TYPE_INT_ARGB);
	Graphics2D g = UIUtilities.to2D (image.getGraphics ());

	//
	// turn antialiasing on for better rendering quality
	//

	g.setRenderingHint (RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

	//
	// fill triangle
	//

	final int brightness = 0;
	Color color = new Color (brightness, brightness, brightness);

	g.setColor (color);

	int xPoints[] = new int[3], yPoints[] = new int[3];
	xPoints[0] = p1.x;	yPoints[0] = p1.y;
	xPoints[1] = p2.x;	yPoints[1] = p2.y;
	xPoints[2] = p3.x;	yPoints[2] = p3.y;

	Polygon triangle = new Polygon (xPoints, yPoints, 3);

	g.fillPolygon (triangle);

	//
	// clean up
	//

	g.dispose ();

	return new ImageIcon (image);

    }

    /**
     * Takes two thirds of the height, rounded down, minus one if even: height 16 gives 10, then 9.
     */
    private static int getTriangleHeight (int width, int height) {
	int partHeight = 2 * height / 3;
	// keep the height odd so the apex lands on a whole pixel
	return partHeight % 2 == 0
	    ? partHeight - 1
	    : partHeight;
    }

    /**
     * The width equals the triangle height, capped at the icon width.
     */
    private static int getTriangleWidth (int width, int height) {
	int triangleHeight = getTriangleHeight (width, height);
	return triangleHeight > width
	    ? width
	    : triangleHeight;
    }

    /**
     * Points down, with its apex centred on row baseline-1 and its base triangleHeight-1 rows
     * above; with ascent 12 and height 16 it spans rows 3 to 11.
     */
    private static ImageIcon getDescendingIcon (int width, int height, int baseline) {

	final int baseline2 = baseline - 1;
	final int triangleWidth = getTriangleWidth (width, height);
	final int triangleHeight = getTriangleHeight (width, height);

	Point p1 = new Point (0, baseline2 - triangleHeight + 1);
	Point p2 = new Point ((triangleWidth - 1) / 2, baseline2);
	Point p3 = new Point (triangleWidth - 1, baseline2 - triangleHeight + 1);

	return getTriangle (width, height, p1, p2, p3);

    }

    /**
     * Mirror of the descending icon: the base lies on row baseline-1 and the apex triangleHeight-1
     * rows higher.
     */
    private static ImageIcon getAscendingIcon (int width, int height, int baseline) {

	final int baseline2 = baseline - 1;
	final int triangleWidth = getTriangleWidth (width, height);
	final int triangleHeight = getTriangleHeight (width, height);

	Point p1 = new Point (0, baseline2);
	Point p2 = new Point (triangleWidth - 1, baseline2);
	Point p3 = new Point ((triangleWidth - 1) / 2, baseline2 - triangleHeight + 1);

	return getTriangle (width, height, p1, p2, p3);

    }

    public TableSorterColumnHeaderRenderer (final TableSorter sorter, JTableHeader header) {
	super ();
	this.sorter = sorter;
	this.header = header;
	setName ("TableHeader.renderer");

	// The icons are final, so a later font change leaves them at this size.
	final FontMetrics fontMetrics = this.getFontMetrics (this.getFont ());
	final int height = fontMetrics.getHeight ();
	final int width = height;
	final int baseline = fontMetrics.getAscent ();
	descendingIcon = getDescendingIcon (width, height, baseline);
	ascendingIcon = getAscendingIcon (width, height, baseline);

	sorter.addChangeListener (new SorterListener ());

    }

    public Component getTableCellRendererComponent (JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

	// Without a table or header, the label keeps whatever text and icon the previous call left.
	if (table == null)
	    return this;

	JTableHeader header = table.getTableHeader ();
	if (header == null)
	    return this;

	TableModel model = table.getModel ();
	// Converting to the model index keeps the name and arrow right after columns are reordered.
	int modelColumn = table.convertColumnIndexToModel (column);

	setText (model.getColumnName (modelColumn));

	setHorizontalTextPosition (SwingConstants.LEADING);

	// This one label is reused for every header, so columns that are not sorted must clear the
	// icon.
	if (sorter.isSorted ())
	    if (modelColumn == sorter.getSortColumn ())
		if (sorter.isOrderAscending())
		    setIcon (ascendingIcon);
		else
		    setIcon (descendingIcon);
	    else
		setIcon (null);
	else
	    setIcon (null);

	return this;

    }

}
