package com.melsato.ui.pieChart;

import com.melsato.ui.UIUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.ComponentUI;

/**
 * A circular or elliptical chart capable of displaying segments of the same entity<br>
 * <em>(e.g. Where you plan on displaying the attributes of the following as individual entities : CHILDREN,MEN,WOMEN)</em>
 * 
 * Additionally it uses a tooltip to display segment information.
 */
public class PieChartUI extends ComponentUI {
	private final boolean circular;
	private final List<PieChartItem> items = new ArrayList<PieChartItem>();
	private int margin = 25;
	private MouseInputListener mouseListener;
	private KeyListener keyListener;
	private String title = "";
	private Color textColor = Color.BLACK;
	private String unitText="";
	private boolean itemTextVisible = true;
	private int chartHeight;
	private int chartWidth;
	private int titleHeight = 20;
	private int baseHeight=5;

	/**
	 * Constructor.
	 * 
	 * @param isCircular
	 *            boolean T=circular, F=fill the available width and height
	 */
	public PieChartUI(boolean isCircular) {
		circular = isCircular;
	}

	/**
	 * Create an UI for a component.
	 */
	public static ComponentUI createUI(JComponent c) {
		// Charts created through the look-and-feel are always circular.
		return new PieChartUI(true);
	}

	/**
	 * Uninstall.
	 */
	@Override
	public void uninstallUI(JComponent c) {
		super.uninstallUI(c);

		// remove listeners
		c.removeMouseListener(mouseListener);
		c.removeMouseMotionListener(mouseListener);
		c.removeKeyListener(keyListener);
	}

	/**
	 * Install the ui.
	 */
	@Override
	public void installUI(JComponent c) {
		super.installUI(c);

		// add listeners
		mouseListener = new ShapeMouseInputAdapter();
		keyListener = new ShapeKeyAdapter();
		c.addMouseListener(mouseListener);
		c.addMouseMotionListener(mouseListener);
		c.addKeyListener(keyListener);
	}

	/**
	 * Handle a key press on the component.
	 */
	protected void pressed(KeyEvent evt) {
	}

	/**
	 * Handle a change on the component.
	 */
	protected void changed(ChangeEvent evt) {
		if (evt.getSource() instanceof JComponent) {
			Component c = (Component) evt.getSource();
			c.repaint();
		}
	}

	/**
	 * Select a shape by a point.
	 */
	protected void select(PieChart chart, int x, int y) {

	}

	/**
	 * Return this shape's preferred size (to satisfy Swing layout managers).
	 */
	@Override
	public Dimension getPreferredSize(JComponent c) {
		// Besides returning a size, this also sets the component's preferred size and recomputes
		// chartWidth and chartHeight. paint relies on those side effects.
		c.setPreferredSize(new Dimension(250, 250));
		setSHeight(c.getHeight() - (2 * margin));
		setChartWidth(c.getWidth() - (2 * margin));

		if (!circular) {// if full height and width is to be used
			setSHeight(c.getHeight() - (2 * margin));
			setChartWidth(c.getWidth() - (2 * margin));
		} else {// adjust so that a circular chart is produced
			// Circular mode uses the smaller side for both axes. For example, a 300x200 component
			// with margin 25 gives 150x150, and the method returns 200x200.
			if (c.getWidth() < c.getHeight()) {
				setSHeight(c.getWidth() - (2 * margin));
				setChartWidth(c.getWidth() - (2 * margin));
			} else {
				setSHeight(c.getHeight() - (2 * margin));
				setChartWidth(c.getHeight() - (2 * margin));
			}
		}
		return new Dimension(chartWidth + (2 * margin), chartHeight + (2 * margin));
	}

	/**
	 * <p>
	 * Getter for the field <code>chartHeight</code>.
	 * </p>
	 * 
	 * @return int
	 */
	public int getChartHeight() {
		return chartHeight;
	}

	/**
	 * <p>
	 * Setter for the field <code>chartHeight</code>.
	 * </p>
	 * 
	 * @param chartHeight
	 *            int
	 */
	public void setSHeight(int chartHeight) {
		this.chartHeight = chartHeight;
	}

	/**
	 * <p>
	 * Getter for the field <code>chartWidth</code>.
	 * </p>
	 * 
	 * @return int
	 */
	public int getChartWidth() {
		return chartWidth;
	}

	/**
	 * <p>
	 * Setter for the field <code>chartWidth</code>.
	 * </p>
	 * 
	 * @param chartWidth
	 *            int
	 */
	public void setChartWidth(int chartWidth) {
		this.chartWidth = chartWidth;
	}

