/*
 * Robolectric tests of the saved-text screen and its CopiedDataBaseAdapter store. They cover
 * newest-first ordering and the empty label, edit intent extras, the delete confirmation dialog,
 * the store's replace, update and delete rules, and the policy screen's bundled page. open keeps
 * one writable adapter for reading the store, while save inserts through a fresh adapter each
 * time. After each insert the test cycles the activity through restart and resume before checking
 * the list.
 */
package com.jg.copypasteanytextonphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jg.copypasteanytextonphoto.CopiedTextDatabase.CopiedDataBaseAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SavedTextTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CopiedDataBaseAdapter db;

    @Before
    public void open() {
        // Static and left over from earlier tests; clearing it lets the later assertTrue show that
        // the edit click sets it.
        MySavedText_Screen.frommycopied = false;
        db = new CopiedDataBaseAdapter(app).openToWrite();
    }

    private long save(String text) {
        // Stores the text under the title "Copied Text" with "0" in the other three fields and
        // returns the new row id.
        return new CopiedDataBaseAdapter(app).openToWrite().insert("Copied Text", text, "0", "0", "0");
    }

    private static View row(MySavedText_Screen screen, int i) {
        ListView list = screen.findViewById(R.id.list);
        // Passing a null convertView makes the adapter inflate a fresh row for position i, even if
        // the ListView has never been laid out.
        return list.getAdapter().getView(i, null, list);
    }

    @Test
    public void listsNotesNewestFirstAndEditsTheTappedOne() {
        ActivityController<MySavedText_Screen> controller = Robolectric.buildActivity(MySavedText_Screen.class).setup();
        MySavedText_Screen screen = controller.get();
        // With an empty store, the no-items label is visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txt_no_option).getVisibility());

        long older = save("older");
        controller.pause().stop().restart().resume();
        long newer = save("newer");
        controller.pause().stop().restart().resume();
        assertEquals(View.GONE, screen.findViewById(R.id.txt_no_option).getVisibility());
        // Rows come newest first: position 0 holds "newer" and position 1 holds "older".
        assertEquals("newer", ((TextView) row(screen, 0).findViewById(R.id.tv_speech)).getText().toString());
        assertEquals("older", ((TextView) row(screen, 1).findViewById(R.id.tv_speech)).getText().toString());

        row(screen, 0).findViewById(R.id.edit_icon).performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(EditCopiedText_Screen.class.getName(), edit.getComponent().getClassName());
        assertEquals("newer", edit.getStringExtra("selectedtext"));
        // The "position" extra carries the row id, not the list index: row 0 gives newer's id and
        // row 1 gives older's. The default -1 appears only if the extra is missing.
        assertEquals(newer, edit.getIntExtra("position", -1));
        assertTrue(MySavedText_Screen.frommycopied);
        row(screen, 1).findViewById(R.id.edit_icon).performClick();
        assertEquals(older, shadowOf(screen).getNextStartedActivity().getIntExtra("position", -1));

        screen.findViewById(R.id.btn_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void deletesOnlyOnYes() {
        save("keep");
        save("gone");
        MySavedText_Screen screen = Robolectric.buildActivity(MySavedText_Screen.class).setup().get();

        // Row 0 is "gone" because rows are newest first; the positive button is expected to leave
        // both rows and the negative button to delete it.
        row(screen, 0).findViewById(R.id.delete_icon).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want delete this copied text?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted to the main looper by the button click before the store is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, db.Speechlist().getCount());

        row(screen, 0).findViewById(R.id.delete_icon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Cursor left = db.Speechlist();
        assertEquals(1, left.getCount());
        left.moveToFirst();
        assertEquals("keep", left.getString(left.getColumnIndex("strlang2")));
        // After a delete, the screen finishes and starts a fresh MySavedText_Screen.
        assertTrue(screen.isFinishing());
        assertEquals(MySavedText_Screen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storeReplacesSamePairUpdatesAndDeletes() {
        long first = db.insert("title", "text", "0", "0", "0");
        // A second insert of the same title and text gets a larger id but leaves one row, so it
        // replaces the first.
        long again = db.insert("title", "text", "0", "0", "0");
        assertTrue(again > first);
        Cursor c = db.Speechlist();
        assertEquals(1, c.getCount());

        db.update_ID_title((int) again, "new title");
        db.update_ID_bothcolor((int) again, "new text", "red", "blue");
        c = db.Speechlist();
        c.moveToFirst();
        assertEquals("new title", c.getString(c.getColumnIndex("strlang1")));
        assertEquals("new text", c.getString(c.getColumnIndex("strlang2")));
        assertEquals("red", c.getString(c.getColumnIndex("taglang1")));
        assertEquals("blue", c.getString(c.getColumnIndex("taglang2")));

        // An id one past the only row matches nothing, so the count stays at 1.
        db.delete_ID((int) again + 1);
        assertEquals(1, db.Speechlist().getCount());
        db.delete_ID((int) again);
        assertEquals(0, db.Speechlist().getCount());
    }

    @Test
    public void policyShowsTheBundledPageAndBackCloses() throws Exception {
        Policy_Screen screen = Robolectric.buildActivity(Policy_Screen.class).setup().get();
        assertEquals("file:///android_asset/ExampleDev_Privacy_Policy.html",
                shadowOf((android.webkit.WebView) screen.findViewById(R.id.webViewprivacy)).getLastLoadedUrl());
        // Opening the asset throws IOException if the file isn't bundled, so the loaded URL points
        // at a real file.
        app.getAssets().open("ExampleDev_Privacy_Policy.html").close();
        screen.findViewById(R.id.settingback).performClick();
        assertTrue(screen.isFinishing());
    }
}
