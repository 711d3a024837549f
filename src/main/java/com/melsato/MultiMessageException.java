package com.melsato;

import java.util.Collection;
import java.util.Collections;

/***
 * Message exceptions for rendering multiple messages
 * 
 * 
 */
public class MultiMessageException extends RuntimeException {
  private static final long serialVersionUID = -3651613970679964714L;

  private final Collection<String> _messages;

  /***
   * Constructs the exception with the given messages.
   * 
   * @param messages
   */
  public MultiMessageException(Collection<String> messages) {
    // The first message becomes getMessage(). An empty collection makes this constructor throw
    // NoSuchElementException.
    super(messages.iterator().next());
    // This view is backed by the caller's collection, so later changes to it show through.
    _messages = Collections.unmodifiableCollection(messages);
  }

  /***
   * @return an immutable collection of messages
   */
  public Collection<String> getMessages() {
    return _messages;
  }
}