	/**
	 * A convenience method to quickly add items to the chart using some defaults for color and text.<br>
	 * 
	 * @param value
	 *            double,The amount or value represented by this item
	 * @param itemType
	 *            PieChartItemType,The type of item represented by this item
	 * @param dsText
	 *            String <em>for use with DataSetSpace</em>,The description of this item
	 * @param toolTipText
	 *            String,the text to be presented as a tooltip for this segment
	 */
	public void addItem(double value, PieChartItem.PieChartItemType itemType, String dsText, String toolTipText) {
		Color itmColor = null;
		String itemText = "";
		// An item type not listed here is added with a null color and empty text.
		if (itemType == PieChartItem.PieChartItemType.DataSetSpace) {
			itmColor = Colors.DataSetSpace.getColor();
			itemText = dsText;
		} else if (itemType == PieChartItem.PieChartItemType.FreeSpace) {
			itmColor = Colors.FreeSpace.getColor();
			itemText = "Available";
		} else if (itemType == PieChartItem.PieChartItemType.OtherSpace) {
			itmColor = Colors.OtherSpace.getColor();
			itemText = "Other files";
		}
		items.add(new PieChartItem(value, itemType, itmColor, itemText, toolTipText));
	}

	/**
	 * Adds a PieChartItem to this PieChart, if the items type is PieChartItemType.DataSetSpace a suitable color will be
	 * selected for the item automatically.
	 * 
	 * @param pci
	 *            PieChartItem
	 */
	public void addItem(PieChartItem pci) {
		// DataSetSpace items keep their own text. FreeSpace and OtherSpace items have their color
		// and text overwritten.
		if (pci.getItemType() == PieChartItem.PieChartItemType.DataSetSpace) {
			pci.setColor(Colors.DataSetSpace.getColor());
		} else if (pci.getItemType() == PieChartItem.PieChartItemType.FreeSpace) {
			pci.setColor(Colors.FreeSpace.getColor());
			pci.setItemText("Available");
		} else if (pci.getItemType() == PieChartItem.PieChartItemType.OtherSpace) {
			pci.setColor(Colors.OtherSpace.getColor());
			pci.setItemText("Other files");
		}
		items.add(pci);
	}

	/**
	 * Callers receive a reference to the actual list, add and remove operations can be performed directly on the list.
	 * 
	 * @return List<PieChartItem>
	 */
	public List<PieChartItem> getItems() {
		// Changes made through this list show up on the next paint.
		return items;
	}

	/**
	 * @param index
	 *            int 0th-based index of the item
	 * @return PieChartItem,the item at the supplied index
	 */
	public PieChartItem getItemAt(int index) {
		return items.get(index);
	}

	/**
	 * clears the item list
	 */
	public void removeAllItems() {
		items.clear();
	}

	/**
	 * Removes an item from the chart
	 * 
	 * @param index
	 *            int
	 * @return PieChartItem,the item that was removed,null an item does not exists for the supplied index
	 */
	public PieChartItem removeItemAt(int index) {
		// An index out of range returns null instead of throwing.
		if ((index >= 0) && (index < items.size())) {
			return items.remove(index);
		}

		return null;
	}

	/**
	 * @param pCI
	 *            PieChartItem
	 * @return boolean,TRUE if the item was removed,FALSE if not found
	 */
	public boolean remove(PieChartItem pCI) {
		return (pCI != null && items.remove(pCI));
	}

	/**
	 * Sets the title for the chart<br>
	 * <em>e.g. MDisk1</em>
	 * 
	 * Example of how the title is presented if itemTextVisible=true:<br>
	 * <em>MDisk1 in [ Gb ]</em>
	 * 
	 * @param name
	 *            String The title for the chart<br>
	 *            <em>e.g. MDisk1</em>
	 */
	public void setPieChartTitle(String name) {
		this.title = name;
	}

	/**
	 * The unit text to appear alongside the item title.<br>
	 * 
	 * @param unit
	 *            Gb|Mb|Kb|Bytes etc.
	 */
	public void setPieCharUnitText(String unit) {
		unitText = unit;
	}

	/**
	 * Returns the margin size in which all painting is to be restricted within
	 * 
	 * @return margin int
	 */
	public int getMargin() {
		return margin;
	}

	/**
	 * <p>
	 * Setter for the field <code>margin</code>.
	 * </p>
	 * 
	 * @param margin
	 *            the margin to set
	 */
	public void setMargin(int margin) {
		this.margin = margin;
	}

	/**
	 * <p>
	 * Some times it may be necessary to turn off the item text , for example when the space for the
	 * chart&nbsp;&nbsp;is&nbsp;&nbsp;too&nbsp;&nbsp;small
	 * </p>
	 * 
	 * @param visible
	 *            boolean T|F (true|false)
	 */
	public void setItemTextVisible(boolean visible) {
		itemTextVisible = visible;
	}

