/*
 * Stand-in for the ads SDK's internal video controller type: the controller that VideoController
 * hands the wrapped lifecycle callbacks to.
 */
package com.google.android.gms.ads.internal.client;

import android.os.RemoteException;

public interface c {
    void a(l callbacks) throws RemoteException;
}
