/*
 * Renders ProcessorInfo entries of a Swing list with one reused label. The label shows the display
 * text, or the key with a logged warning when that text is missing, plus a fixed icon and a
 * disabled look for non-executable entries. It also gets a tooltip built from label/value pairs
 * and the description. Every non-null call resets text, icon, tooltip, opacity and colours, so no
 * state carries over between cells.
 */
package com.melsato.processor.view;

import com.melsato.processor.ProcessorInfo;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.UIUtilities;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A cell renderer for use with {@link ProcessorInfo} objects.
 */
public class DataProcessingCellRenderer extends JLabel implements ListCellRenderer {

    private static final Resources RESOURCES = ResourceFactory.get(DataProcessingCellRenderer.class);
    private final Log log = LogFactory.getLog(getClass());

    private static final Icon ICON = RESOURCES.getIcon("analysis");

    /**
     * Fixed at construction and combined with the selection flag in the final opacity step.
     */
    private final boolean allowOpaque;

    /**
     * Instantiate a new {@link DataProcessingCellRenderer}, where the renderer
     * can use opaque cells.
     */
    public DataProcessingCellRenderer() {
        this(true);
    }

    /**
     * Construct a new {@link DataProcessingCellRenderer}.
     *
     * @param allowOpaque <code>true</code> if the component can be opaque,
     *                    <code>false</code> if the component must never be opaque
     *
     */
    public DataProcessingCellRenderer(final boolean allowOpaque) {
        this.allowOpaque = allowOpaque;
    }

    @Override
    public Component getListCellRendererComponent(final JList list, final Object value, final int index,
                                                  final boolean isSelected, final boolean cellHasFocus) {
        // A null value returns the label unchanged, so it still shows whatever the previous cell
        // set.
        if (value == null) {
            return this;
        }
        // Any non-null value that is not a ProcessorInfo fails this cast with a
        // ClassCastException.
        final ProcessorInfo processorInfo = (ProcessorInfo) value;
        String text = processorInfo.getDisplayText();
        setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

        // A null or empty display text falls back to the key, and the warning is logged again on
        // every repaint of that cell.
        if (text == null || text.isEmpty()) {
            text = processorInfo.getKey();
            log.warn("Could not find configured description text for run processor type: " + processorInfo.getKey()
                    + ", using key instead.");
        }
        setText(text);
        setIcon(ICON);
        setIconTextGap(8);

        // Non-executable entries render greyed out but still get the unavailable tooltip below.
        setEnabled(processorInfo.isExecutable());

        Object[] names = null;
        Object[] values = null;
        // The executable NONE entry leaves names null, so the tooltip step clears any tip left
        // from a previous cell.
        if (processorInfo.isExecutable()) {
            if (!processorInfo.equals(ProcessorInfo.NONE)) {
                names = new String[] { RESOURCES.getString("run.processor"),
                        RESOURCES.getString("run.processor.estimated.space") };
                // getText() returns the text just set, so this may be the key fallback rather than
                // the display text.
                values = new String[] { getText(),
                        processorInfo.getEstimatedSpace() + " " + RESOURCES.getString("kilobytes") };
            }
        } else {
            names = new String[] { RESOURCES.getString("run.processor"),
                    RESOURCES.getString("run.processor.list.unavailable") };
            // The message is followed by its id in parentheses, for example "message (42)".
            values = new String[] { getText(),
                    processorInfo.getMessage() + " (" + processorInfo.getMessageId() + ')' };
        }
        // The description follows a line break and a horizontal rule inside the markup passed to
        // the tooltip builder.
        setToolTipText(names == null ? null
                : UIUtilities.createTooltip(names, values, '<' + "br" + '>' + '<' + "hr" + '>'
                        + processorInfo.getDescription(), "300", "", ""));

        // With allowOpaque false no cell is opaque; with true only the selected cell paints its
        // background.
        setOpaque(allowOpaque && isSelected);
        // Colours are set even when the label is not opaque, so the foreground still follows the
        // selection.
        setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
        setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());

        return this;
    }
}
