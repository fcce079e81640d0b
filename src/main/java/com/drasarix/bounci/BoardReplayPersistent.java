/*
 * Same snapshot and file format as BoardPersistent, with its own file name in NAME.
 */
package com.drasarix.bounci;

class BoardReplayPersistent extends BoardPersistent {

    public BoardReplayPersistent(int[][] board, int rowOffset, int score, double shootX, int balls) {
        super(board, rowOffset, score, shootX, balls);
    }

    static final String NAME = "replay.board";
}
