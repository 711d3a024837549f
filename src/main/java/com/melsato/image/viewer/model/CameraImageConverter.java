/*
 * Read-only converter that shows a CameraImage's corrected copy in place of the bound value; a
 * null value passes through, and a failed correction is logged and shown as null.
 */
package com.melsato.image.viewer.model;

import com.melsato.converter.ReadOnlyAbstractConverter;
import com.melsato.image.CameraImage;
import com.melsato.image.ImageException;
import com.jgoodies.binding.value.ValueModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** Does the corrections to the cameraImage. */
public class CameraImageConverter extends ReadOnlyAbstractConverter {

  private final Log log = LogFactory.getLog(getClass());

  public CameraImageConverter(final ValueModel subject) {
    super(subject);
  }

  @Override
  public Object convertFromSubject(final Object value) {
    if (value != null) {
      try {
        // The value must be a CameraImage, or the cast throws.
        return ((CameraImage) value).getCorrected();
      } catch (ImageException e) {
        log.error(e.getMessage(), e);
        // No image can be shown.
        return null;
      }
    }
    return value;
  }

}
