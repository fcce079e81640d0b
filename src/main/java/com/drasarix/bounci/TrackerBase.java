package com.drasarix.bounci;

import android.app.Application;
import android.content.Context;
import android.util.Log;

/**
 * Analytics base. No analytics service is linked in, so each event is written to the Android log
 * under TAG, with the screen it happened on.
 */
public abstract class TrackerBase {
    static final String TAG = "Tracker";

    private String screen = "";

    public static void createTracker(Application application) {
        Log.i(TAG, "Tracker created for " + application.getPackageName());
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public void createEvent(String category, String action, String label, long value) {
        Log.i(TAG, screen + ": " + category + "/" + action + "/" + label + "/" + value);
    }

    /**
     * TrackInstall does network I/O, so it runs on its own thread.
     */
    public void trackInstall(Context context) {
        new Thread(new TrackInstall(getAppId(), context)).start();
    }

    public void installTrackingAnalytics(String action, String label) {
        createEvent("Install", action, label, 1);
    }

    public abstract String getAppId();
}
