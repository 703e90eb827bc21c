package com.torvelor.catwalksinphone;

import android.app.Application;

import com.google.android.gms.a.e;
import com.google.android.gms.a.i;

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
    private i tracker;
    
    synchronized public i getTracker() {
        if (tracker == null) {
            e analytics = e.a(this);
            tracker = analytics.a(R.xml.global_tracker);
        }

        return tracker;
    }
}
