/*
 * Sends progress over a local TCP socket as a DataOutputStream command stream: each update writes
 * a command name with writeUTF, then its value, and finish writes FINISH and closes the stream.
 * Any IOException is rethrown unchecked.
 */
package com.melsato;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public final class ProgressServerClientImpl implements ProgressServerClient {
  private final DataOutputStream _outputStream;

  /***
   * Constructor
   */
  public ProgressServerClientImpl(int port) {
    Socket socket;
    try {
      // A null host name makes Socket connect to the loopback address.
      socket = new Socket((String) null, port);
      _outputStream = new DataOutputStream(socket.getOutputStream());
    } catch (IOException ioException) {
      throw new RuntimeException(ioException);
    }
  }

  /***
   * Constructor
   */
  public ProgressServerClientImpl() {
    this(ProgressServerConstants.DEFAULT_PORT);
  }

  /***
   * @param percent the percent to update to
   */
  public void setPercent(int percent) {
    try {
      _outputStream.writeUTF(ProgressServerConstants.PERCENT);
      // writeInt sends four big-endian bytes after the command name.
      _outputStream.writeInt(percent);
    } catch (IOException ioException) {
      throw new RuntimeException(ioException);
    }
  }

  /***
   * @param text the text to update to
   */
  public void setText(String text) {
    try {
      _outputStream.writeUTF(ProgressServerConstants.TEXT);
      _outputStream.writeUTF(text);
    } catch (IOException ioException) {
      throw new RuntimeException(ioException);
    }
  }

  /***
   * Finish the process
   */
  public void finish() {
    try {
      try {
        _outputStream.writeUTF(ProgressServerConstants.FINISH);
      } finally {
        // The stream closes even when writing FINISH fails, so no further updates can be sent.
        _outputStream.close();
      }
    } catch (IOException ioException) {
      throw new RuntimeException(ioException);
    }
  }
}
