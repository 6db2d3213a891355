/*
 * Callbacks that ContinuousRecognizer makes as its engine loads, reports levels, ends speech,
 * fails, and yields partial or final text.
 */
package com.cyrerix.continuousspeechrecognitizer;

public interface ContinuousRecognizerListener {
    void onListeningStarted();

    void onRecognizerLoading();

    void onAmplitudeChanged(float rawAmplitude);

    void onSpeechEnded();

    void onError(int error);

    void onPartialResult(String text);

    void onFinalResult(String text, float confidence);
}
