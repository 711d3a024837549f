package com.melsato.ui;

import com.melsato.MathUtilities;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Point2D;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.TimingTargetAdapter;
import org.jdesktop.animation.timing.interpolation.PropertySetter;

/**
 * Transparent overlay that becomes the window's glass pane while info is shown over the float-over
 * component. It follows the mouse with an inner panel and fades that panel in only after the mouse
 * has nearly stopped.
 */
public class FloatingGlassPane extends JPanel {


    /**
     * Upper bound for the movement accumulator. Starting and resetting here means the info stays
     * hidden until four damper ticks of 100 have run with little movement.
     */
    private static final double MAX_MOVEMENT_ACCUMULATOR = 400;

    /**
     * The speed at which the mouse must move before the info text is hidden.
     */
    private static final int MAX_MOVEMENT_THRESHOLD = 100;


    /**
     * Inner panel containing the context info.
     */
    private final InnerPanel innerPanel;


    /**
     * Mouse adapter to track the location of mouse in the parent (including
     * entering and exiting the parent).
     */
    private final MouseAdapter mouseAdapter;


    /**
     * Mouse motion adapter to track the location of mouse in the parent
     * (including dragged and moved events).
     */
    private final MouseMotionAdapter mouseMotionAdapter;


    /**
     * The component being floated over.
     */
    private final Component floatOverComponent;


    /**
     * The speed at which the mouse must travel before hiding the floating
     * pane.
     */
    private final int maxMovementThreshold;


    /**
     * Alpha fader.
     */
    private final Fader alphaFader;


    /**
     * Current point of the inner panel in the coordinates of the container
     * panel.
     */
    private Point point = new Point();


    /**
     * Is the glass pane active?
     */
    private boolean active;


    /**
     * The previous glass pane, if any; restore to its original when this
     * overlay is no longer active.
     */
    private Component previousGlassPane;


    /**
     * Last mouse event information.
     */
    private MouseEvent lastMouseEvent;


    /**
     * Pixels of recent mouse travel, kept within 0 to MAX_MOVEMENT_ACCUMULATOR. The info shows
     * only while this is below maxMovementThreshold.
     */
    private double movementAccumulator = MAX_MOVEMENT_ACCUMULATOR;


    /**
     * Last requested info state; lets infoVisible ignore repeated requests so the fader is not
     * restarted on every mouse event.
     */
    private boolean infoVisible;


    /**
     * Whether to hide the pane while the mouse is dragged.
     */
    private boolean disableOnDrag;


    /**
     * Decays the accumulator by 100 per tick, so a still mouse lets the info appear. Being a Swing
     * Timer, it ticks on the event thread like the mouse listeners.
     */
    private final Timer movementAccumulatorDamper = new Timer(150,
      new ActionListener() {

        @Override
        public void actionPerformed(final ActionEvent e) {
            setMovementAccumulator(getMovementAccumulator() - 100);
        }

    });


