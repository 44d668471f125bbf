// Stand-in for Google Analytics' Tracker (com.google.android.gms.analytics.Tracker), which no
// registry here serves. Called by GoogleAnalyticsTracker. It sends nothing anywhere: a hit is only
// written to the log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private static final String TAG = "Tracker";

    public void send(Map<String, String> hit) {
        Log.d(TAG, "send: " + hit);
    }
}
