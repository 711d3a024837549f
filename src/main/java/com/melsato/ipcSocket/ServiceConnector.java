package com.melsato.ipcSocket;

import com.melsato.BaseException;
import com.melsato.BeanPropertyChanger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Connects to an IPC queue through a state machine on its own thread. Every real property change
 * fires listeners and then wakes the state machine for one transition.
 */
public class ServiceConnector implements IServiceConnector {
	private final Log log = LogFactory.getLog(getClass());

	public static final Object[] NO_PARAMETERS = {};

	/**
	 * Delay before trying to reconnect to IPC queue after IPC exception.
	 */
	public static final long FAULT_RETRY_PERIOD = 15000;

	/**
	 * Enum Property is a list of properties of ServiceConnector class.
	 */
	public enum Property {
		LastInputMessage, LastOutputMessage, State, IpcContext, Ipc, Error,
	}

	/**
	 * Enum State holds predefined states of Ipc connection.
	 */
	public enum State {
		ValidateBackend, Start, Connecting, Connected, Fault, Stopped, Undefined;

		public static State getFirst() {
			return ValidateBackend;
		}
	}

	/**
	 * The message interpreter used to interpret messages received through the
	 * current connection.
	 */
	private final IpcListener messageInterpreter;

	/** The support for handling property change listeners. */
	private final transient PropertyChangeSupport changeSupport;

	private final ServiceConnectorFiniteStateMachine stateMachine = new ServiceConnectorFiniteStateMachine();
	private final Thread stateMachineThread = new Thread(stateMachine,
			"StateMachine");

	/**
	 * changer used to change bean properties in !EDT
	 */
	protected final BeanPropertyChanger<Property> changer;

	/** Full name for the input queue used with this connection. */
	private String fullInputQueueName = "";

	/** Last received message. */
	private Object lastInputMessage;

	/** Last sent message. */
	private Object lastOutputMessage;

	/** State of the communication with the other server. */
	private State state = State.Undefined;

	/** IPC context for IPC connections. */
	private IpcContext ipcContext;

	/** IPC service instance. */
	private Ipc ipc;

	/** Throwable instance if error has occurred. */
	private BaseException error;

	/**
	 * Creates an instance of ServiceConnector with given messageInterpreter.
	 * 
	 * @param messageInterpreter
	 *            The messageInterpreter to interpret incoming messages.
	 */
	public ServiceConnector(IpcListener messageInterpreter) {
		this.messageInterpreter = messageInterpreter;

		this.changeSupport = new PropertyChangeSupport(this);

		// While disabled, unlock() ignores property changes, so setters called before start()
		// trigger no transitions.
		stateMachine.setEnabled(false);
		stateMachineThread.start();
		// Changes are published under the enum constant name, for example "State".
		changer = new BeanPropertyChanger<Property>(this) {
			@Override
			protected void fire(Property propertyEnum, String property,
					Object oldValue, Object newValue) {
				firePropertyChange(propertyEnum.name(), oldValue, newValue);
			}
		};
	}

	/**
	 * Start connection with IPC queue.
	 */
	@Override
	public void start() throws ServiceConnectorException {
		// Without a context, connecting cannot read its queue, host or port, so fail before
		// enabling.
		if (ipcContext == null) {
			throw new ServiceConnectorException(
					"Set ipc connection context properties before starting ServiceConnector.");
		}

		// The explicit unlock is needed. setIpcContext has already set ValidateBackend, so this
		// setState fires no change and would not wake the machine by itself.
		stateMachine.setEnabled(true);
		setState(State.getFirst());

		stateMachine.unlock();
	}

	/**
	 * If quit fails, the error is only logged and ipc is still cleared. Clearing the error never
	 * changes the state, because only a non-null error forces Fault.
	 */
	private void disconnect() {
		if (ipc != null) {
			try {
				log.info("Disconnect, ipc.quit");
				ipc.quit();
			} catch (IpcException e) {
				log.error(e.getMessage(), e);
			}
			setIpc(null);
		}
		setError(null);
	}

