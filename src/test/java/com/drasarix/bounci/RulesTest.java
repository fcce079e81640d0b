/*
 * Tests the game's rules one unit at a time, without a running game: clearing the bottom row, the
 * cell integer codes, saved boards and shot vectors, the pointer's shot vector, the kept high
 * score and the tracker's log lines. Each test builds its objects directly, and saved state goes
 * through the test application's files.
 */
package com.drasarix.bounci;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Point;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules that play rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Each test gets fresh application data, so nothing saved is present at the start of a test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * clear() removes every cell in the last row except a bomb, and returns false when a bomb
     * stays.
     */
    @Test
    public void bottomRowClearsUnlessItHoldsABomb() {
        Board board = new Board(0, 0, 100);
        // setCell and getCell take the column first, then the row.
        board.setCell(0, Board.rows - 1, new Block(100, 3));
        board.setCell(1, Board.rows - 1, new Collectible(100));
        // A block of strength 3 is removed all the same; strength plays no part in clearing.
        assertTrue(board.clear());
        assertNull(board.getCell(0, Board.rows - 1));
        assertNull(board.getCell(1, Board.rows - 1));

        board.setCell(2, Board.rows - 1, new Bomb(100, 1));
        board.setCell(3, Board.rows - 1, new Block(100, 1));
        // The block beside the bomb is still removed; only the bomb stays.
        assertFalse(board.clear());
        assertTrue(board.getCell(2, Board.rows - 1) instanceof Bomb);
        assertNull(board.getCell(3, Board.rows - 1));
    }

    /**
     * 0 stands for an empty cell in both directions, and each cell kind keeps its kind and
     * strength through a round trip.
     */
    @Test
    public void cellsGoToIntAndBack() {
        assertEquals(2097159, CellFactory.toInt(new Bomb(100, 7)));
        assertEquals(0, CellFactory.toInt(null));
        assertNull(CellFactory.fromInt(0, 100));
        Cell block = CellFactory.fromInt(CellFactory.toInt(new Block(100, 12)), 100);
        assertEquals(12, ((Block) block).getStrength());
        Cell bomb = CellFactory.fromInt(2097159, 100);
        assertEquals(7, ((Bomb) bomb).getStrength());
        assertTrue(CellFactory.fromInt(CellFactory.toInt(new Collectible(100)), 100) instanceof Collectible);
    }

    /**
     * Loading before any save gives null, and so does loading after clear.
     */
    @Test
    public void savedGamesAndShotsComeBackOrAreNull() {
        assertNull(BoardPersistent.load(context, BoardPersistent.NAME));
        assertNull(PointerPersistent.load(context));

        int[][] cells = {{1, 2, 3}, {4, 5, 6}};
        // Arguments in order: board, row offset, score, launch x, ball count.
        new BoardPersistent(cells, 7, 8, 9.5, 10).save(context, BoardPersistent.NAME);
        new PointerPersistent(-6, -8).save(context);
        BoardPersistent board = BoardPersistent.load(context, BoardPersistent.NAME);
        assertArrayEquals(cells, board.board);
        assertEquals(7, board.rowOffset);
        assertEquals(8, board.score);
        assertEquals(9.5, board.shootX, 0);
        assertEquals(10, board.balls);
        // The replay snapshot is stored under its own name, so saving the main board does not
        // create it.
        assertNull(BoardReplayPersistent.load(context, BoardReplayPersistent.NAME));
        PointerPersistent pointer = PointerPersistent.load(context);
        assertEquals(-6, pointer.dx);
        assertEquals(-8, pointer.dy);

        BoardPersistent.clear(context, BoardPersistent.NAME);
        PointerPersistent.clear(context);
        assertNull(BoardPersistent.load(context, BoardPersistent.NAME));
        assertNull(PointerPersistent.load(context));
    }

    /**
     * A drag only makes a shot vector when the finger ends below where it began.
     */
    @Test
    public void pointerShootsOnlyWhenDraggedDown() {
        Pointer pointer = new Pointer(context, 30, 10, 0);
        Point vector = new Point();
        pointer.touchBegan(100, 100);
        // A drag of (-10, 1) gives the zero vector, meaning no shot.
        pointer.touchMoved(90, 101);
        pointer.getVector(vector);
        assertEquals(new Point(0, 0), vector);
        // A drag of (3, 4) from the touch start comes back reversed and doubled as (-6, -8).
        pointer.touchMoved(103, 104);
        pointer.getVector(vector);
        assertEquals(new Point(-6, -8), vector);
    }

    /**
     * Saving a lower score keeps the stored best at 30, and a new Scoreboard shows 30 once it
     * loads.
     */
    @Test
    public void highScoreKeepsTheLargerValue() {
        TextView best = new TextView(context);
        Scoreboard scoreboard = new Scoreboard(new TextView(context), new TextView(context), best);
        scoreboard.reset(1, 30);
        scoreboard.save(context);
        scoreboard.reset(1, 20);
        scoreboard.save(context);
        assertEquals(30, scoreboard.getHighscore());

        new Scoreboard(new TextView(context), new TextView(context), best).load(context);
        assertEquals("30", best.getText().toString());
    }

    @Test
    public void trackerEventsCarryTheirScreen() {
        // 2500 appears in the label as 2K; the shoot event, logged next, carries the same
        // "Finished" screen.
        MyTracker.instance().lost(2500);
        MyTracker.instance().shoot(3);
        assertTrue(Host.logged("Finished: Finished/Finished/Score 2K/2500") > 0);
        assertTrue(Host.logged("Finished: Shoot/Shoot/Balls 3/3") > 0);
    }
}
