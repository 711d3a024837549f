/*
 * Runnable accept loop that checks each new connection for a fixed leading int and hands accepted
 * streams to a ReadMessages thread feeding the shared IncomingMessages and IpcEventNotifier.
 * requestStop sets a volatile flag read once per pass, so it takes effect only after the blocking
 * accept returns. When the loop ends, by stop or by an error outside the per-connection handling,
 * every kept socket is closed, including those whose readers still run.
 */
package com.melsato.ipcSocket;

import java.io.DataInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConnectionManager implements Runnable
{
    private final Log log = LogFactory.getLog(getClass());

    private final ServerSocket myServerSocket;
    private final IncomingMessages myIncomingMessages;
    private final IpcEventNotifier eventNotifier;
    private volatile boolean stopRequested;

    public ConnectionManager(ServerSocket myServerSocket, IncomingMessages myIncomingMessages, IpcEventNotifier eventNotifier)
    {
        this.myServerSocket = myServerSocket;
        this.myIncomingMessages = myIncomingMessages;
        this.eventNotifier = eventNotifier;
    }

    public void requestStop()
    {
        stopRequested = true;
    }

    public void run()
    {
        List<Socket> sockets = new ArrayList<Socket>(10);

        try
        {
            Socket connectSocket;
            while (!stopRequested)
            {
                /**
                 * ACCEPT() will block until an input connection is
                 * available, then return a connection.
                 */
                connectSocket = myServerSocket.accept();
                // Every accepted socket is kept so the finally block can close it; rejected ones
                // are closed at once.
                sockets.add(connectSocket);
                log.info("Accepted socket:" + connectSocket);

                DataInputStream is = new DataInputStream(connectSocket.getInputStream());
                boolean readerStarted = false;
                try
                {
                    // readInt blocks this thread until four bytes arrive, so no other connection
                    // is accepted meanwhile; a client closing early raises EOFException, caught
                    // below.
                    int checkValue = is.readInt();
                    if (checkValue == 0xDEADBEEF)
                    {
                        ReadMessages messageReader = new ReadMessages(is, myIncomingMessages, eventNotifier);
                        Thread thread = new Thread(messageReader, "IPC Read");
                        thread.start();
                        readerStarted = true;
                        // Polls every 100 ms until the reader thread reports alive, logging each
                        // wait.
                        while (!thread.isAlive())
                        {
                            log.info("ConnectionMgr - Waiting for ReadMessage to be alive");
                            Thread.sleep(100);
                        }
                        log.info("ConnectionMgr - ReadMessage is alive.");
                    } else
                    {
                        log.error("Failed getting magic number " + checkValue);
                        closeRejected(connectSocket, sockets);
                    }
                } catch (Throwable e)
                {
                    log.error(e.getMessage(), e);
                    // Once a reader owns the stream, the socket stays open and tracked even if a
                    // later step fails; otherwise it is closed and dropped.
                    if (!readerStarted)
                    {
                        closeRejected(connectSocket, sockets);
                    }
                }
            }
        } catch (Throwable e)
        {
            log.error(e.getMessage(), e);
        } finally
        {
            log.error("exit run - cleanup connections");

            // Each close failure is logged so the remaining sockets are still closed.
            for(Socket s : sockets)
            {
                try
                {
                    s.close();
                } catch (Throwable ex)
                {
                    log.error(ex.getMessage(), ex);
                }
            }
        }
    }

    /**
     * Removes the socket from the tracked list first so the final cleanup does not close it again.
     */
    private void closeRejected(Socket socket, List<Socket> sockets)
    {
        sockets.remove(socket);
        try
        {
            socket.close();
        } catch (Throwable ex)
        {
            log.error(ex.getMessage(), ex);
        }
    }
}
