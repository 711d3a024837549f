/*
 * Runs a Closure on each timer tick, counts the runs and cancels itself after repeatCount runs. A
 * RuntimeException from the closure is logged and does not stop later runs. Because the count is
 * compared by equality starting from 1, a zero or negative repeatCount never matches, and the task
 * repeats until it is cancelled.
 */
package com.melsato;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.collections.Closure;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SchedulerTask extends TimerTask {
 private final Log log = LogFactory.getLog(this.getClass());
 private final Timer timer;
 private final Closure closure;
 private final int repeatCount;
 private int runCounter;

 /**
  * Constructor for the SchedulerTask.
  *
  * @param timer
  * @param closure
  * @param repeatCount - the number of times that the task must be repeated.
  */
 SchedulerTask(final Timer timer, final Closure closure, final int repeatCount) {
  this.timer = timer;
  this.closure = closure;
  this.repeatCount = repeatCount;
 }

 /** {@inheritDoc}
  */
 @Override
 public void run() {
  runCounter++;
  log.info("Starting task: " + closure.toString() + " (" + runCounter +')');
  try {
   closure.execute(null);
  } catch (RuntimeException e) {
   log.error("Task failed: " + closure.toString() + " (" + runCounter + ')', e);
  }
  if (runCounter == repeatCount) {
   cancel();
  }
 }

 /** {@inheritDoc}
  */
 @Override
 public boolean cancel() {
  // Cancels the whole Timer, not just this task, so anything else scheduled on that timer stops
  // too.
  timer.cancel();
  log.info("Stopped task: " + closure.toString());
  return super.cancel();
 }
}
