package com.drasarix.bounci;

/**
 *
 * The state the game is in.
 *
 */
public enum GameState {
    /**
     * GameView accepts touches only in SHOOT and draws the pointer only in SHOOT or RENDERING.
     */
    SHOOT,
    RENDERING,
    MOVING,
    COLLECTED,
    OVER,
}
