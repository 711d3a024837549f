/*
 * Renders each list entry as one row of six side-by-side cells: an icon, the level, a time of day,
 * the subject, a highlighted error code and a wrapping description. The entry's toString() is
 * split on commas into level, date, subject and description. The description is then split at its
 * first colon into a code and the remaining text. The same fields also feed an HTML tooltip table
 * built by createTooltip.
 */
package com.melsato.ui;

import java.awt.Component;
import java.awt.GridLayout;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * One panel instance is returned for every cell, so each call to getListCellRendererComponent must
 * overwrite every child's text and colours, or values from the previously painted row would show
 * through.
 */
public class WrappingListCellRenderer extends JPanel implements ListCellRenderer {

    private static final Log LOG = LogFactory.getLog(WrappingListCellRenderer.class);
    private static final Resources RESOURCES = ResourceFactory.get(WrappingListCellRenderer.class);

    JLabel imageLabel;
    JLabel typeLabel;
    JLabel timeLabel;
    JLabel subjectLabel;
    JLabel errorCodeLabel;
    JTextArea descriptionLabel;

    public WrappingListCellRenderer(JSplitPane splitter) {
        // One row of six equal-width columns, filled in the order the children are added below.
        setLayout(new GridLayout(1,6));
        imageLabel = new JLabel();
        typeLabel = new JLabel();
        timeLabel = new JLabel();
        subjectLabel = new JLabel();
        errorCodeLabel = new JLabel();
        descriptionLabel = new JTextArea();

        // Opaque children paint their own background, which is what lets the selection colours set
        // later actually appear.
        imageLabel.setOpaque(true);
        typeLabel.setOpaque(true);
        timeLabel.setOpaque(true);
        subjectLabel.setOpaque(true);
        errorCodeLabel.setOpaque(true);
        descriptionLabel.setOpaque(true);

        descriptionLabel.setLineWrap(true);
        descriptionLabel.setWrapStyleWord(true);

        add(imageLabel);
        add(typeLabel);
        add(timeLabel);
        add(subjectLabel);
        add(errorCodeLabel);
        add(descriptionLabel);
    }

