/*
 * Passes null and changed text to StyleLabel, and skips text equal to the last text applied.
 */
package com.melsato.ui;

public class ComparingStyleLabel extends StyleLabel {

    private String lastAppliedText = "";

    public void setText(String text) {
        if (text == null || !text.equals(lastAppliedText)) {
            lastAppliedText = text;
            super.setText(text);
        }
    }
}