	/**
	 * Paints the component to a graphics context
	 * 
	 * @param graphics
	 *            Graphics,the graphics context to paint to
	 * @param c
	 *            JComponent
	 */
	@Override
	public void paint(Graphics graphics, JComponent c) {
		Dimension dim = getPreferredSize(c);

		Graphics2D g = (Graphics2D) graphics;

		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// Shifts everything right by half the margin plus 2 pixels. The second translate moves the
		// chart, but not the title, down by half the margin.
		g.translate(margin / 2 + 2, 0);
		drawTitle(g, dim, c.getFont());// paint title

		g.translate(0, margin / 2);
		drawChart(g);// paint shape

		if (itemTextVisible) {
			drawItemText(g, c.getFont());// paint item text
		}

		g.dispose();
	}

	/**
	 * Paints item text to the supplied graphics context
	 * 
	 * @param g
	 *            Graphics2D
	 * @param font
	 *            Font
	 */
	private void drawItemText(Graphics2D g, Font font) {
		int centX = (margin + chartWidth) / 2;
		int centY = (margin + titleHeight + chartHeight) / 2;
		// The extra 18 pixels place the labels outside the drawn ellipse rather than on top of it.
		int majAxis = ((chartWidth - margin) / 2) + 18;
		int minAxis = ((chartHeight - titleHeight - margin) / 2) + 18;

		double totSpace = 0;
		// The total is summed from a copy of the list, but the slices are laid out from the live
		// list.
		for (PieChartItem someItem : new CopyOnWriteArrayList<PieChartItem>(items)) {
			totSpace = totSpace + someItem.getValue();
		}

		g.setFont(font);

		FontRenderContext frc = g.getFontRenderContext();
		g.setColor(textColor);

		int stAngle = 0;
		int residueAngle = 0;
		int angleOS;
		double fraction;
		int itemCount = 0;
		for (PieChartItem someItem : items) {
			itemCount++;
			// A zero total gives an infinite or NaN fraction. Both cast to extreme or zero angles
			// rather than throwing.
			fraction = someItem.getValue() / totSpace;// the ratio of the value of the
														// item to total value
			residueAngle = 0;
			if (itemCount == items.size()) {
				// The last slice takes up whatever truncation left over, so the slices always add
				// up to exactly 360 degrees. For example, with seven equal values each slice
				// truncates 51.43 to 51. The first six use 306 degrees, and the last gets 51 + 3 =
				// 54.
				residueAngle = 360 - (stAngle + ((int) (360 * fraction)));
			}
			angleOS = ((int) (360 * fraction)) + residueAngle;

			// fillArc measures 0 degrees at three o'clock, counter-clockwise. Starting at 450 -
			// stAngle with a negative extent puts the first slice at twelve o'clock and runs the
			// slices clockwise.
			int tempAng = 360 - stAngle + 90;
			if (tempAng >= 360) {
				tempAng = tempAng - 360;
			}
			// Converts to screen angles, where y grows downward, and adds half the slice so the
			// label sits mid-slice. For the first item the start is 270, which is straight up.
			tempAng = 360 - tempAng + ((int) (angleOS / 2d));

			Rectangle2D rect = font.getStringBounds(String.valueOf(someItem.getValue()), frc);
			int x = centX + (int) (majAxis * Math.cos((tempAng * Math.PI) / 180))
					- (int) (rect.getWidth() / 2);
			int y = centY + (int) (minAxis * Math.sin((tempAng * Math.PI) / 180))
					+ (((int) font.getSize()) / 2);

			g.drawString(String.valueOf(someItem.getValue()), x, y);

			stAngle = stAngle + angleOS;
		}
	}

