/*
 * Wraps the platform SpeechRecognizer so that dictation can carry on across utterances.
 * startListening creates the engine once and passes it an intent built from the current language,
 * and the inner EngineListener forwards engine callbacks to a ContinuousRecognizerListener. The
 * current utterance is kept as the latest heard string plus marks tied to word positions, and each
 * reported partial or final text is composed from both. While continuous is set and listening is
 * still true, a final result or a no-match or speech-timeout error starts the engine again instead
 * of ending the session. release destroys the engine, so the next start builds a new one.
 */
package com.cyrerix.continuousspeechrecognitizer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;
import java.util.List;

public class ContinuousRecognizer {

    // A mark (e.g. punctuation) placed before the word at wordIndex of the current utterance.
    private static class Mark {
        final String text;
        /**
         * The number of words heard when the mark was added. compose clamps it to the current word
         * count.
         */
        final int wordIndex;

        Mark(String text, int wordIndex) {
            this.text = text;
            this.wordIndex = wordIndex;
        }
    }

    private final Context context;
    private final ContinuousRecognizerListener listener;
    private final boolean partialResults;
    private final boolean continuous;
    /**
     * Read by buildIntent on every start and restart, so a change takes effect on the next
     * request.
     */
    private String languageCode;
    private SpeechRecognizer engine;
    /**
     * The restart checks in EngineListener read this flag, so after stopListening or release a
     * late result or error does not start the engine again.
     */
    private boolean listening;

    // Current utterance: latest heard text and the marks added to it.
    private String heard = "";
    private final List<Mark> marks = new ArrayList<>();

    public ContinuousRecognizer(Context context, ContinuousRecognizerListener listener,
                                String languageCode, boolean partialResults, boolean continuous) {
        this.context = context;
        this.listener = listener;
        this.languageCode = languageCode;
        this.partialResults = partialResults;
        this.continuous = continuous;
    }

    public void startListening() {
        // The loading callback fires before the engine exists, so the listener can show progress
        // while it is created.
        listener.onRecognizerLoading();
        if (engine == null) {
            engine = SpeechRecognizer.createSpeechRecognizer(context);
            engine.setRecognitionListener(new EngineListener());
        }
        listening = true;
        // A fresh start drops any text and marks left from an earlier session.
        clearUtterance();
        engine.startListening(buildIntent());
    }

    public void stopListening() {
        listening = false;
        if (engine != null) {
            engine.stopListening();
        }
    }

    public boolean isListening() {
        return listening;
    }

    public void release() {
        listening = false;
        if (engine != null) {
            engine.destroy();
            engine = null;
        }
    }

    public void setLanguage(String code) {
        languageCode = code;
        // When not listening, only the stored code changes, and it is used at the next
        // startListening.
        if (listening) {
            // The cancelled utterance is discarded, so its marks go with it.
            engine.cancel();
            clearUtterance();
            engine.startListening(buildIntent());
        }
    }

    public void addMark(String mark) {
        if (mark == null || mark.isEmpty()) {
            return;
        }
        // The mark is anchored at the current word count. With "hello world" heard, a comma gets
        // index 2 and stays after "world" as later words arrive. Null or empty marks are ignored.
        // The partial callback fires at once so the mark shows without waiting for the engine.
        marks.add(new Mark(mark, splitWords(heard).length));
        listener.onPartialResult(compose());
    }

    public static String getErrorMessage(int error) {
        switch (error) {
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                return "Network timeout";
            case SpeechRecognizer.ERROR_NETWORK:
                return "Network error";
            case SpeechRecognizer.ERROR_AUDIO:
                return "Audio recording error";
            case SpeechRecognizer.ERROR_SERVER:
                return "Server error";
            case SpeechRecognizer.ERROR_CLIENT:
                return "Client error";
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                return "No speech input";
            case SpeechRecognizer.ERROR_NO_MATCH:
                return "No match found";
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                return "Recognizer is busy";
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                return "Insufficient permissions";
            case SpeechRecognizer.ERROR_TOO_MANY_REQUESTS:
                return "Too many requests";
            case SpeechRecognizer.ERROR_SERVER_DISCONNECTED:
                return "Server disconnected";
            case SpeechRecognizer.ERROR_LANGUAGE_NOT_SUPPORTED:
                return "Language not supported";
            case SpeechRecognizer.ERROR_LANGUAGE_UNAVAILABLE:
                return "Language unavailable";
            case SpeechRecognizer.ERROR_CANNOT_CHECK_SUPPORT:
                return "Cannot check language support";
            case SpeechRecognizer.ERROR_CANNOT_LISTEN_TO_DOWNLOAD_EVENTS:
                return "Cannot listen to download events";
            default:
                // Codes with no case here still produce a message, one that includes the raw
                // number.
                return "Unknown recognition error (code " + error + ")";
        }
    }

