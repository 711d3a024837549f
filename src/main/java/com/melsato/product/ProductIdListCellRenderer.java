/*
 * Renders ProductId values in a Swing list with one reused label showing the grouped id. The icon
 * and tooltip are chosen by product type: PicoTiterPlate gets a fixed title and a scaled icon.
 * Roche454Product gets a tip pairing part, lot, month and year labels with the id's regex groups.
 * Any other type gets a generic icon and no tip. Icons and the label array are loaded once when
 * the class loads.
 */
package com.melsato.product;

import com.melsato.ui.ImageUtilities;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.UIUtilities;

import java.awt.Component;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Provide a cell renderer for product Id's.
 */
public class ProductIdListCellRenderer extends JLabel implements ListCellRenderer {

	/** Resources for this class. */
	private static final Resources RESOURCES = ResourceFactory.get(ProductIdListCellRenderer.class);

	/**
	 * Assigned in the static block because the image must be converted and scaled first.
	 */
	private static final Icon PTP_ICON;
	private static final Icon BARCODE_ICON = RESOURCES.getIcon("barcode");
	private static final Icon OTHER_ICON = RESOURCES.getIcon("stateinfo");

	/** The cached (array) order of fragments for product descriptions. */
	private static final String[] ROCHE_PRODUCT_ID_INFO = {
			RESOURCES.getString("product.id.part"), //$NON-NLS-1$
			RESOURCES.getString("product.id.lot"), //$NON-NLS-1$
			RESOURCES.getString("product.id.month"), //$NON-NLS-1$
			RESOURCES.getString("product.id.year") }; //$NON-NLS-1$

	static {
		Image image = RESOURCES.getImage("ptp");
		BufferedImage buffImage = ImageUtilities.toBufferedImage(image);
		// Scaled to 16 by 16 pixels with bicubic interpolation.
		buffImage = ImageUtilities.getScaledInstance(buffImage, 16, 16, RenderingHints.VALUE_INTERPOLATION_BICUBIC, true);
		PTP_ICON = new ImageIcon(buffImage);
	}

	@Override
	public Component getListCellRendererComponent(final JList list, final Object value, final int index,
			final boolean isSelected, final boolean cellHasFocus) {

		// A null value fails on the first call below, since no null check guards it.
		final ProductId productId = (ProductId) value;

		setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		// A grouped id ends with a trailing space, because each group is followed by one.
		setText(productId.getIdWithGrouping());
		setIconTextGap(8);

		Icon icon;
		String tip;
		switch (productId.getType()) {
		case PicoTiterPlate:
			tip = RESOURCES.getString("picotiterplate.device.title");
			icon = PTP_ICON;
			break;
		case Roche454Product:
			tip = creatProductTooltip(productId);
			icon = BARCODE_ICON;
			break;
		// Covers Undefined, including ids that matched no known pattern.
		default:
			tip = null;
			icon = OTHER_ICON;
			break;
		}
		// A null tip clears the tooltip left by a previous cell.
		setToolTipText(tip);
		setIcon(icon);
		// Only the selected cell paints its background.
		setOpaque(isSelected);
		setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
		setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
		return this;
	}

	/**
	 * Generate a tool tip for the {@link ProductId}.
	 * 
	 * @param id the {@code ProductId}
	 * @return the tip text
	 * @precondition The product Id can be broken down into four groups.
	 */
	private static String creatProductTooltip(final ProductId id) {
		// The default Roche454Product rule yields four groups in label order: 11 part digits, 8
		// lot digits, a two-digit month and a four-digit year.
		final List<String> group = id.groups();
		assert id.getType() == ProductId.Type.Roche454Product;
		// The assertions run only when assertions are enabled; otherwise any group list goes
		// straight to the tooltip.
		assert group.size() >= 4;

		return UIUtilities.createTooltip(ROCHE_PRODUCT_ID_INFO, group.toArray(), "");
	}
}