    /**
     * 
     * @param floatOverComponent
     *            the component to float over.
     * @param maxMovementThreshold
     *            the speed at which the mouse must move before hiding the info.
     * @param backgroundColor
     *            background color of the info panel.
     */
    public FloatingGlassPane(final JComponent floatOverComponent,
        final int maxMovementThreshold,
        final Color                   backgroundColor) {
        this.floatOverComponent = floatOverComponent;
        this.maxMovementThreshold = maxMovementThreshold;

        setOpaque(false);
        // No layout manager: the inner panel is sized by pack() and placed by relocate(), not by a
        // layout.
        setLayout(null);

        // Point will be set via a method call, not layout manager.
        innerPanel = new InnerPanel(backgroundColor, maxMovementThreshold);
        // With a null layout the constraint has no effect.
        add(innerPanel, BorderLayout.CENTER);

        // Fade in takes longer than fade out.
        alphaFader = new Fader(innerPanel, "alpha", 900, 300);
        // Must run before the first activate() so both animators have their targets attached.
        alphaFader.initialize();

        movementAccumulatorDamper.setRepeats(true);
        // This changes only the repeat interval; the first tick still comes 150 ms after start().
        // From 400 a still mouse reaches 0 at about 150 + 3 × 500 = 1650 ms.
        movementAccumulatorDamper.setDelay(500);

        mouseAdapter = new MouseAdapter() {

            @Override
            public void mouseEntered(final MouseEvent e) {
                // Hide initially so that info text is not over something
                // that the user is attempting to click on.
                setMovementAccumulator(MAX_MOVEMENT_ACCUMULATOR);
                // Start decaying only while the mouse is inside the component.
                movementAccumulatorDamper.start();
            }


            @Override
            public void mouseExited(final MouseEvent e) {
                // Hide info text when exiting the container.
                infoVisible(false);
                // Stopping the damper freezes the accumulator, so the info cannot reappear while
                // the mouse is outside.
                movementAccumulatorDamper.stop();
            }

        };

        mouseMotionAdapter = new MouseMotionAdapter() {

            @Override
            public void mouseDragged(final MouseEvent inE) {
                // With disableOnDrag the whole overlay hides during a drag, and the next plain
                // move shows it again.
                if (disableOnDrag) {
                    setVisible(false);
                } else {
                    update(inE);
                }
            }


            @Override
            public void mouseMoved(final MouseEvent inE) {
                if (disableOnDrag) {
                    setVisible(true);
                }
                update(inE);
            }


            private void update(final MouseEvent inE) {
                // Recompute layout in case size of inner panel has
                // changed since the last recalc.
                innerPanel.revalidate();
                updateInnerPanelLocation(inE);
            }

        };

        // Mouse listeners are attached only while the component sits in a hierarchy. Removal also
        // hides the overlay and stops the damper.
        floatOverComponent.addAncestorListener(new AncestorListener() {

            @Override
            public void ancestorAdded(final AncestorEvent event) {
                install();
            }


            @Override
            public void ancestorMoved(final AncestorEvent event) {
                // Ignore.
            }


            @Override
            public void ancestorRemoved(final AncestorEvent event) {
                uninstall();
            }

        });
    }


    /**
     * Adds the distance between consecutive mouse events to the accumulator. For example, a move
     * from (10,10) to (13,14) adds 5. A null event is ignored, which covers infoVisible being
     * called before any mouse move.
     */
    private void updateInnerPanelLocation(final MouseEvent inE) {
        if (inE == null) {
            return;
        }

        if (lastMouseEvent != null) {
            final double distance = Point2D
                    .distance(lastMouseEvent.getPoint().getX(), lastMouseEvent
                            .getPoint().getY(), inE.getPoint().getX(), inE
                            .getPoint().getY());
            setMovementAccumulator(movementAccumulator + distance);
        }
        lastMouseEvent = inE;

        // Converts the point into the coordinates of this pane's parent, where the inner panel is
        // positioned.
        final MouseEvent converted = SwingUtilities.convertMouseEvent(inE
                .getComponent(), inE, getParent());

        point = converted.getPoint();
        if (point != null) {
            innerPanel.setRelativePoint(point);
        }
    }



    /**
     * Called when the float-over component is added to an ancestor.
     */
    private void install() {
        floatOverComponent.addMouseListener(mouseAdapter);
        floatOverComponent.addMouseMotionListener(mouseMotionAdapter);
    }


    private void uninstall() {
        // Hides first, putting back the previous glass pane if this one is still set, then
        // detaches so no further mouse events show it again.
        setContextViewVisible(false);

        floatOverComponent.removeMouseListener(mouseAdapter);
        floatOverComponent.removeMouseMotionListener(mouseMotionAdapter);

        movementAccumulatorDamper.stop();
    }


