/*
 * Holds a snapshot of a saved game (grid codes, row offset, score, shoot x and ball count), with
 * save, load and clear against an app-private file. The file holds the row count, the column
 * count, each cell row by row, then rowOffset, score, shootX and balls, all written as
 * ObjectOutputStream primitives. load reads them back in exactly that order, so both methods must
 * change together. I/O failures are swallowed: save may leave a partial file, and load returns
 * null.
 */
package com.drasarix.bounci;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class BoardPersistent {

    public BoardPersistent(int[][] board, int rowOffset, int score, double shootX, int balls) {
        this.board = board;
        this.rowOffset = rowOffset;
        this.score = score;
        this.shootX = shootX;
        this.balls = balls;
    }

    public final int[][] board;
    public final int rowOffset;
    public final int score;
    public final double shootX;
    public final int balls;

    static final String NAME = "state.board";

    public void save(Context context, String fileName) {
        FileOutputStream fos;
        try {
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        }
        catch (FileNotFoundException e) {
            return;
        }

        ObjectOutputStream os = null;
        try {
            os = new ObjectOutputStream(fos);
            os.writeInt(board.length);
            // The column count is read from row 0 and used for every row.
            os.writeInt(board[0].length);
            for (int r = 0; r < board.length; ++r) {
                for (int c = 0; c < board[0].length; ++c) {
                    os.writeInt(board[r][c]);
                }
            }
            os.writeInt(rowOffset);
            os.writeInt(score);
            os.writeDouble(shootX);
            os.writeInt(balls);
            os.flush();
        }
        catch (IOException e) {
        }

        try {
            if (os != null) {
                os.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
        catch (IOException e) {
        }
    }

    public static void clear(Context context, String fileName) {
        // Opening with MODE_PRIVATE truncates the file to zero length. A later load then fails on
        // the missing stream header and returns null.
        FileOutputStream fos;
        try {
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            if (fos == null)
                return;
        }
        catch (FileNotFoundException e) {
            return;
        }

        try {
            fos.close();
        }
        catch (IOException e) {
        }
    }

    public static BoardPersistent load(Context context, String fileName) {
        FileInputStream fis;
        try {
            fis = context.openFileInput(fileName);
        }
        catch (FileNotFoundException e) {
            return null;
        }

        BoardPersistent state;
        try {
            ObjectInputStream is = new ObjectInputStream(fis);
            // The dimensions are read first, in the same order save wrote them.
            int[][] board = new int[is.readInt()][is.readInt()];
            for (int r = 0; r < board.length; ++r) {
                for (int c = 0; c < board[0].length; ++c) {
                    board[r][c] = is.readInt();
                }
            }
            int offset = is.readInt();
            int score = is.readInt();
            double shootX = is.readDouble();
            int balls = is.readInt();
            state = new BoardPersistent(board, offset, score, shootX, balls);

            try {
                if (is != null) {
                    is.close();
                }
                if (fis != null) {
                    fis.close();
                }
            }
            catch (IOException e) {
            }
        }
        catch (IOException e) {
            // A missing, empty or truncated file ends here and yields null.
            state = null;
            try {
                fis.close();
            }
            catch (IOException e2) {
            }
        }
        return state;
    }

}
