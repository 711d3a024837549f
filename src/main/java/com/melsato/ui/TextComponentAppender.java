/*
 * Log4j appender that writes log events into a Swing text component and colours warnings and
 * errors. append filters by the allowed levels and formats on the calling thread. It then queues,
 * through UIUtilities.invokeLater, a Runnable that inserts the text and any stack trace and moves
 * the caret to the end so the view follows new output.
 */
package com.melsato.ui;

import java.awt.Color;
import java.util.Arrays;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Text Component Appender
 * <p/>
 * Appends output to a text component.
 */

public class TextComponentAppender extends AppenderSkeleton {

    private final Log log = LogFactory.getLog(getClass());
    
    /**
     * Appended after each stack trace line.
     */
    private static final String NEW_LINE = System.getProperty("line.separator");
    /**
     * The message followed by a line separator.
     */
    private static final String DEFAULT_CONVERSION_PATTERN = "%m%n";
    
    private static final MutableAttributeSet WARNING_TEXT_ATTRIBUTES = new SimpleAttributeSet();
    private static final MutableAttributeSet ERROR_TEXT_ATTRIBUTES = new SimpleAttributeSet();

    static {
        // Warnings use yellow darkened twice and errors use darkened red; other levels get no
        // attributes.
        StyleConstants.setForeground(WARNING_TEXT_ATTRIBUTES, Color.YELLOW.darker().darker());
        StyleConstants.setForeground(ERROR_TEXT_ATTRIBUTES, Color.RED.darker());
    }

    private final JTextComponent textComponent;
    private Layout layout = new PatternLayout(DEFAULT_CONVERSION_PATTERN);
    /**
     * DEBUG and TRACE events are not written unless this list is replaced; levels are matched
     * through contains.
     */
    private List<Level> levelsToShow = Arrays.asList(Level.INFO, Level.WARN, Level.ERROR);

    public TextComponentAppender(JTextComponent textComponent) {
        super();
        this.textComponent = textComponent;
    }

    public void close() {
    }

    public boolean requiresLayout() {
        return (true);
    }

    public void setLevelsToShow(List<Level> levelsToShow) {
        this.levelsToShow = levelsToShow;
    }

    public void append(final LoggingEvent event) {
        // Shown events are formatted here, on the logging thread; the text component is changed
        // on the event dispatch thread.
        final boolean shown = levelsToShow.contains(event.getLevel());
        // Events not shown are never formatted; formatted stays null for them and is not read.
        final String formatted = shown ? layout.format(event) : null;
        UIUtilities.invokeLater(new Runnable() {
            public void run() {
                if (shown) {
                    String text = formatted;
                    if (event.getLevel().equals(Level.WARN))
                        append(text, WARNING_TEXT_ATTRIBUTES);
                    else if (event.getLevel().equals(Level.ERROR)) {
                        // Example: an ERROR event "Disk full" becomes "Error: Disk full" plus the
                        // line separator, in red.
                        text = "Error: " + text;
                        append(text, ERROR_TEXT_ATTRIBUTES);
                    } else {
                        append(text);
                    }
                }

                // Stack traces are written even for events whose level is filtered out.
                if (event.getThrowableInformation() != null)
                    appendThrowableInformation(event);

                // The caret moves to the end after every event, even one that added no text.
                textComponent.setCaretPosition(textComponent.getDocument().getLength());
            }
        });
    }

    private void appendThrowableInformation(LoggingEvent event) {
        String[] trace;
        // When getThrowableStrRep gives null nothing is written; otherwise each trace line is
        // followed by a separator, both in error colour.
        if ((trace = event.getThrowableStrRep()) != null)
            for (String aTrace : trace) {
                append(aTrace, ERROR_TEXT_ATTRIBUTES);
                append(NEW_LINE, ERROR_TEXT_ATTRIBUTES);
            }
    }

    private void append(String text, AttributeSet set) {

        try {
            final Document document = textComponent.getDocument();
            // Text is always inserted at the current end of the document.
            document.insertString(document.getLength(), text, set);
        } catch (BadLocationException e) {
            // A failed insert is logged as a warning, and the rest of the event's output still
            // runs.
            log.warn(e.getMessage(), e);
        }
    }

    private void append(String text) {
        // null attributes insert plain text.
        append(text, null);
    }

    public Layout getLayout() {
        return layout;
    }

    public void setLayout(Layout layout) {
        this.layout = layout;
    }
}
