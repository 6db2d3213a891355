/*
 * Exercises note files in the app's files directory through the menu and drawer: new, open, save,
 * rename, delete, send and share, the instructions page, and restoring after the activity is
 * destroyed. writeNote creates a .txt note with given text and a back-dated modified time, so the
 * open list's order can be controlled. listed builds the label the picker is expected to show for
 * a file.
 */
package com.lantelor.texthearpersonal;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The note jobs, run from the toolbar menu and the drawer. */
public class NotesTest extends AppTest {

    private File note(String name) {
        // Notes are stored as name plus ".txt" directly in the files directory.
        return new File(activity.getFilesDir(), name + ".txt");
    }

    private File writeNote(String name, String text, long daysAgo) throws Exception {
        File file = note(name);
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
        // The long literal keeps the product from overflowing int: 40 days is 3,456,000,000 ms,
        // above the int maximum.
        file.setLastModified(System.currentTimeMillis() - daysAgo * 86400000L);
        return file;
    }

    private static String listed(String name, File file) {
        // Renders the day and abbreviated month of the file's last modified time.
        return name + ", " + new SimpleDateFormat("dd-MMM").format(file.lastModified());
    }

    @Test
    public void newNoteSavesTheLastOneAndOpensTheNextLog() throws Exception {
        launch(true);
        editor().setText("first");
        // Starting a new note saves the current one as Log-1 and opens an empty Log-2.
        menu(R.id.menu_new);
        assertEquals("Log-2", toolbar().getTitle().toString());
        assertEquals("", editor().getText().toString());
        assertEquals("first", new String(java.nio.file.Files.readAllBytes(note("Log-1").toPath())));
    }

    @Test
    public void openListsNotesNewestFirstAndLoadsThePickedOne() throws Exception {
        launch(true);
        // Ages of 1, 40 and 60 days fix the expected order: recent, older, broken.
        File recent = writeNote("Log-7", "recent", 1);
        File older = writeNote("mytxtnote", "older", 40);
        File unreadable = note("broken");
        // A directory named broken.txt is listed like a note but cannot be read, which gives the
        // corrupted-file toast.
        unreadable.mkdir();
        unreadable.setLastModified(System.currentTimeMillis() - 60 * 86400000L);

        drawer("Open note");
        AlertDialog picker = latestDialog();
        assertArrayEquals(new CharSequence[]{"Back to Current", listed("Log-7", recent),
                listed("mytxtnote", older), listed("broken", unreadable)}, shadowOf(picker).getItems());
        // Index 2 is mytxtnote, because row 0 is "Back to Current". Its loaded text gains a
        // trailing newline.
        shadowOf(picker).clickOnItem(2);
        idle();
        assertEquals("mytxtnote", toolbar().getTitle().toString());
        assertEquals("older\n", editor().getText().toString());

        drawer("Open note");
        shadowOf(latestDialog()).clickOnItem(3);
        idle();
        assertEquals("Oops, it seems like the file is corrupted...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void renameFiltersTheNameRefusesATakenOneAndRenamesTheFile() throws Exception {
        launch(true);
        writeNote("taken", "", 0);
        editor().setText("words");
        // Saving first creates Log-1.txt, so the rename has a file to move.
        menu(R.id.menu_save);
        menu(R.id.menu_rename);
        AlertDialog dialog = latestDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        // Input containing a slash is rejected as it is typed, leaving the field empty.
        input.setText("no/slash");
        assertEquals("", input.getText().toString());
        input.setText("taken");
        // A name already used by a file gives a toast and a new dialog rather than overwriting
        // that file.
        answer(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Already taken, choose a different name.", ShadowToast.getTextOfLatestToast());
        AlertDialog again = latestDialog();
        assertNotSame(dialog, again);
        ((EditText) shadowOf(again).getView()).setText("My note_2");
        answer(again, AlertDialog.BUTTON_POSITIVE);
        assertEquals("My note_2", toolbar().getTitle().toString());
        assertTrue(note("My note_2").exists());
        // The rename moves the file, so the old Log-1.txt no longer exists.
        assertFalse(note("Log-1").exists());
    }

    @Test
    public void deleteAfterConfirmationRemovesTheFileAndOpensANewNote() {
        launch(true);
        editor().setText("gone soon");
        drawer("Save note");
        assertTrue(note("Log-1").exists());
        menu(R.id.menu_delete);
        // Deletion happens only after the positive answer, and then the next log name opens.
        answer(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertFalse(note("Log-1").exists());
        assertEquals("Log-2", toolbar().getTitle().toString());
    }

    @Test
    public void sendShareAndStoreLinkStartTheirIntents() {
        launch(true);
        editor().setText("some text");
        menu(R.id.send_text);
        // Send wraps an ACTION_SEND intent carrying the editor text inside a chooser.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("some text", send.getStringExtra(Intent.EXTRA_TEXT));

        drawer("Share the app");
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text ends with the app's store id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.lantelor.texthearpersonal"));

        drawer("Reader app in the store");
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.cyrerix.ttsreader", store.getDataString());
    }

    @Test
    public void instructionsShowTheBundledPageWithGotIt() {
        launch(true);
        drawer("Instructions");
        AlertDialog dialog = latestDialog();
        WebView page = dialog.findViewById(R.id.web_wrapper_content);
        // The page comes from the bundled assets, and the positive button reads "Got it".
        assertEquals("file:///android_asset/html/instructions.html", shadowOf(page).getLastLoadedUrl());
        assertEquals("Got it", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void pauseKeepsTheNoteAndALaunchRestoresItOrStartsANewOne() {
        launch(true);
        editor().setText("keep me");
        editor().setSelection(4);
        // Destroying the activity saves the current note.
        controller.pause().stop().destroy();
        assertTrue(note("Log-1").exists());

        // The activity field is reassigned so that editor() and toolbar() read the new instance;
        // controller still refers to the first one.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("keep me", editor().getText().toString());
        assertEquals(4, editor().getSelectionEnd());
        assertEquals("Log-1", toolbar().getTitle().toString());

        // commit writes synchronously, so the next launch already sees the load-last setting
        // turned off and starts Log-2 instead of restoring.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean(activity.getString(R.string.key_load_last), false).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Log-2", toolbar().getTitle().toString());
    }
}
