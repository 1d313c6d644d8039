// Stand-in for Google Analytics' Tracker: nothing is sent; each hit is logged (tag "Tracker").
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {

    private static final String TAG = "Tracker";

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> logged = new TreeMap<String, String>(hit);
        if (screenName != null) {
            // Added under "screenName"; the real Tracker sends it as "&cd".
            logged.put("screenName", screenName);
        }
        Log.i(TAG, trackingId + " " + logged);
    }
}
