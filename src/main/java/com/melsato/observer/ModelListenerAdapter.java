/*
 * Does nothing in every listener method, so a subclass overrides only the notifications it needs
 * and ignores the rest.
 */
package com.melsato.observer;

public class ModelListenerAdapter<T> implements ModelListener<T>
{
    public void receiveAddition(AdditionEvent<T> ie)   { }
    public void receiveMoving(MoveEvent<T> me)         { }
    public void receiveRemoval(RemovalEvent<T> re)     { }
    public void receiveChange(ChangeEvent<T> ce)       { }
    public void receiveReset(ResetEvent<T> e)          { }
    public void batchingStarted()                      { }
    public void batchingStopped()                      { }
}
