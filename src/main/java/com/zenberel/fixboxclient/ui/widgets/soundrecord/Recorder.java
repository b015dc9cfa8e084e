/*
 * Drives RecorderService for recording and a MediaPlayer for playback of one audio file in a
 * directory under external storage. It tracks the current file, its length in seconds and a state
 * code, and sends state changes and error codes to a single OnStateChangedListener. Recording
 * starts with startRecording and ends through stopRecording or stop. Playback uses startPlayback,
 * pausePlayback and stopPlayback, and stop ends both. saveState and restoreState carry the file
 * path and length through a Bundle.
 */
package com.zenberel.fixboxclient.ui.widgets.soundrecord;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

public class Recorder implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public static final int IDLE_STATE = 0;
    public static final int RECORDING_STATE = 1;
    public static final int PLAYING_STATE = 2;
    public static final int PLAYING_PAUSED_STATE = 3;

    public static final int NO_ERROR = 0;
    public static final int STORAGE_ACCESS_ERROR = 1;
    public static final int INTERNAL_ERROR = 2;
    public static final int IN_CALL_RECORD_ERROR = 3;
    /**
     * Appended to the external storage root to form the record directory.
     */
    public static final String RECORD_DEFAULT_DIR = "/creatyoung/temp/record";

    private static final String RECORD_PREFIX = "recording";
    private static final String RECORD_PATH_KEY = "record_path";
    private static final String RECORD_LENGTH_KEY = "record_length";

    private int mState = IDLE_STATE;

    public interface OnStateChangedListener {
        public void onStateChanged(int state);

        public void onError(int error);
    }

    private OnStateChangedListener mOnStateChangedListener = null;
    /**
     * Millisecond timestamp of the recording or playback start; progress measures from it.
     */
    private long mRecordStart = 0L;
    private Context mContext = null;
    /**
     * Length of the last recording in whole seconds, at least 1 once stopRecording has measured
     * it. It is 0 initially and after delete, clear or reset.
     */
    public int mRecordLength = 0;
    public File mRecordFile = null;
    private File mRecordDir = null;
    private MediaPlayer mPlayer = null;

    public Recorder(Context context) {
        mContext = context;
        // Creates the directory when it is absent, then adopts any recording the service is
        // already running.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + RECORD_DEFAULT_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
        mRecordDir = file;
        syncStateWithService();
    }

    /**
     * 根据service的录音状态同步当前状态
     *
     * @return 无需重置当前状态时为 true
     */
    public boolean syncStateWithService() {
        // Returns false when the state should be reset: either the service stopped while this
        // object still held RECORDING_STATE, or a file exists with no recorded length. The method
        // only reports this and changes nothing in those cases.
        boolean reset = false; // determine whether to reset the current state
        // Adopting the service's start time and file lets progress continue from the service's
        // clock.
        if (RecorderService.isRecording()) {
            mState = RECORDING_STATE;
            mRecordStart = RecorderService.getStartTime();
            mRecordFile = new File(RecorderService.getFilePath());
        } else if (mState == RECORDING_STATE) {
            reset = true;
        } else if (mRecordFile != null && mRecordLength == 0) {
            reset = true;
        }
        return !reset;
    }

    public void saveState(Bundle recorderState) {
        // Expects a current record file, and writes the keys that restoreState reads.
        recorderState.putString(RECORD_PATH_KEY, mRecordFile.getAbsolutePath());
        recorderState.putInt(RECORD_LENGTH_KEY, mRecordLength);
    }

    public String getRecordDir() {
        return mRecordDir.getAbsolutePath();
    }

    public int getMaxAmplitude() {
        if (mState != RECORDING_STATE) {
            return 0;
        }
        return RecorderService.getMaxAmplitude();
    }

    public void restoreState(Bundle recorderState) {
        String path = recorderState.getString(RECORD_PATH_KEY);
        if (path == null) {
            return;
        }
        // The -1 default marks a Bundle without a saved length. Such a Bundle is ignored, as are a
        // missing path and a file that no longer exists.
        int length = recorderState.getInt(RECORD_LENGTH_KEY, -1);
        if (length == -1) {
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        // Only a different file replaces the current one. delete first stops any activity and
        // removes the current file from disk.
        if (mRecordFile == null || mRecordFile.getAbsolutePath().compareTo(file.getAbsolutePath()) != 0) {
            delete();
            mRecordFile = file;
            mRecordLength = length;
            signalStateChanged(IDLE_STATE);
        }
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        mOnStateChangedListener = listener;
    }

    public int state() {
        return mState;
    }

    public int progress() {
        if (mState == RECORDING_STATE) {
            // Whole seconds, e.g. 2500 ms since the start gives 2.
            return (int) ((System.currentTimeMillis() - mRecordStart) / 1000);
        } else if (mState == PLAYING_STATE || mState == PLAYING_PAUSED_STATE) {
            if (mPlayer != null) {
                return mPlayer.getCurrentPosition() / 1000;
            }
        }
        return 0;
    }

    public float playProgress() {
        if (mPlayer != null) {
            // Fraction played, e.g. 1500 of 6000 ms gives 0.25. This is float division, so a zero
            // duration yields NaN or infinity rather than an exception.
            int position = mPlayer.getCurrentPosition();
            int duration = mPlayer.getDuration();
            return (float) position / duration;
        } else {
            return 0;
        }
    }

    public int recordLength() {
        return mRecordLength;
    }

    public File recordFile() {
        return mRecordFile;
    }

    /**
     * 重命名录音文件
     */
    public void renameRecordFile(String name) {
        // Renaming is skipped while recording or playing and for an empty name; the extension is
        // kept.
        if (mRecordFile != null && mState != RECORDING_STATE && mState != PLAYING_STATE && !TextUtils.isEmpty(name)) {
            String path = mRecordFile.getAbsolutePath();
            // E.g. recording123.amr renamed to order_record_temp gives order_record_temp.amr. If
            // renameTo fails, the old file stays current.
            String fileNameSuffix = path.substring(path.lastIndexOf('.'));

            File renamedFile = new File(mRecordFile.getParent()
                    + "/" + name + fileNameSuffix);
            if (!TextUtils.equals(path, renamedFile.getAbsolutePath())) {
                if (mRecordFile.renameTo(renamedFile)) {
                    mRecordFile = renamedFile;
                }
            }
        }
    }

    // Stops recording and playing, deletes the recorded data
    public void delete() {
        stop();
        if (mRecordFile != null) {
            mRecordFile.delete();
        }
        mRecordFile = null;
        mRecordLength = 0;
        signalStateChanged(IDLE_STATE);
    }

    // Stops recording and playing, frees the resources
    public void clear() {
        // Unlike delete, this leaves the file on disk and keeps it as mRecordFile.
        stop();
        mRecordLength = 0;
        signalStateChanged(IDLE_STATE);
    }

    /**
     * Forgets the file without deleting it, sets the state directly, recreates the directory if
     * needed and then notifies IDLE_STATE.
     */
    public void reset() {
        stop();
        mRecordLength = 0;
        mRecordFile = null;
        mState = IDLE_STATE;

        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + RECORD_DEFAULT_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
        mRecordDir = file;
        signalStateChanged(IDLE_STATE);
    }

    public boolean isRecordExisted(String path) {
        if (!TextUtils.isEmpty(path)) {
            return new File(mRecordDir.getAbsolutePath() + "/" + path).exists();
        } else {
            return false;
        }
    }

    public void startRecording(int outputfileformat, String recordName, String extension, boolean highquality, long maxFileSize) {
        // Stops any current recording or playback first. createTempFile gives a unique name, which
        // renameRecordFile then replaces with recordName.
        stop();
        try {
            mRecordFile = File.createTempFile(RECORD_PREFIX, extension, mRecordDir);
            renameRecordFile(recordName);
        } catch (IOException exception) {
            // On a storage failure the service is not started and no exception reaches the caller;
            // only the listener learns of it.
            setError(STORAGE_ACCESS_ERROR);
            return;
        }

        RecorderService.startRecording(mContext, outputfileformat, mRecordFile.getAbsolutePath(), highquality, maxFileSize);
        // mState is left unchanged here; it changes only through setState, syncStateWithService,
        // reset or stopPlayback.
        mRecordStart = System.currentTimeMillis();
    }

    public void stopRecording() {
        if (RecorderService.isRecording()) {
            RecorderService.stopRecording(mContext);
            // Whole seconds, raised to 1 so that a short recording, e.g. 800 ms, still counts as
            // having a length.
            mRecordLength = (int) ((System.currentTimeMillis() - mRecordStart) / 1000);
            if (mRecordLength == 0) {
                mRecordLength = 1;
            }
        }
    }

    public void startPlayback(float percentage) {
        // A paused player resumes at percentage of its duration instead of being recreated.
        if (state() == PLAYING_PAUSED_STATE) {
            mRecordStart = System.currentTimeMillis() - mPlayer.getCurrentPosition();
            mPlayer.seekTo((int) (percentage * mPlayer.getDuration()));
            mPlayer.start();
            setState(PLAYING_STATE);
            return;
        }
        stop();
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(mRecordFile.getAbsolutePath());
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);
            mPlayer.prepare();
            // E.g. percentage 0.5 of an 8000 ms file seeks to 4000 ms. Exceptions other than the
            // two caught below propagate to the caller.
            mPlayer.seekTo((int) (percentage * mPlayer.getDuration()));
            mPlayer.start();
        } catch (IllegalArgumentException e) {
            setError(INTERNAL_ERROR);
            // The failed player is released, and mPlayer is set to null so stopPlayback skips it.
            mPlayer.release();
            mPlayer = null;
            return;
        } catch (IOException e) {
            setError(STORAGE_ACCESS_ERROR);
            mPlayer.release();
            mPlayer = null;
            return;
        }

        mRecordStart = System.currentTimeMillis();
        setState(PLAYING_STATE);
    }

    public void pausePlayback() {
        if (mPlayer != null) {
            mPlayer.pause();
            setState(PLAYING_PAUSED_STATE);
        }
    }

    public void stopPlayback() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
            setState(IDLE_STATE);
        }
    }

    public void stop() {
        stopRecording();
        stopPlayback();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stop();
        setError(STORAGE_ACCESS_ERROR);
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // When playback reaches its end, stopPlayback releases the player and returns the state to
        // IDLE_STATE.
        stop();
    }

    public void setState(int state) {
        if (state == mState) {
            return;
        }
        mState = state;
        signalStateChanged(mState);
    }

    /**
     * Notifies without comparing against mState, so delete, clear and restoreState report
     * IDLE_STATE even when the recorder is already idle.
     */
    private void signalStateChanged(int state) {
        if (mOnStateChangedListener != null) {
            mOnStateChangedListener.onStateChanged(state);
        }
    }

    public void setError(int error) {
        if (mOnStateChangedListener != null) {
            mOnStateChangedListener.onError(error);
        }
    }
}
