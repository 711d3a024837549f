package com.melsato.ipcSocket;

/**
 * A randomly generated Ipc queue identifier. To add this instance
 * to a message,
 * <ul>
 * <li>Create an <tt>IpcQueueID</tt> </li>
 * <li> When creating a legacy message, set the inputQueue field to the entire
 *      string value, like so:  {@link #toString()} </li>
 * </ul>
 */
public class IpcQueueID {
    /* Number of random characters in the ID. */
    private static final int ID_SIZE = 30;

    /**
     * 32 characters, so the random index below covers 0 to 31.
     */
    private static final String VALID_ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUV0123456789";

    private final String queueIDStr;

    /**
     * Constructs a queue identifier with no root string. All the characters
     * after the separator will be randomly generated. This constructor is
     * useful for temporary queue usage.
     */
    public IpcQueueID() {
        this("");
    }
    
    /**
     * Constructs an identifier based off a root string, followed by '_' and
     * randomly generated characters.
     * 
     * @param root the queue name root string.
     * 
     */
    public IpcQueueID(String root) {
        // The capacity is only a hint. The result is root + '_' + 30 characters: root "gui" gives
        // 34 characters, and the no-arg form gives 31.
        StringBuilder idString = new StringBuilder(ID_SIZE);
        idString.append(root).append('_'); // _ separates the root from the
                                           // random part and doesn't
                                           // have a special meaning
        for (int i = 0; i < ID_SIZE; i++) {
            // Math.random() stays below 1.0, so the index never reaches the length. Uniqueness
            // rests on randomness alone; nothing checks for collisions.
            int randIndex = (int) (Math.random() * VALID_ID_CHARS.length());
            idString.append(VALID_ID_CHARS.charAt(randIndex));
        }
        
        queueIDStr = idString.toString();
    }

    /** @return queueID string */
    @Override
    public String toString() {
        return queueIDStr;
    }
}
