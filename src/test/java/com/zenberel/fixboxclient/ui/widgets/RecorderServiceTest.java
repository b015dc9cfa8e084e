/*
 * Checks that Recorder hands recording off to RecorderService, whose static isRecording and
 * getFilePath reflect the current session. It also checks that starting and stopping each send a
 * broadcast. recordLength is read only after stopRecording.
 */
package com.zenberel.fixboxclient.ui.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaRecorder;

import com.zenberel.fixboxclient.ui.widgets.soundrecord.Recorder;
import com.zenberel.fixboxclient.ui.widgets.soundrecord.RecorderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecorderServiceTest {

    /** The voice note is uploaded only with a length, which Recorder takes while the service records. */
    @Test
    public void recordingLastsUntilStoppedAndIsBroadcast() {
        Application app = RuntimeEnvironment.getApplication();
        Recorder recorder = new Recorder(app);
        recorder.startRecording(MediaRecorder.OutputFormat.AMR_WB, "order_record_temp", ".amr", true, -1);
        // The test expects the service state to be set as soon as startRecording returns, with no
        // looper idling in between.
        assertTrue(RecorderService.isRecording());
        assertEquals(recorder.recordFile().getAbsolutePath(), RecorderService.getFilePath());

        recorder.stopRecording();
        assertFalse(RecorderService.isRecording());
        // Start and stop run back to back in test time, yet the expected length is 1.
        assertEquals(1, recorder.recordLength());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Broadcasts are checked in order: index 0 is the start and index 1 the stop. The opposite
        // defaults make each check fail if the is_recording extra is missing.
        assertEquals("com.android.soundrecorder.broadcast", sent.get(0).getAction());
        assertTrue(sent.get(0).getBooleanExtra("is_recording", false));
        assertFalse(sent.get(1).getBooleanExtra("is_recording", true));
    }
}
