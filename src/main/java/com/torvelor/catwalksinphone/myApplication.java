/*
 * Application subclass that loads the AsyncTask class during onCreate, swallowing any failure, and
 * lazily builds a single analytics tracker from R.xml.global_tracker.
 */
package com.torvelor.catwalksinphone;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class myApplication extends Application {

    @Override
    public void onCreate() {
    	
    	try {
			// make sure the AsyncTask class is loaded early
			Class.forName("android.os.AsyncTask");
		} catch (Throwable ignore) {
		}
        super.onCreate();
    }

    /**
     * Lazily creates the app's tracker.
     */
    private Tracker tracker;
    
    /**
     * synchronized, so callers racing on first use share one tracker instead of each creating one.
     */
    synchronized public Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.global_tracker);
        }

        return tracker;
    }
}
