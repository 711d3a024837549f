/*
 * Watches a progress model for one key. A cancel of that key runs the callback and then
 * unregisters the listener, while a finish of that key only unregisters it. Events for other keys
 * are ignored, as are all start, progress and text updates.
 */
package com.melsato;

public class CancellationListener implements MultiProgressListener {
    private final MultiProgressModel model;
    private final Object key;
    private final Runnable callback;

    public CancellationListener(MultiProgressModel model, Object key, Runnable callback) {
        this.model = model;
        this.key = key;
        this.callback = callback;
    }

    @Override
    public void started(Object key) {
    }

    @Override
    public void progressUpdated(Object key, double progress) {
    }

    @Override
    public void textUpdated(Object key, String text) {
    }

    @Override
    public void finished(Object key) {
        if (this.key.equals(key)) {
            model.removeMultiProgressListener(this);
        }
    }

    @Override
    public void canceled(Object key) {
        if (this.key.equals(key)) {
            callback.run();
            model.removeMultiProgressListener(this);
        }
    }
}
