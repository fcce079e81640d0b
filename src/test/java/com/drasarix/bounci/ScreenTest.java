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
import org.robolectric.shadows.ShadowLog;

/**
 * Jobs of the pause and game-over screen, and the games they hand back to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.ShadowBitmapSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<GameActivity> game;

    @After
    public void stop() {
        if (game != null) Host.stopGame(game);
        IabHelper.setPaying(false);
    }

    static GamePauseActivity open(String message, int score, int best) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GamePauseActivity.class)
                .putExtra(GamePauseActivity.EXTRA_MESSAGE, message)
                .putExtra(GamePauseActivity.EXTRA_SCORE, score)
                .putExtra(GamePauseActivity.EXTRA_BEST, best);
        return Robolectric.buildActivity(GamePauseActivity.class, intent).setup().get();
    }

    static String message(Intent intent) {
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra(GameActivity.EXTRA_MESSAGE);
    }

    @Test
    public void opensPaused() {
        GamePauseActivity pause = open("pause", 5, 7);
        assertEquals("Paused", pause.getSupportActionBar().getTitle());
    }

    /** Spends today's free shot, as the game-over screen does. */
    private SharedPreferences noShotsLeft() {
        SharedPreferences preferences = context.getSharedPreferences("GamePauseActivity", Context.MODE_PRIVATE);
        preferences.edit().putLong("lastExtraShot", System.currentTimeMillis()).commit();
        return preferences;
    }

}
