/*
 * Callbacks from RecordButton: press start, progress seconds, completed recorder, error messages.
 */
package com.zenberel.fixboxclient.ui.widgets.soundrecord;

public interface RecordListener {
    public void OnRecordProgress(float timelen);

    public void OnRecordComplete(Recorder recorder);

    public void OnRecordErr(String err);

    public void onRecordStart();
}
