package com.melsato.observer;

/**
 * Desc:        Event to trigger a complete reset of things
 */
public class ResetEvent<TModel> extends ModelEvent<TModel>
{
    private static final long serialVersionUID = -1325688479923695364L;

    /**
     * Carries no payload and does not override isFireable, so it fires unless the hub is silent.
     */
    public ResetEvent(TModel model, Object eventSource)
    {
        super(model, eventSource);
    }

    public String toString()
    {
        return "Reset Event";
    }
}
