/*
 * Event for an object that changed position within one named list, keeping its starting and ending
 * indexes.
 */
package com.melsato.observer;

/**
 * Desc:        Event class for moving of an object from one
 *              position to another within one list
 */
public class MoveEvent<TModel> extends ModelEvent<TModel>
{
    private static final long serialVersionUID = 1068959547849366038L;
    private Object  movedObject   ;
    private String  listName      ;
    private int     initialPosition;
    private int     finalPosition  ;

    /**
     * Positions are stored as given; nothing here checks them against a list size or their sign.
     */
    public MoveEvent(TModel model, Object eventSource, Object movedObject, String listName, int initialPosition, int finalPosition)
    {
        super(model, eventSource);
        this.movedObject     = movedObject   ;
        this.listName        = listName      ;
        this.initialPosition = initialPosition;
        this.finalPosition   = finalPosition  ;
    }

    public String getListName()
    {
        return listName;
    }

    public int getInitialPosition()
    {
        return initialPosition;
    }

    public int getFinalPosition()
    {
        return finalPosition;
    }

    public Object getMovedObject()
    {
        return movedObject;
    }

    public boolean isFireable()
    {
        // A move is reported only when the object and the list name are set and the position
        // actually differs: a move from 3 to 3 is dropped, while 3 to 5 is fired.
        return movedObject != null && listName != null && getInitialPosition() != getFinalPosition();
    }

    public String toString()
    {
        return "Addition: Moved object=" + movedObject + ", listName=" + listName + ", initial position=" + initialPosition + ", final position=" + finalPosition;
    }
}
