package com.melsato.observer;

/**
 * Desc:        Event class for any change in basic types of a model
 */
public class ChangeEvent<TModel> extends ModelEvent<TModel>
{
    private static final long serialVersionUID = -2796750213827488614L;
    private Enum property;
    private Object oldValue;
    private Object newValue;

    /**
     *
     * @param model          Instance that triggered this event.
     * @param eventSource    Object that actually fired event.
     * @param property       Property identifier
     * @param oldValue       Property value before change
     * @param newValue       Property value after change
     */
    public ChangeEvent(TModel model, Object eventSource, Enum property, Object oldValue, Object newValue)
    {
        super(model, eventSource);
        this.property = property;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public Enum getProperty()
    {
        return property;
    }

    public Object getOldValue()
    {
        return oldValue;
    }

    public Object getNewValue()
    {
        return newValue;
    }

    /**
     * Fires when either value is null, even when both are null; otherwise fires only when the
     * values differ by equals. A change from null to null therefore still reaches listeners.
     */
    public boolean isFireable()
    {
        boolean b = false;
        if (oldValue == null || newValue == null)
           b = true;
        else if (!oldValue.equals(newValue))
           b = true;

        return b;
    }

    public String toString()
    {
        // The property must be non-null here, since name() is called on it.
        return "Change Event: Property=" + property.name() + ", old value=" + oldValue + ", new value=" + newValue;
    }
}
