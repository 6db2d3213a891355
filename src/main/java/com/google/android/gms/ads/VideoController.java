/*
 * Links video lifecycle callbacks to a controller under one lock, so either may be set first.
 * Callbacks set before a controller are stored and handed over when it arrives, while callbacks
 * set afterwards are passed on at once. A RemoteException while passing them on is logged and
 * dropped, and the callbacks stay stored.
 */
package com.google.android.gms.ads;

import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.c;
import com.google.android.gms.ads.internal.client.l;
import com.google.android.gms.b.ia;
import com.google.android.gms.common.internal.b;

@ia
public final class VideoController {
    /**
     * Guards both fields below, since Java monitors are reentrant, setVideoController can call
     * setVideoLifecycleCallbacks while already holding it.
     */
    private final Object lock = new Object();
    private c videoController;
    private VideoLifecycleCallbacks lifecycleCallbacks;

    public static abstract class VideoLifecycleCallbacks {
        /**
         * Does nothing by default, so subclasses override only the events they need.
         */
        public void onVideoEnd() {
        }
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
        b.a(callbacks, "VideoLifecycleCallbacks may not be null.");

        synchronized (lock) {
            lifecycleCallbacks = callbacks;
            if (videoController != null) {
                try {
                    videoController.a(new l(callbacks));
                } catch (RemoteException e) {
                    com.google.android.gms.ads.internal.util.client.b.b("Unable to call setVideoLifecycleCallbacks on video controller.", e);
                }
            }
        }
    }

    public void setVideoController(c controller) {
        synchronized (lock) {
            // A null controller is accepted, and the callbacks are then kept without being passed
            // on.
            videoController = controller;
            // Hand callbacks registered before the controller was attached to it
            if (lifecycleCallbacks != null) {
                setVideoLifecycleCallbacks(lifecycleCallbacks);
            }
        }
    }
}
