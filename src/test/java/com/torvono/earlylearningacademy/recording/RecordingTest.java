/*
 * Checks the voice recorder that a web page of ShellWebActivity opens through its JavaScript
 * interface named "Android". Before each test a parent logs in, the device is given a microphone
 * and the record permission, and the shell opens a web page. startRecording() passes the page's
 * comma-separated key=value arguments and waits for the fragment tagged "RecordingFragment" to
 * have a view. record() clicks record, writes TAKE where the recorder would write its file, then
 * clicks again to stop. A save uploads the take to the server, which AnalyticsApis reads back, and
 * tells the page through a javascript:onRecorderClose call carrying cid, type and whether the take
 * was saved.
 */
package com.torvono.earlylearningacademy.recording;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.torvono.earlylearningacademy.TestEnd;
import com.torvono.earlylearningacademy.AppRun;
import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.popups.PopupMessage;
import com.torvono.earlylearningacademy.web.ShellWebActivity;
import com.torvono.earlylearningacademy.web.WebInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import stubserver.AnalyticsApis;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1040dp-h650dp-land")
public class RecordingTest {

    /**
     * The bytes written as every take; an upload must carry exactly these.
     */
    private static final byte[] TAKE = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'M', '4', 'A', ' '};

    private StubServer server;
    private ShellWebActivity shell;
    private WebView web;
    private WebInterface page;

    /** A parent logged in, on a web page of the shell; the device has a microphone unless a test takes it away. */
    @Before
    public void openPage() throws Exception {
        server = AppRun.startServer();
        AppRun.login("parent@example.com", "parent123");
        // The default device: microphone present and permission granted, so the recorder can open.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShellWebActivity.class)
                .putExtra("url", "/html5/quest/landing");
        shell = Robolectric.buildActivity(ShellWebActivity.class, intent).setup().get();
        // The assignment sits inside the polled condition, so web is set by the time the wait
        // succeeds.
        assertTrue(AppRun.await(() -> (web = shell.findViewById(R.id.webView)) != null));
        // The same object the page calls as "Android", so the tests call what page scripts would
        // call.
        page = (WebInterface) shadowOf(web).getJavascriptInterface("Android");
    }

    @After
    public void stopServer() throws Exception {
        TestEnd.settleAndLogOut();
        server.stop();
    }

    @Test
    public void cardRecordingIsRecordedPlayedSavedAndThePageTold() throws Exception {
        RecordingFragment recorder = startRecording("cid=12,type=card,uri=/cards/cat,pageSection=cards");
        record(recorder);
        // After a take, the status reads recorded and the play button becomes usable.
        assertEquals(shell.getString(R.string.recording_status_recorded), status(recorder));
        assertTrue(button(recorder, R.id.playButton).isEnabled());
        button(recorder, R.id.playButton).performClick();
        button(recorder, R.id.saveButton).performClick();

        // true in the last argument means the take was saved.
        assertTrue(AppRun.await(() -> "javascript:onRecorderClose(\"12\", \"card\", true)".equals(shadowOf(web).getLastLoadedUrl())));
        AnalyticsApis.Upload upload = AnalyticsApis.of(server).uploads.get(0);
        assertEquals("user_set_card_audio", upload.type);
        // cid, uri and pageSection below come through unchanged from the arguments given to
        // startRecording.
        assertEquals("p1", upload.userId);
        assertEquals("12", upload.cid);
        assertEquals("/cards/cat", upload.uri);
        assertEquals("cards", upload.pageSection);
        assertArrayEquals(TAKE, upload.audio);
        // A successful save closes the recorder.
        assertFalse(shell.isRecordingFragmentVisible());
    }

    @Test
    public void otherTypesGoToTheActivityEndpoint() throws Exception {
        // Any type other than card is expected to go to the activity audio endpoint.
        RecordingFragment recorder = startRecording("cid=7,type=activity,uri=/a/b,pageSection=lesson");
        record(recorder);
        button(recorder, R.id.saveButton).performClick();

        assertTrue(AppRun.await(() -> "javascript:onRecorderClose(\"7\", \"activity\", true)".equals(shadowOf(web).getLastLoadedUrl())));
        assertEquals("user_set_activity_audio", AnalyticsApis.of(server).uploads.get(0).type);
    }

    /** The back key goes to the recorder, not to the page's history, and the page hears nothing was saved. */
    @Test
    public void backKeyClosesTheRecorderUnsaved() throws Exception {
        RecordingFragment recorder = startRecording("cid=12,type=card,uri=/cards/cat,pageSection=cards");
        record(recorder);
        // The back key with an unsaved take.
        shell.onBackPressed();

        assertTrue(AppRun.await(() -> "javascript:onRecorderClose(\"12\", \"card\", false)".equals(shadowOf(web).getLastLoadedUrl())));
        assertFalse(shell.isRecordingFragmentVisible());
        // Nothing reached the server.
        assertTrue(AnalyticsApis.of(server).uploads.isEmpty());
    }

    @Test
    public void failedUploadKeepsTheRecorderOpenToTryAgain() throws Exception {
        RecordingFragment recorder = startRecording("cid=12,type=card,uri=/cards/cat,pageSection=cards");
        record(recorder);
        // With the server down, the upload cannot succeed.
        server.stop();
        button(recorder, R.id.saveButton).performClick();

        String failed = shell.getString(R.string.recording_status_save_failed);
        assertTrue(AppRun.await(() -> failed.equals(status(recorder))));
        assertTrue(shell.isRecordingFragmentVisible());
        assertTrue(button(recorder, R.id.saveButton).isEnabled());
        // String.valueOf turns a null last URL into text, so the check works even if nothing was
        // loaded.
        assertFalse(String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("onRecorderClose"));
    }

    @Test
    public void withoutMicrophoneOrPermissionTheUserIsToldWhy() throws Exception {
        // Permission denied while the microphone is still present gives the permission popup.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        page.startRecording("cid=12,type=card");
        assertEquals(shell.getString(R.string.popup_rec_missing_permission_title), popupTitle());

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_MICROPHONE, false);
        // Now both are missing, and the microphone popup is the one shown.
        page.startRecording("cid=12,type=card");
        assertEquals(shell.getString(R.string.popup_rec_missing_microphone_title), popupTitle());
        // Neither refusal opened a recorder.
        assertNull(shell.getSupportFragmentManager().findFragmentByTag("RecordingFragment"));
    }

    private RecordingFragment startRecording(String args) throws InterruptedException {
        page.startRecording(args);
        // A one-element array lets the polled lambda hand back the fragment.
        RecordingFragment[] recorder = new RecordingFragment[1];
        assertTrue(AppRun.await(() -> (recorder[0] = (RecordingFragment) shell.getSupportFragmentManager()
                .findFragmentByTag("RecordingFragment")) != null && recorder[0].getView() != null));
        return recorder[0];
    }

    /** Records a take; the test is the microphone, writing what the recorder would. */
    private void record(RecordingFragment recorder) throws Exception {
        button(recorder, R.id.recordButton).performClick();
        assertEquals(shell.getString(R.string.recording_status_recording), status(recorder));
        // Written between the two clicks, while the recorder counts as recording, into the file it
        // reads back.
        Files.write(new File(shell.getCacheDir(), "recording.m4a").toPath(), TAKE);
        button(recorder, R.id.recordButton).performClick();
    }

    private static View button(RecordingFragment recorder, int id) {
        return recorder.getView().findViewById(id);
    }

    private static String status(RecordingFragment recorder) {
        return ((TextView) recorder.getView().findViewById(R.id.recordingStatus)).getText().toString();
    }

    /**
     * Returns the title of the showing popup, then dismisses it and waits until its view is gone,
     * so a later call cannot find the same popup again.
     */
    private String popupTitle() throws InterruptedException {
        PopupMessage[] popup = new PopupMessage[1];
        assertTrue(AppRun.await(() -> {
            for (Fragment f : shell.getSupportFragmentManager().getFragments()) {
                // Keeps the last popup with a view in fragment order.
                if (f instanceof PopupMessage && f.getView() != null) popup[0] = (PopupMessage) f;
            }
            return popup[0] != null;
        }));
        String title = ((TextView) popup[0].getView().findViewById(R.id.title)).getText().toString();
        popup[0].dismissAllowingStateLoss();
        // The result is ignored; the wait only gives the dismissal time to finish.
        AppRun.await(() -> popup[0].getView() == null);
        return title;
    }
}
