package com.drasarix.bounci;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.TextView;

import java.util.Date;

/**
 *
 * The main game view where the game is drawn and managed.
 *
 */
public class GameView implements Runnable {

    private Thread gameThread = null;
    /**
     * Written by the surface callbacks on the UI thread and read by the loop thread, hence
     * volatile.
     */
    volatile boolean playing;
    private GameActivity context;

    private SurfaceHolder surfaceHolder;
    private Canvas canvas;
    private Paint paint;

    // Scoreboard
    private Scoreboard scoreboard;

    // The time the game loop started
    private long timeOffset = 0;

    // The previous time
    private long time = 0;

    // The size of the view
    private Point size;

    // Is this a replay
    private boolean replay = false;

    private volatile boolean started = false;

    // The main board
    private Board board;

    // The pointer used to set direction
    private Pointer pointer;

    public GameView(GameActivity context, SurfaceHolder surfaceHolder, boolean replay, TextView scoreLabel, TextView ballsLabel, TextView bestLabel) {
        this.context = context;
        size = new Point();
        this.replay = replay;
        this.surfaceHolder = surfaceHolder;
        paint = new Paint();

        scoreboard = new Scoreboard(scoreLabel, ballsLabel, bestLabel);
        scoreboard.load(context);

        final GameView view = this;

        MyTracker.instance().trackInstall(context);

        surfaceHolder.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                Log.d("Surface", "Created: " + started+", " + playing);
                // Size is zeroed so start() waits for surfaceChanged to supply real dimensions
                // before building the board.
                started = false;
                view.setSize(0,0);
                view.resume();
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format,
                                       int width, int height) {
                Log.d("Surface", "Changed");
                // Clearing started makes the loop rebuild the board from saved state at the new
                // size. Locked against start(), so a build in progress can't set started over it.
                synchronized (view) {
                    started = false;
                    view.setSize(width, height);
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                Log.d("Surface", "Destroyed");
                // Blocks until the loop thread exits, so no canvas is locked after the surface is
                // gone.
                view.pause();
            }
        });
    }

    public void setSize(int width, int height) {
        size.x = width;
        size.y = height;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    /**
     * Setup the main view once size of the view is known.
     */
    private synchronized void start() {
        BoardPersistent state;
        // The replay snapshot is the board before the last round shifted. saveState(false) later
        // clears replay so a surface restart continues normally.
        if (replay) {
            state = BoardReplayPersistent.load(context, BoardReplayPersistent.NAME);
            PointerPersistent pointerState = PointerPersistent.load(context);
            start(state, pointerState);
        } else {
            state = BoardPersistent.load(context, BoardPersistent.NAME);
            PointerPersistent pointerState = PointerPersistent.load(context);
            start(state, pointerState);
        }
        // Set last, so render and touch handlers ignore the board until it exists.
        started = true;
    }

    /**
     * Setup the main view.
     * @param state the initial state.
     */
    private void start(BoardPersistent state, PointerPersistent pointerState) {
        // The board is 7 blocks wide and 10 high, fitted to the tighter axis: 1080x1920 gives 154
        // and 192, so blocks are 154.
        int w = size.x / Board.columns;
        int h = size.y / 10;
        int blockSize = Math.min(w, h);

        int x = Math.max(0, (size.x - blockSize * Board.columns) / 2);
        int y = 0;

        // For blockSize 100: 1.5 * 100 * 7.483 ≈ 1122.5.
        float velocity = 1.5F * blockSize * (float) Math.sqrt(56.0);

        pointer = new Pointer(context, blockSize, velocity, size.x / 2);
        board = new Board(x, 0, blockSize);
        board.setScoreboard(scoreboard);

        if (state != null) {
            // initial state is given
            board.fromArray(state.board, state.rowOffset);
            scoreboard.reset(state.balls, state.score);
            pointer.setPosition((int)state.shootX,
                    blockSize * 9 + y - board.getBallRadius());
        } else {
            pointer.setPosition(size.x / 2,
                    blockSize * 9 + y - board.getBallRadius());
            // Reset the scores etc and add a row
            scoreboard.reset();
            board.add();
        }
        board.addBalls(scoreboard.getBalls());
        pointer.reset();

        // A stored pointer vector means a shot was in flight when the game stopped, so it is fired
        // again from the restored position.
        if (state != null && pointerState != null) {
            // Re-shoot
            Point v = new Point(pointerState.dx, pointerState.dy);
            shoot(v);
        }

        MyTracker.instance().ready();
    }

    /**
     * Run the game loop
     */
    @Override
    public void run() {
        timeOffset = new Date().getTime();
        Log.d("Started", "Started");
        while (playing && context != null) {

            // Start waits until surfaceChanged has given a nonzero size.
            if (!started && size.x > 0 && size.y > 0) start();

            long t = new Date().getTime() - timeOffset;

            if (started) render(t);
            // The frame start time feeds both the next frame's delta and control's sleep.
            time = t;
            control();
        }
    }

    /**
     * Just finished the game.
     */
    private void gameOver() {
        board.gameOver();
        MyTracker.instance().lost(scoreboard.getScore());
        scoreboard.save(context);

        // Clear the saved state of the game that ended.
        BoardPersistent.clear(context, BoardPersistent.NAME);
        context.gameOver();
    }

    /**
     * Save the game state, so we can remember it in case
     * the user pauses or ends the game.
     */
    private void saveState(boolean replay) {
        int[][] array = board.toArray();
        int rowOffset = board.getRowOffset();
        int score = scoreboard.getScore();
        double x = pointer.getX();
        int balls = scoreboard.getBalls();
        if (!replay) {
            BoardPersistent state = new BoardPersistent(array, rowOffset, score, x, balls);
            state.save(context, BoardPersistent.NAME);
            this.replay = false;
        } else {
            BoardReplayPersistent state = new BoardReplayPersistent(array, rowOffset, score, x, balls);
            state.save(context, BoardReplayPersistent.NAME);
        }

        // Once a round is saved, a restart must not re-fire the shot that just finished.
        PointerPersistent.clear(context);
    }

    /**
     * We render the frame of the game.
     * @param t the timestamp relative to the start of the loop.
     */
    private void render(long t){
        if (surfaceHolder.getSurface().isValid()) {
            canvas = surfaceHolder.lockCanvas();

            if (canvas != null) {
                // Order matters: the replay snapshot is saved before shift and add, and the
                // continue state after them.
                if (board.getState() == GameState.COLLECTED) {
                    Ball collected = board.getCollected();
                    pointer.setPosition((int)collected.getX(), (int)collected.getY());
                    board.addBalls(scoreboard.getBalls());
                    saveState(true);
                    board.shift();
                    board.add();
                    saveState(false);
                } else if (board.getState() == GameState.SHOOT) {
                    // Check if this is game over.
                    if (!board.clear()) {
                        gameOver();
                    }
                }

                canvas.drawColor(Color.WHITE);
                board.render(canvas, t, t - time);
                if (board.getState() == GameState.SHOOT ||
                        board.getState() == GameState.RENDERING) pointer.render(canvas, t, t - time);

                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * Ensure that we run at 60 FPS by waiting enough
     * time between frames.
     */
    private void control() {
        long t = new Date().getTime() - timeOffset;
        // Sleeps the rest of a 17 ms frame: if the frame took 5 ms, it sleeps 12.
        long ms = time + 17 - t; // 17 == 1/60 of 1000 rounded up
        if (ms > 0) try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pause the game.
     */
    private void pause() {
        playing = false;
        try {
            gameThread.join();
        } catch (InterruptedException e) {
            Log.d("Surface", "PauseInt");
        }
    }

    /**
     * Resume the game.
     */
    private void resume() {
        // Repeated surfaceCreated calls never start a second loop thread while one is running.
        if (!playing) {
            playing = true;
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    /**
     * Touch Began event.
     * @param x touch x
     * @param y touch y
     */
    public void touchBegan(int x, int y) {
        // Has the rendering begun
        if (started) {
            switch (board.getState()) {
                case SHOOT: pointer.touchBegan(x, y);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Touch Moved event.
     * @param x touch x
     * @param y touch y
     */
    public void touchMoved(int x, int y) {
        // Has the rendering begun
        if (started) {
            switch (board.getState()) {
                case SHOOT: pointer.touchMoved(x, y);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Touch Ended event.
     * @param x touch x
     * @param y touch y
     */
    public void touchEnded(int x, int y) {
        // Has the rendering begun
        if (started) {
            switch (board.getState()) {
                case SHOOT: {
                    Point p = new Point();
                    pointer.getVector(p);
                    // Vectors with no horizontal component are ignored and no shot is fired.
                    if (p.x != 0) shoot(p);
                    pointer.touchEnded(x, y);
                }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shoot the ball, shared by the pointer shooting
     * and the re-shooting (from previous app lifecycle)
     */
    private void shoot(Point p) {
        // Persisted before shooting, so a restart mid-flight repeats this shot.
        PointerPersistent ps = new PointerPersistent(p.x, p.y);
        ps.save(context);

        board.shoot(pointer.getX(), p);
    }

    /**
     * touch cancelled event.
     * @param x touch x
     * @param y touch y
     */
    public void touchCancelled(int x, int y){
        // Has the rendering begun
        if (started) {
            switch (board.getState()) {
                case SHOOT: pointer.touchCancelled(x, y);
                    break;
                default:
                    break;
            }
        }
    }

    public void destroy() {
        // A null context ends the loop at its next check.
        context = null;
    }
}
