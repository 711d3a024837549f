/*
 * Wraps another MultiProgressListener so that each callback reaches it on the Swing event dispatch
 * thread. Every one of the five methods captures its arguments as finals in a Runnable and hands
 * it to swingRun.
 */
package com.melsato.ui;

import com.melsato.MultiProgressListener;

import javax.swing.SwingUtilities;

public class SwingMultiProgressListener implements MultiProgressListener
{
    /**
     * Receives every call, and only ever on the event dispatch thread, because all calls go
     * through swingRun.
     */
    private final MultiProgressListener decorated;
   
    /**
     * Runs at once when already on the event dispatch thread; from any other thread the call is
     * queued and the caller returns without waiting.
     */
    private static void swingRun(Runnable runner)
    {
        if (SwingUtilities.isEventDispatchThread())
            runner.run();
        else
            SwingUtilities.invokeLater(runner);
    }
        
    public SwingMultiProgressListener(MultiProgressListener decorated)
    {
        this.decorated = decorated; 
    }        

    public void started(final Object key)
    {
        Runnable runner = new Runnable()
        {                        
            public void run()
            {
                decorated.started(key);
            }
        };
        
        swingRun(runner);
    }

    /**
     * progress is captured by value, so later updates cannot change one that is already queued.
     */
    public void progressUpdated(final Object key, final double progress)
    { 
        Runnable runner = new Runnable()
        {                        
            public void run()
            {
                decorated.progressUpdated(key, progress);
            }
        };
        
        swingRun(runner);
    }

    public void textUpdated(final Object key, final String text)
    {
        Runnable runner = new Runnable()
        {                        
            public void run()
            {
                decorated.textUpdated(key, text);
            }
        };
        
        swingRun(runner);
    }

    public void finished(final Object key)
    {
        Runnable runner = new Runnable()
        {                        
            public void run()
            {
                decorated.finished(key);
            }
        };
        
        swingRun(runner);
    }

    public void canceled(final Object key)
    {
        Runnable runner = new Runnable()
        {                        
            public void run()
            {
                decorated.canceled(key);
            }
        };
        
        swingRun(runner);
    }    
}
