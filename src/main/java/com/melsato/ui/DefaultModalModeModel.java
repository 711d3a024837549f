/*
 * Holds the current ModalMode and the key that set it, and notifies ChangeListeners whenever the
 * mode changes. The constructor wires two progress listeners. One is handed to the supplied
 * closure and, on a start for the current key, re-asserts MODAL. The other is added straight to
 * the progress model and clears the mode when the current key's task finishes or is canceled. Keys
 * are matched by identity, so only the very object passed to goModal counts.
 */
package com.melsato.ui;

import com.melsato.ChangeListenerMgr;
import com.melsato.Closure;
import com.melsato.MultiProgressListener;
import com.melsato.MultiProgressModel;

import javax.swing.event.ChangeListener;

public class DefaultModalModeModel implements ModalModeModel
{
    private final ChangeListenerMgr listeners = new ChangeListenerMgr(this);
    private ModalMode mode = ModalMode.NOT_MODAL;

    /**
     * Set together with the mode in goModal and cleared with it in clearModal; only meaningful
     * while modal.
     */
    private Object modalKey;

    /**
     * The closure decides where the first listener is registered; it is called once, here.
     */
    public DefaultModalModeModel(Closure<MultiProgressListener> addListener,
                                 MultiProgressModel progressModel )
    {
        addListener.execute(new MyProgressListener());
        progressModel.addMultiProgressListener(new MyImmediateProgressListener());
    }

    private class MyProgressListener implements MultiProgressListener
    {

        /**
         * Acts only while modal and when key is the same object as modalKey.
         */
        @Override
        public void started(final Object key)
        {
            Runnable runner = new Runnable(){
                @Override
                public void run()
                {
                    //there is automatic debounce, ie only dispatching event on change so this works
                    //even if called over and over
                    goModal(ModalMode.MODAL, modalKey);
                }
            };
            executeIfInterested(key, runner);
        }

        @Override
        public void progressUpdated(final Object key, double percentComplete)
        {
            //ignore..
        }

        @Override
        public void textUpdated(Object key, String extendedInfo)
        {
            //ignore..
        }

        @Override
        public void finished(Object key)
        {
            //ignore
        }

        @Override
        public void canceled(Object key)
        {
            //ignore
        }
    }

    private class MyImmediateProgressListener implements MultiProgressListener
    {

        //ignore
        @Override
        public void started(final Object key)
        {
        }

        @Override
        public void progressUpdated(final Object key, double percentComplete)
        {
            //ignore..
        }

        @Override
        public void textUpdated(Object key, String extendedInfo)
        {
            //ignore..
        }

        @Override
        public void finished(Object key)
        {
            clearIfInterested(key);
        }

        @Override
        public void canceled(Object key)
        {
            clearIfInterested(key);
        }
    }

    private void executeIfInterested(Object key, Runnable runner)
    {
        // Reference equality: an equal but distinct key object is ignored.
        if (mode != ModalMode.NOT_MODAL && key == modalKey)
        {
            runner.run();
        }
    }

    private void clearIfInterested(Object key)
    {
        Runnable runner = new Runnable(){
            @Override
            public void run()
            {
                clearModal();
            }
        };
        executeIfInterested(key, runner);
    }

    /**
     * Dispatches only when the mode differs from the current one; when it is the same, the new key
     * is not stored and the earlier key stays.
     */
    @Override
    public void goModal(ModalMode mode, Object key)
    {
        if (key == null)
        {
            throw new NullPointerException("This model requires a non-null key");
        }
        if (mode == ModalMode.NOT_MODAL)
        {
            throw new IllegalArgumentException("Must be called with a modal mode");
        }
        if (this.mode != mode)
        {
            this.mode = mode;
            this.modalKey = key;
            listeners.dispatch();
        }
    }

    @Override
    public void clearModal()
    {
        // Calling this while not modal does nothing and sends no event.
        if (mode != ModalMode.NOT_MODAL)
        {
            mode = ModalMode.NOT_MODAL;
            modalKey = null;
            listeners.dispatch();
        }
    }

    /**
     * @return Key The key that turned on the current mode for this mode
     * @throws RuntimeException when mode not modal
     */
    @Override
    public Object getModalKey()
    {
        if (mode == ModalMode.NOT_MODAL)
        {
            throw new RuntimeException("Must be modal to have key");
        }
        return modalKey;
    }
    @Override
    public ModalMode getMode()
    {
        return mode;
    }

    @Override
    public void addListener(ChangeListener listener)
    {
        listeners.add(listener);
    }

    @Override
    public void removeListener(ChangeListener listener)
    {
        listeners.remove(listener);
    }
}
