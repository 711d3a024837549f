package com.melsato.socket;

import com.melsato.FileUtilsImpl;
import com.melsato.StringUtilities;
import com.melsato.Utilities;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Simple non-blocking socket client that sends a command and collects the reply.
 */
@SuppressWarnings({"FieldCanBeLocal"})
public class SocketConnectAsync implements Closeable {
    private static final Log LOG = LogFactory.getLog(SocketConnectAsync.class);
    private static final int BUFFER_BLOCK_SIZE = 16 * 1024;
    // 16 * 1024 * 500 = 8,192,000 bytes. This is the most one receive() call can hold.
    private static int RECEIVE_BUFFER_SIZE = BUFFER_BLOCK_SIZE * 500; // 8MB
    private SocketChannel channel;

    /**
     * Inner class that logs a message while waiting for a connection.
     */
    static class LogTimerTask extends TimerTask {
        private String message;

        public void setMessage(String message) {
            this.message = message;
        }

        public void run() {
            LOG.debug(message);
        }
    }

    // Opens a non-blocking channel and polls finishConnect every 200 ms until it is connected. An
    // interrupt is logged and does not end the wait. With debug enabled, a progress line is logged
    // at once and then every second. The timer is cancelled in finally, so its thread stops even
    // when connect throws.
    public SocketChannel connect(String host, int port) throws IOException {
        String url = host + ':' + port;
        SocketAddress socketAddress = new InetSocketAddress(host, port);
        // Create a non-blocking socket channel
        channel = SocketChannel.open();
        channel.configureBlocking(false);
        Timer timer = new Timer("Connecting Status");
        try {
            if (LOG.isDebugEnabled()) {
                LogTimerTask logConnecting = new LogTimerTask();
                logConnecting.setMessage("Connecting to " + url + "...");
                timer.schedule(logConnecting, 0, 1000);
            }
            channel.connect(socketAddress); // Send a connection request to the server; this method is normally *not* blocking
            while (!channel.finishConnect()) {
                // do something until connect completed
                try {
                    //noinspection BusyWait
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    // for some reason the connection has been interrupted
                    LOG.error(e.getMessage(), e);
                }
            }
        } finally {
            timer.cancel();
        }
        LOG.info("Connected to " + url);
        return channel;
    }

    public void send(byte[] command) throws IOException {
        send(ByteBuffer.wrap(command));
    }

    public void send(ByteBuffer command) throws IOException {
        if (LOG.isDebugEnabled())
            LOG.debug("Sending: " + StringUtilities.getString(command));
        while (command.hasRemaining()) {
            channel.write(command);
        }
    }

    /**
     * @param timeout how long to wait for data to arrive, in milliseconds.
     * @see ByteBuffer#flip()
     */
    public ByteBuffer receive(long timeout) throws IOException {
        ByteBuffer received = ByteBuffer.allocateDirect(RECEIVE_BUFFER_SIZE);
        Selector selector = Selector.open();
        try {
            channel.register(selector, SelectionKey.OP_READ);
            if (selector.select(timeout) > 0) {
                Set<SelectionKey> readyKeys = selector.selectedKeys();
                try {
                    final Iterator<SelectionKey> iter = readyKeys.iterator();
                    while (iter.hasNext()) {
                        SelectionKey key = iter.next(); // Get SelectionKey from set
                        iter.remove(); // Remove the current element
                        // The total reply must fit in RECEIVE_BUFFER_SIZE, or put throws
                        // BufferOverflowException.
                        received.put(drainChannel(key));
                    }
                } catch (ConcurrentModificationException e) {
                    LOG.error(e.getMessage(), e);
                }
            }
        } finally {
            selector.close();
        }
        if (received.position() == 0) {
            LOG.warn("Nothing received, possibly timeout (" + timeout + ") is too short.");
        }
        received.flip();
        return received;
    }

    // Reads until read returns 0 (nothing more for now) or -1 (the peer closed). On -1 or an
    // exception count stays negative and the channel is closed. A key that is not readable also
    // leaves count at -1 and closes the channel.
    private static ByteBuffer drainChannel(SelectionKey key) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocateDirect(BUFFER_BLOCK_SIZE);
        ByteBuffer received = ByteBuffer.allocateDirect(RECEIVE_BUFFER_SIZE);
        buffer.clear();
        SocketChannel channel = (SocketChannel) key.channel();
        int count = -1;
        try {
            if (key.isReadable()) {
                while ((count = channel.read(buffer)) > 0) {
                    buffer.flip();
                    received.put(buffer);
                    buffer.clear();
                }
            } else {
                LOG.error("Unknown key");
            }
        } finally {
            if (count < 0) {
                new FileUtilsImpl().close(channel);
            }
        }
        if (count > 0) {
            // Resume interest in OP_READ
            key.interestOps(key.interestOps() | SelectionKey.OP_READ);
            // Cycle the selector so this key is active again
            key.selector().wakeup();
        }
        received.flip();
        return received;
    }

    public void close() throws IOException {
        new FileUtilsImpl().close(channel);
    }

    /**
     * Use an echo server for this.
     */
    public static void main(String[] args) {
        // Host and port come from the two arguments when both are given. The process exits with
        // status 0 even after an error.
        try {
            String host = "http://server.example/data/sample.log";
            int port = 80;
            if (args.length == 2) {
                host = args[0];
                port = Integer.parseInt(args[1]);
            }
            byte[] bytes = "123".getBytes();
            ByteBuffer command = ByteBuffer.wrap(bytes);
            SocketConnectAsync connection = new SocketConnectAsync();
            connection.connect(host, port);
            connection.send(command);
            ByteBuffer received = connection.receive(3000);
            Utilities.dump("Received: ", received);
            connection.close();
            LOG.info("Connection closed");
        } catch (Throwable e) {
            LOG.error(e.getMessage(), e);
        }
        System.exit(0);
    }
}
