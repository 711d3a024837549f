/*
 * Defines the viewer's actions as enum constants. Each constant loads its label, description and
 * icon from the class's resources and packs them, with a command key, accelerator and mnemonic,
 * into a property map built once. Collapse, Expand and BrightnessControl have an empty name key,
 * so they carry no label, only an icon and a description.
 */
package com.melsato.image.viewer.layer.palette;

import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.UIUtilities;
import com.melsato.ui.action.ActionInfo;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.KeyStroke;

public enum ImageActions implements ActionInfo
{
    /**
     * The arguments are, in order: name key, description key, icon reference, command key,
     * accelerator and mnemonic.
     */
    ShowImage("action.show.image.label",
            "action.show.image.desc",
            null, "I", KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_MASK), KeyEvent.VK_I
    ),
    Collapse("",
            "palette.collapse.tooltip",
            "viewcollapse", "", null, 0
    ),
    Expand("",
            "palette.expand.tooltip",
            "viewexpand", "", null, 0
    ),
    BrightnessControl("",
            "palette.brightness.tooltip",
            "brightness", "B",
            KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_MASK),
            KeyEvent.VK_B
    ),
    /**
     * Uses Alt with Home, whereas ShowImage, LocationShow and the statistics actions use Ctrl.
     */
    ResetView("action.reset.view.label",
            "action.reset.view.desc",
            "resetview", "Home", KeyStroke.getKeyStroke(KeyEvent.VK_HOME, InputEvent.ALT_MASK), KeyEvent.VK_HOME
    ),
    LocationShow("action.go.to.location.label",
            "action.go.to.location.desc",
            null, "G", KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.CTRL_MASK), KeyEvent.VK_G
    ),
    /**
     * The numeric keypad plus and minus keys, with no modifier, scale in and out.
     */
    ScaleIn("action.image.scale.in",
            "action.image.scale.in.desc",
            null, "+", KeyStroke.getKeyStroke(KeyEvent.VK_ADD, 0), KeyEvent.VK_ADD
    ),
    ScaleOut("action.image.scale.out",
            "action.image.scale.out.desc",
            null, "-", KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, 0), KeyEvent.VK_SUBTRACT
    ),
    AddSingleStatistics("action.image.add.stats",
            "action.image.add.stats.desc",
            null, "S", KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK), KeyEvent.VK_S
    ),
    AddQuadrantStatistics("action.image.add.quadrant.stats",
            "action.image.add.quadrant.stats.desc",
            null, "Q", KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.CTRL_MASK), KeyEvent.VK_Q
    ),
    RemoveStatistic("action.image.remove.stats",
            "action.image.remove.stats.desc",
            null, "Backspace", KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), KeyEvent.VK_BACK_SPACE
    ),
    ClearStatistics("action.image.clear.stats",
            "action.image.clear.stats.desc",
            null, "N", KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK), KeyEvent.VK_N
    ),
    ShowQuadrants("action.show.quadrants.label",
            "action.show.quadrants.desc",
            null, "U", KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.CTRL_MASK), KeyEvent.VK_U
    );

    /**
     * Built once per constant and returned by getProperties on every call without being copied.
     */
    private final Map<String, Object> properties;

    private ImageActions(final String nameResource,
                         final String descriptionResource,
                         final String imageRef,
                         final String commandKey,
                         final KeyStroke accelerator,
                         final int mnemonic)
    {
        // Resources are looked up for each constant, keyed on this enum's class.
        Resources resources = ResourceFactory.get(getClass());
        // A null or empty icon reference gives no icon, so actions such as ShowImage have text
        // only.
        final Icon icon = imageRef == null || imageRef.isEmpty() ? null : resources.getIcon(imageRef);
        // An empty key gives an empty string without a lookup. A null key would throw here, so the
        // name and description keys must not be null.
        final String name = nameResource.isEmpty() ? "" : resources.getString(nameResource);
        final String description = descriptionResource.isEmpty() ? "" : resources.getString(descriptionResource);
        // The description is passed in two argument positions of fillActionProperties.
        this.properties = UIUtilities.fillActionProperties(name, description, description, icon, commandKey, accelerator, mnemonic, false);
    }

    @Override
    public Map<String, Object> getProperties() {
        return properties;
    }
}
