package com.melsato.ui;

import javax.swing.JOptionPane;

/**
 * Custom JOptionPane implementation to allow for messages to
 * wrap using a specified maximum width.
 *
 */
public class JWrappedOptionPane extends JOptionPane {
    
    private final int maxCharactersPerLineCount;
    
    public JWrappedOptionPane(int maxChars) {
        maxCharactersPerLineCount = maxChars;
    }

    /**
     * JOptionPane's UI breaks long message strings at this count; the base class returns
     * Integer.MAX_VALUE.
     */
    @Override
    public int getMaxCharactersPerLineCount() {
          return maxCharactersPerLineCount;
    }
}
