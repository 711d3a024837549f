/*
 * Relays progress reports sent over TCP to a ProgressListener, listening on a given port or on
 * 7733 by default. start binds the listening socket, stores it in _serverSocket and launches an
 * accept thread. Each accepted connection gets a SocketRunner on a cached thread pool, which reads
 * one command after another through handleInput until the stream ends or fails. A FINISH command
 * notifies the listener and calls shutDown. shutDown closes the listening socket, which makes the
 * blocked accept throw and ends the accept loop, and resets _serverSocket to empty.
 */
package com.melsato;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Executors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class ProgressServerImpl implements ProgressServer {
    /**
     * Serves one client connection. It reads commands until handleInput throws, then closes the
     * socket in finally, so the connection is released however the loop exits.
     */
    private class SocketRunner implements Runnable {
        private final Socket _socket;
        private final DataInputStream _inputStream;
        
        private SocketRunner(Socket socket) throws IOException {
            _socket = socket;
            _inputStream = new DataInputStream(socket.getInputStream());
        }
        
        public void run() {
            try {
                while(true) {
                    handleInput(_inputStream);
                }
            } catch(EOFException eofException) {
               LOG.info("EOF exception encountered, usually means client disconnected"); 
               LOG.debug("EOF exception", eofException);
            } catch(IOException ioException) {
               LOG.info("I/O exception encountered", ioException);
            } finally {
                try {
                    _socket.close();
                } catch(IOException closeIoException) {
                    LOG.info("I/O exception encountered while closing", closeIoException);
                }
            }
        }
    }
    
    private static final Log LOG = LogFactory.getLog(ProgressServerImpl.class);
    private final ProgressListener _listener;
    private final int _port;
    private final java.util.concurrent.Executor _executor;
    /**
     * Holds None until start succeeds and again after shutDown. It is written by start and by
     * shutDown, which can run on a pool thread when FINISH arrives, so volatile makes the latest
     * value visible to other threads.
     */
    private volatile Optional<ServerSocket> _serverSocket;
    
    public ProgressServerImpl(ProgressListener listener, int port) {
        _listener = listener;
        _port = port;
        // A cached pool creates threads as needed, so every connected client is served at the same
        // time without a fixed cap.
        _executor = Executors.newCachedThreadPool();
        _serverSocket = new NoneImpl<ServerSocket>();
    }
    
    public ProgressServerImpl(ProgressListener listener) {
        this(listener, 7733);
    }
    
    /**
     * Runs the accept loop on a separate thread so start returns at once. The loop ends only on an
     * IOException, including the one accept throws once shutDown has closed the socket.
     */
    private void startServer(final ServerSocket serverSocket) {
        Runnable runner = new Runnable() {
            public void run() {
                while(true) {
                    try {
                        Socket socket = serverSocket.accept();
                        // getInputStream can throw here too, and that also lands in the catch
                        // below and stops accepting new clients.
                        Runnable socketRunner = new SocketRunner(socket);
                        _executor.execute(socketRunner);
                    } catch(IOException ioException) {
                        LOG.info("I/O exception encountered", ioException);
                        try {
                            serverSocket.close();
                        } catch(IOException closeIoException) {
                            LOG.info("I/O exception encountered while closing", closeIoException);
                        }
                        return;
                    }
                }
            }
        };
        
        new Thread(runner).start();
    }
    
    /**
     * Reads exactly one command: a readUTF string (two-byte length, then modified UTF-8) naming
     * it, then its payload. For example, "PERCENT" followed by the four-byte big-endian int 50
     * calls progressUpdated(50). An unknown name consumes only the name itself.
     */
    private void handleInput(DataInputStream inputStream) throws IOException {
        String command = inputStream.readUTF();
        if(command.equals("PERCENT")) {
            LOG.debug("PERCENT command received");
            int percent = inputStream.readInt();
            LOG.debug("'" + percent + "' percent");
            _listener.progressUpdated(percent);
        } else if(command.equals("TEXT")) {
            LOG.debug("TEXT command received");
            String text = inputStream.readUTF();
            LOG.debug("'" + text + "'");
            _listener.progressText(text);
        } else if(command.equals("FINISH")) {
            LOG.debug("FINISH command received");
            _listener.finished();
            // Stops new connections only. This client's SocketRunner keeps reading from its socket
            // until the client disconnects.
            shutDown();
        } else {
            LOG.warn("Unknown command: " + command);
        }
    }
    
    public void start() {
        LOG.debug("Starting on port '" + _port + "'");
        try {
            // Created unbound so that address reuse can be set before bind, the point at which the
            // option takes effect.
            ServerSocket serverSocket = new ServerSocket();
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(_port));
            // Stored before the accept thread starts, so shutDown can close it.
            _serverSocket = new SomeImpl<ServerSocket>(serverSocket);
            startServer(serverSocket);
        } catch(IOException ioException) {
            LOG.error("I/O exception encountered", ioException);
            // Bind failures, such as the port already being in use, reach the caller unchecked
            // because start declares no checked exception.
            throw new RuntimeException(ioException);
        }
    }
    
    /**
     * Does nothing but log when the server was never started or is already shut down, so repeated
     * calls are harmless. The returned Objects only satisfy the visitor's type and are ignored.
     */
    public void shutDown() {
        OptionalVisitor<Object, ServerSocket> visitor = new OptionalVisitor<Object, ServerSocket>() {
            public Object visitNone(None<ServerSocket> none) {
                LOG.debug("Server not running");
                return new Object();
            }
            
            public Object visitSome(Some<ServerSocket> some) {
                ServerSocket serverSocket = some.object();
                
                LOG.debug("Shutting down server running on socket '" + serverSocket + "'");
                try {
                    serverSocket.close();
                } catch(IOException ioException) {
                    LOG.warn("Error closing server socket", ioException);
                } finally {
                    // Reset in finally, so a failed close still leaves the server marked as not
                    // running.
                    _serverSocket = new NoneImpl<ServerSocket>();
                }

                
                return new Object();
            }
        };
        _serverSocket.accept(visitor);
    }
}
