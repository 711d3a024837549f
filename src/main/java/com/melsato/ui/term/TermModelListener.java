/*
 * Callbacks a model sends as its text, cursor and selection change, and when a typed line is
 * submitted.
 */
package com.melsato.ui.term;

import com.melsato.Optional;

public interface TermModelListener {
	void characterDeleted(int pos);
	void characterInserted(int pos, char c, int cursorPos);
    void cursorMoved(int pos);
    void selectionChanged(Optional<Selection> selection);
    void stringInserted(int pos, String s, int cursorPos);
    void userInputLine(String line);
}
