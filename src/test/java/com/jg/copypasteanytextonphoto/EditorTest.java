/*
 * Robolectric tests of EditCopiedText_Screen: saving to the notes database, copying, sharing,
 * dictation through SpeechRecognizer, the microphone permission flow, translation and leaving.
 * Whether the editor came from the saved list travels in the static
 * MySavedText_Screen.frommycopied together with a "position" extra. That choice decides between
 * insert and update, and where back leads, so the static is reset before each test. Notes are read
 * back through CopiedDataBaseAdapter, whose text column is strlang2 and whose key is _id.
 */
package com.jg.copypasteanytextonphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.speech.SpeechRecognizer;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.jg.copypasteanytextonphoto.CopiedTextDatabase.CopiedDataBaseAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

    @Before
    public void reset() {
        MySavedText_Screen.frommycopied = false;
    }

    /**
     * A non-null position marks the editor as opened from the saved list: the static flag is set
     * and the row id goes in "position". A null position leaves the editor as opened from the
     * overlay.
     */
    private EditCopiedText_Screen editor(String text, Integer position) {
        Intent intent = new Intent(app, EditCopiedText_Screen.class).putExtra("selectedtext", text);
        if (position != null) {
            MySavedText_Screen.frommycopied = true;
            intent.putExtra("position", (int) position);
        }
        return Robolectric.buildActivity(EditCopiedText_Screen.class, intent).setup().get();
    }

    /**
     * Reads every saved note. The cursor is moved to its first row so getString can be called at
     * once, and getCount still works when the table is empty.
     */
    private Cursor notes() {
        Cursor cursor = new CopiedDataBaseAdapter(app).openToRead().Speechlist();
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Sends one partial hypothesis to the newest recognizer, as a one-element list under the key
     * recognizers use for their results.
     */
    private static void recordPartly(String words) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(words)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnPartialResults(results);
    }

    @Test
    public void saveInsertsFromTheOverlayAndUpdatesFromTheList() {
        // Opened from the overlay, save inserts a new row and the editor stays open.
        EditCopiedText_Screen editor = editor("first", null);
        editor.findViewById(R.id.edit_save_bottom_action).performClick();
        assertEquals("Text Saved to notes", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        Cursor cursor = notes();
        assertEquals(1, cursor.getCount());
        assertEquals("first", cursor.getString(cursor.getColumnIndex("strlang2")));

        // Reopened from the list with that row's _id, save updates the same row, so the count
        // stays 1. The editor then finishes and clears the static flag.
        editor = editor("first", cursor.getInt(cursor.getColumnIndex("_id")));
        ((EditText) editor.findViewById(R.id.main_edittext)).setText("changed");
        editor.findViewById(R.id.edit_save_bottom_action).performClick();
        assertEquals("Text Updated", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
        assertFalse(MySavedText_Screen.frommycopied);
        cursor = notes();
        assertEquals(1, cursor.getCount());
        assertEquals("changed", cursor.getString(cursor.getColumnIndex("strlang2")));
    }

    @Test
    public void copySharesAndKeyboardActUnlessRecording() {
        EditCopiedText_Screen editor = editor("some text", null);
        editor.findViewById(R.id.copy_bottom_action).performClick();
        assertEquals("Text Copied", ShadowToast.getTextOfLatestToast());
        assertEquals("some text", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

        // Share starts a chooser that wraps an ACTION_SEND text/plain intent carrying the text.
        editor.findViewById(R.id.share_copy_bottom_action).performClick();
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("some text", share.getStringExtra(Intent.EXTRA_TEXT));

        // With the microphone granted, recording starts. Save, copy, share, translate and keyboard
        // then each only toast "Stop Recording", so no activity starts and no note is written; the
        // earlier chooser was already taken off the queue.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        editor.findViewById(R.id.speak_action).performClick();
        for (int action : new int[]{R.id.edit_save_bottom_action, R.id.copy_bottom_action, R.id.share_copy_bottom_action,
                R.id.edit_copy_bottom_action, R.id.keyboard_action}) {
            ShadowToast.reset();
            editor.findViewById(action).performClick();
            assertEquals("Stop Recording", ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertEquals(0, notes().getCount());
    }

    @Test
    public void dictationSplicesWordsAtTheCursorUntilStopped() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        EditCopiedText_Screen editor = editor("Hello world", null);
        EditText box = editor.findViewById(R.id.main_edittext);
        TextView label = editor.findViewById(R.id.speak_txt);
        // The cursor at 5 sits between "Hello" and " world".
        box.setSelection(5);
        // Starting shows "Stop" on the label, mutes the music stream and hands the recognizer an
        // intent.
        editor.findViewById(R.id.speak_action).performClick();
        assertEquals("Stop", label.getText().toString());
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        assertTrue(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent() != null);

        // The second partial result replaces the first instead of adding to it. " there you " is
        // spliced in at 5, which leaves two spaces before "world", and the cursor ends at 15, just
        // after "you".
        recordPartly("there");
        recordPartly("there you");
        assertEquals("Hello there you  world", box.getText().toString());
        assertEquals(15, box.getSelectionStart());
        // A final result closes that phrase, but recording goes on: the next partial goes in at
        // the new cursor. At position 0 it is inserted as "Oh " with no leading space.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(new Bundle());
        box.setSelection(0);
        recordPartly("Oh");
        assertEquals("Oh Hello there you  world", box.getText().toString());

        // Stopping restores the "Start" label and unmutes music. With no active network, starting
        // again only shows a toast.
        editor.findViewById(R.id.speak_action).performClick();
        assertEquals("Start", label.getText().toString());
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        editor.findViewById(R.id.speak_action).performClick();
        assertEquals("Turn on internet to record voice", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingWhileRecordingReleasesTheRecognizerAndSound() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityController<EditCopiedText_Screen> editor = Robolectric.buildActivity(EditCopiedText_Screen.class,
                new Intent(app, EditCopiedText_Screen.class).putExtra("selectedtext", "text")).setup();
        editor.get().findViewById(R.id.speak_action).performClick();
        // Closing the screen while recording is expected to destroy the recognizer and leave music
        // unmuted.
        editor.pause().stop().destroy();
        assertTrue(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).isDestroyed());
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void deniedMicrophoneExplainsOrOpensSettings() {
        EditCopiedText_Screen editor = editor("text", null);
        editor.findViewById(R.id.speak_action).performClick();
        // With no grant, the microphone button asks for RECORD_AUDIO alone.
        ShadowActivity.PermissionsRequest request = shadowOf(editor).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO), Arrays.asList(request.requestedPermissions));
        // A denial with no rationale due opens a dialog. Its positive button starts, for a result,
        // this app's details page in settings, with a package: URI.
        editor.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please allow the permission or you can't use this application", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // When a rationale should be shown, a denial only shows a toast.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        editor = editor("text", null);
        editor.findViewById(R.id.speak_action).performClick();
        request = shadowOf(editor).getLastRequestedPermission();
        editor.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Please allow the permission", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void translateShowsTheTextInAWebTranslator() {
        EditCopiedText_Screen editor = editor("Guten Tag & mehr", null);
        // The translate action passes the raw text as "message". The translator screen then loads
        // a page whose target language is the locale's code, en here, and whose address ends with
        // the percent-encoded text: spaces as %20 and '&' as %26.
        editor.findViewById(R.id.edit_copy_bottom_action).performClick();
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals("Guten Tag & mehr", intent.getStringExtra("message"));
        TranslateCopiedText_Screen translate = Robolectric.buildActivity(TranslateCopiedText_Screen.class, intent).setup().get();
        String url = shadowOf((WebView) translate.findViewById(R.id.webViewtranslate)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://translate.google.com/?sl=auto&tl=en&"));
        assertTrue(url, url.endsWith("&text=Guten%20Tag%20%26%20mehr"));
        translate.findViewById(R.id.translateback).performClick();
        assertTrue(translate.isFinishing());
    }

    @Test
    public void backShowsTheAdThenReturnsToMainUnlessFromTheList() {
        EditCopiedText_Screen editor = editor("text", null);
        // Back first shows a loading dialog and keeps the editor open. After a second the dialog
        // is gone, Main_Screen has started and the editor is finishing. The ad is logged as loaded
        // under Full_ads, and nothing is logged under TAG.
        editor.findViewById(R.id.back_btn).performClick();
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertFalse(editor.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(loading.isShowing());
        assertEquals(Main_Screen.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertTrue(editor.isFinishing());
        assertEquals("onAdLoaded", ShadowLog.getLogsForTag("Full_ads").get(0).msg);
        assertTrue(ShadowLog.getLogsForTag("TAG").isEmpty());

        // Opened from the list, back finishes after the delay without starting any screen, and it
        // clears the static flag.
        editor = editor("text", 1);
        editor.onBackPressed();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertTrue(editor.isFinishing());
        assertFalse(MySavedText_Screen.frommycopied);
    }
}
