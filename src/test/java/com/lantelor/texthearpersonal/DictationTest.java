/*
 * Drives dictation end to end. start launches with the microphone granted, taps the start button
 * and returns the shadow engine, whose trigger methods then play recognizer callbacks into the
 * activity. The tests assert on button, spinner and wave visibility, on music muting and the timed
 * stop, and on editor text after partials, finals, tapped marks and spoken punctuation. They also
 * cover restarts after silence, error toasts, a new engine after pause and resume, and the chosen
 * language.
 */
package com.lantelor.texthearpersonal;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Dictation through MainActivity, with Robolectric's speech recognizer as the engine. */
public class DictationTest extends AppTest {

    private ShadowSpeechRecognizer start() {
        launch(true);
        click(R.id.fab);
        return engine();
    }

    private String text() {
        return editor().getText().toString();
    }

    @Test
    public void startButtonListensAndStopButtonStops() {
        ShadowSpeechRecognizer engine = start();
        // The spinner shows between the tap and onReadyForSpeech, while the recognizer is loading.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.spinner).getVisibility());
        engine.triggerOnReadyForSpeech(new Bundle());
        assertEquals(View.GONE, activity.findViewById(R.id.spinner).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.audioWaveView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fab).getVisibility());
        // Stopping brings the start button back and hides the wave.
        click(R.id.fab_stop);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.audioWaveView).getVisibility());
    }

    @Test
    public void listeningMutesMusicAndStopsAfterSixtySecondsWithoutResults() {
        launch(true);
        AudioManager audio = activity.getSystemService(AudioManager.class);
        // A nonzero volume is set first, so the mute on start and the unmute on stop are both
        // observable.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        click(R.id.fab);
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        // 59 seconds keeps the session running. Two more make 61, passing the sixty-second limit
        // with no results.
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab_stop).getVisibility());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void partialsReplaceEachOtherAndAFinalResultClosesTheLine() {
        ShadowSpeechRecognizer engine = start();
        engine.triggerOnPartialResults(heard("hello"));
        engine.triggerOnPartialResults(heard("hello world"));
        // The second partial replaces the first instead of being appended to it.
        assertEquals("Hello world", text());
        // Kept for an identity check: a different intent after the final result shows the engine
        // was started again.
        Intent before = engine.getLastRecognizerIntent();
        engine.triggerOnResults(heard("hello world"));
        // A final result closes the line with a newline, so the next partial starts a new line.
        assertEquals("Hello world\n", text());
        assertNotSame(before, engine.getLastRecognizerIntent());
        engine.triggerOnPartialResults(heard("again"));
        assertEquals("Hello world\nAgain", text());
    }

    @Test
    public void aTappedMarkLandsAfterTheWordsHeardAndStays() {
        ShadowSpeechRecognizer engine = start();
        engine.triggerOnPartialResults(heard("hello world"));
        // The comma is anchored after the two words heard so far. Later words follow it, and it
        // appears with no space before it.
        click(R.id.mark_comma);
        assertEquals("Hello world,", text());
        engine.triggerOnPartialResults(heard("hello world how"));
        engine.triggerOnResults(heard("hello world how are you"));
        assertEquals("Hello world, how are you\n", text());
    }

    @Test
    public void spokenPunctuationBecomesMarksAndSentenceEndsCapitalize() {
        ShadowSpeechRecognizer engine = start();
        // The spoken words "comma" and "question mark" become marks in the final text.
        engine.triggerOnResults(heard("hello comma how are you question mark"));
        assertEquals("Hello, how are you?\n", text());

        // Text set directly in the editor ends a sentence, so the next dictated word starts with a
        // capital.
        editor().setText("Done. ");
        engine.triggerOnPartialResults(heard("next"));
        assertEquals("Done. Next", text());
        engine.triggerOnResults(heard("that is great smiley"));
        assertEquals("Done. That is great :-)\n", text());

        // An existing ":)" in the editor is left as typed and not rewritten to ":-)".
        editor().setText("Great :)");
        engine.triggerOnPartialResults(heard("so"));
        assertEquals("Great :) So", text());
    }

    @Test
    public void noMatchListensAgainAndOtherErrorsToastAndStop() {
        ShadowSpeechRecognizer engine = start();
        Intent before = engine.getLastRecognizerIntent();
        // No-match counts as silence: a new intent is issued and the stop button stays shown.
        engine.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertNotSame(before, engine.getLastRecognizerIntent());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab_stop).getVisibility());
        // A network error ends the session, and its toast text equals getErrorMessage for the same
        // code.
        engine.triggerOnError(SpeechRecognizer.ERROR_NETWORK);
        assertEquals(com.cyrerix.continuousspeechrecognitizer.ContinuousRecognizer.getErrorMessage(SpeechRecognizer.ERROR_NETWORK),
                ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void afterPauseAndResumeStartListensOnANewEngine() {
        ShadowSpeechRecognizer first = start();
        // Pausing destroys the engine, so the next start must create a new one.
        controller.pause().resume();
        idle();
        assertTrue(first.isDestroyed());
        click(R.id.fab);
        assertNotSame(first, engine());
        assertTrue(engine().getLastRecognizerIntent() != null);
    }

    @Test
    public void pickedLanguageIsInTheNextStartAndTheMenu() {
        launch(true);
        menu(R.id.language);
        AlertDialog picker = latestDialog();
        assertEquals("Select Language", shadowOf(picker).getTitle().toString());
        // Index 4 follows LanguageList order, where "Spanish-Spain" pairs with "es-ES".
        assertEquals("Spanish-Spain", shadowOf(picker).getItems()[4].toString());
        shadowOf(picker).clickOnItem(4);
        idle();
        // The menu item shows only the language part of the chosen tag.
        assertEquals("es", toolbar().getMenu().findItem(R.id.language).getTitle().toString());
        click(R.id.fab);
        assertEquals("es-ES", engine().getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
    }
}
