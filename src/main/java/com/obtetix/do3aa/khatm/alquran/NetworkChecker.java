/*
 * Static helper that checks the active network through ConnectivityManager, using a context set
 * once by setContext.
 */
package com.obtetix.do3aa.khatm.alquran;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection. AudioCacheService hands it its context when
 * created; before that it answers false.
 */
public final class NetworkChecker {
    private static Context context;

    private NetworkChecker() {
    }

    static synchronized void setContext(Context newContext) {
        // The application context is kept so that the static field never holds a service or an
        // activity.
        context = newContext.getApplicationContext();
    }

    public static synchronized boolean isAvailable() {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when there is no default network.
        NetworkInfo info = (manager != null) ? manager.getActiveNetworkInfo() : null;
        return (info != null) && info.isConnected();
    }
}
