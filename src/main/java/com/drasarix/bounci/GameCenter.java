/*
 * A single shared wrapper around the Games API client: getInstance builds it once, setContext
 * swaps in the activity used for dialogs and resolution screens, and connect starts sign-in. A
 * failed connection is resolved at most once through a sign-in screen started with RC_SIGN_IN. The
 * outcome of that screen must be passed back through onActivityResult so the client can retry or
 * show an alert. The two flags stop later failures from opening another resolution.
 */
package com.drasarix.bounci;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Process-wide wrapper around the Games API client. The client is built once on the application
 * context of the first activity given to getInstance; later activities only replace context, used
 * for dialogs and for starting activities for a result.
 */
public class GameCenter implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static GameCenter instance;
    private AppCompatActivity context;
    private final GoogleApiClient googleApiClient;

    /**
     * True while a resolution screen may be open, so onConnectionFailed ignores failures in the
     * meantime.
     */
    private boolean mResolvingConnectionFailure = false;
    /**
     * Cleared on the first failure, so only that one failure ever tries a resolution.
     */
    private boolean mSignIn = true;
    /**
     * Request code shared by onConnectionFailed and onActivityResult; both must use the same value
     * for the result to be recognised.
     */
    private static int RC_SIGN_IN  = 9001;

    private GameCenter(AppCompatActivity context) {
        this.context = context;
        googleApiClient = new GoogleApiClient.Builder(context.getApplicationContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API)
                .addScope(Games.SCOPE_GAMES)
                .build();
    }

    public void setContext(AppCompatActivity context) {
        this.context = context;
    }

    /**
     * The context is read only on the first call, and it must then be non-null because the
     * constructor takes its application context. Later calls may pass null, as
     * GameActivity.onStart does, and get the existing instance.
     */
    public static GameCenter getInstance(AppCompatActivity context) {
        if (instance == null) {
            instance = new GameCenter(context);
        }

        return instance;
    }

    public void connect() {
        googleApiClient.connect();
    }

    public void disconnect() {
        googleApiClient.disconnect();
    }

    public boolean isConnected() {
        return googleApiClient != null && googleApiClient.isConnected();
    }

    public void signOut() {
        Games.signOut(googleApiClient);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.d("GameCenter", "Signin");
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects at once after a suspension, with no delay or retry limit.
        connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d("GameCenter", "ConnectionFailed");
        if (mResolvingConnectionFailure) {return;}
        if (mSignIn) {
            mSignIn = false;
            mResolvingConnectionFailure = true;
            // A false return means no resolution screen was started, so the flag is cleared again.
            if (!resolveConnectionFailure(connectionResult, RC_SIGN_IN,
                    "There was an issue with sign-in, please try again later.")) {
                mResolvingConnectionFailure = false;
            }
        }
    }

    /**
     * Returns true only when a resolution activity was started; showing the error dialog or the
     * alert returns false.
     */
    public boolean resolveConnectionFailure(ConnectionResult connectionResult, int requestCode, String errorMessage) {
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(context, requestCode);
                return true;
            } catch (IntentSender.SendIntentException ex) {
                // If the resolution intent cannot be sent, a plain reconnect is tried instead.
                googleApiClient.connect();
            }
        } else {
            int errorCode = connectionResult.getErrorCode();
            // Play services may supply its own error dialog for the code; when it returns null,
            // the plain alert with errorMessage is shown.
            Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(context, errorCode, requestCode);
            if (errorDialog != null) {errorDialog.show(); return false;}
            showAlert(errorMessage);
        }
        return false;
    }

    public void showAlert(String errorMessage) {
        new AlertDialog.Builder(context)
            .setMessage(errorMessage)
            .setNeutralButton(android.R.string.ok, null)
            .create()
            .show();
    }

    public void submitScore(int score) {
        Games.Leaderboards.submitScore(googleApiClient, "YOUR_LEADERBOARD_ID", score);
    }

    public void showLeaderboard() {
        Intent leaderboardIntent = Games.Leaderboards.getLeaderboardIntent(googleApiClient, "YOUR_LEADERBOARD_ID");
        // Request code 21 is not handled by onActivityResult, which reacts only to RC_SIGN_IN.
        context.startActivityForResult(leaderboardIntent, 21);
    }

    /**
     * GameActivity forwards its results here. Both flags are cleared, and only a successful
     * sign-in triggers a reconnect.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            mSignIn = false;
            mResolvingConnectionFailure = false;
            if (resultCode == Activity.RESULT_OK) {
                googleApiClient.connect();
            } else {
                showAlert("Unable to sign in");
            }
        }
    }
}
