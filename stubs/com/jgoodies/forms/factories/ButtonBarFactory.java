/*
 * Stand-in for the ButtonBarFactory of older JGoodies Forms releases, which the Forms 1.6.0 in
 * the build no longer has: the button bars that the project calls, built on ButtonBarBuilder2.
 */
package com.jgoodies.forms.factories;

import javax.swing.JButton;
import javax.swing.JPanel;

import com.jgoodies.forms.builder.ButtonBarBuilder2;

public final class ButtonBarFactory {

    private ButtonBarFactory() {
    }

    /** The buttons right-aligned. */
    private static JPanel buildRightAlignedBar(JButton... buttons) {
        ButtonBarBuilder2 builder = new ButtonBarBuilder2();
        builder.addGlue();
        builder.addButton(buttons);
        return builder.getPanel();
    }

    public static JPanel buildCloseBar(JButton close) {
        return buildRightAlignedBar(close);
    }

    public static JPanel buildOKCancelBar(JButton ok, JButton cancel) {
        return buildRightAlignedBar(ok, cancel);
    }

    /** Help on the left, Close on the right. */
    public static JPanel buildCloseHelpBar(JButton close, JButton help) {
        ButtonBarBuilder2 builder = new ButtonBarBuilder2();
        builder.addButton(help);
        builder.addGlue();
        builder.addButton(close);
        return builder.getPanel();
    }

    /** Help on the left, OK and Cancel on the right. */
    public static JPanel buildOKCancelHelpBar(JButton ok, JButton cancel, JButton help) {
        ButtonBarBuilder2 builder = new ButtonBarBuilder2();
        builder.addButton(help);
        builder.addGlue();
        builder.addButton(ok, cancel);
        return builder.getPanel();
    }
}
