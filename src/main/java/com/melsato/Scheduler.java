package com.melsato;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;

import org.apache.commons.collections.Closure;

/**
 *
 *         This class provides the ability to execute a task at a given frequency
 */
public class Scheduler {

 /**
  * Holds the singleton.
  */
 private final static Scheduler instance = new Scheduler();

 /**
  * Keeps track of tasks currently in flight.
  */
 private final static Set<SchedulerTask> TASKS = Collections.synchronizedSet(new HashSet<SchedulerTask>(10));

 /**
  * Singleton accessor.
  */
 public static Scheduler getInstance() {
  return instance;
 }

 /**
  * Cancels all tasks.
  */
 public static void cancelAll() {
  final Set<SchedulerTask> setCopy;
  synchronized (TASKS) {
   setCopy = new HashSet<SchedulerTask>(TASKS);
  }
  for (final SchedulerTask task : setCopy) {
   task.cancel();
  }
  assert TASKS.isEmpty() : "Leak, TASKS should have been cleared.";
 }

 /**
  * Constructor made private for singleton.
  */
 private Scheduler() {
 }

 /**
  *
  * Schedule a task for execution.
  *
  * @param closure
  *            - the task to be scheduled.
  * @param delay
  *            - time in milliseconds before the task needs to be executed for
  *            the first time.
  * @param period
  *            - the amount of time in milliseconds between each execution of the task.
  * @param repeatCount
  *            - the number of times that the task must be repeated.  Negative values mean forever.
  * @return - a SchedulerTask object which corresponds to the Timer/Task pair scheduling the closure object given.
  */
 @SuppressWarnings("boxing")
 public SchedulerTask schedule(final Closure closure, final long delay, final long period, final int repeatCount) {
  final Timer timer = new Timer(closure.toString());
  final SchedulerTask task = new SchedulerTask(timer, closure, repeatCount) {
   @Override
   public boolean cancel() {
    TASKS.remove(this);
    return super.cancel();
   }
  };
  TASKS.add(task);
  timer.scheduleAtFixedRate(task, delay, period);
  return task;
 }
}
