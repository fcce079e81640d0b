/*
 * Plays whole games through GameActivity under Robolectric, with Host supplying the drawing
 * surface, touch input and waits. Each test first seeds what the game reads at start: a saved
 * board from saveGame, a best score file or a local install server. It then starts the activity,
 * feeds swipes, waits on the board's state, and checks labels, saved files, played sounds, tracker
 * log lines and the next activity started. The After hook destroys the surface that each test
 * created.
 */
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

import com.google.android.gms.common.ConnectionResult;
import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Games played on GameActivity's board, on a 1080x1920 surface: blocks are 154 px, the pointer
 * rests at y 1367, and a settled row r spans y (r+1)*154 to (r+2)*154.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.ShadowBitmapSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {
    /**
     * Cell codes in the form that saved boards hold, built on CellFactory.TypeExp; BLOCK is the
     * strength-1 block that fills row 2 in saveGame.
     */
    static final int BLOCK = CellFactory.TypeExp + 1;
    static final int BOMB = CellFactory.TypeExp * 2 + 9;
    static final int COLLECTIBLE = CellFactory.TypeExp * 3;

    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<GameActivity> game;

    /**
     * Ends each test by calling surfaceDestroyed on its game, if it started one.
     */
    @After
    public void stop() {
        if (game != null) Host.stopGame(game);
    }

    /** Row 2 is all blocks of strength 1; a shot from the middle goes through a collectible. */
    static void saveGame(int bottomCell) {
        // Every entry starts as 0, an empty cell, so only the rows set below hold anything.
        int[][] cells = new int[Board.rows][Board.columns];
        java.util.Arrays.fill(cells[2], BLOCK);
        // Row 5, column 3 spans y 924 to 1078 by the class's row rule; with 154 px columns, column
        // 3 covers x from about 462 to 616, so a shot launched from x 540 runs through it.
        cells[5][3] = COLLECTIBLE;
        // bottomCell lets a test choose what sits in row 6, column 0; 0 leaves that cell empty.
        cells[6][0] = bottomCell;
        // The saved game has row offset 3, score 5, launch x 540 (the middle of the 1080 px
        // surface) and 1 ball.
        new BoardPersistent(cells, 3, 5, 540, 1).save(RuntimeEnvironment.getApplication(), BoardPersistent.NAME);
    }

    /**
     * Checks a fresh start: manifest launch target, tracker, sounds, sign-in, the first row and
     * the first drawn frame.
     */
    @Test
    public void startsAGame() throws Exception {
        // Seeds the best score that the top label must show once the game is running.
        new FileOutputStream(context.getFilesDir() + "/" + Scoreboard.FILENAME).write("42".getBytes());
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(GameActivity.class.getName(), launcher.getComponent().getClassName());
        // No saved board exists, so the game starts a new board.
        game = Host.startGame(launcher);
        GameActivity activity = game.get();
        Board board = Host.board(activity);
        assertTrue(Host.logged("Tracker created for com.drasarix.bounci") > 0);
        // Every sound id above 0 shows that each sound loaded into the pool.
        for (int id : (int[]) Host.field(SoundPlayer.instance(), "soundIds")) assertTrue(id > 0);
        assertTrue(GameCenter.getInstance(null).isConnected());
        // A failed connection starts the sign-in; the stand-in's failure has no resolution.
        GameCenter.getInstance(null).onConnectionFailed(new ConnectionResult());
        assertEquals("There was an issue with sign-in, please try again later.", ScreenTest.alert());

        // A new board has one collectible in row 0 and no other occupied row.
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
        // Samples every second pixel in a band that ends just above the pointer's resting y of
        // 1367, and counts pixels that are not white.
        int hint = 0;
        for (int y = 1100; y < 1340; y += 2) for (int x = 0; x < Host.W; x += 2) if (frame.getPixel(x, y) != Color.WHITE) ++hint;
        assertTrue(hint > 100);
        // Writes the frame to disk so it can be viewed after the run.
        frame.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/first-frame.png"));

        // Blocks fitted to the height leave room beside the board, shared on both sides.
        Host.resize(game, Host.W, 1000);
        // 190 px on each side of a 1080 px surface leaves 700 px for the board at this height.
        assertEquals(190, (int) Host.field(Host.board(activity), "offsetLeft"));
    }

    /**
     * Plays one round from the saved game: two drags that do not fire, one that does, and then the
     * saved results.
     */
    @Test
    public void aimsShootsAndEndsTheRound() {
        saveGame(0);
        game = Host.startGame(new Intent());
        GameActivity activity = game.get();
        Board board = Host.board(activity);

        // An upward drag, from y 900 to 500, must not fire.
        Host.swipe(activity, 540, 900, 500, 500);
        // A straight-down drag also leaves the state at SHOOT and saves no shot vector.
        Host.swipe(activity, 540, 500, 540, 900);
        assertEquals(GameState.SHOOT, board.getState());
        assertNull(PointerPersistent.load(context));

        // A drag down and slightly left fires, and the board moves to MOVING.
        Host.swipe(activity, 540, 500, 500, 900);
        assertEquals(GameState.MOVING, board.getState());
        // Waits for the round to pass through RENDERING and come back to SHOOT, ready for the next
        // shot.
        Host.waitFor(() -> board.getState() == GameState.RENDERING);
        Host.waitFor(() -> board.getState() == GameState.SHOOT);
        // Passing through the collectible raised the ball count from 1 to 2, and the hits raised
        // the score above the saved 5.
        assertEquals("x2", Host.text(activity, R.id.topBallsLabel));
        int score = Integer.parseInt(Host.text(activity, R.id.topScoreLabel));
        assertTrue(score > 5);
        SoundPool pool = Host.field(SoundPlayer.instance(), "soundPool");
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.pop_brust_02));

        // The replay snapshot keeps the round's starting offset of 3, while the saved game moves
        // on to 4.
        BoardPersistent replay = BoardReplayPersistent.load(context, BoardReplayPersistent.NAME);
        BoardPersistent saved = BoardPersistent.load(context, BoardPersistent.NAME);
        assertEquals(3, replay.rowOffset);
        assertEquals(4, saved.rowOffset);
        assertEquals(score, saved.score);
        assertEquals(2, saved.balls);
        // The launch x has moved off 540 by more than 1 px.
        assertNotEquals(540, saved.shootX, 1);
        assertEquals(0, replay.board[5][3]);
        // Saved row 3 equals replay row 2, so every row moved down one place.
        assertArrayEquals(replay.board[2], saved.board[3]);
        // The shot vector is cleared once the round is over.
        assertNull(PointerPersistent.load(context));
    }

    /**
     * A bomb in row 6 ends the game after the first shot; the score becomes the best and is kept
     * for the next game.
     */
    @Test
    public void bombOnTheBottomRowEndsTheGameAndKeepsTheBest() throws Exception {
        saveGame(BOMB);
        game = Host.startGame(new Intent());
        GameActivity activity = game.get();
        Host.board(activity);
        Host.swipe(activity, 540, 500, 500, 900);

        // Waits until game over hands off to the pause screen with message "over".
        Intent next = Host.nextStarted(activity);
        assertEquals(GamePauseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("over", next.getStringExtra(GamePauseActivity.EXTRA_MESSAGE));
        int score = next.getIntExtra(GamePauseActivity.EXTRA_SCORE, 0);
        assertTrue(score > 5);
        // The best was 0, so the new score is also the best.
        assertEquals(score, next.getIntExtra(GamePauseActivity.EXTRA_BEST, 0));
        try (InputStream in = context.openFileInput(Scoreboard.FILENAME)) {
            assertEquals("" + score, new String(in.readAllBytes()));
        }
        // Game over deletes the saved board.
        assertNull(BoardPersistent.load(context, BoardPersistent.NAME));

        Host.stopGame(game);
        // A new game reads the best back from the scoreboard file.
        game = Host.startGame(new Intent());
        assertEquals("" + score, Host.text(game.get(), R.id.topBestLabel));
    }

    /**
     * Checks that the install is reported until the server accepts it once, and never after that.
     */
    @Test
    public void reportsTheInstallOnce() throws Exception {
        // Port 0 lets the system choose a free port; the test's https handler forwards each
        // request to the port in install.port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        List<String> requests = new CopyOnWriteArrayList<>();
        // The server answers 500 at first, so the first report fails.
        AtomicInteger status = new AtomicInteger(500);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getQuery());
            exchange.sendResponseHeaders(status.get(), -1);
            exchange.close();
        });
        server.start();
        System.setProperty("install.port", "" + server.getAddress().getPort());
        try {
            // A failed report is not recorded, so the next start reports again.
            game = Host.startGame(new Intent());
            // The failed attempt is logged, and no record of success is written.
            Host.waitFor(() -> Host.logged(": Install/Fail/Read/1") > 0);
            Host.stopGame(game);
            status.set(200);
            game = Host.startGame(new Intent());
            // The second start reports again; this time the server's 200 marks the report
            // successful.
            Host.waitFor(() -> requests.size() == 2);
            assertTrue(requests.get(1).startsWith("event=install&android_id="));
            Host.waitFor(() -> Host.logged(": Install/Successful//1") > 0);
            // The install file holds "true" after a successful report.
            try (InputStream in = context.openFileInput(TrackInstall.INSTALL_FILENAME)) {
                assertEquals("true", new String(in.readAllBytes()));
            }
            Host.stopGame(game);
            game = Host.startGame(new Intent().putExtra(GameActivity.EXTRA_MESSAGE, "continue"));
            // Allows time for any report thread to run; the request count and the success log must
            // both stay unchanged.
            Thread.sleep(500);
            assertEquals(2, requests.size());
            assertEquals(1, Host.logged(": Install/Successful//1"));
        } finally {
            // Clearing the property sends later https requests back to the handler's default port.
            System.clearProperty("install.port");
            server.stop(0);
        }
    }
}
