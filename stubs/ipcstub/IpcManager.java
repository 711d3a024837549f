/*
 * Stand-in for the IPC manager that com.melsato.ipcSocket registers with, which can't be had,
 * written from the client's side of the protocol. A process connects on the manager's port,
 * sends the magic number 0xDEADBEEF and its queue names and process name, each ending in a nul
 * byte, and gets back a port P (all lengths are 4-byte big-endian ints before their bytes). The
 * process listens on P - 1 and reconnects to the manager on P with its queue names again; on
 * that connection it asks "queue\0INQUIRY\0" and gets "queue\0port\0", the port of the process
 * that registered the queue, or "QUEUENAMES NOT FOUND\0".
 * Start: java ipcstub.IpcManager [port], default 60000.
 */
package ipcstub;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IpcManager {
    private static final int MAGIC = 0xDEADBEEF;
    /** The listening port of the process that registered each queue. */
    private final Map<String, Integer> queuePorts = new ConcurrentHashMap<String, Integer>();
    private final ServerSocket server;

    public IpcManager(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void start() {
        daemon(() -> {
            while (!server.isClosed()) {
                try {
                    final Socket socket = server.accept();
                    daemon(() -> register(socket));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    public void stop() throws IOException {
        server.close();
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "IpcManager");
        thread.setDaemon(true);
        thread.start();
    }

    private static String[] readNames(DataInputStream in) throws IOException {
        if (in.readInt() != MAGIC) {
            throw new IOException("no magic number");
        }
        byte[] names = new byte[in.readInt()];
        in.readFully(names);
        return new String(names, "ISO-8859-1").split("\0");
    }

    private static void write(DataOutputStream out, String text) throws IOException {
        byte[] bytes = text.getBytes("ISO-8859-1");
        out.writeInt(bytes.length);
        out.write(bytes);
        out.flush();
    }

    /** The first connection: hands out a port pair and waits for the process on the upper one. */
    private void register(Socket socket) {
        try {
            String[] names = readNames(new DataInputStream(socket.getInputStream()));
            ServerSocket processSide = portPair();
            final int listenPort = processSide.getLocalPort() - 1;
            for (int i = 0; i < names.length - 1; i++) {
                queuePorts.put(names[i], listenPort);
            }
            write(new DataOutputStream(socket.getOutputStream()), Integer.toString(processSide.getLocalPort()));
            socket.close();
            Socket lookups = processSide.accept();
            processSide.close();
            answerLookups(lookups);
        } catch (IOException e) {
            // the process went away
        }
    }

    /** A server socket on a port P whose P - 1 is free for the process to listen on. */
    private static ServerSocket portPair() throws IOException {
        while (true) {
            ServerSocket lower = new ServerSocket(0);
            int port = lower.getLocalPort() + 1;
            try {
                ServerSocket upper = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
                lower.close();
                return upper;
            } catch (IOException taken) {
                lower.close();
            }
        }
    }

    private void answerLookups(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        readNames(in);
        while (true) {
            byte[] request = new byte[in.readInt()];
            in.readFully(request);
            String[] parts = new String(request, "ISO-8859-1").split("\0");
            Integer port = parts.length > 1 && parts[1].equals("INQUIRY") ? queuePorts.get(parts[0]) : null;
            write(out, port == null ? "QUEUENAMES NOT FOUND\0" : parts[0] + "\0" + port + "\0");
        }
    }

    public static void main(String[] args) throws Exception {
        IpcManager manager = new IpcManager(args.length > 0 ? Integer.parseInt(args[0]) : 60000);
        manager.start();
        System.out.println("IPC manager stand-in on port " + manager.getPort());
        Thread.currentThread().join();
    }
}
