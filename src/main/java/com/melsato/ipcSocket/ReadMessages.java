package com.melsato.ipcSocket;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Listens to socket IPC data. All IPC messages read are placed into the
 * <code>IncomingMessages</code> that was specified on construction, and the
 * event notifier is told about each one.
 */
public class ReadMessages implements Runnable {
    /** The logging endpoint to use */
    private final Log log = LogFactory.getLog(getClass());

    private final DataInputStream myDataInputStream;
    private final IncomingMessages incomingMessages;
    private final IpcEventNotifier eventNotifier;
    /**
     * Static, so it is shared by all readers and numbers the messages of every connection in the
     * order they arrive, from 0.
     */
    private static int nextMessageNumber;
    private static final int READ_CHUNK_SIZE = 8192;
    
    /**
     * Checked only between messages; a reader blocked in readInt keeps waiting.
     */
    boolean stopRequested; // initialized to false

    /**
     * Creates a new <code>ReadMessages</code>.
     *
     * @param dataInputStream
     *            the socket stream
     * @param ipcIncomingMessages
     *            the messages to add read messages to
     * @param eventNotifier
     *            notified of each message read
     */
    public ReadMessages(DataInputStream dataInputStream, IncomingMessages ipcIncomingMessages, IpcEventNotifier eventNotifier) {
        myDataInputStream = dataInputStream;
        incomingMessages = ipcIncomingMessages;
        this.eventNotifier = eventNotifier;
    }

    /**
     * Reads and processes IPC messages received on the socket. The location
     * directive and queue for the message are also read.
     * <b>Note: Upon completion the event notifier receives a message with a
     * null queue name.</b>
     *
     */
    @Override
    public void run() {

        try {
            // Each frame holds two big-endian ints, message length then info size, followed by
            // that many message bytes and info bytes.
            while (!stopRequested) {
                // get length of the message and of the info block
                int length = myDataInputStream.readInt();
                int infoSize = myDataInputStream.readInt();
                // A negative size ends the reader through the IpcException handler.
                if (length < 0 || infoSize < 0) {
                    throw new IpcException("Illegal message size.");
                }

                // Read IPC message
                byte[] ipcMessageBuffer = readBlock(length);
                // A zero length gives a message with no arguments.
                IpcMessage ipcMessage = new IpcMessage();
                ipcMessage.buildMessageFromByteArray(ipcMessageBuffer);
                synchronized (ReadMessages.class) {
                    ipcMessage.setMessageNumber(nextMessageNumber++);
                }

                // Read info block
                byte[] info = readBlock(infoSize);

                // info[0] through info[n] corresponds to the location directive.
                int actionSize;
                // The location directive runs up to the first nul or to the end of the block.
                for (actionSize = 0; actionSize < infoSize && info[actionSize] != 0; actionSize++) {
                }
                // The layout is directive, nul, queue name, then one trailing byte. For
                // "LAST\0q1\0", infoSize is 8 and actionSize is 4, so queueNameSize is 8 - 5 - 1 =
                // 2, giving "q1".
                int queueNameSize = (infoSize - (actionSize + 1)) - 1;
                // An empty info block gives -2 and is rejected here.
                if (queueNameSize < 0) {
                    throw new IpcException("Illegal info block.");
                }

                byte[] actionBytes = new byte[actionSize];
                System.arraycopy(info, 0, actionBytes, 0, actionSize);
                // Trimmed, so padding around FIRST or LAST is accepted.
                String action = new String(actionBytes).trim();

                int queueAction;
                if (action.equals("FIRST")) {
                    queueAction = 1;
                } else if (action.equals("LAST")) {
                    queueAction = 2;
                } else {
                    throw new IpcException("Illegal location directive.");
                }

                byte[] queueNameBytes = new byte[queueNameSize];
                System.arraycopy(info, actionSize + 1, queueNameBytes, 0, queueNameSize);
                String queueName = new String(queueNameBytes);

                // LAST appends to the named queue; FIRST puts the message at its head.
                if (queueAction == 2) {
                    incomingMessages.addMessageLast(ipcMessage, queueName);
                } else {
                    incomingMessages.addMessageFirst(ipcMessage, queueName);
                }

                // Handler failures are logged, and reading continues with the next frame.
                try {
                    eventNotifier.messageReceived(ipcMessage, queueName);
                } catch (Throwable e) {
                    log.error("IPC message processing error: " + e.getMessage(), e);
                }
            }

        } catch (IpcException e) {
            log.error("run ex:" + e.getMessage(), e);

        } catch (IOException e) {
            // Covers EOFException from a stream that ends mid-frame.
            log.error("run ex:" + e.getMessage(), e);

        } finally {
            // add msg as warning signal
            log.info("send ipc message with null queue as signal to quit");
            // Always sent, even after a runtime exception: message number -1, one argument and a
            // null queue name, so receivers must accept a null queue.
            IpcMessage ipcMessage = new IpcMessage();
            ipcMessage.setMessageNumber(-1);
            ipcMessage.addArgument("read message execption");
            eventNotifier.messageReceived(ipcMessage,null);
        }

        log.info("run exiting");
    }

    /**
     * Reads the given number of bytes from the socket, growing the buffer as
     * the data arrives.
     */
    private byte[] readBlock(int size) throws IOException {
        // Starts at no more than one chunk, so a large declared size takes memory only as the data
        // actually arrives.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(size, READ_CHUNK_SIZE));
        byte[] chunk = new byte[READ_CHUNK_SIZE];
        int remaining = size;
        while (remaining > 0) {
            // read may return fewer bytes than requested, so this loops until the block is
            // complete; a negative count means the stream ended mid-frame.
            int n = myDataInputStream.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n < 0) {
                throw new EOFException();
            }
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }
}
