package com.melsato;

import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;

/**
 * Base exception class.
 *
 */
public class BaseException extends Exception {

  private static final Resources RESOURCES = ResourceFactory.get(BaseException.class);

  public BaseException(String message) {
    super(message);
  }

  public BaseException(String message, Throwable cause) {
    super(message, cause);
  }

  public BaseException(Throwable cause) {
    super(cause);
  }

  /**
   * Appends the descriptions of the whole chain of causes, stack trace style, and inserts
   * the result into the template in place of '%'. Backslashes in the descriptions are
   * replaced by forward slashes.
   */
  public static String createStackedMessages(String completeMessageTemplate, Throwable ex) {
    String causeSeparator = RESOURCES.getString("stacked.error.message.separator");
    StringBuilder nestedCause = new StringBuilder();
    // The outermost exception gives only its message. A null message shows as the text "null".
    nestedCause.append(ex.getLocalizedMessage());
    Throwable error = ex.getCause();
    while( error != null ) {
      // Each cause adds the separator, its class name and its message, if any. With template
      // "Failed: %", message "A" and an IOException cause "B", the result is "Failed: A<sep>
      // java.io.IOException B".
      nestedCause.append(causeSeparator).append(' ');
      nestedCause.append(error.getClass().getName()).append(' ');
      if( error.getLocalizedMessage() != null ) {
        nestedCause.append(error.getLocalizedMessage());
      }

      error = error.getCause();
    }
    // Backslashes, such as those in Windows paths, become '/' in the whole cause text.
    return StringUtilities.replace(completeMessageTemplate, "%", nestedCause.toString().replace('\\', '/'));
  }
}
