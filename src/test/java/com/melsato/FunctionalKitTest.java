/*
 * Exercises the functional kit and its helpers through small cases with known answers: predicates,
 * transforms, optionals, Either visitors and pairs; bags and multimaps; a caller that gives up
 * after a time limit; a change model that fires bean events; the repeating scheduler; and a
 * logging proxy. Each test builds its inputs inline and checks the exact result.
 */
package com.melsato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.logging.impl.SimpleLog;
import org.junit.Test;

/** The functional kit, collections helpers, callers with a timeout, change models, the scheduler and the logging proxy. */
public class FunctionalKitTest {

    /**
     * Shared predicate that is true for even integers.
     */
    private static final Predicate<Integer> EVEN = new Predicate<Integer>() {
        public boolean evaluate(Integer i) {
            return i % 2 == 0;
        }
    };

    @Test
    public void collectionAndPredicateHelpers() {
        CollectionUtils utils = new CollectionUtilsImpl();
        List<Integer> numbers = Arrays.asList(1, 2, 3, 4);
        // select keeps the elements that pass, in their original order, which the ArrayList copy
        // lets the test compare.
        assertEquals(Arrays.asList(2, 4), new ArrayList<Integer>(utils.select(numbers, EVEN)));
        assertEquals(Arrays.asList("1", "2", "3", "4"), new ArrayList<String>(utils.collect(numbers, new Transformer<Integer, String>() {
            public String transform(Integer i) {
                return i.toString();
            }
        })));
        // find returns the first match, so the answer is 2 and not 4.
        assertEquals(Integer.valueOf(2), utils.find(numbers, EVEN));
        assertFalse(utils.doAllSatisfy(numbers, EVEN));
        PredicateUtils predicates = new PredicateUtilsImpl();
        // "even or not even" is true for every number, so every element satisfies it.
        assertTrue(utils.doAllSatisfy(numbers, predicates.getOr(EVEN, predicates.getNot(EVEN))));
        // 3 is odd, so the AND with an always-true predicate is false.
        assertFalse(predicates.getAnd(EVEN, predicates.<Integer>getTrue()).evaluate(3));

        OptionalUtils optionals = new OptionalUtilsImpl();
        final List<String> seen = new ArrayList<String>();
        optionals.onSome(new SomeImpl<String>("x"), new Closure<String>() {
            public void execute(String s) {
                seen.add(s);
            }
        });
        // For a None the closure is never called, which is why null can be passed and seen holds
        // only "x".
        optionals.onSome(new NoneImpl<String>(), null);
        assertEquals(Arrays.asList("x"), seen);
        assertTrue(optionals.isNone(new NoneImpl<String>()));
        Either<String, Integer> right = new RightImpl<String, Integer>(5);
        // accept on a RightImpl calls visitRight, giving "right 5".
        assertEquals("right 5", right.accept(new EitherVisitor<String, Integer, String>() {
            public String visitLeft(Left<String, Integer> left) { return "left " + left.get(); }
            public String visitRight(Right<String, Integer> r) { return "right " + r.get(); }
        }));
        // Two separately built pairs with the same contents compare equal.
        assertEquals(new PairImpl<String, Integer>("a", 1), new PairImpl<String, Integer>("a", 1));
    }

    @Test
    public void bagAndMultiMap() {
        Bag<String> bag = new BagImpl<String>();
        bag.addAll(Arrays.asList("a", "a", "b"));
        // The bag counts duplicates, so "a" added twice needs two removes before contains turns
        // false.
        bag.remove("a");
        assertTrue(bag.contains("a"));
        bag.remove("a");
        assertFalse(bag.contains("a"));

        MultiMap<String, Integer> map = new MultiHashMap<String, Integer>();
        map.put("k", 1);
        map.put("k", 2);
        map.put("j", 3);
        // numValues() counts values over all keys (3), numValues("k") only those under "k" (2),
        // and removeItem drops a single value.
        assertEquals(3, map.numValues());
        assertEquals(2, map.numValues("k"));
        map.removeItem("k", 1);
        assertEquals(Arrays.asList(2), new ArrayList<Integer>(map.get("k")));

        NonNullMap<String, String> nonNull = new NonNullMap<String, String>(new HashMap<String, String>());
        try {
            // Putting a null value must throw IllegalArgumentException.
            nonNull.put("k", null);
            fail("null value accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void impatientCallerTimesOut() {
        ImpatientCaller caller = new ImpatientCallerImpl();
        ImpatientCallerCallback<String> slow = new ImpatientCallerCallback<String>() {
            public String call() {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    return "interrupted";
                }
                return "done";
            }
            public String onTimedOut() { return "timed out"; }
            public void onAsyncDone() { }
        };
        // The 100 ms limit is far below the 5 second call, so call returns the value of
        // onTimedOut; an "interrupted" result from the background call is never what the caller
        // returns.
        assertEquals("timed out", caller.call(100, slow));
    }

    /** A bean whose Title property is set through the changer. */
    public static class Bean extends ChangeModel<Bean.Property> {
        public enum Property { Title }
        private String title = "old";
        public String getTitle() { return title; }
        /**
         * The setter never assigns title itself; the test shows changer.change updates the field
         * and fires an event named "title" with the old and new values.
         */
        public void setTitle(String title) { changer.change(Property.Title, title); }
    }

    @Test
    public void changeModelsAndListeners() {
        Bean bean = new Bean();
        final List<String> changes = new ArrayList<String>();
        bean.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                changes.add(evt.getPropertyName() + ": " + evt.getOldValue() + " -> " + evt.getNewValue());
            }
        });
        bean.setTitle("new");
        assertEquals("new", bean.getTitle());
        assertEquals(Arrays.asList("title: old -> new"), changes);

        // dispatch sends a ChangeEvent whose source is the object given to the manager's
        // constructor.
        ChangeListenerMgr manager = new ChangeListenerMgr("source");
        final List<Object> sources = new ArrayList<Object>();
        manager.add(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                sources.add(e.getSource());
            }
        });
        manager.dispatch();
        assertEquals(Arrays.asList((Object) "source"), sources);
    }

    @Test
    public void schedulerRepeatsItsCount() throws Exception {
        final AtomicInteger runs = new AtomicInteger();
        // The test expects exactly three runs within 400 ms, which shows the final argument limits
        // the number of runs.
        Scheduler.getInstance().schedule(new org.apache.commons.collections.Closure() {
            public void execute(Object input) {
                runs.incrementAndGet();
            }
        }, 0, 20, 3);
        Thread.sleep(400);
        assertEquals(3, runs.get());
    }

    @Test
    public void loggingProxyLogsAndPassesOn() {
        final List<String> logged = new ArrayList<String>();
        // This SimpleLog subclass records messages instead of printing them, and the ALL level
        // lets every call through.
        SimpleLog log = new SimpleLog("test") {
            @Override
            protected void log(int type, Object message, Throwable t) {
                logged.add(String.valueOf(message));
            }
        };
        log.setLevel(SimpleLog.LOG_LEVEL_ALL);
        // The proxy passes each call on to "foobar", so charAt(3) is 'b' and subSequence(1, 4) is
        // "oob", and it logs each call as the method name followed by its arguments in brackets.
        CharSequence proxy = LoggingProxy.newInstance("foobar", log);
        assertEquals('b', proxy.charAt(3));
        assertEquals("oob", proxy.subSequence(1, 4).toString());
        assertEquals(Arrays.asList("charAt[3]", "subSequence[1, 4]"), logged);
    }
}
