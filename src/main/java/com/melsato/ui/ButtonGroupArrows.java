/*
 * Lets the arrow keys move the selection among the buttons of one group inside their common parent
 * panel, while Tab stops only on the selected button. The constructor takes the parent of the
 * group's first button and installs a focus traversal policy and arrow-key bindings on it. In
 * normal mode the policy skips unselected buttons when the group has a selection; the arrow
 * handler switches it briefly to an alternative mode that visits every button and wraps around.
 * BenignButtonGroup keeps the selection exclusive through item listeners rather than through the
 * models' group link.
 */
package com.melsato.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.LayoutFocusTraversalPolicy;

public class ButtonGroupArrows {
    private final JComponent parent;
    private final ButtonGroup buttonGroup;

    public ButtonGroupArrows(ButtonGroup buttonGroup) {
        this.buttonGroup = buttonGroup;
        // The group must hold at least one button, or nextElement throws NoSuchElementException.
        // Only the first button's parent is used, and it must be a JComponent.
        parent = (JComponent) this.buttonGroup.getElements().nextElement().getParent();
        init();
    }

    private void init() {
        // As a policy provider, the parent's policy orders traversal among its children without
        // the parent becoming a focus cycle root.
        parent.setFocusTraversalPolicyProvider(true);
        parent.setFocusTraversalPolicy(new JGoodiesButtonPanelFocusTraversalPolicy());

        ActionListener actionHandler = new ActionHandler();
        // These bindings fire while any component inside the parent has focus: Right and Down move
        // forward, Left and Up move backward.
        parent.registerKeyboardAction(actionHandler, ActionHandler.FORWARD, KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        parent.registerKeyboardAction(actionHandler, ActionHandler.FORWARD, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        parent.registerKeyboardAction(actionHandler, ActionHandler.BACKWARD, KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        parent.registerKeyboardAction(actionHandler, ActionHandler.BACKWARD, KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        // The buttons' own look-and-feel bindings of the arrow keys would take the keys first.
        for (Enumeration<AbstractButton> buttons = buttonGroup.getElements(); buttons.hasMoreElements();) {
            InputMap keys = buttons.nextElement().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            for (int key : new int[] {KeyEvent.VK_RIGHT, KeyEvent.VK_DOWN, KeyEvent.VK_LEFT, KeyEvent.VK_UP}) {
                keys.put(KeyStroke.getKeyStroke(key, 0), "none");
            }
        }
    }

    private class ActionHandler implements ActionListener {
        private static final String FORWARD = "moveSelectionForward";
        private static final String BACKWARD = "moveSelectionBackward";

        public void actionPerformed(ActionEvent e) {
            FocusTraversalPolicy ftp = parent.getFocusTraversalPolicy();
            // Does nothing if the policy has since been replaced on the parent.
            if (!(ftp instanceof JGoodiesButtonPanelFocusTraversalPolicy)) {
                return;
            }
            final JGoodiesButtonPanelFocusTraversalPolicy jgFtp = (JGoodiesButtonPanelFocusTraversalPolicy) ftp;
            String actionCommand = e.getActionCommand();
            Component fo = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
            Component next;
            Enumeration<AbstractButton> enumButtons = buttonGroup.getElements();
            // If a group button is selected, it becomes the starting point and takes focus, so the
            // arrows move from the selection even when focus was elsewhere in the panel.
            while (enumButtons.hasMoreElements()) {
                AbstractButton button = enumButtons.nextElement();
                if (button.isSelected()) {
                    button.requestFocus();
                    fo = button;
                    break;
                }
            }
            // Alternative mode lasts only for this one lookup and is switched off right after, so
            // Tab keeps skipping unselected buttons.
            jgFtp.setAlternativeFocusMode(true);
            if (FORWARD.equals(actionCommand)) {
                next = jgFtp.getComponentAfter(parent, fo);
            } else if (BACKWARD.equals(actionCommand)) {
                next = jgFtp.getComponentBefore(parent, fo);
            } else {
                throw new AssertionError("Unexpected action command: " + actionCommand);
            }
            jgFtp.setAlternativeFocusMode(false);
            if (fo instanceof AbstractButton) {
                AbstractButton button = (AbstractButton) fo;
                // Clears the pressed state of the starting button so it is not left pressed when
                // focus moves on.
                button.getModel().setPressed(false);
            }
            // Example: with buttons A, B and C and B selected, Right selects and focuses C; Right
            // on C gets null from the base policy, wraps to A and selects it. Selection follows
            // focus only when the group already has a selection, and nothing changes when the next
            // component is not a button.
            if (next != null && fo instanceof AbstractButton && next instanceof AbstractButton) {
                AbstractButton nextButton = (AbstractButton) next;
                if (buttonGroup.getSelection() != null && !nextButton.isSelected()) {
                    nextButton.setSelected(true);
                }
                next.requestFocusInWindow();
            }
        }
    }

    private class JGoodiesButtonPanelFocusTraversalPolicy extends LayoutFocusTraversalPolicy {

        private boolean isAlternativeFocusMode;

        public boolean isAlternativeFocusMode() {
            return isAlternativeFocusMode;
        }

        public void setAlternativeFocusMode(boolean alternativeFocusMode) {
            isAlternativeFocusMode = alternativeFocusMode;
        }

        /**
         * In normal mode with a selection present, unselected buttons are not candidates, so Tab
         * lands only on the selected one; with no selection every button is accepted.
         */
        protected boolean accept(Component c) {
            if (!isAlternativeFocusMode() &&  c instanceof AbstractButton) {
                AbstractButton button = (AbstractButton) c;
                if (buttonGroup.getSelection() != null && !button.isSelected()) {
                    return false;
                }
            }
            return super.accept(c);
        }

        public Component getComponentAfter(Container aContainer, Component aComponent) {
            Component componentAfter = super.getComponentAfter(aContainer, aComponent);
            if(!isAlternativeFocusMode) {
                return componentAfter;
            }
            // The base policy returns null past the last component, which alternative mode turns
            // into the first one; getComponentBefore wraps to the last in the same way.
            return componentAfter == null ? getFirstComponent(aContainer) : componentAfter;
        }

        public Component getComponentBefore(Container aContainer, Component aComponent) {
            Component componentBefore = super.getComponentBefore(aContainer, aComponent);
            if (!isAlternativeFocusMode) {
                return componentBefore;
            }
            return componentBefore == null ? getLastComponent(aContainer) : componentBefore;
        }

    }

    /**
     * A ButtonGroup whose models are not linked to it; an item listener on each button keeps at
     * most one button selected.
     */
    public static class BenignButtonGroup extends ButtonGroup {

        /**
         * The current selection.
         */
        private ButtonModel selection = null;

        /**
         * Adds the button to the group.
         *
         * @param b the button to be added.
         */
        public void add(AbstractButton b) {
            if (b == null) {
                return;
            }
            // The first selected button becomes the selection and requests focus. A later selected
            // button is deselected before its listener is attached, so only one stays selected.
            if (b.isSelected()) {
                if (getSelection() == null) {
                    this.selection = b.getModel();
                    b.requestFocus();
                } else {
                    b.setSelected(false);
                }
            }
            buttons.addElement(b);
            // The models are not told of the group, so Swing's own group focus rules stay off;
            // a listener keeps the selection exclusive instead.
            b.addItemListener(exclusiveSelection);
        }

        private final ItemListener exclusiveSelection = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                final ButtonModel model = ((AbstractButton) e.getItem()).getModel();
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    setSelected(model, true);
                } else if (model == selection) {
                    selection = null;
                }
            }
        };

        /**
         * Selecting a button deselects the one selected before.
         */
        public void setSelected(ButtonModel m, boolean b) {
            // selection is set before the old model is deselected, so the old model's DESELECTED
            // event no longer matches it and is ignored. m.setSelected(true) fires a SELECTED
            // event that re-enters this method, where m already equals selection, so it stops. A
            // false b is ignored.
            if (b && m != null && m != selection) {
                ButtonModel oldSelection = selection;
                selection = m;
                if (oldSelection != null) {
                    oldSelection.setSelected(false);
                }
                m.setSelected(true);
            }
        }

        /**
         * Removes the button from the group.
         *
         * @param b the button to be removed.
         */
        public void remove(AbstractButton b) {
            if (b == null) {
                return;
            }
            // Removing the selected button leaves the group with no selection.
            if (b.getModel() == selection) {
                selection = null;
            }
            buttons.removeElement(b);
            // Detaching the listener means the removed button's later state changes no longer
            // affect this group.
            b.removeItemListener(exclusiveSelection);
        }

        /**
         * Clears the selection such that none of the buttons in the
         * <code>ButtonGroup</code> are selected.
         */
        public void clearSelection() {
            // selection is nulled first, so the deselection event reaches the listener with no
            // match and is ignored.
            if (selection != null) {
                ButtonModel oldSelection = selection;
                selection = null;
                oldSelection.setSelected(false);
            }
        }

        /**
         * Returns the model of the selected button.
         *
         * @return the selected button model
         */
        public ButtonModel getSelection() {
            return selection;
        }
    }

}
