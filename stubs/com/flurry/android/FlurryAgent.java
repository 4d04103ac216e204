/*
 * Stand-in for Flurry's analytics SDK, which no registry here serves and whose service has no server to
 * reach: it sends nothing and only logs the sessions that Main opens and ends.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    public static void onStartSession(Context context, String apiKey) {
        Log.i(TAG, "session started for " + context.getClass().getName() + " with key " + apiKey);
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "session ended for " + context.getClass().getName());
    }
}
