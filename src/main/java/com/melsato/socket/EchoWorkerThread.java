package com.melsato.socket;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Worker thread for the EchoServer: writes every received chunk of data back
 * to the channel it came from.
 */
@SuppressWarnings("unused")
public class EchoWorkerThread extends BaseWorkerThread {
  private static final Log log = LogFactory.getLog(EchoWorkerThread.class);

  public EchoWorkerThread(ThreadPool pool) {
    super(pool);
  }

  // Echo the buffer back to the channel, pausing before each write.
  @Override
  protected void processRequest(SocketChannel channel, ByteBuffer buffer) {
    // A nonblocking write may send only part of the buffer, so this loops until it is empty or a
    // write fails. Each
    // attempt waits 500 ms first.
    while (buffer.hasRemaining()) {
      try {
        try {
          Thread.sleep(500);
        } catch (InterruptedException e) {
          log.error(e.getMessage(), e);
        }
        channel.write(buffer);
      } catch (IOException e) {
        log.error(e.getMessage(), e);
        return;
      }
    }
  }
}
