/*
 * A Service used only as a holder for static recording state; onBind returns null and all work is
 * done in synchronized static methods, so calls from different threads see one consistent
 * sRecorder. startRecording configures a fresh MediaRecorder and stores it in the static fields
 * only after start() succeeded, so isRecording never reports a half-set-up recorder. Each failure
 * path releases that recorder before broadcasting its error code.
 */
package com.zenberel.fixboxclient.ui.widgets.soundrecord;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.IBinder;

import java.io.IOException;

/**
 * Records from the microphone with one MediaRecorder held in static state, which Recorder drives
 * through the static methods. Start and stop are broadcast as BROADCAST with the boolean
 * "is_recording", a failed start with the int "error_code" (Recorder's *_ERROR codes).
 */
public class RecorderService extends Service {

    private static final String BROADCAST = "com.android.soundrecorder.broadcast";

    private static MediaRecorder sRecorder;
    private static String sFilePath;
    private static long sStartTime;

    /** True from a successful start until stopRecording. */
    public static synchronized boolean isRecording() {
        return sRecorder != null;
    }

    public static synchronized long getStartTime() {
        return sStartTime;
    }

    public static synchronized String getFilePath() {
        return sFilePath;
    }

    public static synchronized int getMaxAmplitude() {
        // Returns 0 when not recording; MediaRecorder reports the peak amplitude since the
        // previous call.
        return sRecorder == null ? 0 : sRecorder.getMaxAmplitude();
    }

    /**
     * Starts recording into path. AMR_WB files get the AMR_WB encoder, high quality 3GPP files
     * AAC, anything else AMR_NB. A maxFileSize of 0 or less means no limit.
     */
    public static synchronized void startRecording(Context context, int outputFileFormat, String path,
                                                   boolean highQuality, long maxFileSize) {
        // Example: THREE_GPP with highQuality false falls through to AMR_NB, while the AMR_WB
        // format always gets the AMR_WB encoder, whatever highQuality says.
        int encoder = outputFileFormat == MediaRecorder.OutputFormat.AMR_WB ? MediaRecorder.AudioEncoder.AMR_WB
                : highQuality && outputFileFormat == MediaRecorder.OutputFormat.THREE_GPP ? MediaRecorder.AudioEncoder.AAC
                : MediaRecorder.AudioEncoder.AMR_NB;
        MediaRecorder recorder = new MediaRecorder();
        try {
            // MediaRecorder requires this order: source, format, encoder, output file, then
            // prepare and start; calling them out of order throws IllegalStateException.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(outputFileFormat);
            recorder.setAudioEncoder(encoder);
            recorder.setOutputFile(path);
            if (maxFileSize > 0) {
                recorder.setMaxFileSize(maxFileSize);
            }
            recorder.prepare();
            recorder.start();
        } catch (IOException e) {
            // The half-built recorder is released; the static fields are left as they were.
            recorder.release();
            context.sendBroadcast(new Intent(BROADCAST).putExtra("error_code", Recorder.STORAGE_ACCESS_ERROR));
            return;
        } catch (RuntimeException e) {
            // The microphone is busy, most often because of a call.
            recorder.release();
            // An in-call audio mode picks the in-call error code, any other mode the generic one.
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int error = audioManager.getMode() == AudioManager.MODE_IN_CALL ? Recorder.IN_CALL_RECORD_ERROR
                    : Recorder.INTERNAL_ERROR;
            context.sendBroadcast(new Intent(BROADCAST).putExtra("error_code", error));
            return;
        }
        sRecorder = recorder;
        sFilePath = path;
        // Recorded when start() has returned, so getStartTime gives the base for elapsed time.
        sStartTime = System.currentTimeMillis();
        context.sendBroadcast(new Intent(BROADCAST).putExtra("is_recording", true));
    }

    public static synchronized void stopRecording(Context context) {
        if (sRecorder == null) {
            return;
        }
        try {
            sRecorder.stop();
        } catch (RuntimeException e) {
            // stop() fails when no audio arrived yet (or the size limit already stopped it).
        }
        // Release and null run even when stop threw, so isRecording turns false and the next start
        // builds a new recorder.
        sRecorder.release();
        sRecorder = null;
        // sFilePath is kept after stopping, so getFilePath still names the finished file.
        context.sendBroadcast(new Intent(BROADCAST).putExtra("is_recording", false));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