	/**
	 * Paints the chart to the supplied graphics context
	 * 
	 * @param g
	 *            Graphics2D
	 */
	private void drawChart(Graphics2D g) {
		double totSpace = 0;
		for (PieChartItem someItem : items) {
			totSpace = totSpace + someItem.getValue();
		}

		int stAngle = 0;
		int residueAngle = 0;
		int angleOS;
		double fraction;
		g.setColor(Colors.ChartBase.getColor());
		if (itemTextVisible) {
			// The base disk is drawn baseHeight pixels below the slices, so its lower edge shows
			// under the pie. With item text on, the ellipse is inset by margin to leave room for
			// the labels.
			g.fillArc(margin, margin + titleHeight + baseHeight, chartWidth - margin, chartHeight - margin - titleHeight, 0, 360);
		} else {
			g.fillArc(0, titleHeight + baseHeight, chartWidth + margin, chartHeight + margin - titleHeight, 0, 360);
		}

		int dsItemCount = 0;
		int itemCount = 0;
		for (PieChartItem someItem : items) {
			itemCount++;
			fraction = someItem.getValue() / totSpace;// the ratio of the value of the
														// item to total space
			g.setColor(someItem.getColor());

			if (someItem.getItemType() == PieChartItem.PieChartItemType.DataSetSpace) {
				dsItemCount++;
				Color color = Colors.DataSetSpace.getColor();
				// Each DataSetSpace slice replaces its own color with a shade of the DataSetSpace
				// color that gets darker with its position among those slices.
				g.setColor(new Color((int) calcColorFactor(color.getRed(), dsItemCount, items.size()),
										(int) calcColorFactor(color.getGreen(), dsItemCount, items.size()),
										(int) calcColorFactor(color.getBlue(), dsItemCount, items.size())));
			}

			residueAngle = 0;
			if (itemCount == items.size()) {
				// Same residue rule as in drawItemText, so labels line up with the slices. If
				// every value is zero, each fraction is NaN, which casts to 0, so the last item
				// gets the full 360.
				residueAngle = 360 - (stAngle + ((int) (360 * fraction)));
			}
			angleOS = ((int) (360 * fraction)) + residueAngle;
			if (itemTextVisible) {
				g.fillArc(margin, margin + titleHeight, chartWidth - margin, chartHeight - margin
						- titleHeight, 360 - stAngle + 90, -angleOS);
			} else {
				g.fillArc(0, titleHeight, chartWidth + margin, chartHeight + margin - titleHeight,
							360 - stAngle + 90, -angleOS);
			}
			stAngle = stAngle + angleOS;
		}
	}

	/**
	 * Calculate a color factor/discrete colour steps
	 * 
	 * @param colorComponent
	 *            int
	 * @param itemIndex
	 *            int
	 * @param itemCount
	 *            int
	 * @return double
	 */
	private static double calcColorFactor(int colorComponent, int itemIndex, int itemCount) {
		// colorSegments * itemCount gives back colorRange, so itemCount only cancels out. For
		// example, a component of 200 gives (160 - 1) / 0.76 = 209.2 for the first slice and 207.9
		// for the second. Results are clamped to 0..255.
		double colorRange = colorComponent * 0.8d;
		double colorSegments = colorRange / itemCount;

		double value = (colorSegments * itemCount) - itemIndex;
		value = value / 0.76;

		if (value < 0) {
			value = 0;
		} else if (value > 255) {
			value = 255;
		}
		return value;
	}

	/**
	 * Paints the title to the supplied graphics context
	 * 
	 * @param g
	 *            Graphics2D
	 * @param dim
	 *            Dimension
	 * @param font
	 *            Font
	 */
	private void drawTitle(Graphics2D g, Dimension dim, Font font) {
		g.setColor(textColor);
		g.setFont(font);

		FontRenderContext frc = g.getFontRenderContext();
		Rectangle2D rect;
		if (!itemTextVisible) {
			rect = font.getStringBounds(title, frc);
			// The title is centred across the width returned by getPreferredSize, less one margin,
			// to allow for the horizontal translate.
			g.drawString(title, (int) ((dim.getWidth() - margin - rect.getWidth()) / 2d), margin / 2 + 2);
		} else {
			rect = font.getStringBounds(title + " in [ " + unitText + " ]", frc);
			g.drawString(title + " in [ " + unitText + " ]", (int) ((dim.getWidth() - margin - rect.getWidth()) / 2d), margin / 2 + 2);
		}

	}

	/**
	 * Create the tooltip.
	 */
	public String createTooltip(int x, int y) {
		String tip;
		PieChartItem pCI = getItemAtXY(x, y);

		if (pCI != null) {
			// Only an empty tooltip text triggers the generated item text, value and unit. A null
			// tooltip text is returned as null.
			if (pCI.getToolTipText() != null && pCI.getToolTipText().length() == 0) {
				List<String> attributes = new ArrayList<String>(10);
				attributes.add(pCI.getItemText());
				attributes.add(NumberFormat.getInstance().format(pCI.getValue()) + " " + unitText);

				StringBuilder builder = new StringBuilder(100);
				for (String attribute : attributes) {
					builder.append(attribute).append("<br>");
				}

				if (builder.length() == 0)
					return null;

				return UIUtilities.toHTML(builder.toString());
			} else {
				return pCI.getToolTipText();
			}
		}

		// Outside every slice the chart title is the tooltip. An empty or null title means no
		// tooltip.
		tip = title;

		if (tip == null || tip.length() == 0)
			return null;

		return title;
	}

