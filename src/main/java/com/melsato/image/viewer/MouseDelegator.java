/*
 * Fans mouse events from a viewport's view out to an ordered collection of adapters, stopping at
 * the first adapter that consumes the event. listen builds the delegator and registers it on the
 * view. Each override runs the inherited handler first, then passes the event to each adapter in
 * iteration order for as long as it stays unconsumed.
 */
package com.melsato.image.viewer;

import com.melsato.ui.MouseAndPopupAdapter;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.List;

import javax.swing.JViewport;

public class MouseDelegator extends MouseAndPopupAdapter {

	/**
	 * Dispatch order is the collection's iteration order; the caller's collection is stored as
	 * given, so later changes to it change who receives events.
	 */
	private final Collection<MouseAndPopupAdapter> mouseAdapters;

	/**
	 * Registers on the component inside viewport, not on the viewport itself, and only as mouse
	 * and motion listener, so wheel events do not pass through the delegator.
	 */
	public static MouseDelegator listen(final JViewport viewport, final List<MouseAndPopupAdapter> mouseAdapters) {
		final MouseDelegator handler = new MouseDelegator(mouseAdapters);

		final Component view = viewport.getView();
		view.addMouseListener(handler);
		view.addMouseMotionListener(handler);
		return handler;
	}

	protected MouseDelegator(final Collection<MouseAndPopupAdapter> mouseAdapters) {
		this.mouseAdapters = mouseAdapters;
	}

	@Override
	public void mouseClicked(final MouseEvent e) {
		super.mouseClicked(e);
		for (final MouseAdapter mouseAdapter : mouseAdapters) {
			if (!e.isConsumed())
				mouseAdapter.mouseClicked(e);
		}
	}

	@Override
	public void mousePressed(final MouseEvent e) {
		super.mousePressed(e);
		for (final MouseAdapter mouseAdapter : mouseAdapters) {
			if (!e.isConsumed())
				mouseAdapter.mousePressed(e);
		}
	}

	@Override
	public void mouseReleased(final MouseEvent e) {
		// Unlike the other handlers, forwarding comes first here and the inherited handler runs
		// last, whether or not an adapter consumed the event.
		if (!e.isConsumed()) {
			for (final MouseAdapter mouseAdapter : mouseAdapters) {
				if (!e.isConsumed())
					mouseAdapter.mouseReleased(e);
			}
		}
		super.mouseReleased(e);
	}

	@Override
	public void mouseDragged(final MouseEvent e) {
		super.mouseDragged(e);
		for (final MouseAdapter mouseAdapter : mouseAdapters) {
			if (!e.isConsumed())
				mouseAdapter.mouseDragged(e);
		}
	}

	@Override
	public void mouseMoved(final MouseEvent e) {
		super.mouseMoved(e);
		for (final MouseAdapter mouseAdapter : mouseAdapters) {
			if (!e.isConsumed())
				mouseAdapter.mouseMoved(e);
		}
	}

	@Override
	public void mouseExited(final MouseEvent e) {
		super.mouseExited(e);
		for (final MouseAdapter mouseAdapter : mouseAdapters) {
			if (!e.isConsumed())
				mouseAdapter.mouseExited(e);
		}
	}

	@Override
	public void popupTrigger(final MouseEvent e) {
		super.popupTrigger(e);
		for (final MouseAndPopupAdapter mouseAdapter : mouseAdapters) {
			if (!e.isConsumed())
				mouseAdapter.popupTrigger(e);
		}
	}
}
