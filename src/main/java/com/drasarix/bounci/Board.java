/*
 * Owns the 8×7 grid of cells, the balls, the border and the ground, and drives a round through
 * GameState. add() inserts a new top row and sets RENDERING; render() animates the row slide for
 * one second and then switches to SHOOT. shoot() starts MOVING, and render() then launches, steps
 * and draws balls until all are collected and the state becomes COLLECTED. Physics runs inside
 * render() each frame through moveBall(), which repeatedly finds and applies the earliest
 * collision. toArray() and fromArray() convert the grid to and from int codes for saving.
 */
package com.drasarix.bounci;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.Random;

public class Board {

    public static final int rows = 8;
    public static final int columns = 7;

    public int getBallRadius() {
        return ballRadius;
    }

    public Board(int offsetLeft, int offsetTop, int blockSize) {
        this.offsetLeft = offsetLeft;
        this.blockSize = blockSize;
        this.offsetTop = offsetTop;
        // Integer division: a 64 px block gives radius 8.
        ballRadius = blockSize/8;

        cells = new Cell[rows][columns];
        balls = new ArrayList<>();
        // Between 2.0 and 2.9 in steps of 0.1, fixed for this board and passed to every
        // CellFactory.create call.
        blockFactor = 2 + random.nextInt(10)/10.0;

        effects = new Effects();

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.FILL);
        borderPaint.setColor(Color.BLACK);

        groundPaint = new Paint();
        groundPaint.setStyle(Paint.Style.FILL);
        groundPaint.setColor(Color.argb(30, 0, 0, 0));

