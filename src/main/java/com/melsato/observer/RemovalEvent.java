/*
 * Event for an object taken out of a list, recording the object, the list category and the index
 * it held before removal.
 */
package com.melsato.observer;

/**
 * Desc:        An event for the removal of an object from a list
 */
public class RemovalEvent<TModel> extends ModelEvent<TModel>
{
    private static final long serialVersionUID = -3475192683853895089L;
    private Object    removedObject  ;
    private Object    listCategory   ;
    private int       initialPosition;

    public RemovalEvent(TModel model, Object eventSource, Object removedObject, Object listCategory, int initialPosition)
    {
        super(model, eventSource);
        this.removedObject   = removedObject  ;
        this.listCategory    = listCategory   ;
        this.initialPosition = initialPosition;
    }

    /** The category of list from which the object was removed.
     */
    public Object getListCategory()
    {
        return listCategory;
    }

    public int getInitialPosition()
    {
        return initialPosition;
    }

    public Object getRemovedObject()
    {
        return removedObject;
    }

    /**
     * Uses the same check as an addition: both the object and the category must be non-null, and
     * the initial position is not examined, even when negative.
     */
    public boolean isFireable()
    {
        return removedObject != null && listCategory != null;
    }

    public String toString()
    {
        return "Removal Event: Removed object=" + removedObject + ", listCategory=" + listCategory + ", initial position=" + initialPosition;
    }
}
