/*
 * Tests that SelectSockets and EchoServer each send back what a SocketConnectAsync client sends
 * them. Each test finds a free port, runs the server on its own thread, and makes two round trips
 * through ask, each with a new client. It then shuts the server down and waits a bounded time for
 * the thread to end.
 */
package com.melsato.socket;

import static org.junit.Assert.assertEquals;


import java.net.ServerSocket;
import java.net.URI;
import java.nio.ByteBuffer;

import org.junit.Test;

/** The echo servers answering the asynchronous client. */
public class SocketsTest {

    /**
     * Binds any free port, reads its number and closes the socket, so the server can bind it
     * later; another process could take the port in the gap.
     */
    private static int freePort() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    /**
     * Connects, sends the text, waits for one reply and decodes it with the platform charset.
     */
    private static String ask(int port, String text) throws Exception {
        SocketConnectAsync client = new SocketConnectAsync();
        // The server thread may not be listening yet, so connect is tried up to 51 times, 100 ms
        // apart, and the last IOException is thrown at attempt 50.
        for (int i = 0; ; i++) {
            try {
                client.connect("localhost", port);
                break;
            } catch (java.io.IOException e) {
                if (i == 50) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
        client.send(text.getBytes());
        // Waits at most 3000 for the reply; the buffer is read from its position to its limit.
        ByteBuffer answer = client.receive(3000);
        client.close();
        byte[] bytes = new byte[answer.remaining()];
        answer.get(bytes);
        return new String(bytes);
    }

    @Test
    public void selectServerEchoes() throws Exception {
        final int port = freePort();
        final SelectSockets server = new SelectSockets();
        // server.go blocks while it serves, so it runs on a separate thread, and its checked
        // exceptions are wrapped because a Runnable cannot throw them.
        Thread thread = new Thread(() -> {
            try {
                server.go(port);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        thread.start();
        assertEquals("123", ask(port, "123"));
        assertEquals("hello", ask(port, "hello"));
        // Shutdown makes go return, and join waits no longer than 3 seconds.
        server.shutdown();
        thread.join(3000);
    }

    @Test
    public void threadPoolServerEchoes() throws Exception {
        int port = freePort();
        EchoServer server = new EchoServer();
        // init only records the address; the server starts listening once its run method is
        // started on the thread.
        server.init(new URI("tcp://localhost:" + port));
        Thread thread = new Thread(server);
        thread.start();
        assertEquals("123", ask(port, "123"));
        assertEquals("pooled", ask(port, "pooled"));
        server.shutdown();
        thread.join(3000);
    }
}
