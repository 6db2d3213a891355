/*
 * Stand-in for the ads SDK's internal callbacks wrapper: passes onVideoEnd on to the app's
 * VideoLifecycleCallbacks.
 */
package com.google.android.gms.ads.internal.client;

import com.google.android.gms.ads.VideoController;

public class l {
    private final VideoController.VideoLifecycleCallbacks callbacks;

    public l(VideoController.VideoLifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void onVideoEnd() {
        callbacks.onVideoEnd();
    }
}