	/**
	 * Shutdowns connection with IPC queue.
	 */
	@Override
	public void shutdown() {
		log.info("Shutdown");
		disconnect();
		// The connection is closed before the stop request. The loop then exits and sets Stopped.
		stateMachine.requestStop();
	}

	/**
	 * @param ipc
	 *            the Ipc to set
	 */
	@Override
	public void setIpc(Ipc ipc) {
		changer.change(Property.Ipc, ipc);
	}

	/**
	 * @return the Ipc
	 */
	@Override
	public Ipc getIpc() {
		return ipc;
	}

	/**
	 * Changes connection state.
	 * 
	 * @param state
	 *            The new connection state.
	 */
	public void setState(State state) {
		// Threads waiting on the previous state object are woken after the change.
		State oldState = getState();
		synchronized (oldState) {
			log.info("[" + fullInputQueueName + "] Connection state changing from: "
					+ oldState + " to " + state);
			changer.change(Property.State, state);
			oldState.notifyAll();
		}
	}

	/**
	 * Returns connection state.
	 * 
	 * @return The connection state.
	 */
	@Override
	public State getState() {
		return state;
	}

	/**
	 * Sets IPC context for this service connector.
	 * 
	 * @param ipcContext
	 *            The IPC context.
	 */
	public void setIpcContext(IpcContext ipcContext) {
		changer.change(Property.IpcContext, ipcContext);
		setState(State.getFirst());
	}

	/**
	 * Returns IPC context currently used with this service connector.
	 * 
	 * @return IPC context currently used with this service connector.
	 */
	public IpcContext getIpcContext() {
		return ipcContext;
	}

	/**
	 * Sets the last error and sets the state to 'fault'.
	 * 
	 * @param error
	 *            The reported error.
	 */
	public void setError(BaseException error) {
		// A non-null error always forces Fault; null only clears the stored error.
		changer.change(Property.Error, error);
		if (error != null) {
			setState(State.Fault);
		}
	}

	/**
	 * Returns the last error.
	 * 
	 * @return The last error.
	 */
	@Override
	public BaseException getError() {
		return error;
	}

	/**
	 * Sets the last received message.
	 * 
	 * @param message
	 *            The last received message.
	 */
	public void setLastInputMessage(Object message) {
		changer.change(Property.LastInputMessage, message);
	}

	/**
	 * Returns the last received message.
	 * 
	 * @return The last received message.
	 */
	public Object getLastInputMessage() {
		return lastInputMessage;
	}

	/**
	 * Sets the last sent message.
	 * 
	 * @param message
	 *            The last sent message.
	 */
	public void setLastOutputMessage(Object message) {
		changer.change(Property.LastOutputMessage, message);
	}

	/**
	 * Returns the last sent message.
	 * 
	 * @return The last sent message.
	 */
	public Object getLastOutputMessage() {
		return lastOutputMessage;
	}

	/**
	 * Returns convenient information about service connector state.
	 * 
	 * @return The connection information.
	 */
	@Override
	public ConnectionInfo getConnectionInfo() {
		// Returns an empty host name before any context is set.
		String rigHost = (ipcContext == null) ? "" : ipcContext
				.get(IpcContext.Property.RigHostName);
		return new ConnectionInfo(rigHost, error, state);
	}