	/**
	 * Obtain the item at the supplied coordinate
	 * 
	 * @param x
	 *            int
	 * @param y
	 *            int
	 * @return PieChartItem
	 */
	public PieChartItem getItemAtXY(int x, int y) {
		try {
			// Removes the shifts that paint applies, so x and y are in the same frame as the
			// drawing.
			x = x - (margin / 2 + 2);
			y = y - margin / 2;
			int centX = (margin + chartWidth) / 2;
			int centY = (margin + titleHeight + chartHeight) / 2;
			int majAxis;
			int minAxis;
			if (itemTextVisible) {
				majAxis = ((chartWidth - margin) / 2);
				minAxis = ((chartHeight - titleHeight - margin) / 2);
			} else {
				majAxis = ((chartWidth + margin) / 2);
				minAxis = ((chartHeight - titleHeight + margin) / 2);
			}

			// ellipse equation: negative when the point lies inside the chart
			double subsValue = ((double) ((x - centX) * (x - centX)) / (majAxis * majAxis))
					+ ((double) ((y - centY) * (y - centY)) / (minAxis * minAxis)) - 1;

			if (subsValue < 0) { // item in chart picked up
				// atan covers only half the circle. The sign tests below map it into 0 to 360,
				// clockwise from three o'clock on screen. A zero dx gives an infinite ratio, which
				// atan turns into 90.
				double angle = Math.atan((double) (y - centY) / (double) (x - centX)) * 180 / Math.PI;
				boolean fN = false;
				if (y - centY >= 0) {
					fN = true;
				}
				boolean fD = false;
				if (x - centX >= 0) {
					fD = true;
				}
				if (fN == true && fD == true) {
					angle = Math.abs(angle);
				}
				if (fN == true && fD == false) {
					angle = 180 - Math.abs(angle);
				}
				if (fN == false && fD == false) {
					angle = 180 + Math.abs(angle);
				}
				if (fN == false && fD == true) {
					angle = 360 - Math.abs(angle);
				}

				double totSpace = 0;
				for (PieChartItem someItem : items) {
					totSpace = totSpace + someItem.getValue();
				}

				int stAngle = 0;
				int angleOS;
				double fraction;
				int residueAngle = 0;
				double doc;
				int itemCount = 0;
				for (PieChartItem someItem : items) {
					itemCount++;
					fraction = someItem.getValue() / totSpace;// the ratio of the value of the
																// item to total space
					residueAngle=0;
					if (itemCount == items.size()) {
						// This must use the same residue rule as drawChart; otherwise a hit test
						// near the last boundary would disagree with what is drawn.
						residueAngle = 360 - (stAngle + ((int) (360 * fraction)));
					}
					doc = (360 * fraction) + residueAngle;

					// Truncates the extent, as drawChart does.
					angleOS = (int) doc;

					int tempAng = 360 - stAngle + 90; // same start angle as used by fillArc in drawChart
					if (tempAng >= 360) {
						tempAng = tempAng - 360;
					}
					// tempAng is now the slice start in the same screen-angle frame as the clicked
					// angle. compVal is the slice end and may exceed 360.
					tempAng = 360 - tempAng; // compensate for graphics reference system on computer
												// screens
					int compVal = tempAng + angleOS;

					if (angle >= tempAng) {
						if (angle <= compVal) {
							return items.get(itemCount - 1);
						}
					} else if ((compVal - 360 > 0 && (angle <= (angleOS - (360 - tempAng))) && (angle <= (compVal - 360)))) {
						return items.get(itemCount - 1);
					}

					stAngle = stAngle + angleOS;

				}
			}
		} catch (Exception ex) {
			return null;
		}
		return null;
	}

	/**
	 * This class implements the actual listener.
	 */
	protected class ShapeMouseInputAdapter extends MouseInputAdapter {

		@Override
		public void mouseClicked(MouseEvent evt) {
			// Assumes this UI is installed on a PieChart; any other component makes this cast
			// throw.
			PieChart chart = (PieChart) evt.getSource();

			// Select
			PieChartUI.this.select(chart, evt.getX(), evt.getY());
		}

		@Override
		public void mouseDragged(MouseEvent evt) {
			PieChart chart = (PieChart) evt.getSource();

			// Select
			PieChartUI.this.select(chart, evt.getX(), evt.getY());
		}
	}

	protected class ShapeKeyAdapter extends KeyAdapter {

		@Override
		public void keyPressed(KeyEvent evt) {
			PieChartUI.this.pressed(evt);
		}
	}
}