    private void setContextViewVisible(boolean visible) {
        // We do our own check to determine if glasspane set or not to
        // eliminate issues that arise with setVisible() when parent frame
        // has multiple tooltips and this tooltip is removed from parent.
        final RootPaneContainer frame = (RootPaneContainer) SwingUtilities
                .getWindowAncestor(floatOverComponent);
        if (frame != null) {
            if (visible) {
                previousGlassPane = frame.getGlassPane();
                frame.setGlassPane(this);

            } else {
                // Restore only if this pane is still installed, so a glass pane set later by
                // someone else is not displaced.
                if (frame.getGlassPane().equals(this)) {
                    // Set to previous tooltip view or back to null otherwise.
                    frame.setGlassPane(previousGlassPane);
                }
            }
        }

        setVisible(visible);
    }


    /**
     * Sets the main content of the tooltip.
     * 
     * @param content
     *            content to display.
     */
    public void setContent(final JComponent content) {
        // Each call adds another child; the inner panel lays children out left to right.
        innerPanel.add(content);
    }


    public void setDisableOnDrag(final boolean disableOnDrag) {
        this.disableOnDrag = disableOnDrag;
    }


    /**
     * Clamps the new value to 0 through 400. Crossing the threshold upward jumps straight to 400,
     * so the info stays hidden for the full decay instead of flickering. For example, with a
     * threshold of 100, going from 90 to 110 gives 400.
     */
    public void setMovementAccumulator(final double inValue) {
        // Needed to prevent jerking of tooltip up and down when mouse
        // is near outer edge of floatOver component.
        final double oldValue = movementAccumulator;
        movementAccumulator = inValue;
        movementAccumulator = MathUtilities.between(movementAccumulator,
            0, MAX_MOVEMENT_ACCUMULATOR);

        // Jump to the maximum once the threshold is crossed, so we avoid jerking.
        if (oldValue < maxMovementThreshold
                && movementAccumulator >= maxMovementThreshold) {
            movementAccumulator = MAX_MOVEMENT_ACCUMULATOR;
        }

        infoVisible(movementAccumulator < maxMovementThreshold);
    }


    public double getMovementAccumulator() {
        return movementAccumulator;
    }


    /**
     * Showing installs the overlay right away. Hiding only starts the fade-out, whose end()
     * removes the overlay.
     */
    private void infoVisible(final boolean inVisible) {
        if (infoVisible == inVisible) {
            return;
        }

        infoVisible = inVisible;
        alphaFader.activate(inVisible);

        if (inVisible) {
            // Lay out and size the panel before it becomes visible, so the first relocation uses
            // the real size.
            innerPanel.revalidate();
            innerPanel.doLayout();
            innerPanel.setVisible(true);

            setContextViewVisible(true);

            // Re-position at the last known mouse point, since the mouse may have stopped since
            // the last move event.
            updateInnerPanelLocation(lastMouseEvent);
        }
    }


    @Override
    public void doLayout() {
        super.doLayout();
        // Resizes the inner panel to its children on every layout, because the null layout never
        // sizes it.
        innerPanel.pack();
    }


    /**
     * To make the tooltip look like its own thing (and not a glass pane or
     * tooltip, etc.), we have an inner panel that is revisible with mouse
     * movement.
     */
    public static class InnerPanel extends JPanel {

        /**
         * backgroundAlpha starts at 0, so the background paints invisibly until the fader first
         * calls setAlpha.
         */
        private float alpha = 1.0f;
        private float backgroundAlpha;
        private final Color backgroundColor;
        private Point relativePoint = new Point();


        InnerPanel(final Color backgroundColor, final int maxMovementThreshold) {
            this.backgroundColor = backgroundColor;
            setLayout(new FlowLayout(FlowLayout.LEFT, 4, 4));
            setOpaque(false);
            setVisible(false);

            // *** Debugging ***
            setBackground(new Color(maxMovementThreshold > 255 ? 100 : 255, 50,
                50));
        }


        /**
         * Fills only the clip area with backgroundColor at backgroundAlpha, then restores the
         * composite so the border and children are not blended twice.
         */
        @Override
        public void paintComponent(final Graphics inG) {
            final Graphics2D g2d = UIUtilities.to2D(inG);
            final Composite old = g2d.getComposite();
            inG.setColor(backgroundColor);
            g2d.setComposite(AlphaComposite.getInstance(
                AlphaComposite.SRC_OVER, backgroundAlpha));
            final Rectangle clip = inG.getClipBounds();
            inG.fillRect(clip.x, clip.y, clip.width, clip.height);
            g2d.setComposite(old);
        }


