/*
 * Renders table column headers as labels that show the column name followed by a small filled
 * triangle on the column the sorter currently sorts by, pointing up for ascending and down for
 * descending. Both arrow icons are drawn once in the constructor, sized from the label font's line
 * height and ascent so they line up with the text. A listener registered with the sorter repaints
 * the header whenever the sorter reports a change, and the header then calls back into the
 * rendering method, which picks the icon from the sorter's current state.
 */
package com.melsato.ui;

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

public final class TableSorterColumnHeaderRenderer extends JLabel implements
    TableCellRenderer {
  private class SorterListener implements ChangeListener {

    public void stateChanged(ChangeEvent event) {
      _header.repaint();
    }
  }

  /**
   * Fills a black, antialiased triangle through the three points on a transparent ARGB image of
   * the given size, so the header background shows around it.
   */
  private static ImageIcon getTriangle(int width, int height, Point p1,
      Point p2, Point p3) {
    Image image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    Graphics2D graphics = (Graphics2D) image.getGraphics();
    graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
        RenderingHints.VALUE_ANTIALIAS_ON);
    int brightness = 0;
    Color color = new Color(brightness, brightness, brightness);
    graphics.setColor(color);
    int[] xPoints = new int[3];
    int[] yPoints = new int[3];
    xPoints[0] = p1.x;
    yPoints[0] = p1.y;
    xPoints[1] = p2.x;
    yPoints[1] = p2.y;
    xPoints[2] = p3.x;
    yPoints[2] = p3.y;
    Polygon triangle = new Polygon(xPoints, yPoints, 3);
    graphics.fillPolygon(triangle);
    graphics.dispose();
    return new ImageIcon(image);
  }

  /**
   * Takes two thirds of the height and makes it odd so the apex falls on a single pixel column;
   * e.g. height 16 gives 32 / 3 = 10, lowered to 9.
   */
  private static int getTriangleHeight(int width, int height) {
    int partHeight = 2 * height / 3;
    int triangleHeight = 0;
    if (partHeight % 2 == 0) {
      triangleHeight = partHeight - 1;
    } else {
      triangleHeight = partHeight;
    }
    return triangleHeight;
  }

  /**
   * Equal to the triangle height but capped at the image width, so the triangle cannot run past
   * the image's right edge.
   */
  private static int getTriangleWidth(int width, int height) {
    int triangleHeight = getTriangleHeight(width, height);
    return triangleHeight > width ? width : triangleHeight;
  }

  private static ImageIcon getDescendingIcon(int width, int height,
      int baseline) {
    int triangleWidth = getTriangleWidth(width, height);
    int triangleHeight = getTriangleHeight(width, height);
    // Moving up one pixel from the ascent puts the triangle's lowest row at ascent minus one.
    int triangleBaseline = baseline - 1;
    // Flat edge on top and apex on the baseline row, so this triangle points down.
    Point p1 = new Point(0, triangleBaseline - triangleHeight + 1);
    Point p2 = new Point((triangleWidth - 1) / 2, triangleBaseline);
    Point p3 = new Point(triangleWidth - 1, triangleBaseline - triangleHeight + 1);
    return getTriangle(width, height, p1, p2, p3);
  }

  private static ImageIcon getAscendingIcon(int width, int height, int baseline) {
    int triangleWidth = getTriangleWidth(width, height);
    int triangleHeight = getTriangleHeight(width, height);
    int triangleBaseline = baseline - 1;
    // Flat edge on the baseline row and apex above it, so this triangle points up.
    Point p1 = new Point(0, triangleBaseline);
    Point p2 = new Point(triangleWidth - 1, triangleBaseline);
    Point p3 = new Point((triangleWidth - 1) / 2, triangleBaseline
        - triangleHeight + 1);
    return getTriangle(width, height, p1, p2, p3);
  }

  private final TableSorter _sorter;

  private final JTableHeader _header;

  private final ImageIcon _descendingIcon;

  private final ImageIcon _ascendingIcon;

  public TableSorterColumnHeaderRenderer(TableSorter sorter, JTableHeader header) {
    _sorter = sorter;
    _header = header;
    setName("TableHeader.renderer");
    FontMetrics fontMetrics = getFontMetrics(getFont());
    int height = fontMetrics.getHeight();
    // A square icon whose side matches the height of one line of text.
    int width = height;
    int baseline = fontMetrics.getAscent();
    _descendingIcon = getDescendingIcon(width, height, baseline);
    _ascendingIcon = getAscendingIcon(width, height, baseline);
    sorter.addChangeListener(new SorterListener());
  }

  public Component getTableCellRendererComponent(JTable table, Object value,
      boolean isSelected, boolean hasFocus, int row, int column) {
    // With no table or header there is nothing to label, so the renderer comes back with the text
    // and icon from its previous call.
    if (table == null) {
      return this;
    }
    JTableHeader header = table.getTableHeader();
    if (header == null) {
      return this;
    } else {
      TableModel model = table.getModel();
      // View and model indices differ once columns are moved, so the model index is used both for
      // the name and for the comparison with the sorter's column.
      int modelColumn = table.convertColumnIndexToModel(column);
      setText(model.getColumnName(modelColumn));
      // Puts the text before the icon, so the arrow appears after the column name.
      setHorizontalTextPosition(SwingConstants.LEADING);
      if (_sorter.isSorted()) {
        if (modelColumn == _sorter.getSortColumn()) {
          if (_sorter.isOrderAscending()) {
            setIcon(_ascendingIcon);
          } else {
            setIcon(_descendingIcon);
          }
        } else {
          setIcon(null);
        }
      } else {
        setIcon(null);
      }
      return this;
    }
  }
}
