package com.drasarix.bounci;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drasarix.bounci.util.IabBroadcastReceiver;
import com.drasarix.bounci.util.IabHelper;
import com.drasarix.bounci.util.IabResult;
import com.drasarix.bounci.util.Inventory;
import com.drasarix.bounci.util.Purchase;

import java.util.Date;

/**
 * The screen shown when the game is paused or over.
 */

public class GamePauseActivity extends AppCompatActivity
        implements IabBroadcastReceiver.IabBroadcastListener {

    // Debug tag, for logging
    static final String TAG = "TrivialDrive";

    /**
     * Intent extra keys; GameView's caller must put the same strings for the values to be read
     * here.
     */
    static final String EXTRA_MESSAGE = "com.drasarix.bounci.PAUSE_MESSAGE";
    static final String EXTRA_SCORE = "com.drasarix.bounci.EXTRA_SCORE";
    static final String EXTRA_BEST = "com.drasarix.bounci.EXTRA_BEST";

    // SKUs for our products: removing ads (non-consumable) and extra shots (consumable)
    static final String SKU_REMOVE_ADS = "remove_ads";
    static final String SKU_EXTRA_SHOTS = "extra_shots";

    // Request code for the purchase flow
    static final int RC_REQUEST = 10001;

    // The helper object
    IabHelper mHelper;

    // Broadcast receiver for events from Google Play
    IabBroadcastReceiver mBroadcastReceiver;

    // Has the user removed ads?
    boolean mIsRemoveAds = false;

    // Number of extra shots the user has
    private int mExtraShots;

    // Last time we got a extra shot
    private long mLastExtraShot = 0;

    // Did the user click on replay.
    private boolean isReplayClicked = false;

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener;

    // Callback for when a purchase is consumed
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener;

    // Keys for save data of extra shots and last extra shot
    private final String keyExtraShots = "extraShots";
    private final String keyLastExtraShot = "lastExtraShot";

    // The score for this session.
    int score;

    // Did the game end
    private boolean gameOver;

    /**
     * The listeners are built here so they exist before onCreate starts billing. Each returns
     * early when mHelper is null, because onDestroy nulls it and callbacks can still arrive after
     * that.
     */
    public GamePauseActivity() {
        gameOver = false;
        mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result,
                                                 Inventory inventory) {
                Log.d(TAG, "Query inventory finished.");

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // Is it a failure?
                if (result.isFailure()) {
                    complain("Failed to query inventory: " + result);
                    return;
                }

                Log.d(TAG, "Query inventory was successful.");

                Purchase removeAdsPurchase = inventory.getPurchase(SKU_REMOVE_ADS);
                // Ownership of the non-consumable ad removal is just its presence in the
                // inventory; nothing is stored locally.
                mIsRemoveAds = (removeAdsPurchase != null);

                // If we own extra shots, consume them immediately
                Purchase gasPurchase = inventory.getPurchase(SKU_EXTRA_SHOTS);
                // An owned extra-shots purchase is consumed here, which also catches one left
                // unconsumed by an earlier failure. The return skips setWaitScreen because the
                // consume listener resets it.
                if (gasPurchase != null) {
                    try {
                        mHelper.consumeAsync(inventory.getPurchase(SKU_EXTRA_SHOTS),
                                mConsumeFinishedListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        complain("Error consuming. Another async operation in progress.");
                    }
                    return;
                } else {
                    setWaitScreen(false);
                    Log.d(TAG, "Initial inventory query finished; enabling main UI.");
                }
            }
        };

        mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

                // if we were disposed of in the meantime, quit.
                if (mHelper == null) return;

                if (result.isFailure()) {
                    complain("Error purchasing: " + result);
                    MyTracker.instance().purchaseFail("" + result);
                    setWaitScreen(false);
                    return;
                }

                Log.d(TAG, "Purchase successful.");
                // Extra shots are granted only on consumption, not on purchase. If consumeAsync
                // cannot start, the purchase stays owned and the next inventory query consumes it.
                if (purchase.getSku().equals(SKU_EXTRA_SHOTS)) {
                    // bought extra shots. So consume them.
                    MyTracker.instance().purchased(score);
                    try {
                        mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        complain("Error consuming.");
                        setWaitScreen(false);
                    }
                    return;
                } else if (purchase.getSku().equals(SKU_REMOVE_ADS)) {
                    // bought the ad removal!
                    alert("Thank you for removing ads!");
                    mIsRemoveAds = true;
                    setWaitScreen(false);
                }
            }
        };

        mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
            public void onConsumeFinished(Purchase purchase, IabResult result) {
                Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

                // if we were disposed of in the meantime, quit.
                if (mHelper == null) return;

                // We know this is the extra shots sku, since that's the only one we consume.
                if (result.isSuccess()) {
                    // Each consumed purchase is worth 5 shots. If replay was clicked, replay()
                    // spends one straight away: 0 shots, buy, replay, 4 saved.
                    mExtraShots += 5;
                    MyTracker.instance().consumed(score);
                    // successfully consumed, so the user gets the extra shots
                    if (gameOver) showExtraShots();
                    if (isReplayClicked) {
                        MyTracker.instance().replay(score);
                        replay();
                    } else saveData();
                } else {
                    complain("Error while consuming: " + result);
                }
                setWaitScreen(false);
                Log.d(TAG, "End consumption flow.");
            }
        };

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_pause);

        // load game data
        loadData();

        // Must run after loadData, so the saved count and timestamp are compared and added to
        // rather than overwritten.
        giftExtraShots();

        GameCenter.getInstance(this).setContext(this);

        // Get the intent that started is and Get the message from the intent
        Intent intent = getIntent();
        // Any message other than "pause" is treated as game over.
        String message = intent.getStringExtra(EXTRA_MESSAGE);
        score = intent.getIntExtra(EXTRA_SCORE, 0);
        // Without a best score, the current score is shown as best.
        int best = intent.getIntExtra(EXTRA_BEST, score);

        String sScore = "" + score;
        String sBest = "" + best;

        // Update the view for score
        TextView scoreLabel = findViewById(R.id.scoreLabel);
        scoreLabel.setText(sScore);
        TextView bestLabel = findViewById(R.id.bestLabel);
        bestLabel.setText(sBest);

        String base64EncodedPublicKey =
                "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEArMY+0OCOCKZLXgwNylxtX10D0IQfZGLqoLS61brSBo/HcHIhfj56VVXXt1jwoH0Slx9XL+3GoZf3YKWW0l++z10uoDU/R3Z1LUH+cxiY3JuoFPZJoTpbUD/mSSoa42/rEVwt6fPZludmixD9kiKMR9psh1rlEzYVRVVTdu65rZDJjenL5R3/wItLpvvo/Pf6rBvcKSIdQQLrinHpp9rxZKUWmflPMzSJpdpNZRMDgM+QWklJYIzgd7TBQOSWnyOKVZ5PsR474FaGPmmax0mSlZ7uzOJkeKcd/2IJepKN+CpEjzfNBz2Tj1Y2346adWwxpZ+lQbKXpLsj6ZIYVLPEDwIDAQAB";

        // Create the helper, passing it our context and the public key to verify signatures with
        Log.d(TAG, "Creating IAB helper.");
        mHelper = new IabHelper(this, base64EncodedPublicKey);

        // enable debug logging
        mHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(TAG, "Starting setup.");
        // Setup is asynchronous. The receiver and the inventory query start only after setup
        // succeeds, and only while the helper is alive.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    complain("Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // Dynamically register for broadcast messages about updated purchases.
                mBroadcastReceiver = new IabBroadcastReceiver(GamePauseActivity.this);
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                // Registered only on successful setup, which is why onDestroy checks
                // mBroadcastReceiver for null before unregistering.
                registerReceiver(mBroadcastReceiver, broadcastFilter);

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                try {
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    complain("Error querying inventory. Another async operation in progress.");
                }
            }
        });

        if (message.equals("pause")) showPause();
        else {
            gameOver = true;
            showGameOver();
        }

        setSoundText();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GameCenter gameCenter = GameCenter.getInstance(null);
        if (!gameCenter.isConnected()) gameCenter.connect();
        // onStart runs on every return to this screen, so a game-over score can be submitted more
        // than once.
        if (gameOver && gameCenter.isConnected()) gameCenter.submitScore(score);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void setSoundText() {
        Button btn = findViewById(R.id.soundsButton);
        // The button names the action a tap will take, not the current state.
        if (SoundPlayer.instance().isMute()) btn.setText("Turn On Sounds");
        else btn.setText("Turn Off Sounds");
    }

    /**
     * show the pause UI
     */
    private void showPause() {
        final GamePauseActivity activity = this;

        // Update view for extra shots
        TextView extraShotsLabel = findViewById(R.id.extra_shots_label);
        Button extraShotButton = findViewById(R.id.extraShotButton);

        // hide extra shots
        extraShotsLabel.setVisibility(View.GONE);
        extraShotButton.setVisibility(View.GONE);

        Toolbar toolbar = findViewById(R.id.pause_toolbar);
        setSupportActionBar(toolbar);

        // Leaving the pause screen resumes the same game with "continue", just like the back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                Intent intent = new Intent(activity, GameActivity.class);
                intent.putExtra(GameActivity.EXTRA_MESSAGE, "continue");
                startActivity(intent);
            }
        });

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setDisplayShowHomeEnabled(true);
            bar.setTitle("Paused");
            bar.setDisplayShowTitleEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        Intent intent = new Intent(this, GameActivity.class);
        intent.putExtra(GameActivity.EXTRA_MESSAGE, "continue");
        startActivity(intent);
        super.onBackPressed();
    }

    /**
     * show the extra shots UI.
     */
    private void showExtraShots() {
        TextView extraShotsLabel = findViewById(R.id.extra_shots_label);
        Button extraShotButton = findViewById(R.id.extraShotButton);
        Date current = new Date();
        long time = current.getTime() - mLastExtraShot;
        // Minutes left until the next free shot. For 90 minutes since the last gift: 1440 - 90 =
        // 1350, shown as "22:30".
        time = 1440 - time / 60000;
        long hours = time / 60;
        long mins = time % 60;
        String stime = String.format("%d:%02d", hours, mins);
        String text = mExtraShots + " extra shots remaining. Get 1 free in " + stime + " hours.";
        extraShotsLabel.setText(text);
        if (mExtraShots > 0) {
            extraShotButton.setText("Play Extra Shot");
        } else {
            extraShotButton.setText("Buy Extra Shots");
        }
    }

    /**
     * The game-over screen keeps the extra-shot controls visible, unlike showPause.
     */
    private void showGameOver() {
        showExtraShots();

        Toolbar toolbar = findViewById(R.id.pause_toolbar);
        setSupportActionBar(toolbar);

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setTitle("Game Over");
            bar.setDisplayShowTitleEnabled(true);
        }
    }

    /**
     * Purchases made outside this screen trigger a new query, which consumes any extra shots
     * found.
     */
    @Override
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
        Log.d(TAG, "Received broadcast notification. Querying inventory.");
        try {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            complain("Error querying inventory. Another async operation in progress.");
        }
    }

    /**
     * "replay" makes GameView restore the replay snapshot. The spent shot is saved before finish
     * so it cannot be reused.
     */
    private void replay() {
        Intent intent = new Intent(this, GameActivity.class);
        intent.putExtra(GameActivity.EXTRA_MESSAGE, "replay");
        startActivity(intent);
        mExtraShots--;
        saveData();
        finish();
    }

    /**
     * Replay with an extra shot, or buy extra shots if there are none left.
     * @param arg0 View of which was clicked.
     */
    public void onBuyExtraShotsButtonClicked(View arg0) {
        // With shots left, one is spent now. Otherwise isReplayClicked makes a successful
        // consumption start the replay immediately.
        if (mExtraShots > 0) {
            MyTracker.instance().replay(score);
            replay();
        } else {
            // launch the purchase flow.
            MyTracker.instance().purchase(score);
            isReplayClicked = true;
            setWaitScreen(true);
            Log.d(TAG, "Launching purchase flow for extra shots.");
            String payload = "";
            try {
                mHelper.launchPurchaseFlow(this, SKU_EXTRA_SHOTS, RC_REQUEST,
                        mPurchaseFinishedListener, payload);
            } catch (IabHelper.IabAsyncInProgressException e) {
                complain("Error launching purchase flow. Another async operation in progress.");
                setWaitScreen(false);
            }
        }
    }

    public void onRemoveAdsButtonClicked(View arg0) {

        // launch the purchase flow.
        setWaitScreen(true);
        String payload = "";
        try {
            mHelper.launchPurchaseFlow(this, SKU_REMOVE_ADS, RC_REQUEST,
                mPurchaseFinishedListener, payload);
        } catch (IabHelper.IabAsyncInProgressException e) {
            complain("Error launching purchase flow. Another async operation in progress.");
            setWaitScreen(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // GameCenter sees every result first; billing then handles only what the helper claims.
        GameCenter.getInstance(null).onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (mHelper == null) return;

        // Pass on the activity result to the helper for handling.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    // We're being destroyed. Dispose of the helper here.
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }

        Log.d(TAG, "Destroying helper.");
        if (mHelper != null) {
            mHelper.disposeWhenFinished();
            mHelper = null;
        }
    }

    // No wait screen is shown.
    void setWaitScreen(boolean set) {
    }

    void complain(String message) {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
        alert("Error: " + message);
    }

    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

    /**
     * getPreferences stores data private to this activity; apply writes in the background.
     */
    void saveData() {
        SharedPreferences.Editor spe = getPreferences(MODE_PRIVATE).edit();
        spe.putInt(keyExtraShots, mExtraShots);
        spe.putLong(keyLastExtraShot, mLastExtraShot);
        spe.apply();
    }

    /**
     * Missing keys give 0 shots and a timestamp of 0, so the first launch is always more than a
     * day old.
     */
    void loadData() {
        SharedPreferences sp = getPreferences(MODE_PRIVATE);
        mExtraShots = sp.getInt(keyExtraShots, 0);
        mLastExtraShot = sp.getLong(keyLastExtraShot, 0);
    }

    /**
     * Gift one extra shot if a day has passed since the last one.
     */
    private void giftExtraShots() {
        Date current = new Date();
        long diff = current.getTime() - mLastExtraShot;
        // 24 * 60 * 60 * 1000 = 86,400,000 ms. The strict comparison means exactly one day does
        // not yet qualify.
        long ms1day = 24 * 60 * 60 * 1000;
        if (diff > ms1day) {
            mExtraShots++;
            // Timed from this gift, not from the due time, so at most one shot is gifted per
            // launch.
            mLastExtraShot =  current.getTime();
            saveData();
        }
    }

    /**
     * Turn on/off sounds
     * @param button the turn on/off button.
     */
    public void turnSoundClicked(View button) {
        SoundPlayer sp = SoundPlayer.instance();
        sp.setMute(!sp.isMute());
        setSoundText();
    }

    public void leaderboardClicked(View button) {

        GameCenter gameCenter = GameCenter.getInstance(null);
        if (!gameCenter.isConnected()) gameCenter.connect();
        // The leaderboard opens only if already connected after the connect attempt.
        if (gameCenter.isConnected()) gameCenter.showLeaderboard();
    }

    /**
     * Play Again
     * @param button the play again button
     */
    public void playAgainClicked(View button) {
        finish();
        Intent intent = new Intent(this, GameActivity.class);
        // "new" starts a fresh game instead of continuing or replaying.
        intent.putExtra(GameActivity.EXTRA_MESSAGE, "new");
        startActivity(intent);
    }
}
