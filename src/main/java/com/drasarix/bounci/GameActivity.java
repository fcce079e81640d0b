package com.drasarix.bounci;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

// activity for the main game
public class GameActivity extends AppCompatActivity {
    public static final String EXTRA_MESSAGE = "com.drasarix.bounci.MESSAGE";
    // only has the game view to render with
    private GameView view;

    // creates the game view and accompanying menu/layout
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String message = intent.getStringExtra(EXTRA_MESSAGE);

        // The message picks the launch kind: none for a fresh start, "replay", or "new", which
        // deletes the saved board file before the view is built.
        boolean replaying = false;
        if (message == null) {
            // create default tracker
            TrackerBase.createTracker(getApplication());
        } else if (message.equals("replay")) {
            replaying = true;
        } else if (message.equals("new")) {
            BoardPersistent.clear(this, BoardPersistent.NAME);
        }

        setContentView(R.layout.activity_game);

        // grab view and supply extra player stats info to it
        SurfaceView surface = findViewById(R.id.surfaceView);
        SurfaceHolder holder = surface.getHolder();

        view = new GameView(this, holder, replaying, findViewById(R.id.topScoreLabel),
                findViewById(R.id.topBallsLabel), findViewById(R.id.topBestLabel));

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The tracker and sounds are set up only on a launch without a message. Replay and new
        // launches play through SoundPlayer.instance() without loading again.
        if (message == null) {
            SoundPlayer sp = SoundPlayer.instance();
            sp.load(SoundId.blockBurst, this, R.raw.pop_brust_02);
            sp.load(SoundId.blockClear, this, R.raw.pop_sucker_01);
            sp.load(SoundId.bombCrash, this, R.raw.destruction_break_impact_smash_01);
            sp.load(SoundId.bombBurst, this, R.raw.pop_brust_06);
            sp.load(SoundId.collectClear, this, R.raw.pop_sucker_01);
            sp.load(SoundId.collect, this, R.raw.electric_shock_zap_short_01);
        }

        // Only the first getInstance call uses its argument to build the client. setContext points
        // dialogs and resolution results at this activity on later launches.
        GameCenter.getInstance(this).setContext(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onCreate always runs before onStart and has already created the instance, so the null
        // argument never builds it.
        GameCenter gameCenter = GameCenter.getInstance(null);
        if (!gameCenter.isConnected()) {
            gameCenter.connect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // pass all started/ended touch events to our view
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        // ACTION_MASK strips the pointer index bits so multi-touch variants still match these
        // codes.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                view.touchBegan(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                view.touchMoved(x, y);
                break;
            case MotionEvent.ACTION_UP:
                view.touchEnded(x, y);
                break;
            case MotionEvent.ACTION_CANCEL:
                view.touchCancelled(x, y);
            default:
                Log.d("TOUCH", "Other");
                break;
        }

        // Every touch event is consumed.
        return true;
    }

    // simply cleanup view
    @Override
    protected void onDestroy() {
        view.destroy();
        view = null;
        super.onDestroy();
    }

    // helper function to go to a pause screen
    private void gotoPauseScreen(String why) {
        // close this one and goto pause screen instead
        finish();
        // pass the reason, score and best score along to the pause activity
        Intent intent = new Intent(this, GamePauseActivity.class);
        // finish() only schedules teardown, so view is still set while the extras below are read.
        intent.putExtra(GamePauseActivity.EXTRA_MESSAGE, why);
        intent.putExtra(GamePauseActivity.EXTRA_SCORE, view.getScoreboard().getScore());
        intent.putExtra(GamePauseActivity.EXTRA_BEST, view.getScoreboard().getHighscore());
        startActivity(intent);
    }

    // navigate to pause view if pause is clicked
    public void onPauseClicked(View button) {
        // close this one and goto pause screen instead
        gotoPauseScreen("pause");
    }

    // navigate to gameover view
    public void gameOver() {
        gotoPauseScreen("over");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards resolution results; GameCenter acts only on its sign-in request code.
        GameCenter.getInstance(null).onActivityResult(requestCode, resultCode, data);
    }
}
