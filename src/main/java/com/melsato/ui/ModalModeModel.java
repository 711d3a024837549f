package com.melsato.ui;

import javax.swing.event.ChangeListener;

/**
 * Holds the current modality: a ModalMode plus the key that started it. When not modal, getMode
 * returns NOT_MODAL and getModalKey returns null.
 */
public interface ModalModeModel {
    

    
    /**
     * Start a modal mode.
     * 
     * @param mode the modal mode.
     * @param key the modal key.
     */
    public void goModal(final ModalMode mode, final Object key);


    /**
     * Clear an existing modal mode if exists.
     */
    public void clearModal();


    /**
     * Get the current mode.  Returns {@link ModalMode#NOT_MODAL} if not
     * currently modal.
     * @return the mode.
     */
    public ModalMode getMode();


    /**
     * Get the associated modal key.  Returns null if not currently modal.
     * @return the modal key.
     */
    public Object getModalKey();
    
    
    public void addListener(final ChangeListener listener);
    
    
    public void removeListener(final ChangeListener listener);
    
}
