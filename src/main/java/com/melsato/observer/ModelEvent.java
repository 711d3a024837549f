/*
 * Base of all model events, holding the model alongside the EventObject source; by default every
 * event passes the fireable check, which subclasses narrow.
 */
package com.melsato.observer;

import java.util.EventObject;

/**
 * Desc:        Super class for all model event types
 */
public class ModelEvent<TModel> extends EventObject
{
    private static final long serialVersionUID = 2518824286918174422L;
    private TModel model;

    ModelEvent(TModel model, Object eventSource)
    {
        super(eventSource);
        this.model = model;
    }

    TModel getModel()
    {
        return model;
    }

    public boolean isFireable()
    {
        return true;
    }
}
