/*
 * Assembles the image viewer's palette: a card panel that switches between a collapsed view and an
 * expanded view holding the overview, plus the listeners that tie the overview to the image model.
 * A mouse release on the overview converts the click to image coordinates, moves the crosshair
 * there and recentres the model. MousePoint changes from the model also move the crosshair, and
 * the model's PaletteVisible property chooses which card is shown. The component is built lazily
 * on the first call to get; isPaletteVisible and setPaletteVisible use it, so get must have run
 * first.
 */
package com.melsato.image.viewer.layer.palette;

import com.melsato.Utilities;
import com.melsato.image.viewer.layer.overview.CrosshairOverviewLayer;
import com.melsato.image.viewer.layer.overview.ImageOverviewLayer;
import com.melsato.image.viewer.layer.overview.OverviewComponent;
import com.melsato.image.viewer.layer.overview.OverviewLayer;
import com.melsato.image.viewer.layer.palette.brightness.BrightnessView;
import com.melsato.image.viewer.model.BasicImageModel;
import com.melsato.ui.action.ActionInfoMap;
import com.melsato.ui.builder.Builder;
import com.melsato.ui.builder.BuilderException;
import com.jgoodies.binding.PresentationModel;
import com.jgoodies.binding.beans.PropertyConnector;
import com.jgoodies.binding.value.ValueModel;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class BasicPaletteLayer<T extends BasicImageModel>
{
    private static final String EXPANDED_PANEL = "expanded";
    private static final String COLLAPSED_PANEL = "collapsed";

    private final PresentationModel<T> imagePM;
    private final CardLayout paletteCardLayout = new CardLayout();
    private final BrightnessView brightnessView;
    private OverviewLayer[] layers;
    private JComponent component;
    private final ImageOverviewLayer imageOverviewLayer;
    private final CrosshairOverviewLayer crosshairOverviewLayer;
    private final ActionInfoMap actions;

    public BasicPaletteLayer(PresentationModel<T> imagePM, ActionInfoMap actions) {
        this.imagePM = imagePM;
        this.actions = actions;
        brightnessView = new BrightnessView<T>(imagePM);
        imageOverviewLayer = new ImageOverviewLayer();
        crosshairOverviewLayer = new CrosshairOverviewLayer();
    }

    /**
     * Order matters here: the image layer draws first and sets the scales that the crosshair layer
     * reads. Subclasses can override this method to add layers.
     */
    protected OverviewLayer[] createOverviewLayers() {
        return new OverviewLayer[]{
                imageOverviewLayer,
                crosshairOverviewLayer,
        };
    }

    public JComponent get() throws BuilderException {
        if (component == null) {
            createComponent();
        }
        return component;
    }

    protected void createComponent() throws BuilderException {
        final OverviewComponent overview = new OverviewComponent(createOverviewLayers());

        // The panel is assigned before the bindings below because connectAndUpdate calls
        // setPaletteVisible immediately, and that method needs the panel.
        component = createComponent(overview);

        overview.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                // The release point is in overview coordinates and is tested against a rectangle
                // at the origin with the palette panel's size. A release outside that rectangle
                // moves nothing.
                Rectangle boundsAtZero = new Rectangle(new Point(0,0), component.getBounds().getSize());
                if (boundsAtZero.contains(e.getPoint()))
                {
                    move(e, overview);
                }
            }

            private void move(MouseEvent e, OverviewComponent overview) {
                // Uses the scales from the last paint, and gives the crosshair and the model's
                // centre the same image point.
                Point point = overview.getLargeViewLocation(e.getX(), e.getY());
                crosshairOverviewLayer.setCrosshairPosition(point);

                imagePM.getBean().setLocationCenter(point);
            }
        });

        imagePM.getBean().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // The new value of MousePoint must be a Point. The crosshair only moves when the
                // mapped point falls inside the overview.
                if (evt.getPropertyName().equalsIgnoreCase(BasicImageModel.Property.MousePoint.name())) {
                    final Point mousePoint = (Point) evt.getNewValue();
                    // The bounds start at the origin because setCrosshairPosition adds the insets
                    // itself, producing pixels in the overview's own frame.
                    crosshairOverviewLayer.setCrosshairPosition(mousePoint, new Rectangle(overview.getSize()));
                }
            }

        });


        // Bind the palette's expanded/collapsed state to the model's PaletteVisible property.
        {
            final String propertyName = Utilities.beanName(BasicImageModel.Property.PaletteVisible);
            final ValueModel visibleVM = imagePM.getModel(propertyName);
            // connectAndUpdate also copies the current value at once, so the correct card shows
            // from the start.
            PropertyConnector.connectAndUpdate(visibleVM, this, propertyName);
        }
    }

    private JComponent createComponent(Component overview) throws BuilderException {
        final JPanel panel = new JPanel(paletteCardLayout);
        panel.setOpaque(false);
        // The collapsed card is added first and the expanded card second; isPaletteVisible relies
        // on this order.
        panel.add(new PaletteCollapsedView(actions).get(), COLLAPSED_PANEL);
        panel.add(createExpandedView(overview).get(), EXPANDED_PANEL);

        return panel;
    }

    /**
     * Protected so that a subclass can supply its own expanded view around the same overview.
     */
    protected Builder createExpandedView(Component overview) throws BuilderException {
        return new BasicPaletteExpandedView<>(actions, brightnessView.get(), overview, imagePM);
    }

    public boolean isPaletteVisible() {
        // Index 1 is the expanded card, and CardLayout keeps only the shown card visible.
        return component.getComponent(1).isVisible();
    }

    public void setPaletteVisible(boolean visible)
    {
        // These card names must match the names used when the panels were added in
        // createComponent.
        paletteCardLayout.show(component, visible ? EXPANDED_PANEL : COLLAPSED_PANEL);
    }

    public Image getImage() {
        return imageOverviewLayer.getImage();
    }

    public void setImage(Image image) {
        imageOverviewLayer.setImage(image);
    }

    protected ActionInfoMap getActions() {
        return actions;
    }

    protected ImageOverviewLayer getImageOverviewLayer() {
        return imageOverviewLayer;
    }

    protected CrosshairOverviewLayer getCrosshairOverviewLayer() {
        return crosshairOverviewLayer;
    }

    protected PresentationModel<T> getImagePM() {
        return imagePM;
    }

    protected BrightnessView getBrightnessView()
    {
        return brightnessView;
    }
}