        // Once slid, cells are drawn one block below their index (rowSlide 1 in render), so row
        // 7's bottom edge lands on the ground line at rows+1 blocks. The border extends one block
        // further.
        border = new Border(offsetLeft, offsetTop, offsetLeft + blockSize*columns, offsetTop + blockSize*(rows+2));
        ground = new Ground(offsetTop + blockSize*(rows+1), offsetLeft*2 + blockSize*columns);
    }

    public Ball getCollected() {
        return collected;
    }

    public int getRowOffset() {
        return rowOffset;
    }

    public int[][] toArray() {
        int[][] board = new int[rows][columns];
        for (int r = 0; r < rows; ++r) {
            for (int c = 0; c < columns; ++c) {
                board[r][c] = CellFactory.toInt(cells[r][c]);
            }
        }
        return board;
    }

    public void fromArray(int[][] board, int rowOffset) {
        // Loading puts the board straight into SHOOT and skips the slide animation.
        state = GameState.SHOOT;
        for (int r = 0; r < rows; ++r) {
            for (int c = 0; c < columns; ++c) {
                cells[r][c] = CellFactory.fromInt(board[r][c], blockSize);
            }
        }
        this.rowOffset = rowOffset;
    }

    public void addBalls(int n) {
        // Only grows the list; a smaller n keeps the existing balls. Each new ball's index is its
        // position in the list.
        while (balls.size() < n) {
            Ball ball = new Ball(ballRadius);
            ball.setIndex(balls.size());
            balls.add(ball);
        }
    }

    /**
     * Arguments are column then row, the reverse of the array order.
     */
    public Cell getCell(int c, int r) {
        return cells[r][c];
    }

    public void setCell(int c, int r, Cell cell) {
        cells[r][c] = cell;
    }

    public void remove(int c, int r) {
        if (cells[r][c] == null)
            throw new RuntimeException();
        cells[r][c] = null;
    }

    public void shift() {
        // Moves every row down one and empties row 0. Anything still in row rows-1 is overwritten
        // and lost.
        ++rowOffset;

        for (int r = rows-2; r >= 0; --r) {
            for (int c = 0; c < columns; ++c) {
                cells[r+1][c] = cells[r][c];
            }
        }

        for (int c = 0; c < columns; ++c) {
            cells[0][c] = null;
        }
    }

    public void add() {
        collected = null;
        slideDownTime = -1;
        state = GameState.RENDERING;

        // One random column gets a Collectible. The others get cells from CellFactory with
        // strength rowOffset+1, so after 4 shifts new blocks have strength 5.
        int keep = random.nextInt(columns);
        cells[0][keep] = new Collectible(blockSize);

        int strength = rowOffset+1;
        for (int c = 0; c < columns; ++c) {
            if (c != keep)
                cells[0][c] = CellFactory.create(random, blockSize, strength, blockFactor);
        }
    }

    public boolean clear() {
        // Returns false if any bottom-row cell's clear() returns false, as Bomb's does. That cell
        // stays in place while the others are removed.
        boolean isCollectedOrEmpty = true;
        for (int c = 0; c < columns; ++c) {
            Cell cell = cells[rows-1][c];
            if (cell == null || cell.clear(effects)) {
                cells[rows-1][c] = null;
            }
            else {
                isCollectedOrEmpty = false;
            }
        }
        return isCollectedOrEmpty;
    }

    public void render(Canvas canvas, long currentTime, long deltaTime) {
        canvas.drawRect(0, offsetTop, offsetLeft*2+blockSize*columns, offsetTop+blockSize*(rows+1), borderPaint);
        canvas.drawRect(offsetLeft, offsetTop, offsetLeft+blockSize*columns, offsetTop+blockSize*(rows+1), paint);
        canvas.drawRect(offsetLeft, offsetTop+blockSize*(rows+1), offsetLeft+blockSize*columns, offsetTop+blockSize*(rows+1)+ballRadius, groundPaint);

        // The fraction of a block the rows have slid; it is 1 outside the animation. The first
        // RENDERING frame starts the clock, then rowSlide rises from 0 to 1 over 1000 ms, after
        // which the state becomes SHOOT.
        float rowSlide = 1;
        if (state == GameState.RENDERING) {
            if (slideDownTime < 0) {
                slideDownTime = currentTime;
            }

            if (slideDownTime + 1000 >= currentTime) {
                rowSlide = (currentTime - slideDownTime) / 1000f;
            } else {
                state = GameState.SHOOT;
            }
        }

        for (int r = 0; r < rows; ++r) {
            for (int c = 0; c < columns; ++c) {
                Cell cell = cells[r][c];
                if (cell != null) {
                    int x = offsetLeft + c * blockSize;
                    int y = (int) (offsetTop + (r + rowSlide) * blockSize);
                    cell.setPosition(x, y);
                    cell.render(canvas);
                }
            }
        }

        if (state == GameState.MOVING) {
            // The launch clock starts on the first MOVING frame, not at shoot().
            if (shootTime == -1)
                shootTime = currentTime;

            boolean collectedAll = true;
            for (int i = 0; i < ballsShot; ++i) {
                Ball ball = balls.get(i);
                moveBall(ball, deltaTime/1000.0f);
            }
            if (ballsShot < balls.size()) {
                // Launches one ball per 100 ms of elapsed time, and at most one per frame, so by
                // 350 ms up to three balls are out. A new ball starts on the ground line and first
                // moves on the next frame.
                if (ballsShot < (currentTime - shootTime) / 100) {
                    Ball ball = balls.get(ballsShot);
                    ++ballsShot;
                    ball.shoot(shootX, ground.getY() - ball.getRadius(), shootVector.x, shootVector.y);
                }
            }
            for (int i = 0; i < ballsShot; ++i) {
                Ball ball = balls.get(i);
                if (!ball.isCollected())
                    collectedAll = false;
                ball.render(canvas);
            }
            if (ballsShot == balls.size() && collectedAll)
                droppedAll();
        }
    }

    private void droppedAll() {
        state = GameState.COLLECTED;
    }

    public void gameOver() {
        state = GameState.OVER;
    }

    private void moveBall(Ball ball, float dt) {
        while (dt > 0) {
            // Only collisions within this step count. The 1e-4 margin lets a contact just past dt
            // still be handled in this step.
            float minTime = dt + 1e-4f;
            PhysicsObject firstHit = null;
            int row = 0, col = 0;

            PhysicsObject[] fixedObjects = {border, ground};
            for (PhysicsObject target : fixedObjects) {
                float t = ball.getHitTime(target);
                if (t >= 0 && t < minTime) {
                    minTime = t;
                    firstHit = target;
                }
            }
            // Cells are checked after the fixed objects using a strict <, so on a tie the border
            // or ground wins; among cells, the first in row-major order wins.
            for (int r = 0; r < rows; ++r) {
                for (int c = 0; c < columns; ++c) {
                    Cell cell = cells[r][c];
                    if (cell != null) {
                        float t = ball.getHitTime(cell);
                        if (t >= 0 && t < minTime) {
                            minTime = t;
                            firstHit = cell;
                            row = r;
                            col = c;
                        }
                    }
                }
            }

            if (firstHit == null) {
                ball.move(dt);
                break;
            }
            else {
                // Ball.hit has already moved the ball to the contact point and reflected it; time
                // is used up only for solid targets.
                if (ball.hit(firstHit))
                    dt -= minTime;
            }

            if (firstHit instanceof Cell) {
                Cell cell = (Cell) firstHit;
                // The cell decides whether it is destroyed; a destroyed cell is removed so later
                // iterations skip it.
                if (cell.hit(effects, scoreboard))
                    cells[row][col] = null;
            }
            else if (firstHit instanceof Border) {
                continue;
            }
            else if (firstHit instanceof Ground) {
                // The first ball to land becomes the collection point, and later balls roll to it.
                // A grounded ball reports no further hits, so the next iteration simply moves it
                // for the remaining time.
                ball.ground(ground.getY()-ball.getRadius(), collected);
                dt -= minTime;
                if (collected == null)
                    collected = ball;
            }
        }
    }

    /**
     * direction is stored as given and used as the velocity of every ball, so its length sets the
     * shot speed.
     */
    public void shoot(int x, Point direction) {
        state = GameState.MOVING;
        shootTime = -1;
        ballsShot = 0;
        shootVector = direction;
        shootX = x;
        MyTracker.instance().shoot(balls.size());
    }

    public GameState getState() {
        return state;
    }

    /**
     * Block and Bomb call scorePoint on this in hit(), so it must be set before any ball reaches a
     * cell.
     */
    public void setScoreboard(Scoreboard scoreboard) {
        this.scoreboard = scoreboard;
    }

    private Ball collected;

    private final int offsetLeft;
    private final int offsetTop;
    public final int blockSize;
    private final int ballRadius;

    private int rowOffset = 0;

    private Cell[][] cells;

    private ArrayList<Ball> balls;

    private GameState state;

    private Point shootVector;

    private long shootTime;
    private long slideDownTime;

    private Paint paint;
    private final Paint borderPaint;
    private final Paint groundPaint;

    private Border border;
    private Ground ground;

    private Random random = new Random();

    private int ballsShot = 0;
    private int shootX;

    private double blockFactor;

    private Effects effects;
    private Scoreboard scoreboard;
}
