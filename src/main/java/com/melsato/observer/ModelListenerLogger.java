/*
 * Listener that turns each notification into a one-line debug message through Commons Logging; it
 * keeps no state of its own.
 */
package com.melsato.observer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Desc:        A very simple implementation of a ModelListener that
 *              logs only information thrown to it.
 */
public class ModelListenerLogger implements ModelListener
{
    private static final Log LOG = LogFactory.getLog(ModelListenerLogger.class);

    public void receiveAddition(AdditionEvent ie)
    {
        // The hub's isFireable check passes additions here only with a non-null added object,
        // which this toString call needs.
        String message = "Add: " + ie.getAddedObject().toString();
        log(message);
    }

    public void receiveMoving(MoveEvent me)
    {
        String message = "Moving: " + me.getMovedObject().toString();
        log(message);
    }

    public void receiveRemoval(RemovalEvent re)
    {
        String message = "Removal: "   + re.getRemovedObject().toString()
                         + "; " + re.getInitialPosition();
        log(message);
    }

    public void receiveChange(ChangeEvent ce)
    {
        // Prints the property's enum constant name and the bracketed values, for example "Changed:
        // NAME from [a] to [b]"; a null old or new value shows as null inside the brackets.
        String message = "Changed: " + ce.getProperty().name() + " from [" + ce.getOldValue() + "] to [" + ce.getNewValue() + ']';
        log(message);
    }

    public void receiveReset(ResetEvent re)
    {
        log("Reset");
    }

    public void batchingStarted()
    {
        log("Batching started");
    }

    public void batchingStopped()
    {
        log("Batching stopped");
    }

    private void log(String message)
    {
        LOG.debug(message);
    }
}
