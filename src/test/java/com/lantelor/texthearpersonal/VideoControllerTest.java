/*
 * Checks that VideoController hands its lifecycle callbacks to the controller whichever of the two
 * is set first. A list stands in as the controller, so each wrapper it receives can be called
 * directly. A null callback must fail with the given message.
 */
package com.lantelor.texthearpersonal;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.internal.client.l;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class VideoControllerTest {

    @Test
    public void callbacksReachTheControllerWhenEitherComesFirstAndNullIsRefused() {
        final List<String> ended = new ArrayList<>();
        final List<l> handed = new ArrayList<>();
        VideoController video = new VideoController();
        video.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override public void onVideoEnd() {
                ended.add("before");
            }
        });
        // The list's add serves as the controller, so each wrapper it is handed is kept for the
        // checks.
        video.setVideoController(handed::add);
        // Callbacks set before any controller must be handed over as soon as the controller
        // arrives, which gives exactly one wrapper.
        assertEquals(1, handed.size());
        handed.get(0).onVideoEnd();
        assertEquals("[before]", ended.toString());

        video.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override public void onVideoEnd() {
                ended.add("after");
            }
        });
        // Once a controller exists, setting new callbacks hands over a second wrapper at index 1,
        // and that wrapper reaches only the new callbacks.
        handed.get(1).onVideoEnd();
        assertEquals("[before, after]", ended.toString());

        try {
            // The refusal is checked by the exception's message as well as its type.
            video.setVideoLifecycleCallbacks(null);
            fail();
        } catch (NullPointerException e) {
            assertEquals("VideoLifecycleCallbacks may not be null.", e.getMessage());
        }
    }
}
