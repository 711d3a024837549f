package com.melsato.ipcSocket;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * IPC legacy messages are list of strings. The first arguments are the
 * message type, the sending process name, the queue name to write a return
 * message to and the task id marker; the remaining arguments follow.
 * 
 * <p/>
 * Note that there is a member variable to keep track of
 * the last value passed to {@link #getArgument(int)}. This allows messages to
 * be debugged.
 */
public class IpcMessage implements Serializable {
    private static final long serialVersionUID = -784916821071147264L;
    /**
     * Used to encode outgoing and decode incoming message bytes.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /*
     * Indexes of the base fields of every message: 0.The message type
     * 1.The name of the process sending the message 2.The name of the queue
     * to send the reply to 3.The task id.
     */
    public final static int IPC_ARG_MSG_TYPE_INDEX    = 0;
    public final static int IPC_ARG_PROCESS_NAME_INDEX= 1;
    public final static int IPC_ARG_INPUT_QUEUE_INDEX = 2;
    public final static int IPC_ARG_TASKID_INDEX      = 3;  
    public final static int IPC_ARG_BASE_COUNT        = 4;

    /* Placed in the task id slot of messages built by createFromArgs. */
    public final static String IPC_ARG_TASKID_STR = "taskId";

    /**
     * Argument order is the wire order; createFromArgs fills indexes 0 to 3 with the base fields.
     */
    private final List<String> arguments;

    //number of characters in all the arguments
    private transient int totalByteCount;
    /**
     * -1 means getArgument has not been called yet, so toStringWithMarker prints no marker.
     */
    private transient int lastGetArgumentIndex = -1;

    // this can be used by the ipc queue to determine message order in queue
    private int messageNumber;

    /**
     * Creates a new <code>IpcMessage</code>.
     *
     * @param messageList a list of Strings that are used to create the <code>IpcMessage</code>.
     *                     
     * @return a new <code>IpcMessage</code>
     */
    public static IpcMessage createFromMessageList(Iterable<String> messageList) {
        // Arguments keep iteration order. A null element throws NullPointerException in
        // addArgument.
        IpcMessage imsg = new IpcMessage();
        for (String message : messageList) {
            imsg.addArgument(message);
        }
        return imsg;
    }

    /**
     * Create a new IpcMessage to send.
     *
     * @param ipcMessageType the type of message
     * @param processName the process that is running the message
     * @param inputQueue the name of the queue to use
     * @param args the array of messages
     * 
     * @return a new <code>IpcMessage</code>
     */
    public static IpcMessage createFromArgs(String ipcMessageType,String processName,String inputQueue,String[] args) {
        // Slots are pre-filled with "" so that set() can address any index; two args give 6 slots,
        // with the args at 4 and 5.
        int numArgs = IPC_ARG_BASE_COUNT + args.length;
        List<String> messageList = new ArrayList<String>(numArgs);
        
        for (int i = 0; i < numArgs; i++) {
            messageList.add("");
        }

        messageList.set(IPC_ARG_MSG_TYPE_INDEX, ipcMessageType);
        messageList.set(IPC_ARG_PROCESS_NAME_INDEX, processName);
        messageList.set(IPC_ARG_INPUT_QUEUE_INDEX, inputQueue);        
        // The task id slot always gets the literal "taskId".
        messageList.set(IPC_ARG_TASKID_INDEX, IPC_ARG_TASKID_STR);

        for (int i = 0; i < args.length; i++) {
            int elementIndex = IPC_ARG_BASE_COUNT + i;
            messageList.set(elementIndex, args[i]);
        }
        IpcMessage msg = IpcMessage.createFromMessageList(messageList);
        return msg;
    }

    /**
     * Get all the arguments in a message.
     *
     * @param message the message
     * @return a list of the arguments
     */
    public static List<String> getAllArgs(IpcMessage message) {
        // Read-only view backed by the live list, so arguments added later show through.
        return Collections.unmodifiableList(message.arguments);
    }

    /**
     * Creates a new empty <code>IpcMessage</code>
     */
    public IpcMessage() {
        arguments = new ArrayList<String>(30);
        totalByteCount = 0;
    }

    /**
     * Adds a <code>String</code> value to a message.
     *
     * @param argument the argument to add
     */
    public void addArgument(String argument) {
        arguments.add(argument);
        // Counts UTF-16 chars, not encoded bytes.
        totalByteCount += argument.length();
    }

    /**
     * Adds an <code>Object</code> to a message.
     * 
     * @param argument the <code>Object</code> to add
     */
    public void addArgument(Object argument) {
        // A null argument throws NullPointerException.
        addArgument(argument.toString());
    }

    /**
     * Adds an <code>int</code> to a message.
     *
     * @param argument the int to add
     */
    public void addArgument(int argument) {
        addArgument(String.valueOf(argument));
    }

    /**
     * Get the argument at the given index, first index is 0.
     *
     * @param index the index of the argument
     * 
     * @return the argument
     */
    public String getArgument(int index) {
        // Recorded before the lookup, so a call that then throws still leaves its index for
        // toStringWithMarker.
        lastGetArgumentIndex = index;
        return arguments.get(index);
    }

    /**
     * Get the number of arguments in the message.
     *
     * @return the number of arguments in the message
     */
    public int getArgumentCount() {
        return arguments.size();
    }

    /**
     * Sets the number of the message.
     *
     * @param index the index of the message
     */
    public void setMessageNumber(int index) {
        messageNumber = index;
    }

    /**
     * Obtain the number of the message.
     *
     * @return the number of the message or 0 if it was not set.
     */
    public int getMessageNumber() {
        return messageNumber;
    }

    /**
     * Creates a byte array, suitable for transmission over a socket from a
     * <code>IpcMessage</code>.
     *
     * @return a byte array suitable for transmission over a socket.
     */
    public byte[] getByteArrayFromMessage() {
        // One nul per argument: "ab" and "c" give 3 encoded bytes plus 2 nuls, 5 bytes.
        byte[][] encoded = new byte[arguments.size()][];
        int totalSize = arguments.size();
        for (int i = 0; i < arguments.size(); i++) {
            encoded[i] = arguments.get(i).getBytes(UTF8);
            totalSize += encoded[i].length;
        }

        byte[] byteArray = new byte[totalSize];
        int byteArrayIndex = 0;
        byte[] stringBytes;
        int length;

        // Every argument, the last one included, ends in a nul: "a\0b\0".
        for (int i = 0; i < arguments.size(); i++) {
            stringBytes = encoded[i];
            length = stringBytes.length;
            // The strict less-than leaves room for this argument's nul terminator.
            assert byteArrayIndex + length < totalSize;

            // copy the string bytes into the byte array
            System.arraycopy(stringBytes, 0, byteArray, byteArrayIndex, length);
            byteArrayIndex += length;
            byteArray[byteArrayIndex] = 0; // add nul to end of string
            byteArrayIndex++;
        }

        return byteArray;
    }

    

    /**
     * Adds the arguments contained in a byte array to this message, the
     * message contained in the array must be in legacy <code>IpcMessage</code>
     * format.
     *
     * @param messageData the byte array to build the <code>IpcMessage</code>
     *                    from.
     */
    public void buildMessageFromByteArray(byte[] messageData) {
        // Splits on nul bytes and appends to any existing arguments. "ab\0\0c" yields "ab", "",
        // "c"; a trailing nul adds no empty argument, and an empty array adds nothing.
        for (int startIndex=0; startIndex<messageData.length; ) {
            int endIndex=startIndex;
            while (endIndex<messageData.length && messageData[endIndex]!=0) ++endIndex; // find the nul following nextString
            int length = endIndex - startIndex;
            addArgument(new String(messageData,startIndex,length,UTF8));
            // Steps past the nul. With no final nul this moves past the end and the loop stops.
            startIndex += length+1;
        }
    }

    /**
     * Writes a IpcMessage to the "checkPoint" file.
     *
     * @param checkPointFile the file to write to
     * @throws IOException  if there is a problem writing the <code>checkPointFile</code>
     */
    public void checkPoint(RandomAccessFile checkPointFile) throws IOException {
        StringBuilder sb = new StringBuilder(200);
        for (int i = 0; i < arguments.size(); i++) {
            // The builder is reused for each line, and every line reads [i] = 'value'.
            // RandomAccessFile.writeBytes keeps only the low byte of each char.
            sb.setLength(0);
            checkPointFile.writeBytes(sb.append('[').append(i).append("] = '").append(arguments.get(i)).append("'\n").toString());
        }
    }

    /**
     * Returns a String representation of the IPC message, with a special marker
     * pointing to the last {@link #getArgument(int)} that was called. This is
     * useful in debugging.
     * 
     * Note: To create the marker string efficiently, (as in no
     * String.format()/Formatter use), the marker string is "hard-coded". Try to
     * minimize the changes to this method.
     * 
     * @see String#format(String, Object...)
     */

    public String toStringWithMarker() {
        // make StringBuilder initialized well beyond the default 16
        StringBuilder toReturn = new StringBuilder(4096);

        // Copied first because toStringArgument goes through getArgument, which overwrites the
        // field.
        int argumentFailedIndex = lastGetArgumentIndex;
        int numArgs = this.getArgumentCount();
        toReturn.append('\n');
        for (int i = 0; i < numArgs; ++i) {
            String argumentStr = toStringArgument(i);
            toReturn.append(argumentStr);

            if (i == argumentFailedIndex) {
                // Note: There are spaces before 'Last':
                toReturn.append("       <== Last get occurred here, value may be wrong");
            }
            toReturn.append('\n');
        }
        lastGetArgumentIndex = argumentFailedIndex;

        return toReturn.toString();
    }

    private String toStringArgument(int i) {
        // Compact form [i]='value', unlike the checkpoint file's [i] = 'value'.
        return new StringBuilder(100).append('[').append(i).append("]='").append(this.getArgument(i)).append('\'').toString();
    }

    @Override
    public String toString() {
        return "IpcMessage{" + "messageNumber=" + messageNumber + ", totalByteCount=" + totalByteCount + ", arguments="
                + arguments + '}';
    }

    /**
     * Compares the argument lists in order only; messageNumber is ignored. A null argument throws
     * NullPointerException.
     */
    public boolean equalValues(IpcMessage that) {
        if (this == that) {
            return true;
        }

        // Cheap size check before the element-by-element comparison.
        if (this.getArgumentCount() != that.getArgumentCount()) {
            return false;
        }

        if (!this.arguments.equals(that.arguments)) {
            return false;
        }

        return true;
    }
}
