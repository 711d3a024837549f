/*
 * Wraps another listener so that every notification reaches it on the Swing event dispatch thread.
 * Each method captures its event in a Runnable and hands it to swingRun. swingRun runs it at once
 * when already on that thread and otherwise queues it with invokeLater.
 */
package com.melsato.observer;

import javax.swing.SwingUtilities;

public final class SwingModelListener<T> implements ModelListener<T>
{
    private final ModelListener<T> delegate;

    private static void swingRun(Runnable runner)
    {
        // On the event thread the delegate runs before the caller continues. From any other thread
        // the call returns at once and the delegate runs later, so the hub's fire loop does not
        // wait for the Swing work.
        if (SwingUtilities.isEventDispatchThread())
        {
           runner.run();
        }
        else
            SwingUtilities.invokeLater(runner);
    }

    public SwingModelListener(ModelListener<T> delegate)
    {
        this.delegate = delegate;
    }

    public void batchingStarted()
    {
        Runnable runner = new Runnable() {
            public void run()
            {
                delegate.batchingStarted();
            }
        };

        swingRun(runner);
    }

    public void batchingStopped()
    {
       Runnable runner = new Runnable() {
            public void run()
            {
                delegate.batchingStopped();
            }
        };

        swingRun(runner);
    }

    /**
     * The event parameter is final so the anonymous Runnable can capture it for delivery later.
     */
    public void receiveAddition(final AdditionEvent<T> event)
    {
        Runnable runner = new Runnable() {
            public void run()
            {
                delegate.receiveAddition(event);
            }
        };

        swingRun(runner);
    }

    public void receiveChange(final ChangeEvent<T> event)
    {
        Runnable runner = new Runnable() {
            public void run()
            {
                delegate.receiveChange(event);
            }
        };

        swingRun(runner);
    }

    public void receiveMoving(final MoveEvent<T> event)
    {
        Runnable runner = new Runnable() {
            public void run()
            {
                delegate.receiveMoving(event);
            }
        };

        swingRun(runner);
    }

    public void receiveRemoval(final RemovalEvent<T> event)
    {
        Runnable runner = new Runnable() {
            public void run()
            {
                delegate.receiveRemoval(event);
            }
        };

        swingRun(runner);
    }

    public void receiveReset(final ResetEvent<T> event)
    {
        Runnable runner = new Runnable() {
            public void run()
            {
                delegate.receiveReset(event);
            }
        };

        swingRun(runner);
    }

}
