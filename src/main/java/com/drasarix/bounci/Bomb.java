/*
 * A square numbered cell that loses strength and scores a point on each hit, and reports
 * destruction at zero strength. Unlike Block, it refuses to be cleared from the bottom row.
 */
package com.drasarix.bounci;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

class Bomb extends Cell {

    public int getStrength() {
        return strength;
    }

    public Bomb(int blockSize, int strength) {
        super(blockSize);
        this.strength = strength;

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getColor());
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(blockSize/3f);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void setPosition(int x, int y) {
        super.setPosition(x, y);
        // Inset by 5% on each side, so a 100 px block gives a 90 px square; rebuilt on every
        // position update.
        rect = new RectangleShape(x + (int)(blockSize*0.05), y + (int)(blockSize*0.05), x + (int)(blockSize*0.95), y + (int)(blockSize*0.95));
    }

    @Override
    public boolean clear(Effects effects) {
        SoundPlayer.instance().play(SoundId.bombCrash);
        // Returning false keeps the bomb in place and makes Board.clear() return false.
        return false;
    }

    @Override
    public boolean hit(Effects effects, Scoreboard scoreboard) {
        --strength;
        SoundPlayer.instance().play(SoundId.bombBurst);
        paint.setColor(getColor());
        scoreboard.scorePoint();
        return strength <= 0;
    }

    @Override
    public void render(Canvas canvas) {
        canvas.drawRect(rect.left, rect.top, rect.right, rect.bottom, paint);
        float height = (textPaint.ascent() + textPaint.descent())/2.0f;
        canvas.drawText(""+strength, (rect.left + rect.right)/2.0f, (rect.top + rect.bottom)/2.0f - height, textPaint);
    }

    private int getColor() {
        // The hue is 10° per strength unit modulo 36, with no randomness; strength 10 gives 100°.
        float hue = 360f*(strength % 36) / 36f;
        return Color.HSVToColor(255, new float[] { hue, 1f, 0.85f });
    }

    @Override
    public PhysicsShape getShape() {
        return rect;
    }

    private Paint paint;

    private final Paint textPaint;

    private RectangleShape rect;
    private int strength;
}
