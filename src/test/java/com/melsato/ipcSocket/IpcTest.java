/*
 * Each test starts a stub IpcManager and registers two Ipc processes with it. The viewer owns two
 * queues and has a listener that records each event's action command. The instrument owns one
 * board-prefixed queue. Queues are addressed by a bare name or with host and board parts separated
 * by colons. The tests check delivery and priority, reply queues matched by id through IpcQueueMgr
 * along with their timeouts, how short names are filed under full names, and a ServiceConnector
 * exchange with a third process. @After quits both processes before stopping the manager.
 */
package com.melsato.ipcSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ipcstub.IpcManager;

/** Processes registered with the IPC manager send to and receive from each other's queues. */
public class IpcTest {
    private IpcManager manager;
    private Ipc viewer;
    private Ipc instrument;
    /**
     * Receives the action command of every event from the viewer's listener, which for these sends
     * is the destination name.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

    @Before
    public void register() throws Exception {
        // Port 0 here, with the actual port read back from the manager after start for every
        // connection.
        manager = new IpcManager(0);
        manager.start();
        viewer = new Ipc("viewer", Arrays.asList("viewerIn", "viewerLog"), "localhost", manager.getPort(),
                e -> events.add(e.getActionCommand()));
        instrument = new Ipc("instrument", Collections.singletonList("board2:instrumentIn"), "localhost", manager.getPort(), null);
    }

    @After
    public void quit() throws Exception {
        // Both processes quit before the manager they are registered with is stopped.
        viewer.quit();
        instrument.quit();
        manager.stop();
    }

    private static IpcMessage message(String... args) {
        IpcMessage message = new IpcMessage();
        for (String arg : args) {
            message.addArgument(arg);
        }
        return message;
    }

    @Test
    public void messagesReachTheOtherProcessesQueues() throws Exception {
        // The three sends address viewer queues in three forms: host:board:queue, a bare name, and
        // "::viewerIn" with the host and board left empty. The last argument is the priority.
        instrument.sendMessage("localhost:hwBoard:viewerLog", message("1", "log line"), 2);
        instrument.sendMessage("viewerIn", message("7", "status", "ready"), 2);
        instrument.sendMessage("::viewerIn", message("8", "urgent"), 1);
        // The event carries the destination exactly as it was written. The next two polls drain
        // the events from the other two sends.
        assertEquals("localhost:hwBoard:viewerLog", events.poll(5, TimeUnit.SECONDS));
        events.poll(5, TimeUnit.SECONDS);
        events.poll(5, TimeUnit.SECONDS);
        assertEquals("localhost:hwBoard:viewerLog", viewer.waitQueues(Arrays.asList("viewerIn", "viewerLog")));
        // "urgent" was sent last but with priority 1, so it comes out of viewerIn ahead of
        // "ready".
        assertEquals("urgent", viewer.getFirstMessageWait("viewerIn").getArgument(1));
        assertEquals("ready", viewer.getFirstMessage("viewerIn").getArgument(2));
        // After both messages have been taken, the non-waiting read returns null.
        assertNull(viewer.getFirstMessage("viewerIn"));
        assertEquals("log line", viewer.getFirstMessage("viewerLog").getArgument(1));

        viewer.sendMessage("board2:instrumentIn", message("3", "start"), 2);
        assertEquals("start", instrument.getFirstMessageWait("board2:instrumentIn").getArgument(1));
        viewer.sendMessage("board2:instrumentIn", message("4", "5 \u00b0C"), 2);
        // The non-ASCII degree sign arrives unchanged.
        assertEquals("5 \u00b0C", instrument.getFirstMessageWait("board2:instrumentIn").getArgument(1));
        try {
            viewer.sendMessage("nobody", message("1"), 2);
            fail("sent to an unregistered queue");
        } catch (IpcException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("not found"));
        }
        try {
            viewer.sendMessage("a:b:c:d", message("1"), 2);
            fail("sent to a name with three colons");
        } catch (IpcException e) {
            // A name may hold at most two colons, host:board:queue, so "a:b:c:d" is rejected.
            assertTrue(e.getMessage(), e.getMessage().contains("too many colons"));
        }
    }

    @Test
    public void repliesReachTheirQueueAndSilenceTimesOut() throws Exception {
        final BlockingQueue<Object> delivered = new LinkedBlockingQueue<Object>();
        IpcListener listener = new IpcListener() {
            public void messageRecv(IpcMessage message) {
                delivered.add(message.getArgument(4));
            }
            public void timedOut(IpcTimeoutEvent event) {
                delivered.add(event.getQueue());
            }
        };
        // The queue manager sits on the viewer and routes each incoming message by the queue id in
        // argument 3 to the matching IpcQueue.
        IpcQueueMgr queues = new IpcQueueMgr(viewer);
        IpcQueueID answered = new IpcQueueID();
        queues.add(new IpcQueue(answered, listener, 300));
        // This queue is never sent anything, so after its 300 ms its listener gets timedOut with
        // the queue itself.
        IpcQueue silent = new IpcQueue(new IpcQueueID(), listener, 300);
        queues.add(silent);
        // With no listener, messages for this queue stay in it and are taken in arrival order with
        // getFirstMessageWait.
        IpcQueue held = new IpcQueue(new IpcQueueID(), null);
        queues.add(held);
        // Arguments are a number, the sender, the sender's queue, the reply queue id and the
        // payload in argument 4.
        instrument.sendMessage("viewerIn", message("2", "instrument", "board2:instrumentIn", answered.toString(), "done"), 2);
        assertEquals("done", delivered.poll(5, TimeUnit.SECONDS));
        assertSame(silent, delivered.poll(5, TimeUnit.SECONDS));
        // Over 600 ms, twice the timeout, nothing more arrives: the silent queue times out only
        // once, and the answered one not at all.
        assertNull(delivered.poll(600, TimeUnit.MILLISECONDS));
        instrument.sendMessage("viewerIn", message("2", "instrument", "board2:instrumentIn", held.getID().toString(), "first"), 2);
        instrument.sendMessage("viewerIn", message("2", "instrument", "board2:instrumentIn", held.getID().toString(), "second"), 2);
        assertEquals("first", held.getFirstMessageWait().getArgument(4));
        assertEquals("second", held.getFirstMessageWait().getArgument(4));
    }

    @Test
    public void shortQueueNamesFromPeersAreFiledUnderTheFullName() throws Exception {
        // Each short name is resolved against these full names: "in" goes to rig:hwBoard:in,
        // "board2:out" to rig:board2:out, and "rig::in", with an empty board, also to
        // rig:hwBoard:in.
        IncomingMessages incoming = new IncomingMessages(Arrays.asList("rig:hwBoard:in", "rig:board2:out"));
        incoming.addMessageLast(message("a"), "in");
        incoming.addMessageLast(message("b"), "board2:out");
        incoming.addMessageFirst(message("c"), "rig::in");
        // addMessageFirst put "c" ahead of the earlier "a".
        assertEquals("c", incoming.getFirstMessage("rig:hwBoard:in").getArgument(0));
        assertEquals("a", incoming.getFirstMessage("rig:hwBoard:in").getArgument(0));
        assertEquals("b", incoming.getFirstMessage("rig:board2:out").getArgument(0));
    }

    @Test
    public void serviceConnectorConnectsSendsAndHearsReplies() throws Exception {
        // The connector sends its requests to inputICMQueue, so this process stands in for the
        // receiver of that queue.
        Ipc icm = new Ipc("icm", Collections.singletonList("inputICMQueue"), "localhost", manager.getPort(), null);
        final BlockingQueue<IpcMessage> received = new LinkedBlockingQueue<IpcMessage>();
        ServiceConnector connector = new ServiceConnector(new IpcListener() {
            public void messageRecv(IpcMessage message) {
                received.add(message);
            }
            public void timedOut(IpcTimeoutEvent event) {
            }
        });
        final BlockingQueue<Object> states = new LinkedBlockingQueue<Object>();
        connector.addPropertyChangeListener(e -> {
            if (e.getPropertyName().equals("State")) {
                states.add(e.getNewValue());
            }
        });
        IpcContext context = new IpcContext();
        context.put(IpcContext.Property.RigHostName, "localhost");
        context.put(IpcContext.Property.ReceiverHostName, "localhost");
        // Both host names and the stub manager's port tell the connector where to connect.
        context.put(IpcContext.Property.Port, Integer.toString(manager.getPort()));
        connector.setIpcContext(context);
        connector.start();
        // The loop reads State changes until Connected. Each state before that must arrive within
        // 5 s and must not be Fault.
        for (Object state = states.poll(5, TimeUnit.SECONDS); state != ServiceConnector.State.Connected; state = states.poll(5, TimeUnit.SECONDS)) {
            assertTrue("state " + state, state != null && state != ServiceConnector.State.Fault);
        }
        IpcQueue task = connector.sendMessageToICM(17, new Object[] { "tray", null });
        IpcMessage request = icm.getFirstMessageWait("inputICMQueue");
        // The request holds the command 17, the sender "GUI", the returned task's queue id in
        // argument 3, and the payload. The null payload entry arrives as an empty string.
        assertEquals(Arrays.asList("17", "GUI", task.getID().toString(), "tray", ""),
                Arrays.asList(request.getArgument(0), request.getArgument(1), request.getArgument(3), request.getArgument(4), request.getArgument(5)));
        // The reply goes to the queue named in argument 2 and carries the task id in argument 3,
        // so the connector's listener receives "ok".
        icm.sendMessage(request.getArgument(2), message("18", "icm", "inputICMQueue", request.getArgument(3), "ok"), 2);
        assertEquals("ok", received.poll(5, TimeUnit.SECONDS).getArgument(4));
        connector.shutdown();
        icm.quit();
    }
}
