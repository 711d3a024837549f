package com.melsato.ipcSocket;

import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is the class that is used by other programs to talk to other programs.
 * 
 */

public class Ipc {
	private final Log log = LogFactory.getLog(getClass());
	/* Program information for this program */
	private final String processName;

	/* These parameters are used to talk to the IpcManager */
	private final List<String> canonicalIpcQueueNames;
	private final String ipcManagerHost;
	private int ipcManagerPort;

	/* Sockets and input and output streams */
	private Socket mySocket;
	private ServerSocket myServerSocket;
	private ConnectionManager connectionMgr;
	private OutputStream myOutputStream;
	private InputStream myInputStream;
	private DataOutputStream myDataOutputStream;
	private DataInputStream myDataInputStream;

	/* Incoming queuing directory */
	private IncomingMessages incomingMessages;

	/* Socket directory */
	private final Map<String, Socket> connectSockets; 
	private final IpcEventManager eventManager;

	/**
	 * Here's where an instance of the IPC class is setup. The object is linked
	 * to the IpcManager, the manager of all the running programs, through a
	 * socket connection. In order to make the socket connection, the name and
	 * port number of the IpcManager must be known. More importantly, the queue
	 * names of this instance of IPC must also be known.
	 * 
	 */
	public Ipc(String processName, List<String> simpleIpcQueueNames, String ipcManagerHost,
			int ipcManagerPort, ActionListener ipcListener) throws IpcException {

		this.processName = processName;
		this.ipcManagerHost = ipcManagerHost;
		this.ipcManagerPort = ipcManagerPort;

		// set up the events manager
		eventManager = new IpcEventManagerImpl();
		if (ipcListener != null) {
			eventManager.setActionListener(ipcListener);
		}

		// Names are stored in host:board:queue form; later calls convert their arguments the same
		// way so lookups match.
		canonicalIpcQueueNames = new ArrayList<String>(
				simpleIpcQueueNames.size());
		for (String simpleIpcQueueName : simpleIpcQueueNames) {
			String fullQueueName = convertQueueName(simpleIpcQueueName,
					ipcManagerHost);
			canonicalIpcQueueNames.add(fullQueueName);
		}

		connectSockets = new HashMap<String, Socket>(51, 0.75f);
		log.info("Ipc connecting to: "+ ipcManagerHost + ':'+ ipcManagerPort +", process name: " + processName);
		// First here we must connect to the IpcManager.
		establishConnection();

		// Send the queue names, etc. to the IpcManager
		defineQueues();

		// setup the data structures within this instance of IPC
		incomingMessages = new IncomingMessages(canonicalIpcQueueNames);

		// defineQueues has created myServerSocket by now; the ConnectionManager listens on it, so
		// it must start after defineQueues.
		IpcEventNotifier notifier = new IpcEventNotifierImpl(eventManager);
		// start connection manager
		connectionMgr = new ConnectionManager(myServerSocket, incomingMessages,
				notifier);
		
		Thread connectionThread = new Thread(connectionMgr,	"IPC Manager");
		connectionThread.start();

		// The constructor does not return until the accept thread has started.
		while (!connectionThread.isAlive()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				log.error(e.getMessage(), e);
			}
			log.debug("Waiting for connectionMgr");
		}
		log.info("ConnectionMgr is alive");
	}

	private static String getSimpleHostName(String hostName){
		String[] tokens = hostName.split(".");
		return (tokens.length == 0 ? hostName : tokens[tokens.length - 1]);
	}
	
	/**
	 * Expands abbreviated queue names into the form host:board:queue.
	 * 
	 * @param ipcQueueName
	 * 
	 */
	static String convertQueueName(String ipcQueueName, String hostName)
			throws IpcException {
		int totalColons = 0;
		int totalTokens = 0;
		int tokenNumber = 0;
		String fullQueueName = null; /* what it becomes */
		String tokens[] = new String[6]; /* room for the third colon, which the check below refuses */

		/*
		 * Get the host name to use
		 */
		hostName = getSimpleHostName(hostName);

		/*
		 * Parse up the queue name into tokens.
		 */
		StringTokenizer st = new StringTokenizer(ipcQueueName, ":", true);
		while (st.hasMoreTokens()) {
			tokens[tokenNumber] = st.nextToken();

			/*
			 * increment total colons and total tokens
			 */

			if (":".equals(tokens[tokenNumber]))
				++totalColons;
			else
				++totalTokens;

			if (totalColons > 2)
				throw new IpcException(
						"Illegal queue name -ipcRQN- too many colons, queue name:"
								+ ipcQueueName);
			else
				++tokenNumber;
		} // end while

		/*
		 * We did not have a queue name
		 */

		if (":".equals(tokens[tokenNumber - 1]))
			throw new IpcException(
					"Illegal queue name -- queue name missing.");

		/*
		 * We need to turn queue* into host:hwBoard:queue
		 */

		switch (totalTokens) {
		// One name: "q" and "::q" both become host:hwBoard:q.
		case 1:

			fullQueueName = hostName + ":" + "hwBoard" + ":"
					+ tokens[tokenNumber - 1];
			break;

		case 2:
			// "b:q" becomes host:b:q.
			if (totalColons == 1)
				fullQueueName = hostName + ":" + tokens[0] + ":"
						+ tokens[2];
			else {
				if (totalColons == 2) {
					// ":b:q" becomes host:b:q, while "h::q" becomes h:hwBoard:q.
					if (":".equals(tokens[0])) {
						fullQueueName = hostName + ":" + tokens[1] + ":"
								+ tokens[3];
					} else
						fullQueueName = tokens[0] + ":" + "hwBoard" + ":"
								+ tokens[3];
				}
			}
			break;

		case 3:
			// "h:b:q" is kept as h:b:q; tokens 1 and 3 are the colons.
			fullQueueName = tokens[0] + ":" + tokens[2] + ":" + tokens[4];
			break;

		default:
			throw new IpcException("Illegal queue name: " + ipcQueueName);
		}

		return (fullQueueName);
	}

	/**
	 * Establishes a connection with the IpcManager, the program that arranges
	 * the connections for IPC.
	 * 
	 */
	private void establishConnection() throws IpcException {
		log.info("establishConnection");
		try {
			// Every new connection sends this int before anything else.
			mySocket = new Socket(ipcManagerHost, ipcManagerPort);
			myOutputStream = mySocket.getOutputStream();
			myDataOutputStream = new DataOutputStream(myOutputStream);
			// tell the IpcManager who we are (magic number)
			myDataOutputStream.writeInt(0xDEADBEEF);
			myInputStream = mySocket.getInputStream();
			myDataInputStream = new DataInputStream(myInputStream);
		} catch (IOException ioe) {
			throw new IpcException(ioe.getMessage(), ioe);
		}
	}

	
	
	/**
	 * Establishes a connection with the target computer process on the given
	 * port.
	 * 
	 */
	private SocketChannel connectSocket(String queueName, int port)
			throws IpcException {

		queueName = convertQueueName(queueName, ipcManagerHost);
		// After conversion the name has the form host:board:queue, so tokens[0] is the host.
		String tokens[] = queueName.split(":");

		/*
		 * Count tokens and the only legal number of tokens is 3. error if >3
		 */
		if (tokens.length > 3) {
			throw new IpcException("Illegal queue name, too many colons: "
					+ queueName);
		}
		/*
		 * Get the first token which is the host name.
		 */
		String hostName = tokens[0];
		/*
		 * Now build socket from host and port information. Set it up to be non
		 * blocking so that after the select call in sendMessage(), if we have
		 * nothing back, we can be assured the other end is still alive.
		 */
		try {
			SocketChannel sockChan = SocketChannel.open();
			sockChan.configureBlocking(false);
			// On a non-blocking channel connect may return before the connection is made;
			// sendMessage finishes it later.
			sockChan.connect(new InetSocketAddress(hostName, port));
			return sockChan;
		}
		catch (IOException ioe) {
			throw new IpcException("I/O error setting up the socket channel to queue: "
							+ queueName + " port: " + port, ioe);
		}
	}

	/**
	 * Sends the queue names and process information to the IpcManager. This
	 * method concatenates the queue names and sends a single message to the
	 * IpcManager.
	 * 
	 */
	private void defineQueues() throws IpcException {
		int index;
		int length;
		int ipcPort;
		int listenPort;
		byte[] queueMessage;
		byte[] dataBytes = {}; /*
								 * we will grab the port number here, so save
								 * the data for later
								 */

		/*
		 * How long is the message we are going to send. We are going to send a
		 * byte stream that contains the queue names separated by a null byte
		 * And at the end, it appends the name of the process.
		 */

		length = 0;
		for (String queueName : canonicalIpcQueueNames)
			length = length + queueName.length();

		// One null byte after each queue name and one after the process name; the array starts
		// zeroed, so the separators need no writes. Example: queue "h:hwBoard:q" (11 chars) and
		// process "p" give 11 + 1 + 1 + 1 = 14.
		length = length + canonicalIpcQueueNames.size(); // add room for null
															// bytes

		length = length + processName.length() + 1;

		queueMessage = new byte[length];

		/*
		 * Create the first part of the message -- the queue names
		 */

		index = 0;
		for (int i = 0; i < canonicalIpcQueueNames.size(); i++) {
			String queueName = canonicalIpcQueueNames.get(i);
			System.arraycopy(queueName.getBytes(), 0, queueMessage, index,
					queueName.length());
			index = index + queueName.length() + 1; // add a trailing null
		}

		/*
		 * Now add the program's name
		 */
		System
				.arraycopy(processName.getBytes(), 0, queueMessage, index,
						processName.length());

		/* Send the queue names to the IpcManager using the socket. */

		try {
			myDataOutputStream.writeInt(length);
			myDataOutputStream.write(queueMessage);

			/*
			 * Read back from the IpcManager - it will send us the port number
			 * that it has selected for this program and we should open up a
			 * server socket for the port number PORT - 1.
			 */

			dataBytes = readResponse();

			ipcPort = Integer.parseInt((new String(dataBytes)).trim());
			// The server socket listens one below the port the IpcManager names, e.g. 5001 gives
			// 5000; the IpcManager is then reached on 5001.
			listenPort = ipcPort - 1;
		} catch (NumberFormatException nfe) {
			throw new IpcException("Could not parse ipcPort number: "
					+ (new String(dataBytes)), nfe);
		} catch (IOException ioe) {
			throw new IpcException("I/O error", ioe);
		}

		/*
		 * Hold onto the input socket connection instance
		 */

		try {
			myServerSocket = new ServerSocket(listenPort);
		} catch (IOException ioe) {
			throw new IpcException("I/O error creating server socket", ioe);
		}

		/*
		 * The ServerSocket instance has been made. Now close the current
		 * connection and open a socket to the IpcManager on the port it
		 * selected.
		 */

		try {
			// The first connection is only for registration and is closed before reconnecting on
			// the assigned port.
			myInputStream.close();
			myOutputStream.close();
			mySocket.close();
		} catch (IOException ioe) {
			throw new IpcException("I/O error closing streams/sockets", ioe);
		}

		ipcManagerPort = ipcPort;

		/*
		 * Now connect to the IpcManager process on the new port.
		 */

		establishConnection();

		/*
		 * connection established. Now send the queue names again, with two
		 * placeholder names instead of the process name.
		 */

		String fakeQueue = "EmptyPlaceHolder";

		// Drops the process name and its null, leaving the queue names; in the example above 14
		// becomes 12, and two 16-char placeholders with nulls give 12 + 2 * 17 = 46.
		length = length - processName.length()
				- 1; /* set it back but make room for fake queue name */
		int newLength = length + 2 * (fakeQueue.length() + 1); /*
														 * Make room for two
														 * placeholder names
														 * with null bytes
														 */

		byte[] newQueueMessage = new byte[newLength];

		/*
		 * Copy in all the old bytes but exclude process name (use length)
		 */
		System.arraycopy(queueMessage, 0, newQueueMessage, 0, length);

		/*
		 * Now add last two dummy nullbyte names
		 */
		index = length;
		byte[] nameBytes = fakeQueue.getBytes();

		for (int n = 0; n < 2; n++) {
			System.arraycopy(nameBytes, 0, newQueueMessage, index,
					nameBytes.length);
			index = index + nameBytes.length;
			index = index + 1;
		}

		try {
			myDataOutputStream.writeInt(newLength);
			myDataOutputStream.write(newQueueMessage);
		} catch (IOException ioe) {
			throw new IpcException("I/O error", ioe);
		}

	}

	/**
	 * This method finds the port number associated with a queue name.
	 * 
	 * @param inquireQueueName
	 *            is the queue name to be looked up
	 * 
	 */
	private int inquireQueueName(String inquireQueueName) throws IpcException {

		int index;
		int i;
		int j;

		String queueName = convertQueueName(inquireQueueName, ipcManagerHost);
		String action = "INQUIRY";
		// Request is queue name, null, INQUIRY, null, e.g. "h:b:q\0INQUIRY\0" is 14 bytes.
		int length = queueName.length() + 1 + action.length() + 1;
		byte[] inquiryBytes = new byte[length];

		/*
		 * Copy queue name and "inquiry" text into the netMessage
		 */

		System.arraycopy(queueName.getBytes(), 0, inquiryBytes, 0,
				queueName.length());

		index = queueName.length();
		index++; /* skip null */
		System.arraycopy(action.getBytes(), 0, inquiryBytes, index, action
				.length());

		try {
			myDataOutputStream.writeInt(length);
			myDataOutputStream.write(inquiryBytes);
			/*
			 * The response is expected to contain null-terminated strings; a
			 * response without a null byte is rejected.
			 */

			byte[] responseBytes = readResponse();
			/*
			 * Find the the null byte
			 */
			for (i = 0; i < responseBytes.length && responseBytes[i] != 0; i++)
				;

			// A reply with no null byte after the queue name throws.
			if (i == responseBytes.length)
				throw new IpcException("Malformed inquiry response for queue: "
						+ inquireQueueName);

			byte[] queueBytes = new byte[i + 1]; /* get the null byte */

			for (i = 0; responseBytes[i] != 0; i++)
				queueBytes[i] = responseBytes[i];

			queueBytes[i] = 0; /* add the null back to byte array */

			String qName = new String(queueBytes);
			// trim also removes the copied null byte, which String.trim treats as whitespace.
			if (qName.trim().equals("QUEUENAMES NOT FOUND"))
				throw new IpcException("Queue name not found: "
						+ inquireQueueName);

			/*
			 * Insert remainder of message into array of port bytes. Exclude
			 * null byte at end of string.
			 */
			byte[] portBytes = new byte[responseBytes.length
					- queueBytes.length];

			// Unused port slots stay zero and are trimmed off before parsing; a reply "h:b:q\0"
			// followed by "5001\0" yields 5001.
			for (i = queueBytes.length, j = 0; i < responseBytes.length
					&& responseBytes[i] != 0; i++, j++)
				portBytes[j] = responseBytes[i];

			if (j < portBytes.length)
				portBytes[j] = 0; /* add end-of-string back to byte array */

			int port = Integer.parseInt(new String(portBytes).trim());
			return (port);
		} catch (IOException ioe) {
			throw new IpcException("I/O error", ioe);
		}
	}

	/**
	 * Reads a length-prefixed response from the IpcManager connection,
	 * growing the buffer only as data actually arrives.
	 */
	private byte[] readResponse() throws IOException, IpcException {
		int len = myDataInputStream.readInt();
		// The length prefix is a 4-byte big-endian int; a negative value throws.
		if (len < 0)
			throw new IpcException("Invalid response length: " + len);
		// Initial capacity is capped so a large announced length allocates nothing before bytes
		// arrive.
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(len, 8192));
		byte[] buf = new byte[8192];
		int remaining = len;
		while (remaining > 0) {
			int n = myDataInputStream.read(buf, 0, Math.min(remaining, buf.length));
			// A stream ending before len bytes throws rather than returning a short array.
			if (n < 0)
				throw new EOFException();
			out.write(buf, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	/**
	 * This method is used to send a message to an output queue. It sends the
	 * message over a socket to the process owning the queue, asking the
	 * IpcManager for its port when no connection exists yet.
	 * 
	 */
	public synchronized void sendMessage(String sendQueueName,
			IpcMessage messageToSend, int location) throws IpcException {

		String queueName = convertQueueName(sendQueueName, ipcManagerHost);
		
		SocketChannel sc = null;
		Socket sendingSocket = null;
		DataOutputStream os = null;
		boolean newSocket = false;

		String locationString;
		byte[] messageBytes;
		byte[] infoBytes;
		int infoSize;

		// 1 = front of the queue, 2 = end of the queue
		if (location == 1)
			locationString = "FIRST";
		else if (location == 2)
			locationString = "LAST";
		else
			throw new IpcException("Illegal location directive");

		/*
		 * Create the byte array that will be sent.
		 */
		messageBytes = messageToSend.getByteArrayFromMessage();

		/*
		 * send the message that goes at the front of the queue or the end of
		 * the queue
		 */
		infoSize = queueName.length() + 1 + locationString.length() + 1;
		// Info block is location, null, queue name, null, e.g. "LAST\0h:b:q\0" is 11 bytes; the
		// order is the reverse of the inquiry request.
		infoBytes = new byte[infoSize];
		System.arraycopy(locationString.getBytes(), 0, infoBytes, 0,
				locationString.length());
		System.arraycopy(queueName.getBytes(), 0, infoBytes, locationString
				.length() + 1, queueName.length());

		Set<String> connectQueues = connectSockets.keySet();
		/*
		 * If the socket is not stored already, we need to talk to the
		 * IpcManager and get the port number for the socket by sending it the
		 * string "INQUIRY".
		 */		
		for (String queue : connectQueues) {
			if (queue.equals(queueName)) {
				sendingSocket = connectSockets.get(queueName);
				break;
			}
		}

		int port;
		// A new socket is cached before anything is written, so a failure below reaches the
		// reconnect path with the entry already stored.
		if (sendingSocket == null) {

			port = inquireQueueName(queueName);
			sc = connectSocket(queueName, port);
			sendingSocket = sc.socket();
			newSocket = true;
			// Establish a link between the name of the channel and the channel
			// itself.
			connectSockets.put(queueName, sendingSocket);
		}

		Selector selector = null;
		try {
			selector = Selector.open();

			// Disable blocking i/o. Then add the channel for reading
			sc = sendingSocket.getChannel();
			// Selector registration requires non-blocking mode.
			sc.configureBlocking(false);
			sc.register(selector, SelectionKey.OP_READ);

			// Block for a max of 10 ms
			if (selector.select(10) > 0) {
				// We should only get here if the other socket has terminated.
				selector.close();
				connectSockets.remove(queueName);
				try {
					sendingSocket.close();
				} catch (IOException ioe2) {
					log.warn("Closing terminated connection failed: " + queueName);
				}
				// Any data or end of stream readable within 10 ms counts as the other end being
				// gone. This IpcException skips the reconnect path below, which only catches
				// IOException.
				throw new IpcException(
						"The other end is terminated to queue: "
								+ queueName + " message was: "
								+ messageToSend);
			}

			// Closing the selector first deregisters the channel; configureBlocking(true) is
			// refused while it is still registered. Blocking mode is needed for writes through the
			// socket's stream, and makes finishConnect wait until the connection is made.
			selector.close();
			sc.configureBlocking(true);
			if (!sc.isConnected())
				sc.finishConnect();
			os = new DataOutputStream(sendingSocket.getOutputStream());

			// Only a fresh connection starts with the magic number; later messages on a cached
			// socket go without it.
			if (newSocket){
				try {
					log.info("Ipc sendMessage write magic number: -559038737");
					os.writeInt(0xDEADBEEF);
				} catch (IOException e) {
					log.error(e.getMessage(), e);
				}
			}

			// Frame: message length, info length, message bytes, info bytes.
			os.writeInt(messageBytes.length);
			os.writeInt(infoSize);
			os.write(messageBytes);
			os.write(infoBytes);

		} catch (IOException e) {
			log.debug("Tried to send message: " + sendQueueName);
			log.warn("Ipc removing bad connection.");

			// The failed socket is dropped from the cache and closed. The port is then asked again
			// and a new connection opened, which again starts with the magic number.
			connectSockets.remove(queueName); // remove from map
			try {
				// Close stuff
				if (selector != null)
					selector.close();
				if (os != null)
					os.close();
				sendingSocket.close();
				if (sc != null)
					sc.close();
			} catch (IOException ioe2) {
				throw new IpcException("Attempt to close sockets failed", ioe2);
			}

			/*
			 * Ask the IpcManager again for the port of the queue and reconnect.
			 */

			port = 0;
			try {
				port = inquireQueueName(queueName);
			} catch (IpcException qe) {
				throw new IpcException("Port inquiry failed for queue: "
						+ sendQueueName, qe);
			}

			try {
				sc = connectSocket(queueName, port);
				sc.configureBlocking(true);

				if (!sc.isConnected())
					sc.finishConnect();

				sendingSocket = sc.socket();
				os = new DataOutputStream(sendingSocket.getOutputStream());
				os.writeInt(0xDEADBEEF);
			} catch (IOException eio) {
				throw new IpcException("Unable to finish connection", eio);
			}

			/*
			 * Try this again, we should have it on the 2nd try
			 */

			try {
				// A second failure is logged and thrown as an IpcException.
				sendingSocket = sc.socket();
				connectSockets.put(queueName, sendingSocket);
				os = new DataOutputStream(sendingSocket.getOutputStream());
				os.writeInt(messageBytes.length);
				os.writeInt(infoSize);
				os.write(messageBytes);
				os.write(infoBytes);
			} catch (IOException eio) {
				log.error(eio.getMessage(), eio);
				throw new IpcException("Unable to send message to queue: "
						+ sendQueueName, eio);
			}
		}

		/*
		 * Log the sent message.
		 */
		log(true, messageToSend);
	}

	/**
	 * This method is used by the property program to receive incoming messages
	 * from other programs in the IPC.
	 * 
	 */
	public synchronized IpcMessage getFirstMessage(String queueName) throws IpcException {
		queueName = convertQueueName(queueName, ipcManagerHost);
		IpcMessage ipcMessage = incomingMessages.getFirstMessage(queueName);
		// A null result from an empty queue is returned as is; log skips null.
		log(false, ipcMessage);
		return ipcMessage;
	}

	/**
	 * This method is used by the property program to receive incoming messages
	 * from other programs in the IPC. If there are no messages on the queue,
	 * this call will wait from one to appear.
	 * 
	 */
	public IpcMessage getFirstMessageWait(String queueName) throws IpcException {
		queueName = convertQueueName(queueName, ipcManagerHost);
		IpcMessage ipcMessage = incomingMessages.getFirstMessageWait(queueName);
		synchronized (this) {
			log(false, ipcMessage);
		}
		return ipcMessage;
	}

	/**
	 * This method is used by the property program to wait for messages from a
	 * group of queues. The program waits for the arrival of messages on any of
	 * the queues in the list. This list is sent in as a parameter.
	 * 
	 */
	public synchronized String waitQueues(List<String> queueNames) throws IpcException {

		List<String> newQueueNames = new ArrayList<String>(queueNames
				.size());

		for (String queue : queueNames){			
			queue = convertQueueName(queue, ipcManagerHost);
			newQueueNames.add(queue);
		}

		return incomingMessages.waitQueues(newQueueNames);
	}

	/**
	 * Stops the connection manager and closes the connection to the
	 * IpcManager and our ServerSocket.
	 * 
	 */
	public void quit() throws IpcException {

		log.info("Ipc quit processName:"+ processName);
		// The flag alone does not end a blocked accept. Closing myServerSocket below makes accept
		// throw, so the accept thread exits and closes its sockets.
		connectionMgr.requestStop();

		try {
			log.info("quit - cleanup");
			myInputStream.close();
			myOutputStream.close();
			mySocket.close();

			myDataInputStream.close();
			myDataOutputStream.close();
			// we close the ServerSocket
			myServerSocket.close();

			for (Socket s : connectSockets.values())
				s.close();
			connectSockets.clear();

		} catch (IOException ioe) {
			log.error("Ipc = quit ex:" + ioe);
			throw new IpcException("I/O Error closing IPC streams and sockets",
					ioe);
		}
	}

	Map<String, IpcMessage> lastLoggedMessage = new HashMap<String, IpcMessage>(10);

	/**
	 * Sent messages are always logged at debug level. A received message is skipped when it equals
	 * the last one logged with the same first argument.
	 */
	private void log(boolean sending, IpcMessage message) {
		if (log.isDebugEnabled() && message != null) {
		
			if (!sending) {
				IpcMessage previousMessage = lastLoggedMessage.get(message
					.getArgument(0));
				if (previousMessage != null
					&& previousMessage.equalValues(message)) {
				// skip logging if is duplicate
				// requires that message implements equalValues
				return;
				}

				lastLoggedMessage.put(message.getArgument(0), message);
			}

			char direction = sending ? '>' : '<';
			String debugInfo = new StringBuilder(200).append(direction).append(' ').append(message.toString()).toString();
			log.debug(debugInfo);
		}
	}

	/**
	 * Sets the event listener. If Ipc is constructed with an IpcListener, then
	 * it will be notified of every sent and received event.
	 */
	public void setIpcListener(ActionListener ipcListener) {
		eventManager.setActionListener(ipcListener);

	}

}
