package com.melsato.ui;

/**
 * This interface is used to notify of data having been ratified by the user - can
 * be used for any model notifications
 *
 */
public interface Commitable {

    /**
     * BaseDialog commits only when every Commitable model returns true here.
     */
    boolean canCommit();

    void commit();
}
