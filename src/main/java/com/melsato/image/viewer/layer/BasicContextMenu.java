/*
 * Builds and shows a right-click popup menu over an image view each time MouseAndPopupAdapter
 * reports a popup trigger. Every trigger creates a fresh JPopupMenu whose items wrap actions
 * looked up in the shared ActionInfoMap, and subclasses can extend populateMenu to add entries.
 * The quadrants checkbox is bound to the presentation model's QuadrantsVisible value only while
 * its menu is showing. getUnscalePoint converts a mouse position back to unscaled image
 * coordinates using the panel's current scale.
 */
package com.melsato.image.viewer.layer;

import com.melsato.MathUtilities;
import com.melsato.Utilities;
import com.melsato.image.viewer.ScaledPanel;
import com.melsato.image.viewer.layer.palette.ImageActions;
import com.melsato.image.viewer.model.BasicImageModel;
import com.melsato.ui.MouseAndPopupAdapter;
import com.melsato.ui.action.ActionInfoMap;
import com.melsato.ui.action.ActionPerformer;
import com.jgoodies.binding.PresentationModel;
import com.jgoodies.binding.beans.PropertyConnector;
import com.jgoodies.binding.value.ValueModel;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class BasicContextMenu<T extends BasicImageModel> extends
        MouseAndPopupAdapter {

    private final ScaledPanel scaledPanel;
    private final PresentationModel<T> imagePM;
    private final ActionInfoMap actions;

    public BasicContextMenu(ScaledPanel scaledPanel,
            PresentationModel<T> imagePM, ActionInfoMap actions) {
        this.scaledPanel = scaledPanel;
        this.actions = actions;
        this.imagePM = imagePM;
    }

    @Override
    public void popupTrigger(MouseEvent mouseEvent) {
        // The menu appears 5 pixels right of and below the pointer, and the event is marked
        // consumed so later listeners that check it can skip it.
        createMenu().show(mouseEvent.getComponent(), mouseEvent.getX() + 5,
                mouseEvent.getY() + 5);

        mouseEvent.consume();
    }

    /**
     * Each view coordinate is divided by the scale, passed through MathUtilities.safeDouble, then
     * rounded to the nearest int; at scale 2.0, x=150 gives 75 and x=151 gives 75.5, which rounds
     * to 76.
     */
    protected Point getUnscalePoint(MouseEvent mouseEvent) {
        Point unscaledPoint = new Point();

        unscaledPoint.x = (int) Math.round(MathUtilities.safeDouble(mouseEvent
                .getX()
                / scaledPanel.getScale()));
        unscaledPoint.y = (int) Math.round(MathUtilities.safeDouble(mouseEvent
                .getY()
                / scaledPanel.getScale()));

        return unscaledPoint;
    }

    /**
     * A new menu is built on every trigger, so item states and the checkbox binding reflect the
     * model at that moment.
     */
    private JPopupMenu createMenu() {
        JPopupMenu menu = new JPopupMenu();

        populateMenu(menu);

        return menu;
    }

    /**
     * Items are added in a fixed order: view reset and location, then the four statistics actions,
     * then the quadrants toggle, with separators between the groups; overriders can call this
     * first to keep these entries.
     */
    protected void populateMenu(JPopupMenu menu) {
        menu.add(new JMenuItem(actions.get(ImageActions.ResetView)));

        menu.add(new JMenuItem(actions.get(ImageActions.LocationShow)));
        menu.addSeparator();
        menu.add(new JMenuItem(actions.get(ImageActions.AddSingleStatistics)));
        menu.add(new JMenuItem(actions
                .get(ImageActions.AddQuadrantStatistics)));
        menu.add(new JMenuItem(actions.get(ImageActions.RemoveStatistic)));
        menu.add(new JMenuItem(actions.get(ImageActions.ClearStatistics)));
        menu.addSeparator();

        ValueModel quadrantsVisibleVM = imagePM.getModel(Utilities
                .beanName(BasicImageModel.Property.QuadrantsVisible));
        JCheckBoxMenuItem quadrantsItem = (JCheckBoxMenuItem) menu
                .add(new JCheckBoxMenuItem(
                        actions.get(ImageActions.ShowQuadrants)));
        // Sets the checkbox from the QuadrantsVisible model now, then keeps the two in sync
        // until the menu closes.
        final PropertyConnector quadrantsConnector = PropertyConnector.connect(
                quadrantsVisibleVM, "value", quadrantsItem, "selected");
        quadrantsConnector.updateProperty2();
        menu.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                // Hiding the menu releases the connector, so a discarded menu no longer tracks the
                // QuadrantsVisible model.
                quadrantsConnector.release();
            }

            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
    }

    public ActionInfoMap getActions() {
        return actions;
    }

    /**
     * The action's enabled state follows availableVM and the checkbox selection follows stateVM;
     * both connections are applied immediately, so the item starts in the models' current state.
     */
    protected static JMenuItem createToggle(ActionPerformer action,
            ValueModel availableVM, ValueModel stateVM) {
        JMenuItem item = new JCheckBoxMenuItem(action);

        PropertyConnector.connectAndUpdate(availableVM, action, "enabled");
        PropertyConnector.connectAndUpdate(stateVM, item, "selected");

        return item;
    }

}
