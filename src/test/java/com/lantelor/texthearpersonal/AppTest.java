/*
 * Base for Robolectric tests of MainActivity. launch optionally grants the record-audio
 * permission, builds and sets up the activity, and stores the controller and activity in fields
 * that the other helpers read. Helpers that act on the UI drain the main looper afterward, so
 * posted work has run before a test asserts. The rest find views by id, text or content
 * description, work the latest alert dialog, fetch the shadow of the newest speech recognizer, and
 * build a results bundle holding one candidate.
 */
package com.lantelor.texthearpersonal;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.Toolbar;

import com.cyrerix.customprototypes.CEditText;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/** Opens MainActivity as the launcher does and works it as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    protected MainActivity launch(boolean micGranted) {
        // The permission is granted before the activity is built, so the check made during setup
        // already sees it. With false, nothing is granted.
        if (micGranted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /**
     * Runs main-looper tasks that are due without moving the clock forward. Delayed work such as
     * timeouts needs ShadowLooper.idleMainLooper with a duration.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected CEditText editor() {
        return activity.findViewById(R.id.finalResults);
    }

    protected Toolbar toolbar() {
        return activity.findViewById(R.id.toolbar);
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected void menu(int id) {
        toolbar().getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** Opens the drawer with the toolbar's navigation button and taps the row with this title. */
    protected void drawer(String title) {
        // There is no idle between the two taps; the row is looked up in nav_view's hierarchy
        // whether or not the drawer has finished opening.
        toolbarNavigationButton().performClick();
        drawerRow(title).performClick();
        idle();
    }

    protected View drawerRow(String title) {
        ArrayList<View> found = new ArrayList<>();
        activity.findViewById(R.id.nav_view).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        // If no view matches, get(0) throws and the test fails at this point.
        return found.get(0);
    }

    protected View toolbarNavigationButton() {
        ArrayList<View> found = new ArrayList<>();
        // The navigation button is found by its content description, which must equal the
        // navigation_drawer_open string.
        toolbar().findViewsWithText(found, activity.getString(R.string.navigation_drawer_open),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0);
    }

    protected static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static void answer(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    protected static ShadowSpeechRecognizer engine() {
        // Idles first so that an engine created by posted work exists before the latest one is
        // looked up.
        idle();
        return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    protected static Bundle heard(String text) {
        Bundle bundle = new Bundle();
        // Holds a single candidate and no confidence scores, so ContinuousRecognizer reports
        // confidence 0 for results built here.
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(text)));
        return bundle;
    }
}
