package com.melsato.image;

import com.melsato.BaseException;

/**
 * Thrown when an image can't be read, written or handled.
 */
public class ImageException extends BaseException {

  public ImageException(String message) {
    super(message);
  }

  public ImageException(String message, Throwable cause) {
    super(message, cause);
  }
}
