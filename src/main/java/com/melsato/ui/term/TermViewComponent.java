/*
 * Draws a terminal model's text, selection and cursor in a scrollable Swing component and forwards
 * input to the controller. Key events go as key strokes; mouse presses, drags and releases go as
 * text offsets computed by getTextIndex. Model events trigger sync on the event dispatch thread,
 * which resizes the component, optionally scrolls to the cursor and repaints. Layout is not
 * cached: cursor placement, hit testing, sizing and painting each re-read the model text line by
 * line, using one measured character cell. A viewport listener records the visible size, so the
 * component is kept at least as large as the viewport once that size is known.
 */
package com.melsato.ui.term;

import com.melsato.LineEnding;
import com.melsato.LineReader;
import com.melsato.LineReaderImpl;
import com.melsato.None;
import com.melsato.Optional;
import com.melsato.OptionalVisitor;
import com.melsato.Pair;
import com.melsato.Some;
import com.melsato.ui.UIUtilities;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.IOException;
import java.io.StringReader;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TermViewComponent extends JComponent implements Scrollable {

	private class MyKeyListener extends KeyAdapter {
		@Override
		public void keyPressed(KeyEvent e) {
			// Both pressed and typed events are forwarded; the controller decides which of them it
			// acts on.
			controller.keyPressed(KeyStroke.getKeyStrokeForEvent(e));
		}

		@Override
		public void keyTyped(KeyEvent e) {
			controller.keyTyped(KeyStroke.getKeyStrokeForEvent(e));
		}
	}

	private class MyMouseMotionListener extends MouseMotionAdapter {

		@Override
		public void mouseDragged(MouseEvent e) {
			// Scroll the viewport to follow the drag.
			Rectangle r = new Rectangle(e.getX(), e.getY(), 1, 1);
			scrollRectToVisible(r);
			// The drag then becomes a text offset for the controller, as press and release do.
			TermViewComponent.this.mouseDragged(e);
		}
	}

	private class MyMouseListener extends MouseAdapter {
		@Override
		public void mousePressed(MouseEvent e) {
			TermViewComponent.this.mousePressed(e);
		}
		@Override
		public void mouseReleased(MouseEvent e) {
			TermViewComponent.this.mouseReleased(e);
		}
	}

	private class MyTermViewModelListener implements TermModelListener {

		public void characterDeleted(int pos) {
			swingSync(true);
		}

		public void characterInserted(int pos, char c, int cursorPos) {
			swingSync(true);
		}

		public void cursorMoved(int pos) {
			swingSync(true);
		}

		public void selectionChanged(Optional<Selection> selection) {
			// Selection changes resize and repaint but do not scroll to the cursor, so dragging
			// out a selection does not make the view jump.
			swingSync(false);
		}

		public void stringInserted(int pos, String s, int cursorPos) {
			swingSync(true);
		}

		/**
		 * Submitted lines need no redraw here, because the newline itself already arrives as
		 * characterInserted.
		 */
		public void userInputLine(String line) {
			// no-op
		}
	}

	public class ViewportChangeListener implements ChangeListener {
		public void stateChanged(ChangeEvent e) {
			// Viewport change events also fire on plain scrolling, so only a change in the visible
			// extent triggers a resize.
			JViewport vp = (JViewport) e.getSource();
			Dimension vpDimension = vp.getExtentSize();
			// Test if changed
			if (TermViewComponent.this.vpDimension == null
					|| !vpDimension.equals(TermViewComponent.this.vpDimension)) {
				TermViewComponent.this.vpDimension = vpDimension;
				adjustPreferredSize();
			}
		}
	}

	private static Dimension getMaxDimension(Dimension d1, Dimension d2) {
		return new Dimension(Math.max(d1.width, d2.width),
				Math.max(d1.height, d2.height));
	}

	/**
	 * The reader wraps a StringReader over the model text, so an IOException is rethrown unchecked
	 * rather than declared.
	 */
	private static Pair<String,LineEnding> safeReadLine(LineReader r) {
		try {
			return r.readLineWithEnding();
		} catch (IOException e) {
			// Should not happen
			throw new RuntimeException(e);
		}
	}

	private final TermModel model;
	private final TermController controller;
	private final TermUtils termUtils;

	/**
	 * Null until the first viewport change event; adjustPreferredSize then sizes to the text
	 * alone.
	 */
	private Dimension vpDimension; // viewport dimension

	public TermViewComponent(TermModel model, TermController controller) {
		this.model = model;
		this.controller = controller;
		this.termUtils = new TermUtilsImpl();

		// Lets Swing send synthetic drag events while the mouse is held outside the visible area,
		// and the drag listener turns these into scrolling.
		setAutoscrolls(true);
		this.model.addListener(new MyTermViewModelListener());
		addMouseMotionListener(new MyMouseMotionListener());
		addMouseListener(new MyMouseListener());

		// Initialize font
		setFont(new Font("Monaco", Font.PLAIN, 12));

		// Key listener code
		setFocusable(true);
		addKeyListener(new MyKeyListener());

		// Use the text cursor.
		setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
	}

	/**
	 * Preferred size is the larger of the viewport extent and the text size in each dimension. A
	 * short text therefore still fills the view, while a long one makes the pane scroll.
	 * revalidate runs only when the size actually changes.
	 */
	private void adjustPreferredSize() {
		Dimension textSize = getTextSize();
		Dimension maxDimension = vpDimension == null ?
				textSize
				: getMaxDimension(vpDimension, getTextSize());
		if (! getPreferredSize().equals(maxDimension)) {
			setPreferredSize(maxDimension);
			revalidate();
		}
	}

	private int getCharacterDescent() {
		return getFontMetrics(getFont()).getDescent();
	}

	private Rectangle getCursorRect() {
		FontMetrics metrics = getFontMetrics(getFont());

		LineReader lineReader = new LineReaderImpl(new StringReader(model.getText()));

		Dimension characterDimension = termUtils.getCharacterDimension(metrics);
		int cursorPos = model.getCursorPos();
		int count = 0;
		int cursorX = 0;
		int cursorY = 0;
		Pair<String,LineEnding> lineWithEnding = safeReadLine(lineReader);

		// count is the offset of the current line's first character and nextCount that of the next
		// line, ending included. A line starting at or before the cursor moves the cursor down a
		// row when the cursor is past its text and it has a real ending. It sets x when the cursor
		// lies within its text. Example: with "ab" plus a one-character ending, then "cd", and the
		// cursor at 4, the first line moves down one row. The second line starts at 3, offset 1
		// falls inside "cd", and x becomes the width of "c".
		while (lineWithEnding != null) {

			String line = lineWithEnding.getFirst();
			int nextCount = count + termUtils.getFullLineLength(lineWithEnding);

			if (count <= cursorPos) {

				int lineLength = line.length();
				int lineCursorPos = cursorPos - count;
				if (lineLength < lineCursorPos
						&& !lineWithEnding.getSecond().equals(LineEnding.EOF)) {
					cursorY += characterDimension.height;
				}

				if (cursorPos <= nextCount && lineCursorPos <= lineLength) {
					String preCursor = line.substring(0, cursorPos - count);
					// x uses the measured width of the preceding text, while getTextIndex and
					// selection painting use whole character cells.
					cursorX = metrics.stringWidth(preCursor);
				}
			}

			count = nextCount;
			lineWithEnding = safeReadLine(lineReader);
		}

		return new Rectangle(cursorX, cursorY,
				characterDimension.width, characterDimension.height);
	}

	/**
	 * Maps a point to a text offset. Rows are skipped while the bottom of the current row is above
	 * p.y, and each skipped line adds its full length. The column is then p.x over the cell width,
	 * rounded to the nearest cell and clamped to the line's text. A point below the last line
	 * gives the offset after all lines.
	 */
	private int getTextIndex(Point p) {

		FontMetrics metrics = getFontMetrics(getFont());

		LineReader lineReader = new LineReaderImpl(new StringReader(model.getText()));

		Dimension characterDimension = termUtils.getCharacterDimension(metrics);
		int count = 0;
		int y = characterDimension.height;
		Pair<String,LineEnding> lineWithEnding = safeReadLine(lineReader);

		while (y < p.y && lineWithEnding != null) {
			int nextCount = count + termUtils.getFullLineLength(lineWithEnding);

			y += characterDimension.height;

			count = nextCount;
			lineWithEnding = safeReadLine(lineReader);
		}

		int x;

		if (lineWithEnding == null) {
			x = 0;
		} else {

			double halfCharacterWidth = (0.5 * characterDimension.width);
			// Adding half a cell rounds to the nearest boundary. With cells 7 wide, x = 10 gives
			// (10 + 3.5) / 7 = 1.93, so column 1; x = 11 gives 2.07, so column 2.
			int rawX = (int) ((p.x + halfCharacterWidth) / characterDimension.width);

			String line = lineWithEnding.getFirst();
			int maxX = line.length();
			x = Math.max(0, Math.min(rawX, maxX));

		}

		return count + x;
	}

	private Dimension getTextSize() {

		LineReader lineReader = new LineReaderImpl(new StringReader(model.getText()));

		FontMetrics metrics = getFontMetrics(getFont());
		Dimension characterDimension = termUtils.getCharacterDimension(metrics);

		// Starting at one cell keeps room for the cursor even with no text.
		int width = characterDimension.width;
		int height = characterDimension.height;

		Pair<String,LineEnding> lineWithEnding = safeReadLine(lineReader);
		while (lineWithEnding != null) {
			String line = lineWithEnding.getFirst();

			int rawLineWidth = metrics.stringWidth(line);
			// One extra cell leaves room for the cursor after the line's last character.
			int lineWidth = rawLineWidth + characterDimension.width;
			width = Math.max(width, lineWidth);
			// Each line with a real ending adds a row for the line after it, since the first row
			// is already counted.
			if (lineWithEnding.getSecond() != LineEnding.EOF) {
				height += characterDimension.height;
			}

			lineWithEnding = safeReadLine(lineReader);
		}

		return new Dimension(width, height);
	}

	private void mouseDragged(MouseEvent e) {
		controller.mouseDragged(getTextIndex(e.getPoint()));
	}

	private void mousePressed(MouseEvent e) {
		// Grab focus
		requestFocus();
		// Focus is taken first so that later key events reach this component's key listener.
		controller.mousePressed(getTextIndex(e.getPoint()));
	}

	private void mouseReleased(MouseEvent e) {
		controller.mouseReleased(getTextIndex(e.getPoint()));
	}

	private void paintSelection(final int y, final Dimension characterDimension,
			final int lineStartPos, final int lineEndPos, final Graphics2D g) {
		OptionalVisitor<Void, Selection> visitor = new OptionalVisitor<Void, Selection>() {
			public Void visitNone(None<Selection> none) {
				// No selection, nothing to paint.
				return null;
			}
			public Void visitSome(Some<Selection> some) {
				Selection selection = some.object();
				paintSelection(y, characterDimension, lineStartPos, lineEndPos,
						selection.getStart(), selection.getEnd(), g);
				return null;
			}
		};
		// The model's selection is read anew on each call, once per painted line.
		model.getSelection().accept(visitor);
	}

	private static void paintSelection(int y, Dimension characterDimension,
			int lineStartPos, int lineEndPos,
			int selectionStartPos, int selectionEndPos,
			Graphics2D g) {
		// Test if our selection intersects our line range.
		if (lineStartPos <= selectionEndPos && selectionStartPos < lineEndPos) {
			// The line range runs from its first character to the next line's start, ending
			// included. Example: for a line spanning 10 to 15 and a selection from 12 to 20, the
			// fill starts at column 2 and is 3 cells wide.
			int lineSelectionStartPos = Math.max(selectionStartPos, lineStartPos);
			int x = (lineSelectionStartPos - lineStartPos) * characterDimension.width;
			int lineSelectionEndPos = Math.min(selectionEndPos, lineEndPos);
			int width = (lineSelectionEndPos - lineSelectionStartPos) * characterDimension.width;
			g.fillRect(x, y, width, characterDimension.height);
		}
	}

	/*
	 * TBD - Try and fit as much line in as possible
	 */
	private void paintText(Graphics2D g) {
		FontMetrics metrics = getFontMetrics(getFont());

		Dimension characterDimension = termUtils.getCharacterDimension(metrics);

		LineReader lineReader = new LineReaderImpl(new StringReader(model.getText()));

		int count = 0;

		// Baseline of the first line.
		int y = characterDimension.height - getCharacterDescent();
		// selectionY tracks the top of each row, while y tracks the text baseline, one descent
		// above the row's bottom.
		int selectionY = 0;

		Pair<String,LineEnding> lineWithEnding = safeReadLine(lineReader);
		while (lineWithEnding != null) {
			String line = lineWithEnding.getFirst();
			int lineLength = termUtils.getFullLineLength(lineWithEnding);
			int nextCount = count + lineLength;

			// The selection is filled before the text so the black glyphs draw on top of the gray.
			g.setColor(Color.GRAY);
			paintSelection(selectionY, characterDimension, count, nextCount, g);
			g.setColor(Color.BLACK);
			g.drawString(line, 0, y);

			lineWithEnding = safeReadLine(lineReader);
			count = nextCount;
			selectionY += characterDimension.height;
			y += characterDimension.height;
		}
	}

	private void scrollToCursor() {
		Rectangle cursorRect = getCursorRect();
		scrollRectToVisible(cursorRect);
	}

	/*
	 * Ensure we are in the swing thread.
	 */
	private void swingSync(final boolean scrollToCursor) {
		// Model events can come from any thread that edits the model, but Swing components must be
		// touched on the event dispatch thread. Off that thread, sync is queued and this method
		// returns at once.
		if (SwingUtilities.isEventDispatchThread()) {
			// We are in the Swing thread - just perform the sync.
			sync(scrollToCursor);
		} else {
			// We aren't in the swing thread - schedule the sync and return.
			Runnable runner = new Runnable () {
				public void run() {
					sync(scrollToCursor);
				}
			};
			SwingUtilities.invokeLater(runner);
		}
	}

	/*
	 * This function performs synchronization between
	 * the current state of the model and the component.
	 */
	private void sync(boolean scrollToCursor) {
		// Resizing comes first so that the scroll to the cursor works within the updated bounds.
		adjustPreferredSize();
		if (scrollToCursor) {
			scrollToCursor();
		}
		repaint();
	}

	/*
	 * We cheat and implement our own decoupling here of GUI sizing as far
	 * as scrolling goes.
	 */
	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	public int getScrollableBlockIncrement(Rectangle visibleRect,
			int orientation, int direction) {
		// Both scroll increments are a fixed 100 pixels, whatever the direction or visible area.
		return 100;
	}

	public boolean getScrollableTracksViewportHeight() {
		// Because neither viewport dimension is tracked, the scroll pane uses the preferred size
		// and shows scroll bars once the text outgrows the view.
		return false;
	}

	public boolean getScrollableTracksViewportWidth() {
		return false;
	}

	public int getScrollableUnitIncrement(Rectangle visibleRect,
			int orientation, int direction) {
		return 100;
	}

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		g.setColor(Color.WHITE);
		// The whole component is cleared to white first, since the later steps draw only text,
		// selection and cursor.
		g.fillRect(0, 0, getWidth(), getHeight());

		Graphics2D g2d = UIUtilities.to2D(g);
		paintText(g2d);
		// The cursor is a filled character cell drawn last, over the text.
		g2d.fill(getCursorRect());
	}
}
