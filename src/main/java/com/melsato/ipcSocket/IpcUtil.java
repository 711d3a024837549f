package com.melsato.ipcSocket;

/**
 * static utility functions.
 */
public class IpcUtil {
    //// CONSTRUCTION ///////////////////////////////////////////////////////
    /**
     * Not to be instantiated.
     */
    private IpcUtil() {
        // Throws even when reached through reflection, keeping the class static-only.
        throw new AssertionError();
    }

    /**
     * Builds a queue name given a hostname and queue name on the host.
     *
     * @param hostName the host name
     * @param localQueueName the queue name on the host
     * @return the build queue name
     */
    public static String createQueueName(String hostName,String localQueueName) {
        // "host1" and "guiMain" give "host1::guiMain"; an empty host gives "::guiMain".
        return hostName + "::" + localQueueName;
    }
}
