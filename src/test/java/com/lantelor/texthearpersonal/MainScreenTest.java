/*
 * Checks the main screen outside dictation: first-run state and the permission request, the
 * drawer, the word backspace, hiding the button row for the keyboard, and the dialogs shown when
 * the microphone was refused. Each test launches a fresh activity through AppTest and asserts on
 * views, dialogs, requested permissions or files.
 */
package com.lantelor.texthearpersonal;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTest {

    @Test
    public void firstRunOpensLog1WithHintInstructionsAndAsksForTheMicrophone() {
        // Without the permission, the launch itself asks for RECORD_AUDIO.
        launch(false);
        assertEquals("Log-1", toolbar().getTitle().toString());
        assertEquals(activity.getString(R.string.hint), editor().getHint().toString());
        // The instructions dialog is found through its fragment tag.
        DialogFragment instructions = (DialogFragment) activity.getFragmentManager().findFragmentByTag("instructionsDialog");
        assertEquals("Welcome to LanteLor Personal!",
                shadowOf(instructions.getDialog()).getTitle().toString());
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void drawerOpensFromTheToolbarReportsTheTappedItemAndCloses() {
        launch(true);
        editor().setText("kept");
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        toolbarNavigationButton().performClick();
        assertTrue(drawerLayout.isDrawerOpen(GravityCompat.START));
        // Tapping a row runs its action, here writing Log-1.txt, and then closes the drawer.
        drawerRow("Save note").performClick();
        assertTrue(new File(activity.getFilesDir(), "Log-1.txt").exists());
        assertFalse(drawerLayout.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void backspaceDeletesTheWordBeforeTheCaret() {
        launch(true);
        editor().setText("hello big world");
        // Offset 15 is the end of "hello big world" (5 + 1 + 3 + 1 + 5). Backspace removes "world"
        // but keeps the space before it.
        editor().setSelection(15);
        click(R.id.backspace);
        assertEquals("hello big ", editor().getText().toString());
    }

    @Test
    public void keyboardButtonHidesTheButtonsRowAndBackOrTheDrawerBringsItBack() {
        launch(true);
        View buttons = activity.findViewById(R.id.buttonsContainer);
        click(R.id.keyboard);
        assertEquals(View.GONE, buttons.getVisibility());
        // The back key is delivered through onKeyPreIme, the way it reaches the editor while a
        // keyboard is up.
        editor().onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, buttons.getVisibility());
        // The row is hidden again, then a drawer action must also bring it back.
        click(R.id.keyboard);
        drawer("Send text");
        assertEquals(View.VISIBLE, buttons.getVisibility());
    }

    @Test
    public void refusedMicrophoneShowsTheRationaleOrTheSettingsDialog() {
        launch(false);
        // With no rationale flag set, tapping start shows the dialog pointing to the app's info
        // page.
        click(R.id.fab);
        assertTrue(shadowOf(latestDialog()).getMessage().toString().contains("go to the app's info"));

        // With the rationale flag on, the rationale dialog appears instead. Its positive button
        // makes a new permission request, so the last request object changes.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        click(R.id.fab);
        AlertDialog rationale = latestDialog();
        assertTrue(shadowOf(rationale).getMessage().toString().startsWith("Please grant permissions first"));
        Object firstRequest = shadowOf(activity).getLastRequestedPermission();
        answer(rationale, AlertDialog.BUTTON_POSITIVE);
        assertNotSame(firstRequest, shadowOf(activity).getLastRequestedPermission());
    }
}