	/**
	 * The connect runs off the transition thread. Success sets Connected; failure goes through
	 * setError, which sets Fault and so schedules a retry.
	 */
	private void startConnect() {
		Thread transitionThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					connect();
					setState(State.Connected);
				} catch (ServiceConnectorException e) {
					setError(e);
				}
			}
		}, "ServiceConnector-Connect");
		transitionThread.start();
	}

	/**
	 * Connect with IPC queue.
	 * @throws ServiceConnectorException
	 */
	private void connect() throws ServiceConnectorException {
		IpcQueueID mainQueueID = new IpcQueueID(ipcContext
				.get(IpcContext.Property.MainQueueName));
		String receiveHost = ipcContext
				.get(IpcContext.Property.ReceiverHostName);
		String rigHost = ipcContext.get(IpcContext.Property.RigHostName);
		int port = Integer
				.parseInt(ipcContext.get(IpcContext.Property.Port));

		List<String> queueNames = new ArrayList<String>(1);

		// Kept so that every outgoing message names this queue as the reply queue.
		fullInputQueueName = IpcUtil.createQueueName(receiveHost,
				mainQueueID.toString());

		queueNames.add(fullInputQueueName);

		try {
			this.setIpc(new Ipc(ipcContext.get(IpcContext.Property.SenderId),
					queueNames, rigHost, port, null));
		} catch (IpcException e) {
			log.error("Connect via ipc failed:" + e.getMessage(), e);
			log.error("Process name: " + ipcContext.get(IpcContext.Property.SenderId) + " queue name: " + fullInputQueueName + " rig host name: " + rigHost + " ipc port: " + port);
			throw new ServiceConnectorException(e);
		}

		ipc.setIpcListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				String queueName = event.getActionCommand();
				// A null queue name sends the connector to Fault, which leads to reconnecting.
				if (queueName == null) {
					log.error("Queue name is null, go to fault");
					setState(State.Fault);
					return;
				}
				IpcMessage message = null;
				try {
					if (getIpc() == null) {
						log.error("Ipc is null");
						return;
					}
					message = getIpc().getFirstMessageWait(queueName);
				} catch (IpcException e) {
					log.error(e.getMessage(), e);
					return;
				}

				assert (message != null) : "The ipc received message is null";
				try {
					messageInterpreter.messageRecv(message);
				} catch (IpcException e) {
					log.error(e.getMessage(), e);
				}
			}
		});
	}

	/**
	 * Sends a command without parameters to the ICM input queue, including a
	 * logical task queue.
	 * 
	 * @param messageTypeId
	 *            The message type ID.
	 * @return The created logical task queue.
	 * @throws ServiceConnectorException
	 */
	@Override
	public IpcQueue sendMessageToICM(int messageTypeId)
			throws ServiceConnectorException {
		return sendMessageToICM(messageTypeId, NO_PARAMETERS, true);
	}

	/**
	 * Sends a command to the ICM input queue, including a logical task queue.
	 * 
	 * @param messageTypeId
	 *            The message type ID.
	 * @param parameters
	 *            Message parameters like shipment, tag, etc.
	 * @return The created logical task queue.
	 * @throws ServiceConnectorException
	 */
	@Override
	public IpcQueue sendMessageToICM(int messageTypeId, Object[] parameters)
			throws ServiceConnectorException {
		return sendMessage(messageTypeId, parameters,
				"inputICMQueue", true);
	}

	/**
	 * Sends a command to the ICM input queue.
	 * 
	 * @param messageTypeId
	 *            The message type ID.
	 * @param parameters
	 *            Message parameters like shipment, tag, etc.
	 * @param addTask
	 *            whether the logical task queue is added to the message
	 * @return The created logical task queue.
	 * @throws ServiceConnectorException
	 */
	@Override
	public IpcQueue sendMessageToICM(int messageTypeId, Object[] parameters,
			boolean addTask) throws ServiceConnectorException {
		return sendMessage(messageTypeId, parameters,
				"inputICMQueue", addTask);
	}

	/**
	 * Sends a command without parameters to the HDM watchdog input queue,
	 * including a logical task queue.
	 * 
	 * @param messageTypeId
	 *            The message type ID.
	 * @return The created logical task queue.
	 * @throws ServiceConnectorException
	 */
	@Override
	public IpcQueue sendMessageToHDM(int messageTypeId)
			throws ServiceConnectorException {
		return sendMessageToHDM(messageTypeId, NO_PARAMETERS);
	}

	/**
	 * Sends a command to the HDM watchdog input queue, including a logical
	 * task queue.
	 * 
	 * @param messageTypeId
	 *            The message type ID.
	 * @param parameters
	 *            Message parameters like shipment, tag, etc.
	 * @return The created logical task queue.
	 * @throws ServiceConnectorException
	 */
	@Override
	public IpcQueue sendMessageToHDM(int messageTypeId, Object[] parameters)
			throws ServiceConnectorException {
		return sendMessage(messageTypeId, parameters,
				"watchdogtimer_input_queue", true);
	}

	/**
	 * Builds a message with the default arguments and the given parameters and
	 * sends it to the given queue.
	 * 
	 * @param messageTypeId
	 *            The message type ID.
	 * @param parameters
	 *            Message parameters like shipment, tag, etc.
	 * @param queueName
	 *            the destination queue
	 * @param addTask
	 *            whether the logical task queue is added to the message
	 * @return The created logical task queue.
	 * @throws ServiceConnectorException
	 */
	@Override
	public IpcQueue sendMessage(int messageTypeId, Object[] parameters,
			String queueName, boolean addTask) throws ServiceConnectorException {
		// Create message.
		IpcMessage msg = new IpcMessage();
		// A new task queue is created on every call and returned even when addTask is false.
		IpcQueueID logicalTaskQueueID = new IpcQueueID();
		IpcQueue logicalTaskQueue = new IpcQueue(logicalTaskQueueID, null);

		// Add default message parameters.
		msg.addArgument(messageTypeId);
		msg.addArgument(ipcContext.get(IpcContext.Property.SenderId));
		msg.addArgument(fullInputQueueName);

		// Add logical task queue to the message.
		if (addTask) {
			msg.addArgument(logicalTaskQueueID);
		}

		// Add specific message parameters.
		for (Object parameter : parameters) {
			// Null parameters become empty strings, so the later arguments keep their positions.
			if (parameter == null) {
				msg.addArgument("");
			} else {
				msg.addArgument(parameter);
			}
		}
		sendMessage(msg, queueName);
		return logicalTaskQueue;
	}
	
	/**
	 * No default header is added. With debug logging on, the first argument must parse as an int.
	 */
	public void sendMessage(String[] msgArgs, String destQueueName) throws ServiceConnectorException {
		// Create message.
		IpcMessage msg = new IpcMessage();
		
		for (String arg : msgArgs) {
			if (arg == null) {
				msg.addArgument("");
			} else {
				msg.addArgument(arg);
			}
		}
		
		sendMessage(msg, destQueueName);
	}

	/**
	 * Gets the isConnected attribute of the ServiceConnector object
	 * 
	 * @return true if connected, false if disconnected
	 */
	@Override
	public boolean isConnected() {
		return state == State.Connected;
	}

	/**
	 * Sends the specified message to the specified queue on the rig host.
	 * Fails if the service is not connected.
	 * 
	 * @param msg
	 *            The message.
	 * @param queueName
	 *            The name of the receiver queue.
	 */
	private synchronized void sendMessage(IpcMessage msg, String queueName)
			throws ServiceConnectorException {
		// Sending is only allowed while Connected. In any other state, including Connecting, this
		// throws.
		if (state != State.Connected) {
			throw new ServiceConnectorException(
					"Attempting to send message to unconnected service.");
		}

		// Short queue names are qualified with the rig host before sending.
		queueName = IpcUtil.createQueueName(
				ipcContext.get(IpcContext.Property.RigHostName), queueName);

		// If debug, log the message.
		if (log.isDebugEnabled()) {
			String type = IpcCon.toString(Integer.parseInt(msg.getArgument(0)));
			if (!type.isEmpty()) {
				type += ' ';
			}
			log.debug("Sending: > [" + type + "Q:" + queueName + "]\n" + msg);
		}

		try {
			ipc.sendMessage(queueName, msg, 2);
			this.setLastOutputMessage(msg);
		} catch (IpcException e) {
			log.debug("Exception during IPC sendMessage", e);
			// A send failure both puts the connector into Fault and is rethrown to the caller.
			setError(e);
			throw new ServiceConnectorException("sendMessage", e);
		}
	}

	/**
	 * Add a property change listener.
	 * 
	 * @param listener
	 *            The listener.
	 */
	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	/**
	 * Remove a property change listener.
	 * 
	 * @param listener
	 *            The listener to remove.
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}

	/**
	 * Listeners are always notified first. The state machine is woken only when the value really
	 * changed, and null to null counts as no change.
	 */
	private void firePropertyChange(String propertyName, Object oldValue,
			Object newValue) {
		changeSupport.firePropertyChange(propertyName, oldValue, newValue);
		if ((oldValue == null && newValue == null)
				|| (oldValue != null && oldValue.equals(newValue))) {
			return;
		}
		stateMachine.unlock();
	}

	class ServiceConnectorFiniteStateMachine implements Runnable {
		private boolean stopRequested;
		private boolean enabled;
		private Boolean retryScheduled = false;
		/** Set by unlock(), so a wake-up that comes before the wait is not lost. */
		private boolean wakeUp;

		@Override
		public void run() {
			while (!stopRequested) {
				transition();
			}
			setState(State.Stopped);
		}

		public synchronized void requestStop() {
			stopRequested = true;
			notifyAll();
		}

		public synchronized void unlock() {
			if (enabled) {
				wakeUp = true;
				notifyAll();
			}
		}

		private synchronized void transition() {
			try {
				// Woken by unlock() or requestStop(). An interrupt is logged and a transition is
				// still spawned.
				while (!wakeUp && !stopRequested) {
					wait();
				}
				wakeUp = false;
			} catch (InterruptedException e) {
				log.error(e.getMessage(), e);
			}

			if (stopRequested) {
				return;
			}

			// Each transition runs on a new thread. processTransition shares this monitor; the
			// wake-up from its own setState is kept in wakeUp if this loop is not yet waiting.
			Thread transitionThread = new Thread(new Runnable() {
				@Override
				public void run() {
					processTransition();
				}
			}, "ServiceConnector-ProcessTransition");
			transitionThread.start();
		}

		private synchronized void processTransition() {
			// A stop that arrives while a transition is pending only disconnects.
			if (stopRequested) {
				log.debug("Stop requested, disconnecting");
				disconnect();
				return;
			}
			log.debug("Transition for state: " + getState());
			switch (getState()) {
			// The chain is ValidateBackend, then Start, then Connecting, then Connected or Fault.
			// Fault goes to Undefined and retries after FAULT_RETRY_PERIOD. Connected, Connecting,
			// Undefined and Stopped cause no further step.
			case ValidateBackend:
				setState(State.Start);
				break;
			case Start:
				// Connecting is set before disconnect. disconnect's setError(null) leaves the
				// state unchanged, so this state holds while the connect thread runs.
				setState(State.Connecting);
				disconnect();
				startConnect();
				break;
			case Fault:
				disconnect();
				// Undefined stops the chain here until the timer restores the first state.
				setState(State.Undefined);
				synchronized (retryScheduled) {
					// At most one retry is pending, however many Fault transitions arrive.
					if (!retryScheduled) {
						retryScheduled = true;
						final Timer timer = new Timer();
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								log.info("Retrying IPC connection");
								timer.cancel();
								retryScheduled = false;
								// This restarts the chain at ValidateBackend, for example 15000 ms
								// after a failed connect.
								setState(State.getFirst());
							}
						}, FAULT_RETRY_PERIOD);
					}
				}
			default:
				break;
			}
		}

		public boolean isEnabled() {
			return enabled;
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}
	}
}
