// Stand-in for Google Analytics in Play services, which is not served here: a tracker that logs
// each hit with its screen name instead of sending it.
package com.google.android.gms.a;

import android.util.Log;

import java.util.Map;

public class i {

    private final String trackingId;
    private String screenName;

    i(String trackingId) {
        this.trackingId = trackingId;
    }

    public void a(String screenName) {
        this.screenName = screenName;
    }

    public void a(Map<String, String> hit) {
        Log.i("Analytics", trackingId + " " + screenName + ": " + hit);
    }
}
