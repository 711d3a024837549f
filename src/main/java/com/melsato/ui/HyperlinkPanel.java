package com.melsato.ui;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * HyperlinkPanel is a non-opaque, non-editable HTML text panel.  When a
 * hyperlink is activated, the command contained in brackets at the end of
 * its URL is passed to {@link #hyperlink(String, Point)} together with the
 * last known cursor location.
 */
public class HyperlinkPanel extends JEditorPane {

    private static final Log LOG = LogFactory.getLog(HyperlinkPanel.class);
    
    /**
     * Null until the first mouse move, so hyperlink() can receive a null location.
     */
    private Point cursorLocation;
    

    public HyperlinkPanel() {
        super();
        
        setEditable(false);
        setOpaque(false);
        setContentType("text/html");
            
        // Track the cursor location.
        addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent evt) {
                // Just keep track of the cursor location for the current extent, not the offset into the text.
                cursorLocation = new Point(evt.getX(),
                                           evt.getY());
            }
        });
        
        addHyperlinkListener(new HyperlinkListener(){
            public void hyperlinkUpdate(HyperlinkEvent event){
                LOG.debug("HyperlinkEvent: " + event.getURL().toString());
                if(event.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)){
                    // Navigate here.
                    doHyperlinkAction(event);
                }
            }
        });
        
        setBorder(BorderFactory.createEmptyBorder());
        setHighlighter(new HyperlinkPanelHighlighter());
    }


    protected void doHyperlinkAction(HyperlinkEvent event) {
        // Trimming matters because the command is read up to the last character, and trailing
        // whitespace would shift it.
        String urlText = event.getURL().toString().trim();
        String command = extractCommand(urlText);
        
        hyperlink(command, cursorLocation);
    }


    /**
     * Extracts command from URL in the form of:
     * <br>
     * http://host.example/images/picture.gif[DELETE].
     * <br>
     * So the command is the last parameter contained in the URL and enclosed in brackets.
     * @param urlText the URL text.
     * @return the command, or an empty string if none is found.
     */
    private static String extractCommand(String urlText) {
        // The trailing .* consumes the rest of the string, so matcher.end() is the string length.
        // The command is then the text between the last '[' and the final character, which means
        // the URL must end with ']'. For example, "a.gif[DELETE]" gives "DELETE".
        final String regex = ".*\\[.*\\].*";
        
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(urlText);
        if (!matcher.find()) {
            LOG.warn("Hyperlink " + urlText + " did not contain expected " + regex + " pattern.");
            return "";
        }
        int start = matcher.end() - 1;
        while (start >= 0) {
            if ('[' == urlText.charAt(start)) {
                break;
            }
            start--;
        }

        String command = urlText.substring(start + 1, matcher.end() - 1);
        return command;
    }
    
    
    /**
     * Hook for subclasses. The command is "" when the URL has no brackets, and the location may be
     * null.
     */
    protected void hyperlink(String command, Point cursorLocation) {
        // NOOP implemented by sub classes.
    }


    /**
     * Provides management of highlight rendering depending on enabled state.
     */
    static class HyperlinkPanelHighlighter extends DefaultHighlighter {

        private boolean enabled;


        public void enableHighlighting(boolean enabled) {
            this.enabled = enabled;
        }


        @Override
        public Object addHighlight(int startOffset, int endOffset,
            Highlighter.HighlightPainter painter) throws BadLocationException {
            return (enabled) ? super.addHighlight(startOffset,
                endOffset,
                painter) : null;
        }

    }
}
