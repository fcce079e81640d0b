package com.drasarix.bounci;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.SoundPool;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Jobs played on GameActivity's board, on a 1080x1920 surface: blocks are 154 px, the pointer
 * rests at y 1367, and a settled row r spans y (r+1)*154 to (r+2)*154.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.ShadowBitmapSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {
    static final int BLOCK = CellFactory.TypeExp + 1;
    static final int BOMB = CellFactory.TypeExp * 2 + 9;
    static final int COLLECTIBLE = CellFactory.TypeExp * 3;

    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<GameActivity> game;

    @After
    public void stop() {
        if (game != null) Host.stopGame(game);
    }

    /** Row 2 is all blocks of strength 1; a shot from the middle goes through a collectible. */
    static void saveGame(int bottomCell) {
        int[][] cells = new int[Board.rows][Board.columns];
        java.util.Arrays.fill(cells[2], BLOCK);
        cells[5][3] = COLLECTIBLE;
        cells[6][0] = bottomCell;
        new BoardPersistent(cells, 3, 5, 540, 1).save(RuntimeEnvironment.getApplication(), BoardPersistent.NAME);
    }

    @Test
    public void startsAGame() throws Exception {
        new FileOutputStream(context.getFilesDir() + "/" + Scoreboard.FILENAME).write("42".getBytes());
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(GameActivity.class.getName(), launcher.getComponent().getClassName());
        game = Host.startGame(launcher);
        GameActivity activity = game.get();
        Board board = Host.board(activity);
        assertTrue(ShadowLog.getLogsForTag(TrackerBase.TAG).get(0).msg.startsWith("Tracker created"));
        for (int id : (int[]) Host.field(SoundPlayer.instance(), "soundIds")) assertTrue(id > 0);
        assertTrue(GameCenter.getInstance(null).isConnected());

        int[][] cells = board.toArray();
        assertEquals(Board.columns, cells[0].length);
        int collectibles = 0;
        for (int cell : cells[0]) if (cell == COLLECTIBLE) ++collectibles;
        assertEquals(1, collectibles);
        for (int r = 1; r < Board.rows; ++r) assertArrayEquals(new int[Board.columns], cells[r]);

        Host.waitFor(() -> Host.ShadowBitmapSurfaceView.frame != null);
        assertEquals("0", Host.text(activity, R.id.topScoreLabel));
        assertEquals("x1", Host.text(activity, R.id.topBallsLabel));
        assertEquals("42", Host.text(activity, R.id.topBestLabel));
        // The hint is the only drawing between the top rows and the pointer.
        Bitmap frame = Host.ShadowBitmapSurfaceView.frame;
        int hint = 0;
        for (int y = 1100; y < 1340; y += 2) for (int x = 0; x < Host.W; x += 2) if (frame.getPixel(x, y) != Color.WHITE) ++hint;
        assertTrue(hint > 100);
        frame.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/first-frame.png"));
    }

    @Test
    public void bombOnTheBottomRowEndsTheGameAndKeepsTheBest() throws Exception {
        saveGame(BOMB);
        game = Host.startGame(new Intent());
        GameActivity activity = game.get();
        Host.board(activity);
        Host.swipe(activity, 540, 500, 500, 900);

        Intent next = Host.nextStarted(activity);
        assertEquals(GamePauseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("over", next.getStringExtra(GamePauseActivity.EXTRA_MESSAGE));
        int score = next.getIntExtra(GamePauseActivity.EXTRA_SCORE, 0);
        assertTrue(score > 5);
        assertEquals(score, next.getIntExtra(GamePauseActivity.EXTRA_BEST, 0));
        try (InputStream in = context.openFileInput(Scoreboard.FILENAME)) {
            assertEquals("" + score, new String(in.readAllBytes()));
        }
        assertNull(BoardPersistent.load(context, BoardPersistent.NAME));

        Host.stopGame(game);
        game = Host.startGame(new Intent());
        assertEquals("" + score, Host.text(game.get(), R.id.topBestLabel));
    }

}