    @Override
    public Component getListCellRendererComponent(JList list,
                                                  Object value, int index, boolean isSelected,
                                                  boolean cellHasFocus) {
        String message = value.toString();
        // StringTokenizer skips empty fields and splits on every comma, so the value needs at
        // least four non-empty fields or get(3) throws IndexOutOfBoundsException. Text after a
        // fourth comma is dropped.
        StringTokenizer tokenizer = new StringTokenizer(message, ",");
        List loglist = new ArrayList();
        while (tokenizer.hasMoreTokens()) {
            loglist.add(tokenizer.nextToken());
        }
        // Only the level is left untrimmed; the other three fields lose surrounding spaces.
        String messageLevel = loglist.get(0).toString();
        String dateStr = loglist.get(1).toString().trim();
        String subject = loglist.get(2).toString().trim();
        String desc = loglist.get(3).toString().trim();

        String formatStr = "";
        try {
            // Turns a timestamp in the input pattern into just its time of day, for example a date
            // string ending in 14:03:22 and a year becomes "14:03:22". Day and month names are
            // parsed in the default locale.
            final SimpleDateFormat inputDateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy");
            final Date date = inputDateFormat.parse(dateStr);
            final SimpleDateFormat outputDateFormat = new SimpleDateFormat("HH:mm:ss");
            formatStr = outputDateFormat.format(date);
        } catch (ParseException e) {
            // On a parse failure the error is logged and formatStr stays empty, so the time column
            // is blank while the row still renders.
            LOG.error(e.getMessage(), e);
        }

        String errorCode = "";
        String description = "";
        // The code split only happens when a colon appears after position 0. For "E42: Disk full"
        // the code is "E42" and the description is " Disk full" with its leading space kept. For
        // ":x" or text without a colon, the whole desc is used unchanged.
        if(desc.indexOf(":") > 0) {
            errorCode = desc.substring(0, desc.indexOf(":"));
            description = desc.substring(desc.indexOf(":") + 1);
        }

        // The order here fixes the tooltip row labels: Type, ErrorCode, Time, Subject, then the
        // description. The tooltip shows the raw date string, not formatStr.
        List attributes = new ArrayList();
        attributes.add(messageLevel);
        attributes.add(errorCode);
        attributes.add(dateStr);
        attributes.add(subject);

        if(errorCode != null && !"".equals(errorCode)) {
            attributes.add(description);
            descriptionLabel.setText(description);
            // The code is wrapped in HTML only after the plain code has gone into attributes, so
            // the tooltip shows "E42" while the label shows a bold red "[E42]".
            errorCode = new StringBuilder()
                    .append("<html>")
                    .append("<b>")
                    .append("<a href=")
                    .append(">")
                    .append("<font color=red>")
                    .append("[")
                    .append(errorCode)
                    .append("]")
                    .append("</font>")
                    .append("</a>")
                    .append("</b>")
                    .append("</html>")
                    .toString();
        }
        else {
            attributes.add(desc);
            descriptionLabel.setText(desc);
        }

        setToolTipText(createTooltip(attributes));

        imageLabel.setIcon(RESOURCES.getIcon("info"));
        typeLabel.setText(messageLevel);
        timeLabel.setText(formatStr);
        errorCodeLabel.setText(errorCode);
        subjectLabel.setText(subject);

        if (isSelected) {
            imageLabel.setBackground(list.getSelectionBackground());
            imageLabel.setForeground(list.getSelectionForeground());
            typeLabel.setBackground(list.getSelectionBackground());
            typeLabel.setForeground(list.getSelectionForeground());
            timeLabel.setBackground(list.getSelectionBackground());
            timeLabel.setForeground(list.getSelectionForeground());
            subjectLabel.setBackground(list.getSelectionBackground());
            subjectLabel.setForeground(list.getSelectionForeground());
            errorCodeLabel.setBackground(list.getSelectionBackground());
            errorCodeLabel.setForeground(list.getSelectionForeground());
            descriptionLabel.setBackground(list.getSelectionBackground());
            descriptionLabel.setForeground(list.getSelectionForeground());
        } else {
            imageLabel.setBackground(list.getBackground());
            imageLabel.setForeground(list.getForeground());
            typeLabel.setBackground(list.getBackground());
            typeLabel.setForeground(list.getForeground());
            timeLabel.setBackground(list.getBackground());
            timeLabel.setForeground(list.getForeground());
            subjectLabel.setBackground(list.getBackground());
            subjectLabel.setForeground(list.getForeground());
            errorCodeLabel.setBackground(list.getBackground());
            errorCodeLabel.setForeground(list.getForeground());
            descriptionLabel.setBackground(list.getBackground());
            descriptionLabel.setForeground(list.getForeground());
        }

        setEnabled(list.isEnabled());
        setFont(list.getFont());

        return this;
    }

    /**
     * Builds one table row per attribute, with the label chosen by position. Index 4 and beyond
     * all become "Description". Values are inserted as-is, so any HTML characters in them are
     * interpreted by the tooltip.
     */
    private static String createTooltip(List<String> attributes){
        final StringBuilder builder = new StringBuilder();

        builder.append("<HTML>");
        builder.append("<TABLE BORDER=0>");

        for (int count = 0; count < attributes.size(); count++) {
            builder.append("<TR>");
            builder.append("<TH WIDTH=20% ALIGN=LEFT VALIGN=TOP>");
            String value = "";
            value = attributes.get(count);

            switch (count) {
                case 0:
                    builder.append("Type");
                    break;
                case 1:
                    builder.append("ErrorCode");
                    break;
                case 2:
                    builder.append("Time");
                    break;
                case 3:
                    builder.append("Subject");
                    break;
                default:
                    builder.append("Description");
                    break;
            }
            builder.append("</TH>");
            builder.append("<td WIDTH=300>"+value+"</td>");
            builder.append("</TR>");

        }
        builder.append("</TABLE>");
        builder.append("</HTML>");

        return builder.toString();
    }
}
