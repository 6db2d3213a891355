/*
 * Drives the settings flow in one test: it builds the settings activity from the intent the drawer
 * entry fires, picks Serif in the font dialog and Large in the size list, then taps a later row.
 * Each pick is checked in the settings preview first, then on the main screen once it comes back.
 * The main activity is paused before settings is built and resumed only after settings pauses,
 * which is the order of a real switch between screens; the last checks depend on that resume.
 */
package com.lantelor.texthearpersonal;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.preference.ListPreference;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen, opened from the drawer, and its effect back on the main screen. */
public class SettingsTest extends AppTest {

    @Test
    public void fontSizeAndDarkThemeChosenInSettingsApplyBackOnTheMainScreen() {
        launch(true);
        Typeface before = editor().getTypeface();
        drawer("Settings");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        controller.pause();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        idle();
        ListView preferences = settings.fragment.getListView();
        PreviewPreference preview = (PreviewPreference) settings.fragment.findPreference("key_example_text");

        // Row 0 of the preference list is the font choice, and clicking it opens the
        // FontPreference dialog whose list is read below.
        preferences.performItemClick(null, 0, 0);
        FontPreference font = (FontPreference) settings.fragment.findPreference(settings.getString(R.string.key_text_type));
        ListView fonts = (ListView) shadowOf((AlertDialog) font.getDialog()).getView();
        TextView defaultRow = (TextView) fonts.getAdapter().getView(0, null, fonts);
        // Adapter position 2 must be the Serif entry, and its row must already be drawn in a face
        // other than the default row's, so each entry previews its own font.
        TextView serifRow = (TextView) fonts.getAdapter().getView(2, null, fonts);
        assertEquals("Serif", serifRow.getText().toString());
        assertNotEquals(defaultRow.getTypeface(), serifRow.getTypeface());
        Typeface previewBefore = preview.editText.getTypeface();
        fonts.performItemClick(null, 2, 2);
        idle();
        // The stored value is the font's name while the summary shows its label, so the two are
        // checked apart.
        assertEquals("DejaVuSerif", font.getValue());
        assertEquals("Serif", font.getSummary().toString());
        assertNotEquals(previewBefore, preview.editText.getTypeface());

        preferences.performItemClick(null, 1, 1);
        AlertDialog sizes = latestDialog();
        sizes.getListView().performItemClick(null, 2, 2);
        sizes.dismiss(); // the list posts its dismiss to the dialog's view, which never runs here
        idle();
        ListPreference size = (ListPreference) settings.fragment.findPreference(settings.getString(R.string.key_text_size));
        assertEquals("Large", size.getSummary().toString());
        // Large maps to 24sp, turned into pixels by scaledDensity; at a scaledDensity of 2 the
        // expected size is 48 px.
        float large = 24 * settings.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(large, preview.editText.getTextSize(), 0.01);

        // Row 6 is tapped with no dialog handled afterwards; the checks below expect black behind
        // the editor and white text.
        preferences.performItemClick(null, 6, 6);
        // onPause is called on the settings activity by hand, then the main activity is resumed,
        // so settings' pause work runs before the main screen rereads anything.
        settings.onPause();
        controller.resume();
        idle();
        assertEquals(large, editor().getTextSize(), 0.01);
        assertNotEquals(before, editor().getTypeface());
        assertEquals(Color.BLACK, ((ColorDrawable) activity.findViewById(R.id.topContainer).getBackground()).getColor());
        assertEquals(Color.WHITE, editor().getCurrentTextColor());
    }
}