    private Intent buildIntent() {
        // A new intent is built for each request, so every restart carries the language current at
        // that moment.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, languageCode);
        intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, partialResults);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());
        return intent;
    }

    private void clearUtterance() {
        heard = "";
        marks.clear();
    }

    private static String[] splitWords(String text) {
        // Trimming first keeps leading whitespace from producing an empty first token. Blank text
        // yields zero words, not one empty word.
        String trimmed = text.trim();
        return trimmed.isEmpty() ? new String[0] : trimmed.split("\\s+");
    }

    // Heard words with each mark inserted at its (clamped) word index, joined by single spaces.
    private String compose() {
        String[] words = splitWords(heard);
        List<String> pieces = new ArrayList<>();
        // The loop runs one step past the last word so that marks at the end, or beyond it, are
        // still placed.
        for (int i = 0; i <= words.length; i++) {
            for (Mark mark : marks) {
                // For example, words "a b" with "," at 1 and "." at 5 give "a", then ",", "b",
                // then "." (min(5,2) is 2), joined as "a , b .". Marks sharing an index keep the
                // order they were added.
                if (Math.min(mark.wordIndex, words.length) == i) {
                    pieces.add(mark.text);
                }
            }
            if (i < words.length) {
                pieces.add(words[i]);
            }
        }
        return String.join(" ", pieces);
    }

    private static String bestResult(Bundle results) {
        List<String> texts = results == null ? null
                : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // Takes the first candidate. A null bundle, a missing list or an empty list all give null.
        return texts == null || texts.isEmpty() ? null : texts.get(0);
    }

    private class EngineListener implements RecognitionListener {
        @Override
        public void onReadyForSpeech(Bundle params) {
            listener.onListeningStarted();
        }

        @Override
        public void onBeginningOfSpeech() {
        }

        @Override
        public void onRmsChanged(float rmsdB) {
            // The raw RMS dB value is passed on unscaled; mapping it to a 0..1 range is left to
            // the listener.
            listener.onAmplitudeChanged(rmsdB);
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
            listener.onSpeechEnded();
        }

        @Override
        public void onError(int error) {
            // These two codes mean nothing usable was heard, so in continuous mode they count as
            // silence.
            boolean quiet = error == SpeechRecognizer.ERROR_NO_MATCH
                    || error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT;
            if (listening && continuous && quiet) {
                // This restart leaves heard and marks as they were, so marks tapped before the
                // silence survive it.
                engine.startListening(buildIntent());
                return;
            }
            // Any other error, or any error in non-continuous or stopped mode, ends the session.
            // getErrorMessage can turn the code into text.
            listening = false;
            listener.onError(error);
        }

        @Override
        public void onResults(Bundle results) {
            String best = bestResult(results);
            // A missing best result counts as empty, so compose then returns only the marks.
            heard = best == null ? "" : best;
            String text = compose();
            // When nothing was heard and no marks exist, no final result is reported, but the
            // utterance is still cleared and listening still restarts. The confidence is the first
            // score, or 0 when none are given.
            if (!text.isEmpty()) {
                float[] scores = results.getFloatArray(SpeechRecognizer.CONFIDENCE_SCORES);
                float confidence = scores == null || scores.length == 0 ? 0f : scores[0];
                listener.onFinalResult(text, confidence);
            }
            // Cleared before the restart so that the next utterance starts with no words and no
            // marks.
            clearUtterance();
            if (listening && continuous) {
                engine.startListening(buildIntent());
            }
        }

        @Override
        public void onPartialResults(Bundle partial) {
            String best = bestResult(partial);
            // Empty partials are skipped so that a blank update does not wipe the text already
            // shown.
            if (best == null || best.isEmpty()) {
                return;
            }
            heard = best;
            listener.onPartialResult(compose());
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }
    }
}
