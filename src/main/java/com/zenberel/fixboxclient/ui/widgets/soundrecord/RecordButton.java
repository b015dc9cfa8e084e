/*
 * Push-to-talk recording button. After initRecord, a press starts a Recorder writing a temporary
 * AMR file, and a background timer thread counts time in 0.2-second steps and reports progress. A
 * release stops the recording. If the release comes after more than MIN_TIME seconds, the file is
 * renamed with a timestamp and the recorder is handed to the RecordListener; an earlier release
 * reports an error. At MAX_TIME the timer stops the recording itself, and the next release still
 * delivers the file. mRecord_State and the time count are shared between the UI thread and the
 * timer.
 */
package com.zenberel.fixboxclient.ui.widgets.soundrecord;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.util.Date;

public class RecordButton extends Button {

    private String TAG = RecordButton.class.getSimpleName();

    /**
     * 16 * 1024 = 16384 bits per second, given to the remaining-time calculator for AMR
     * recordings; the 3GPP value is 163840.
     */
    public static final int BITRATE_AMR = 16 * 1024;        // bits/sec
    public static final int BITRATE_3GPP = 160 * 1024;      // bits/sec
    /**
     * Button-side states kept in mRecord_State: not started, recording, and ended, either by a
     * release or by the MAX_TIME timeout.
     */
    private static final int RECORD_NO = 0;
    private static final int RECORD_ING = 1;
    private static final int RECORD_ED = 2;
    /**
     * Limits in seconds. A release must come after more than MIN_TIME, and the timer ends any
     * recording that reaches MAX_TIME.
     */
    private static final int MIN_TIME = 3;
    private static final int MAX_TIME = 60;
    private static final String ORDER_NAME = "order_record";
    /**
     * Name the file carries while it is being recorded; recordComplete replaces it with ORDER_NAME
     * plus a timestamp.
     */
    private static final String ORDER_NAME_TEMP = ORDER_NAME + "_temp";
    private static final String AUDIO_3GPP = "audio/3gpp";
    private static final String AUDIO_AMR = "audio/amr";
    private static final String AUDIO_ANY = "audio/*";
    private static final String ANY_ANY = "*/*";
    private static final String FILE_EXTENSION_AMR = ".amr";
    private static final String FILE_EXTENSION_3GPP = ".3gpp";

    /**
     * Written by both the UI thread and the timer thread, hence volatile.
     */
    private volatile int mRecord_State = RECORD_NO;
    /**
     * The timer thread of the latest press. An older one, still asleep when a new press starts,
     * ends when it wakes.
     */
    private volatile Thread mTimer;
    /**
     * Static, so each initRecord call replaces the recorder seen by every RecordButton.
     */
    private static Recorder mRecorder;
    /**
     * Seconds recorded so far, counted by the timer in 0.2-second steps rather than read from a
     * clock. It is static, so it is shared by every RecordButton.
     */
    private static float mRecord_Time;
    /**
     * Latest amplitude read by the timer; set to zero when a recording stops.
     */
    private double mRecord_Volume;
    private RecordListener mRecordListener;

    private RemainingTimeCalculator mRemainingTimeCalculator;
    /**
     * The type of the audio to record. Can be one of the {@code AUDIO_3GPP}, {@code AUDIO_AMR}, {@code AUDIO_ANY} or
     * {@code ANY_ANY} constants.
     */
    private String mRequestedType = AUDIO_ANY;
    /**
     * The maximum allowed size of record file in bytes. {@code -1} is a special value
     * which allows unlimited size.
     */
    private long mMaxFileSize = -1;
    /**
     * Listener passed to the recorder for state changes and errors.
     */
    private Recorder.OnStateChangedListener mStateChangeListener;

    private String saveFilePath = "";

