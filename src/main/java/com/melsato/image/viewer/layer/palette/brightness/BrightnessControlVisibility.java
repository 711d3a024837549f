package com.melsato.image.viewer.layer.palette.brightness;

import com.melsato.ui.builder.BuilderException;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Toggles the visibility of the brightness control and closes it again when the mouse is
 * pressed outside of it.
 */
class BrightnessControlVisibility {

  private final Log log = LogFactory.getLog(getClass());

  private final BrightnessView brightnessView;
  /**
   * Global listener, registered only while the control is shown. Any mouse press outside the panel
   * named BRIGHTNESS_PANEL_NAME hides the control again.
   */
  private final AWTEventListener awtEventListener = new AWTEventListener()

  {
    @Override
    public void eventDispatched(AWTEvent event) {
      if (event.getID() == MouseEvent.MOUSE_PRESSED) {
        final Object source = event.getSource();
        // A press inside the panel has the named ancestor and is ignored, so the slider and reset
        // button keep working.
        if (!(source instanceof Component)
                ||
            SwingUtilities.getAncestorNamed(BrightnessView.BRIGHTNESS_PANEL_NAME,
                (Component) source) == null) {
          // It's not the ancestor, so dismiss it. Except we allow the brightness
          // button itself, so that when we hit the button, toggling the state,
          // we don't end up closing the window and then opening it as separate
          // events.
          if ("brightness.button".equals(((Component) source).getName())) {
            return;
          }
          close();
          brightnessView.closed();
        }
      }
    }
  };

  BrightnessControlVisibility(BrightnessView brightnessView)

  {
    this.brightnessView = brightnessView;
  }

  /**
   * This is a toggle. A call while the control is visible hides it and unregisters the listener
   * instead of showing it.
   */
  public void present() {
    try {
      if (brightnessView.get().isVisible()) {
        close();
        return;
      }

      brightnessView.get().setVisible(true);
      // The listener is added only after showing and is removed in close, so it exists only while
      // the control is visible.
      Toolkit.getDefaultToolkit().addAWTEventListener(awtEventListener, AWTEvent.MOUSE_EVENT_MASK);
    }
    catch (BuilderException e) {
      log.error(e.getMessage(), e);
    }
  }

  private void close() {
    // The listener is removed before hiding, so it is gone even if get() throws.
    Toolkit.getDefaultToolkit().removeAWTEventListener(awtEventListener);
    try {
      brightnessView.get().setVisible(false);
    }
    catch (BuilderException e) {
      log.error(e.getMessage(), e);
    }
  }
}
