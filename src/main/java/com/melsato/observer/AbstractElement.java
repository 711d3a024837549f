package com.melsato.observer;

/**
 * Desc:        Default implementation of the model accessors of the ModelElement interface
 */
public abstract class AbstractElement<TModel> implements ModelElement<TModel>, Cloneable
{
    protected TModel model;

    public TModel getModel()
    {
        return this.model;
    }

    /**
     * Reassigns only when a different instance is passed; identity, not equals, decides.
     */
    public void setModel(TModel model)
    {
        if (model != this.model)
            this.model = model;
    }
}
