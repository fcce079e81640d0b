/*
 * Tests the pause and game-over screen and the GameActivity intents it sends out. Some tests open
 * GamePauseActivity straight from extras; others reach it from a running game, then start the game
 * again from the intent the screen sent. Extra shots are counted through the screen's shared
 * preferences, and purchases go through IabHelper, which tests switch between refusing and paying;
 * the After hook switches it back to refusing.
 */
package com.drasarix.bounci;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.drasarix.bounci.util.IabHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The pause and game-over screen, and the games they hand back to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.ShadowBitmapSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<GameActivity> game;

    /**
     * Destroys the game's surface and turns paying off, so a purchase setting does not carry over
     * into the next test.
     */
    @After
    public void stop() {
        if (game != null) Host.stopGame(game);
        IabHelper.setPaying(false);
    }

    /**
     * Opens the pause screen as a game would, with a message, a score and a best.
     */
    static GamePauseActivity open(String message, int score, int best) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GamePauseActivity.class)
                .putExtra(GamePauseActivity.EXTRA_MESSAGE, message)
                .putExtra(GamePauseActivity.EXTRA_SCORE, score)
                .putExtra(GamePauseActivity.EXTRA_BEST, best);
        return Robolectric.buildActivity(GamePauseActivity.class, intent).setup().get();
    }

    /**
     * Checks that the intent targets GameActivity and returns the message that tells the game how
     * to start.
     */
    static String message(Intent intent) {
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra(GameActivity.EXTRA_MESSAGE);
    }

    /** The message of the alert shown last. */
    static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Spends today's free shot, as the game-over screen does. */
    private SharedPreferences noShotsLeft() {
        SharedPreferences preferences = context.getSharedPreferences("GamePauseActivity", Context.MODE_PRIVATE);
        preferences.edit().putLong("lastExtraShot", System.currentTimeMillis()).commit();
        return preferences;
    }

    /**
     * Pause sends the saved game's score out and hands back "continue"; a saved shot vector is
     * then fired when the game resumes.
     */
    @Test
    public void pausesAndContinues() {
        GameTest.saveGame(0);
        game = Host.startGame(new Intent());
        Host.board(game.get());
        // Waits for the board first, so the score shown is the one loaded from the save.
        Host.button(game.get(), "Pause").performClick();
        Intent pauseIntent = Host.nextStarted(game.get());
        assertEquals("pause", pauseIntent.getStringExtra(GamePauseActivity.EXTRA_MESSAGE));
        // Score 5 comes from saveGame; the best is 0 because no best score file exists.
        assertEquals(5, pauseIntent.getIntExtra(GamePauseActivity.EXTRA_SCORE, -1));
        assertEquals(0, pauseIntent.getIntExtra(GamePauseActivity.EXTRA_BEST, -1));
        Host.stopGame(game);

        GamePauseActivity pause = Robolectric.buildActivity(GamePauseActivity.class, pauseIntent).setup().get();
        assertEquals("Paused", pause.getSupportActionBar().getTitle());
        assertEquals("5", Host.text(pause, R.id.scoreLabel));
        assertEquals("0", Host.text(pause, R.id.bestLabel));
        // The paused screen hides the extra-shot label and button, which game over shows.
        assertEquals(View.GONE, pause.findViewById(R.id.extra_shots_label).getVisibility());
        assertEquals(View.GONE, pause.findViewById(R.id.extraShotButton).getVisibility());
        pause.onBackPressed();
        assertEquals("continue", message(shadowOf(pause).getNextStartedActivity()));
        // Clicks each ImageButton in the toolbar, which here is the navigation button, and that
        // also sends "continue".
        Toolbar toolbar = pause.findViewById(R.id.pause_toolbar);
        for (int i = 0; i < toolbar.getChildCount(); ++i) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        Intent continueIntent = shadowOf(pause).getNextStartedActivity();
        assertEquals("continue", message(continueIntent));

        // A saved shot vector makes the continued game fire straight away, which the log line for
        // 1 ball confirms.
        new PointerPersistent(40, -1000).save(context);
        game = Host.startGame(continueIntent);
        Board board = Host.board(game.get());
        Host.waitFor(() -> "5".equals(Host.text(game.get(), R.id.topScoreLabel)));
        // The continued game restores the saved row offset of 3.
        assertEquals(3, board.getRowOffset());
        assertTrue(Host.logged(": Shoot/Shoot/Balls 1/1") > 0);
    }

    /**
     * With no preferences set, game over offers 1 free extra shot.
     */
    @Test
    public void gameOverShowsScoreBestAndExtraShots() {
        GamePauseActivity over = open("over", 12, 30);
        assertEquals("Game Over", over.getSupportActionBar().getTitle());
        assertEquals("12", Host.text(over, R.id.scoreLabel));
        assertEquals("30", Host.text(over, R.id.bestLabel));
        assertEquals("1 extra shots remaining. Get 1 free in 24:00 hours.", Host.text(over, R.id.extra_shots_label));
        assertEquals(View.VISIBLE, over.findViewById(R.id.extraShotButton).getVisibility());
    }

    /**
     * Play Again sends "new", and the game then deletes the saved board and starts from row offset
     * 0.
     */
    @Test
    public void playsAgain() {
        GameTest.saveGame(0);
        GamePauseActivity pause = open("pause", 5, 5);
        Host.button(pause, "Play Again").performClick();
        Intent intent = shadowOf(pause).getNextStartedActivity();
        assertEquals("new", message(intent));
        game = Host.startGame(intent);
        assertNull(BoardPersistent.load(context, BoardPersistent.NAME));
        assertEquals(0, Host.board(game.get()).getRowOffset());
    }

    /**
     * Spending the free extra shot sends "replay", and the game then restores the snapshot: score
     * 9, row offset 4, 2 balls.
     */
    @Test
    public void extraShotReplaysTheSnapshot() {
        int[][] cells = new int[Board.rows][Board.columns];
        new BoardReplayPersistent(cells, 4, 9, 300, 2).save(context, BoardReplayPersistent.NAME);
        GamePauseActivity over = open("over", 9, 9);
        assertEquals("Play Extra Shot", Host.text(over, R.id.extraShotButton));
        over.findViewById(R.id.extraShotButton).performClick();
        Intent intent = shadowOf(over).getNextStartedActivity();
        assertEquals("replay", message(intent));

        // Once the free shot is spent, the button offers a purchase instead.
        GamePauseActivity again = open("over", 9, 9);
        assertTrue(Host.text(again, R.id.extra_shots_label).startsWith("0 extra shots remaining."));
        assertEquals("Buy Extra Shots", Host.text(again, R.id.extraShotButton));

        game = Host.startGame(intent);
        Board board = Host.board(game.get());
        Host.waitFor(() -> "9".equals(Host.text(game.get(), R.id.topScoreLabel)));
        assertEquals(4, board.getRowOffset());
        assertEquals("x2", Host.text(game.get(), R.id.topBallsLabel));
    }

    /**
     * A refused purchase shows an error alert, logs the failure and starts nothing; a paid one
     * starts the replay at once.
     */
    @Test
    public void buysExtraShots() {
        SharedPreferences preferences = noShotsLeft();
        GamePauseActivity over = open("over", 3, 3);
        over.findViewById(R.id.extraShotButton).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(alert().startsWith("Error: Error purchasing"));
        assertTrue(Host.logged(": Purchase/Fail/IabResult: Purchase of extra_shots was not paid. (response: 1)/0") > 0);
        assertNull(shadowOf(over).getNextStartedActivity());

        IabHelper.setPaying(true);
        over.findViewById(R.id.extraShotButton).performClick();
        assertEquals("replay", message(shadowOf(over).getNextStartedActivity()));
        // The preference keeps 4 extra shots after this one is played.
        assertEquals(4, preferences.getInt("extraShots", 0));
    }

    /**
     * Remove Ads fails while paying is off and succeeds, setting mIsRemoveAds, once it is on.
     */
    @Test
    public void removesAds() {
        GamePauseActivity pause = open("pause", 3, 3);
        Host.button(pause, "Remove Ads").performClick();
        assertTrue(alert().startsWith("Error: Error purchasing"));

        IabHelper.setPaying(true);
        Host.button(pause, "Remove Ads").performClick();
        assertEquals("Thank you for removing ads!", alert());
        assertTrue(pause.mIsRemoveAds);
    }

    /**
     * Items bought before the screen opens are found when it opens: ads are removed and the extra
     * shots are consumed into the count.
     */
    @Test
    public void ownedItemsAreFoundOnOpening() throws Exception {
        // The free shot is spent first, so the label counts only bought shots.
        noShotsLeft();
        IabHelper.setPaying(true);
        IabHelper helper = new IabHelper(context, "");
        // A separate IabHelper buys both items, so the screen finds them only as already owned.
        helper.launchPurchaseFlow(null, GamePauseActivity.SKU_EXTRA_SHOTS, 0, (result, purchase) -> { }, "");
        helper.launchPurchaseFlow(null, GamePauseActivity.SKU_REMOVE_ADS, 0, (result, purchase) -> { }, "");
        GamePauseActivity over = open("over", 3, 3);
        assertTrue(over.mIsRemoveAds);
        assertTrue(Host.text(over, R.id.extra_shots_label).startsWith("5 extra shots remaining."));
        // The consume event logs the score of 3 that the screen was opened with.
        assertTrue(Host.logged(": Purchase/Consumed/Score 0K/3") > 0);
    }

    /**
     * Each click on the sounds button flips mute, and the button text flips with it.
     */
    @Test
    public void turnsSoundsOffAndOn() {
        GamePauseActivity pause = open("pause", 0, 0);
        assertEquals("Turn Off Sounds", Host.text(pause, R.id.soundsButton));
        pause.findViewById(R.id.soundsButton).performClick();
        assertTrue(SoundPlayer.instance().isMute());
        assertEquals("Turn On Sounds", Host.text(pause, R.id.soundsButton));
        pause.findViewById(R.id.soundsButton).performClick();
        assertFalse(SoundPlayer.instance().isMute());
        assertEquals("Turn Off Sounds", Host.text(pause, R.id.soundsButton));
    }

    /**
     * With the player signed out, Leaderboard signs in again and opens the leaderboard for a
     * result, passing the best score of 5000.
     */
    @Test
    public void submitsScoreAndShowsLeaderboard() {
        GamePauseActivity over = open("over", 5000, 5000);
        GameCenter.getInstance(null).signOut();
        assertFalse(GameCenter.getInstance(null).isConnected());
        Host.button(over, "Leaderboard").performClick();
        assertTrue(GameCenter.getInstance(null).isConnected());
        Intent leaderboard = shadowOf(over).getNextStartedActivityForResult().intent;
        assertEquals("YOUR_LEADERBOARD_ID", leaderboard.getStringExtra("leaderboardId"));
        assertEquals(5000, leaderboard.getLongExtra("best", 0));
    }
}