        @Override
        public void paintChildren(final Graphics inG) {
            final Graphics2D g2d = UIUtilities.to2D(inG);
            final Composite old = g2d.getComposite();
            // Children are drawn at the full fade alpha, while the background stays at 60 % of it.
            g2d.setComposite(AlphaComposite.getInstance(
                AlphaComposite.SRC_OVER, alpha));
            super.paintChildren(inG);
            g2d.setComposite(old);
        }


        public float getAlpha() {
            return alpha;
        }


        /**
         * Called by the fader's PropertySetter through the property name "alpha", so it must stay
         * public and take a float. The fader passes 0.01 to 1, which gives a background alpha of
         * 0.006 to 0.6 and a border alpha of 1 to 153.
         */
        public void setAlpha(final float inAlpha) {
            alpha = inAlpha >= 1.0f ? 1.0f : inAlpha;
            backgroundAlpha = inAlpha * 0.6f;
            
            final int alphaInt = (int) (255f * backgroundAlpha);
            final Color brightGray = new Color(200, 200, 200, alphaInt);
            final Color darkGrey = new Color(80, 80, 80, alphaInt);

            // The border is rebuilt on each frame so its colors fade with the same alpha as the
            // background.
            final Border raisedbevel = BorderFactory.createBevelBorder(BevelBorder.RAISED,
                    brightGray,
                    brightGray,
                    darkGrey,
                    darkGrey);
            final Border loweredbevel = BorderFactory.createBevelBorder(BevelBorder.LOWERED,
                    brightGray,
                    brightGray,
                    darkGrey,
                    darkGrey);
            final Border b = BorderFactory.createCompoundBorder(raisedbevel, loweredbevel);

            setBorder(b);
        }


        public void setRelativePoint(final Point point) {
            relativePoint = point;
            relocate();
        }


        /**
         * Places the panel 10 px right of and 10 px above the cursor, kept inside the parent's
         * right and top edges. For example, with a parent 800 wide, a panel 200×50 and the cursor
         * at (750,30), the panel goes to (600,0).
         */
        private void relocate() {
            final Point ptExtent = new Point(getParent().getWidth(), 0); // Keep within the right and top edges of the parent.
            final int x = Math.min(relativePoint.x + 10, ptExtent.x
                    - getWidth());
            final int y = Math.max(relativePoint.y - getHeight() - 10, ptExtent.y);
            setLocation(x, y);
        }


        /**
         * Sizes the panel to the union of its children's bounds. With no children it keeps its
         * previous size.
         */
        public void pack() {
            if (getComponentCount() > 0) {
                // Starting from the first child's bounds keeps the origin out of the union.
                final Rectangle childBounds = getComponent(0).getBounds();
                for (final Component comp : getComponents()) {
                    childBounds.add(comp.getBounds());
                }

                // Grow by border size.
                final Insets insets = getInsets();
                // grow() widens each side by the given amount, so the width grows by twice
                // left+right.
                childBounds.grow(insets.left + insets.right, insets.top
                        + insets.bottom);

                // Set size to compensate for changes.
                setSize(childBounds.width, childBounds.height);

                relocate();
            }

        }

    }



    /**
     * Drives one named float property between 0.01 and 1 with separate fade-in and fade-out
     * animators.
     */
    private class Fader {

        private final Object target;
        private final String targetSetting;
        private final Animator fadeIn;
        private final Animator fadeOut;


        Fader(final Object inTarget, final String inTargetSetting,
            final int inMsIn, final int inMsOut) {

            target = inTarget;
            targetSetting = inTargetSetting;

            fadeIn = new Animator(inMsIn);
            fadeOut = new Animator(inMsOut);
        }


