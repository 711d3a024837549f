/*
 * Event describing an object added to a list. It records the object, the list category and the
 * position the object ended at, and it counts as fireable only when both the object and the
 * category are non-null.
 */
package com.melsato.observer;

public class AdditionEvent<TModel> extends ModelEvent<TModel>
{
    private static final long serialVersionUID = -2361970239770626548L;
    private Object   addedObject;
    private Object   listCategory;
    private int      finalPosition;

    public AdditionEvent(TModel model, Object eventSource, Object addedObject, Object listCategory, int finalPosition)
    {
        super(model, eventSource);
        this.addedObject   = addedObject  ;
        this.listCategory  = listCategory ;
        this.finalPosition = finalPosition;
    }

    /** The category of list to which the added object was added.
     */
    public Object getListCategory()
    {
        return listCategory;
    }

    public int getFinalPosition()
    {
        return finalPosition;
    }

    public Object getAddedObject()
    {
        return addedObject;
    }

    /**
     * EventHubAdapter drops the event without notifying anyone when this returns false; the final
     * position plays no part in the check.
     */
    public boolean isFireable()
    {
        return addedObject != null && listCategory != null;
    }

    public String toString()
    {
        return "Addition Event: Added object=" + addedObject + ", listCategory=" + listCategory + ", final position=" + finalPosition;
    }
}
