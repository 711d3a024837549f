package com.melsato.observer;

/**
 * Desc:        Basic interface implemented by any object with an attached
 *              EventHub.
 */
public interface ModelElement<TModel>
{
    TModel getModel();

    void setModel(TModel model);

    /**
     * The hub that fires this element's events; an EventHubAdapter returns itself.
     */
    EventHub getEventHub();

    /**
     * Releases listeners and model references so the object can be
     * garbage collected.
     */
    void prepareGC();
}
