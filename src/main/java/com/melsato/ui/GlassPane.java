/*
 * Forwards mouse events that land on a transparent overlay to the component beneath it. The pane
 * belongs to one JFrame or JDialog. Once dispatching is switched on, it listens to its own mouse
 * and motion events. Each event is sent on to the deepest component of that window's content pane
 * under the pointer, with the point converted into that component's coordinates. Wheel events are
 * not forwarded.
 */
package com.melsato.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class GlassPane extends JPanel implements MouseListener,
        MouseMotionListener,
        MouseWheelListener {

    private JFrame mFrame;
    private JDialog mDialog;
    /**
     * False at construction, so the pane forwards nothing until setDispatchEventsEnabled(true) is
     * called.
     */
    private boolean mDispatchEventsEnabled;


    public GlassPane(JDialog inDialog) {
        // init runs first because it clears both owner fields; calling it after the assignment
        // would erase the dialog just stored.
        init();
        mDialog = inDialog;
    }


    public GlassPane(JFrame inFrame) {
        init();
        mFrame = inFrame;
    }


    private void init() {
        mFrame = null;
        mDialog = null;
        setOpaque(false);
        setLayout(null);
    }


    public boolean isDispatchEventsEnabled() {
        return mDispatchEventsEnabled;
    }


    public void setDispatchEventsEnabled(boolean inDisapatchEventsEnabled) {
        // Acting only on a change keeps the pane from registering itself twice, which would
        // forward every event twice, and from removing listeners that were never added.
        if (mDispatchEventsEnabled != inDisapatchEventsEnabled) {
            mDispatchEventsEnabled = inDisapatchEventsEnabled;
            if (mDispatchEventsEnabled) {
                addMouseListener(this);
                addMouseMotionListener(this);
            } else {
                removeMouseListener(this);
                removeMouseMotionListener(this);
            }
        }
    }


    public void mouseClicked(MouseEvent e) {
        redispatchMouseEvent(e, false);
    }


    public void mouseDragged(MouseEvent e) {
        redispatchMouseEvent(e, false);
    }


    public void mouseEntered(MouseEvent e) {
        redispatchMouseEvent(e, false);
    }


    public void mouseExited(MouseEvent e) {
        redispatchMouseEvent(e, false);
    }


    public void mouseMoved(MouseEvent e) {
        redispatchMouseEvent(e, false);
    }


    public void mousePressed(MouseEvent e) {
        redispatchMouseEvent(e, false);
    }


    public void mouseReleased(MouseEvent e) {
        redispatchMouseEvent(e, false);
    }


    private void redispatchMouseEvent(MouseEvent inMouseEvent, boolean repaint) {
        Point componentPoint = inMouseEvent.getPoint();
        // getDeepestComponent rewrites componentPoint in place, so afterwards it holds the
        // location in the target component's own coordinates, which the new event below relies on.
        Component component = getDeepestComponent(componentPoint);
        if (component != null) {
            component.dispatchEvent(new MouseEvent(
                component, inMouseEvent.getID(),
                inMouseEvent.getWhen(), inMouseEvent.getModifiers(),

                componentPoint.x, componentPoint.y,
                inMouseEvent.getClickCount(),
                inMouseEvent.isPopupTrigger()));
        }
    }


    public Container getContentPane() {
        Container content = null;
        // A frame owner takes precedence; with neither owner set the result is null.
        if (mFrame != null) {
            content = mFrame.getContentPane();
        } else if (mDialog != null) {
            content = mDialog.getContentPane();
        }

        return content;
    }


    public Component getDeepestComponent(Point inLocation) {
        Component component = null;
        Container contentPane = null;

        if (mFrame != null) {
            contentPane = mFrame.getContentPane();
        } else if (mDialog != null) {
            contentPane = mDialog.getContentPane();
        }

        if (contentPane != null) {
            Point containerPoint = SwingUtilities.convertPoint(this,
                inLocation,
                contentPane);
            component = SwingUtilities.getDeepestComponentAt(
                contentPane,
                containerPoint.x,
                containerPoint.y);
            if (component != null) {
                containerPoint = SwingUtilities.convertPoint(
                    contentPane,
                    containerPoint,
                    component);
                // The caller's point is changed here. When no owner is set or nothing lies under
                // the point, null is returned and the point is left as given.
                inLocation.setLocation(containerPoint);
            }
        }

        return component;
    }


    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
    }
}
