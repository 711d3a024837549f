package com.melsato.socket;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Example class that uses selectable sockets to perform simple reads of echoed
 * data from a set of sockets.
 * Traps:
 *     1. You must use ByteBuffer.flip() to switch from writing data into the
 *        buffer to draining the buffer; do not forget to do this or else
 *        you'll have an empty byte buffer to write out.
 *     2. In order to reregister read interest in a channel, you must wake up
 *        the selector or else reading will not resume.
 *     3. Technically, we should handle OP_WRITE but most of the time the
 *        internal buffers should accept ouf packet-sized data. If we're really
 *        trying to support real-world loads, handling OP_WRITE is critical.
 */
public class SelectSockets {
  private static Log log = LogFactory.getLog(SelectSockets.class);

  private volatile boolean shutdown = false;
  /**
   * One direct buffer shared by all channels. It is used only from the select loop, which handles
   * keys one at a time.
   */
  private ByteBuffer buffer = ByteBuffer.allocateDirect(1024);     // Shared

  public static void go(String[] argv) throws Exception {
    int port = 123;     // Default
    if (argv.length > 0) {  // Override default listen port
      port = Integer.parseInt(argv[0]);
    }
    new SelectSockets().go(port);
  }

  public void go(int port) throws Exception {
    go(port, null);
  }

  /**
   * The attachment, if given, is attached to the accept key only.
   */
  public void go(int port, Object attachement) throws Exception {
    log.info("Listening on port " + port);

    // Allocate an unbound server socket channel
    ServerSocketChannel serverChannel = ServerSocketChannel.open();
    // Get the associated ServerSocket to bind it with
    ServerSocket serverSocket = serverChannel.socket();
    // Create a new Selector for use below
    Selector selector = Selector.open();
    try {

    // Set the port the server channel will listen to
    serverSocket.bind(new InetSocketAddress(port));

    // Set nonblocking mode for the listening socket
    serverChannel.configureBlocking(false);
    // Register the ServerSocketChannel with the Selector
    if (attachement == null) {
      // The channel was made nonblocking just above. register throws IllegalBlockingModeException
      // for a blocking channel.
      serverChannel.register(selector, SelectionKey.OP_ACCEPT);
    } else {
      serverChannel.register(selector, SelectionKey.OP_ACCEPT, attachement);
    }

    // select waits at most 1000 ms, so a shutdown() call is seen within about a second even with
    // no traffic.
    while (!this.shutdown) {
      // See if we've had any activity -- either an incoming connection,
      // or incoming data on an existing connection
      int num = selector.select(1000);

      // If we don't have any activity, loop around and wait again
      if (num == 0) {
        continue;
      }

      // Get the keys corresponding to the activity that has been
      // detected, and process them one by one
      Set keys = selector.selectedKeys();
      Iterator it = keys.iterator();
      // Selected keys stay in the set until removed, so each one is removed after handling.
      while (it.hasNext()) {
        // Get a key representing one of bits of I/O activity
        SelectionKey key = (SelectionKey) it.next();

        // What kind of activity is it?
        if (key.isAcceptable()) {
          // It's an incoming connection.  Register this socket with
          // the Selector so we can listen for input on it
          ServerSocketChannel server = (ServerSocketChannel) key.channel();
          // accept() on a nonblocking channel can return null. registerChannel ignores a null
          // channel.
          SocketChannel channel = server.accept();

          registerChannel(selector, channel, SelectionKey.OP_READ);
        }

        if (key.isReadable()) {
          // Read the data
          try {
            readDataFromSocket(key);
          } catch (IOException e) {
            log.debug("Closing client channel after read error", e);
            key.channel().close();
          }
        }

        // Remove key from set so we don't process it twice
        it.remove();
      }
    }

    } finally {
      // Close everything
      selector.close();
      serverChannel.close();
      serverSocket.close();
    }
    
    log.info("Server stopped on port " + port);
  }

  /**
   * Does nothing for a null channel. A channel must be nonblocking before it can be registered.
   */
  protected void registerChannel(Selector selector, SelectableChannel channel, int ops)
          throws Exception {
    if (channel == null) {
      return;
    }
    // Set it to non-blocking, so we can use select
    channel.configureBlocking(false);
    channel.register(selector, ops);
  }

  @SuppressWarnings({"unchecked"})
  protected void readDataFromSocket(SelectionKey key) throws Exception {
    SocketChannel socketChannel = (SocketChannel) key.channel();
    int count;
    // The loop stops on a 0 read and leaves the channel open for the next select.
    buffer.clear();         // Empty buffer

    // Loop while data is available; channel is nonblocking
    while ((count = socketChannel.read(buffer)) > 0) {
      buffer.flip();      // Make buffer readable
      // Send the data; may not go all at once
      log.debug("Echoing: " + com.melsato.StringUtilities.getString(buffer));
      while (buffer.hasRemaining()) {
        socketChannel.write(buffer);
      }
      // WARNING: the above loop is evil. Because it's writing back
      // to the same nonblocking channel it read the data from,
      // this code can potentially spin in a busy loop. In real life
      // you'd do something more useful than this.
      buffer.clear();     // Empty buffer
    }

    // A negative count means end of stream. Closing the channel cancels its key.
    if (count < 0) {
      // Close channel on EOF, invalidates the key
      socketChannel.close();
      return;
    }
  }

  public boolean isRunning() {
    return !shutdown;
  }

  /**
   * Only sets the flag. The loop exits after its current select returns.
   */
  public void shutdown() {
    this.shutdown = true;
  }

  public static void main(String[] argv) throws Exception {
    go(argv);
  }
}
