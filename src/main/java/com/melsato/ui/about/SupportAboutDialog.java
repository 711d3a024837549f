/*
 * An about dialog whose bottom bar holds a support button next to the close button. It overrides
 * getButtonBar, which AboutDialog caches and places at the bottom of its main panel.
 */
package com.melsato.ui.about;

import com.jgoodies.forms.factories.ButtonBarFactory;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.Action;
import javax.swing.JButton;

public class SupportAboutDialog
      extends AboutDialog
{
   private final Action supportAction;

   public SupportAboutDialog(final Frame frame, final String title, final Action supportAction)
   {
      super(frame, title);
      this.supportAction = supportAction;
   }

   public Component[] getButtonBar()
   {
      // Element 0 is the assembled bar and elements 1 and 2 are the individual buttons.
      // AboutDialog adds only element 0.
      final Component [] buttons = new Component[3];
      final JButton supportButton = new JButton(supportAction);
      final JButton closeButton   = new JButton(closeAction);
      buttons[1] = supportButton;
      buttons[2] = closeButton;
      // The default button is set only when a root pane already exists. Otherwise Enter gets no
      // default close button.
      if (rootPane != null)
      {
         closeButton.setDefaultCapable(true);
         rootPane.setDefaultButton(closeButton);
      }
      supportButton.setName("style:Open");
      // The support button takes the OK slot and the close button takes the cancel slot of the
      // two-button bar.
      buttons[0] = ButtonBarFactory.buildOKCancelBar((JButton) buttons[1], (JButton) buttons[2]);
      return buttons;
   }
}
