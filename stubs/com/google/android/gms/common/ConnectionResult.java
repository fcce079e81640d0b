/*
 * Stand-in for Google Play services' ConnectionResult, which is not served here. The stand-in
 * client never fails to connect, so there is no resolution to start.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {
    public int getErrorCode() {
        return 0;
    }

    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("No resolution here");
    }
}
