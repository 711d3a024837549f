/*
 * Checks that progress events reach listeners in order, both over TCP from a client to a server on
 * a free local port and within one process. The in-process tests use a multi-progress model, a
 * single-key view of it, a cancellation listener and a filtering listener. Recorder turns every
 * callback into a string on a blocking queue, and next waits up to five seconds for the next one,
 * so events delivered on other threads can be asserted in the order they arrived.
 */
package com.melsato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Progress reported across processes over TCP, and within one process. */
public class ProgressTest {

    /** Records every event as text. */
    static class Recorder implements MultiProgressListener, ProgressListener {
        /**
         * A blocking queue lets listener callbacks on other threads hand events to the test
         * thread.
         */
        final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

        public void started(Object key) { events.add("started " + key); }
        public void progressUpdated(Object key, double progress) { events.add(key + " " + progress); }
        public void textUpdated(Object key, String text) { events.add(key + " " + text); }
        public void finished(Object key) { events.add("finished " + key); }
        public void canceled(Object key) { events.add("canceled " + key); }
        public void progressUpdated(int percent) { events.add(percent + "%"); }
        public void progressText(String text) { events.add(text); }
        public void finished() { events.add("finished"); }
        public void error(Exception e) { events.add("error"); }

        String next() throws InterruptedException {
            // Polling with a timeout fails the test when an event never comes, instead of hanging
            // it.
            String event = events.poll(5, TimeUnit.SECONDS);
            if (event == null) {
                fail("no event");
            }
            return event;
        }
    }

    private static int freePort() throws Exception {
        // Binding port 0 gets an unused port, and closing the socket frees it for the server to
        // bind.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    @Test
    public void serverReceivesWhatTheClientSends() throws Exception {
        Recorder recorder = new Recorder();
        int port = freePort();
        ProgressServerImpl server = new ProgressServerImpl(recorder, port);
        server.start();
        ProgressServerClient client = new ProgressServerClientImpl(port);
        client.setPercent(40);
        client.setText("Loading images");
        client.finish();
        // The percent, the text and the finish arrive as separate events in the order the client
        // sent them.
        assertEquals("40%", recorder.next());
        assertEquals("Loading images", recorder.next());
        assertEquals("finished", recorder.next());
    }

    @Test
    public void modelTellsListenersAndCancels() throws Exception {
        DefaultMultiProgressModel model = new DefaultMultiProgressModel();
        Recorder recorder = new Recorder();
        model.addMultiProgressListener(recorder);
        // The single view reports to the shared model under the key "copy".
        ProgressModel single = new SingleOfMultiProgressModel(model, "copy");
        final BlockingQueue<String> cancelled = new LinkedBlockingQueue<String>();
        // The cancellation listener runs the Runnable when "copy" is canceled, and the test waits
        // for that through a queue.
        model.addMultiProgressListener(new CancellationListener(model, "copy", new Runnable() {
            public void run() {
                cancelled.add("copy");
            }
        }));

        single.start(true);
        single.setProgress(0.5);
        single.setText("half");
        // The model's progress is read back at once, while the listener events are checked
        // afterwards in order.
        assertEquals(0.5, model.getProgress("copy"), 0);
        single.cancel();
        assertEquals("started copy", recorder.next());
        assertEquals("copy 0.5", recorder.next());
        assertEquals("copy half", recorder.next());
        assertEquals("canceled copy", recorder.next());
        assertEquals("copy", cancelled.poll(5, TimeUnit.SECONDS));
        // After a cancel the key is no longer active.
        assertFalse(model.isKeyActive("copy"));

        try {
            // Progress above 1 is rejected with IllegalArgumentException.
            model.setProgress("copy", 1.5);
            fail("progress above 1 accepted");
        } catch (IllegalArgumentException expected) {
        }
        // The failure message shows that false means cancel is not enabled, so the cancel throws
        // and the key stays active.
        model.start("fixed", false);
        try {
            model.cancel("fixed");
            fail("cancelled a key without cancel enabled");
        } catch (RuntimeException expected) {
        }
        assertTrue(model.isKeyActive("fixed"));
    }

    @Test
    public void filteredListenerReportsOnlyLongTasks() throws Exception {
        DefaultMultiProgressModel model = new DefaultMultiProgressModel();
        Recorder recorder = new Recorder();
        model.addMultiProgressListener(new FilteredMultiProgressListener(
                Collections.<MultiProgressListener>singletonList(recorder), model));
        // "short" finishes at once and never reaches the recorder, while "long" runs past the 1.3
        // second sleep and is reported with its start first; so the filter holds back a task's
        // events until it has lasted some time, a threshold below 1.3 seconds per this test.
        model.start("short", false);
        model.start("long", false);
        model.finish("short");
        Thread.sleep(1300);
        model.setProgress("long", 0.25);
        model.finish("long");
        assertEquals("started long", recorder.next());
        assertEquals("long 0.25", recorder.next());
        assertEquals("finished long", recorder.next());
        // An empty queue shows no event about "short" was delivered.
        assertTrue(recorder.events.isEmpty());
    }
}