    public RecordButton(Context context) {
        super(context);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private Context mContext;

    /**
     * Must run before the first touch, because it installs the touch listener, the recorder and
     * the calculator. The context must be an Activity because of the cast below. Fixing the type
     * to AMR makes startRecording take its AMR branch.
     */
    public void initRecord(Context context, RecordListener listener) {
        mContext = context;
        mRequestedType = RecordButton.AUDIO_AMR;
        setOnTouchListener(mTouchListener);
        mRecordListener = listener;
        mRecorder = new Recorder(mContext);
        // Update the recorder state
        mRecorder.setOnStateChangedListener(mStateChangeListener);
        mRemainingTimeCalculator = new RemainingTimeCalculator();
        // Hardware volume keys control the music stream
        ((Activity) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    public void setRecordState(int state) {
        mRecorder.setState(state);
    }

    /**
     * Passes errcode to the recorder's state listener and to the RecordListener as text, e.g. 2
     * becomes "2".
     */
    public void setRecordErr(int errcode) {
        mRecorder.setError(errcode);
        if (mRecordListener != null) {
            mRecordListener.OnRecordErr("" + errcode);
        }
    }

    /**
     * 录音完成后会自动重命名类型为"order_record_xxxxxxxxxxxxx.amr"
     */
    private void recordComplete() {
        // E.g. a path ending in order_record_temp.amr yields the suffix .amr and becomes
        // order_record_<milliseconds>.amr in the same directory. If renameTo fails, the old file
        // stays current and the listener still receives the recorder.
        String path = mRecorder.mRecordFile.getAbsolutePath();
        String fileNameSuffix = path.substring(path.lastIndexOf('.'));

        File renamedFile = new File(mRecorder.mRecordFile.getParent()
                + "/" + ORDER_NAME
                + "_" + new Date().getTime()
                + fileNameSuffix);
        if (!TextUtils.equals(path, renamedFile.getAbsolutePath())) {
            if (mRecorder.mRecordFile.renameTo(renamedFile)) {
                mRecorder.mRecordFile = renamedFile;
            }
        }
        mRecordListener.OnRecordComplete(mRecorder);
    }

    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        // Returning false lets Button still process the event, so pressed state and clicks keep
        // working. Synchronized with the timer's timeout, so a release and a timeout never both
        // end one recording.
        public synchronized boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A down while a recording is running is ignored, so only one recording runs
                    // at a time.
                    if (mRecord_State == RECORD_ING) {
                        break;
                    }
                    // The listener hears the start before the state flips. If startRecording
                    // throws, the catch below returns the state to RECORD_NO and reports the
                    // message.
                    mRecordListener.onRecordStart();
                    mRecord_State = RECORD_ING;
                    try {
                        startRecording(ORDER_NAME_TEMP);
                        mTimer = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Reset on the timer thread, so each new press counts from zero.
                                mRecord_Time = 0;
                                while (mRecord_State == RECORD_ING && mTimer == Thread.currentThread()) {
                                    // After 300 ticks of 0.2 s, about 60 seconds, the timer stops
                                    // the recorder itself and marks the state RECORD_ED. The
                                    // release that follows then delivers the file.
                                    if (mRecord_Time >= MAX_TIME) {
                                        synchronized (mTouchListener) {
                                            // Checked again under the lock, because a release may
                                            // have ended the recording between the loop test and
                                            // taking the lock.
                                            if (mRecord_State == RECORD_ING) {
                                                mRecord_State = RECORD_ED;
                                                try {
                                                    mRecorder.stop();
                                                    mRecordListener.OnRecordErr("录音过长,不能超过" + MAX_TIME + "秒!");
                                                    mRecord_Volume = 0;
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    mRecordListener.OnRecordErr(e.getMessage());
                                                }
                                            }
                                        }
                                    } else {
                                        try {
                                            // Progress is reported before the sleep, so the first
                                            // report is 0 and later ones step by 0.2.
                                            mRecordListener.OnRecordProgress(mRecord_Time);
                                            Thread.sleep(200);
                                            // A timer replaced by a newer press during its sleep
                                            // must not add to the shared count.
                                            if (mTimer == Thread.currentThread()) {
                                                mRecord_Time += 0.2;
                                            }
                                            if (mRecord_State == RECORD_ING && mRecorder != null) {
                                                mRecord_Volume = mRecorder.getMaxAmplitude();
                                            }
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                            mRecordListener.OnRecordErr(e.getMessage());
                                        }
                                    }
                                }
                            }
                        });
                        mTimer.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                        mRecord_State = RECORD_NO;
                        mRecordListener.OnRecordErr(e.getMessage());
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mRecord_State == RECORD_ING) {
                        mRecord_State = RECORD_ED;
                        try {
                            mRecorder.stop();
                            mRecord_Volume = 0;
                            // The test is strictly greater. A release at 2.0 seconds (10 ticks)
                            // reports the too-short error and clears the count, while one at 4.0
                            // seconds completes.
                            if (mRecord_Time > MIN_TIME) {
                                recordComplete();
                            } else {
                                mRecordListener.OnRecordErr("录音时间过短,必须超过" + MIN_TIME + "秒钟!");
                                mRecord_Time = 0;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            mRecordListener.OnRecordErr(e.getMessage());
                        }
                    } else if (mRecord_State == RECORD_ED) {
                        if (mRecord_Time >= MAX_TIME) {
                            recordComplete();
                            mRecord_Time = 0;
                        }
                    }
                    break;
            }
            return false;
        }
    };


    /**
     * Chooses the format and bit rate from mRequestedType. Any type other than AMR or 3GPP,
     * including the default AUDIO_ANY before initRecord, throws IllegalArgumentException, which
     * onTouch catches.
     */
    private void startRecording(String recordName) {

        mRemainingTimeCalculator.reset();
        String state = Environment.getExternalStorageState();
        // Without mounted external storage or free disk space, this throws without recording.
        if (state.equals(Environment.MEDIA_MOUNTED) && mRemainingTimeCalculator.diskSpaceAvailable()) {
            // isHighQuality is true on this path, so the AMR branch records AMR_WB.
            boolean isHighQuality = true;
            int outputFileFormat;
            if (AUDIO_AMR.equals(mRequestedType)) {
                mRemainingTimeCalculator.setBitRate(BITRATE_AMR);
                outputFileFormat = isHighQuality ? MediaRecorder.OutputFormat.AMR_WB
                        : MediaRecorder.OutputFormat.AMR_NB;
                mRecorder.startRecording(outputFileFormat, recordName,
                        FILE_EXTENSION_AMR, isHighQuality, mMaxFileSize);
            } else if (AUDIO_3GPP.equals(mRequestedType)) {
                isHighQuality = Build.MODEL.equals("HTC HD2") ? false : isHighQuality;
                mRemainingTimeCalculator.setBitRate(BITRATE_3GPP);
                mRecorder.startRecording(MediaRecorder.OutputFormat.THREE_GPP, recordName,
                        FILE_EXTENSION_3GPP, isHighQuality, mMaxFileSize);
            } else {
                throw new IllegalArgumentException("Invalid output file type requested");
            }

            // -1 means no size limit, so with the default value the calculator gets no file limit.
            if (mMaxFileSize != -1) {
                mRemainingTimeCalculator.setFileSizeLimit(
                        mRecorder.recordFile(),
                        mMaxFileSize);
            }
        } else {
            throw new IllegalStateException("存储卡不可用或空间不足!");
        }
    }
}
