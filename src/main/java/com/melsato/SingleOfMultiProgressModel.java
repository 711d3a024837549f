package com.melsato;

/**
 * Presents one entry of a MultiProgressModel as a plain ProgressModel by forwarding every call
 * with the key fixed at construction. Several models built this way with different keys report
 * through the same multi-model.
 */
public final class SingleOfMultiProgressModel implements ProgressModel {
    private final MultiProgressModel _multiModel;
    private final Object _key;
    
    public SingleOfMultiProgressModel(MultiProgressModel multiModel, Object key) {
        _multiModel = multiModel;
        _key = key;
    }

    public void start(boolean cancelEnabled) {
        _multiModel.start(_key, cancelEnabled);
    }

    public void setProgress(double progress) {
        _multiModel.setProgress(_key, progress);
    }
    
    public void finish() {
        _multiModel.finish(_key);
    }
    
    public void cancel() {
        _multiModel.cancel(_key);
    }

    public void setText(String text) {
        _multiModel.setText(_key, text);
    }
}
