package com.melsato.ui;

/**
 * Modality state of UI interface.
 *
 */
public enum ModalMode {

    /**
     * Not modal at all.
     */
    NOT_MODAL,
    /**
     * Modal, but no new modal should be started.
     */
    MODAL_INVISIBLE,
    /**
     * Modal, some other modal can be started (i.e., nested),
     * but on cancel event we still can't return to {@link #NOT_MODAL}.
     */
    MODAL
}
