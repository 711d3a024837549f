/*
 * Holds a terminal's whole transcript plus the user's editable line, and tells registered
 * listeners about each change. Program output enters through appendText at the end of the text.
 * Keystrokes enter through the userTyped methods, which edit both the transcript and a separate
 * line buffer at matching cursor positions. A newline hands the finished line to listeners and
 * moves the start of the editable region to the end. Cursor moves stay between that start and the
 * end of the text, and every text edit first clears the stored selection.
 */
package com.melsato.ui.term;

import com.melsato.LineEnding;
import com.melsato.LineReader;
import com.melsato.LineReaderImpl;
import com.melsato.None;
import com.melsato.NoneImpl;
import com.melsato.Optional;
import com.melsato.OptionalVisitor;
import com.melsato.Pair;
import com.melsato.Some;
import com.melsato.SomeImpl;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class TermModelImpl implements TermModel {
	private static final Log LOG = LogFactory.getLog(TermModelImpl.class);

	/*
	 * Our model.
	 */
    private final StringBuilder text = new StringBuilder();
    /**
     * Characters typed since the last newline; lineCursorPos indexes into it the way cursorPos
     * indexes into text.
     */
    private final StringBuilder line;
    private int lineCursorPos;
    private int cursorPos;
    /**
     * Offset in text where the editable region begins; cursorBack and backspace stop here, so
     * output and submitted lines cannot be edited.
     */
    private int linePos;
    /**
     * Empty until setSelection; appendText and both userTyped methods reset it through
     * clearSelection.
     */
    private Optional<Selection> selection;

    /*
     * Listeners
     */
    private final Collection<TermModelListener> viewListeners;

    public TermModelImpl() {
    	line = new StringBuilder();
    	lineCursorPos = 0;
        cursorPos = text.length();
        linePos = text.length();
        viewListeners = new ArrayList<TermModelListener>();
        selection = new NoneImpl<Selection>();
    }

    public void addListener(TermModelListener listener) {
    	viewListeners.add(listener);
    }

    /**
     * Output always goes to the end regardless of the cursor, and afterwards the cursor and the
     * editable region's start both sit at the new end. lineCursorPos moves to the end of any
     * pending typed line, so further typing extends that line. Listeners run while this model's
     * lock is held.
     */
    public synchronized void appendText(String text) {
    	clearSelection();
        this.text.append(text);
        cursorPos = this.text.length();
        linePos = cursorPos;
    	lineCursorPos = line.length();
        fireStringAppended(text);
    }

    public void clearSelection() {
    	selection = new NoneImpl<Selection>();
    	fireSelectionChanged();
    }

    public void copySelectionToClipboard() {
    	OptionalVisitor<Void, Selection> visitor = new OptionalVisitor<Void, Selection>() {
			public Void visitNone(None<Selection> none) {
				return null;
			}
			public Void visitSome(Some<Selection> some) {
				copySelectionToClipboardAux(some.object());
				return null;
			}
    	};
    	selection.accept(visitor);
    }

    public void cursorBack() {
    	// The cursor cannot move left of linePos, the start of the editable region.
    	if (cursorPos != linePos) {
    		lineCursorPos--;
    		cursorPos--;
    		fireCursorMoved(cursorPos);
    	}
    }

    public void cursorForward() {
    	if (cursorPos != text.length()) {
    		lineCursorPos++;
    		cursorPos++;
    		fireCursorMoved(cursorPos);
    	}
    }

    public int getCursorPos() {
        return cursorPos;
    }

    public Optional<Selection> getSelection() {
        return selection;
    }

    public String getText() {
    	return text.toString();
    }

    public void removeListener(TermModelListener listener) {
    	viewListeners.remove(listener);
    }

	public void setSelection(int startPos, int endPos) {
		// TODO: Normalize this
		selection = new SomeImpl<Selection>(new SelectionImpl(startPos, endPos));
		debugSelection();
		fireSelectionChanged();
	}

    /**
     * Text and line receive the same character at their own cursors, which keeps them in step.
     * Example: with text "> ab" and the cursor at 4, typing 'c' inserts at 4, moves the cursor to
     * 5 and fires characterInserted(4, 'c', 5).
     */
    public synchronized void userTyped(char c) {
    	clearSelection();
        switch(c) {
            case '\n':
                newline();
                break;
            case '\b':
                backspace();
                break;
            default:
            	// Position before the insertion, reported to listeners as where the character
            	// went.
            	int pos = cursorPos;

                text.insert(cursorPos, c);
                line.insert(lineCursorPos, c);

                cursorPos++;
                lineCursorPos++;

            	fireCharacterInserted(pos, c, cursorPos);
    	}
    }
    /**
     * Splits s with the line reader. Each piece is inserted at the cursor like typed characters
     * and, unless its ending is EOF, is followed by newline, which submits the line. A trailing
     * piece with an EOF ending therefore stays in the editable line.
     */
    public synchronized void userTyped(String s) {
    	clearSelection();

    	LineReader reader = new LineReaderImpl(s);
    	try {
    		Pair<String,LineEnding> lineWithEnding = reader.readLineWithEnding();
    		while (lineWithEnding != null) {
    			int pos = cursorPos;
    			String s2 = lineWithEnding.getFirst();
		    	text.insert(cursorPos, s2);
		    	line.insert(lineCursorPos, s2);
		    	int len = s2.length();
		    	cursorPos += len;
		    	lineCursorPos += len;
		    	fireStringInserted(pos, s2, cursorPos);
		    	if (! lineWithEnding.getSecond().equals(LineEnding.EOF)) {
		    		newline();
		    	}
		        lineWithEnding = reader.readLineWithEnding();
		    }
    	} catch (IOException e) {
    		// Shouldn't happen.
    	}
    }

    private void backspace() {
    	int textLength = text.length();
        if (textLength == 0) {
            return;
        }

        // Deletes the character before the cursor in both buffers, and only while the cursor is
        // past linePos. At the start of the region the key does nothing.
        if (cursorPos != linePos) {
            lineCursorPos--;
            line.deleteCharAt(lineCursorPos);
            cursorPos--;
            text.deleteCharAt(cursorPos);
            fireCharacterDeleted(cursorPos);
        }
        
        debugSelection();
    }

    private void copySelectionToClipboardAux(Selection selection) {
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		// Selection offsets index the full transcript, not the editable line.
		String s = this.text.substring(selection.getStart(), selection.getEnd());
		StringSelection text = new StringSelection(s);
		// The StringSelection also acts as its own clipboard owner.
		clipboard.setContents(text, text);
    }

    /*
     * Useful debugging routine.
     */
    private void debugSelection() {
    	OptionalVisitor<Void, Selection> visitor = new OptionalVisitor<Void, Selection>() {

			public Void visitNone(None<Selection> none) {
				LOG.debug("No selection");
				return null;
			}

			public Void visitSome(Some<Selection> some) {
				Selection selection = some.object();
				LOG.debug("Selection is (" + selection.getStart() + ", " + selection.getEnd() + ")");
				return null;
			}
    	};

    	selection.accept(visitor);
    }

    /*
     * Event code
     */
    private void fireCharacterAppended(char c) {
    	// Reports the last character of text, so it only fits after an append to the end.
    	fireCharacterInserted(text.length() - 1, c, cursorPos);
    }

    private void fireCharacterDeleted(int pos) {
    	for (TermModelListener viewListener : viewListeners) {
    		viewListener.characterDeleted(pos);
    	}
	}

	private void fireCharacterInserted(int pos, char c, int cursorPos) {
    	for (TermModelListener viewListener : viewListeners) {
    		viewListener.characterInserted(pos, c, cursorPos);
    	}
    }

    private void fireCursorMoved(int pos) {
    	for (TermModelListener viewListener : viewListeners) {
    		viewListener.cursorMoved(cursorPos);
    	}
	}

	private void fireSelectionChanged() {
		for (TermModelListener viewListener : viewListeners) {
			viewListener.selectionChanged(selection);
		}
	}

	private void fireStringAppended(String s) {
    	// The appended string starts s.length() before the end: appending "cd" to "ab" reports
    	// position 2.
    	fireStringInserted(text.length() - s.length(), s, cursorPos);
    }

	private void fireStringInserted(int pos, String s, int cursorPos) {
		for (TermModelListener viewListener : viewListeners) {
			viewListener.stringInserted(pos, s, cursorPos);
		}
	}

	private void fireUserInputLine(String line) {
    	for (TermModelListener viewListener : viewListeners) {
    		viewListener.userInputLine(line);
    	}
	}

	/**
	 * Submits the current line and resets it. The newline is appended to the end of text even if
	 * the cursor was mid-line. The cursor and linePos then move to the end, which starts a fresh
	 * editable region.
	 */
	private void newline() {
		char newline = '\n';

		line.append(newline);
		// Fired before the line is cleared, so listeners receive its full contents including the
		// trailing newline.
		fireUserInputLine(line.toString());
    	line.delete(0, line.length());
		lineCursorPos = 0;

		// Need to add the \n at the end.
		// TBD - Better as a local insertion than by append.
    	text.append(newline);
    	cursorPos = text.length();
    	linePos = cursorPos;

    	fireCharacterAppended('\n');
    }
}