        private void initialize() {
            fadeOut.addTarget(new PropertySetter(target, targetSetting,
                new Float[]{ 1f, 0.01f }));
            fadeOut.setAcceleration(0.7f);
            fadeOut.setDeceleration(0.3f);
            // When the fade-out finishes, remove the overlay and put back the previous glass pane.
            fadeOut.addTarget(new TimingTargetAdapter() {

                public void end() {
                    setContextViewVisible(false);
                }

            });

            fadeIn.addTarget(new PropertySetter(target, targetSetting,
                new Float[]{ 0.01f, 1f }));
            fadeIn.setAcceleration(0.7f);
            fadeIn.setDeceleration(0.3f);
        }


        /**
         * Records the state in the outer field active and skips repeated requests. Before
         * starting, it stops the opposite animation. A fade always starts from its first key
         * value, for example 0.01 for fade-in, whatever the current alpha is.
         */
        private void activate(final boolean inActivate) {
            if (inActivate == active) {
                return;
            }

            active = inActivate;

            if (active) {
                if (fadeOut.isRunning()) {
                    fadeOut.stop();
                }
                if (!fadeIn.isRunning()) {
                    fadeIn.start();
                }

            } else {
                if (fadeIn.isRunning()) {
                    fadeIn.stop();
                }
                if (!fadeOut.isRunning()) {
                    fadeOut.start();
                }
            }
        }

    }


    public InnerPanel getInnerPanel() {
        return innerPanel;
    }


    /**
     * Moves the inner panel to the point; the next mouse event moves it on.
     */
    public void setPoint(final Point inPoint) {
        point = inPoint;
        innerPanel.setRelativePoint(point);
    }


    /**
     * Returning false lets clicks and moves reach the components beneath the glass pane. For
     * example, with no listeners and the default cursor, this pane never claims a point.
     */
    @Override
    public boolean contains(final int inX, final int inY) {
        // Only intercept mouse events when listeners are attached or a
        // non-default cursor is set.
        return (hasListeners()
                || !getCursor().equals(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR)))
                && super.contains(inX, inY);
    }


    private boolean hasListeners() {
        return getMouseListeners().length != 0
                || getMouseMotionListeners().length != 0
                || getMouseWheelListeners().length != 0;
    }


    public static void main(final String[] inArgs)
            throws MalformedURLException {
        final JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        final URL url = new URL("http://l.yimg.com/a/i/ww/beta/y3.gif");
        final JComponent centerPanel = new JLabel(new ImageIcon(url));
        // The pane installs itself when centerPanel gets an ancestor, so it is never set on the
        // frame directly.
        final FloatingGlassPane glassPane = new FloatingGlassPane(centerPanel,
                MAX_MOVEMENT_THRESHOLD,
                Color.BLUE);

        final JLabel label1 = new JLabel("test test test");
        final JLabel label2 = new JLabel("123");
        final JLabel label3 = new JLabel("three");
        label1.setForeground(Color.WHITE);
        label2.setForeground(Color.WHITE);
        label3.setForeground(Color.WHITE);

        glassPane.getInnerPanel().add(label1);
        glassPane.getInnerPanel().add(label2);
        glassPane.getInnerPanel().add(label3);

        frame.setBounds(100, 100, 800,600);
        frame.getContentPane().add(centerPanel);
        frame.getContentPane().add(new JLabel(new ImageIcon(url)), BorderLayout.NORTH);
        frame.getContentPane().add(new JLabel(new ImageIcon(url)), BorderLayout.SOUTH);
        frame.getContentPane().add(new JLabel(new ImageIcon(url)), BorderLayout.EAST);
        frame.getContentPane().add(new JLabel(new ImageIcon(url)), BorderLayout.WEST);
        
        final String[] msgs = new String[]{"1","xxx sdsdfewf swvwe xxxxxxx","435435"};
        
        // Demo changes in info pane.
        final Timer timer = new Timer(1500, new ActionListener() {

            public void actionPerformed(final ActionEvent e) {
                label2.setText(msgs[new Random().nextInt(msgs.length)]);
                label2.getParent().validate();
            }
        });
        timer.setRepeats(true);
        timer.start();

        frame.setVisible(true);
    }

}
