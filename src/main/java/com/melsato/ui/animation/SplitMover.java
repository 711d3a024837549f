/*
 * Slides a split pane's divider with a bounce between an open position and the far edge.
 * setVisible picks the goal and starts a SwingWorker. Its construct() runs moveDivider off the
 * event dispatch thread and queues each divider step. finished() then snaps to the exact goal and
 * shows or hides the right component. Calls are expected on one thread at a time, since nothing
 * stops two animations from overlapping.
 */
package com.melsato.ui.animation;

import com.melsato.MathUtilities;
import com.melsato.ui.SwingWorker;

import java.awt.Component;

import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SplitMover {

    private final Log log = LogFactory.getLog(getClass());

    /**
     * One equation is shared by every instance. Its output scales the remaining distance: 1 keeps
     * the start position and 0 lands on the goal.
     */
    private static final Equation BOUNCER =
        new BouncerEquation(1, .3, .058, 12, 0);

    private final JSplitPane splitter;
    private final String componentLocation;
    private final double weight;

    private boolean visible;

    public SplitMover(
        final JSplitPane inSplitter,
        final String inComponentLocation,
        final double inWeight
    ) {
        splitter = inSplitter;
        componentLocation = inComponentLocation;
        weight = inWeight;

        // Disables the pane and makes its resize weight match the open position, so extra space on
        // resize is split the way the open layout is.
        splitter.setEnabled(false);
        splitter.setResizeWeight(inWeight);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(final boolean inVisible) {
        // Set before the animation starts, so isVisible already reports the new state while the
        // divider is still moving.
        visible = inVisible;
        // Open targets weight; closed targets 1.0, the far right edge.
        moveDividerTreaded(inVisible
                           ? weight
                           : 1.0);
    }

    private void moveDividerTreaded(final double goal) {
        SwingWorker worker = new SwingWorker() {
            public Object construct() {
                moveDivider(goal);
                return null;
            }

            // Runs after construct() and after the queued steps, so its exact proportional
            // location replaces any rounding from the int steps.
            public void finished() {
                splitter.setDividerLocation(goal);
                // The right component is hidden only when the goal is 1.0.
                splitter.getRightComponent().setVisible(
                        !MathUtilities.equivalent(goal, 1.0));
            }
        };
        worker.start();
    }

    /**
     * Runs on the worker's thread, so each change to the components is handed to the event
     * dispatch thread, in order, ahead of finished().
     */
    private void moveDivider(final double goal) {
        final Component comp = splitter.getRightComponent();
        if (comp != null) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    comp.setVisible(true);
                }
            });
        }

        int startLoc = splitter.getDividerLocation();
        // Example: width 800 and goal 0.3 give endLoc 240. Starting at 800, a compute result of
        // 0.5 puts the step at 240 + 560 * 0.5 = 520.
        int endLoc = (int) (splitter.getWidth() * goal);

        // Roughly twenty steps 20 ms apart, about 0.4 s in all.
        for (double i = 0.0; i < 1.0; i += .05) {
            final int location = endLoc + (int) ((startLoc - endLoc) * BOUNCER.compute(i));
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    splitter.setDividerLocation(location);
                }
            });
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                log.error(e.getMessage(), e);
            }
        }
    }
}
