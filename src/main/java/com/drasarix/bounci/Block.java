/*
 * A round numbered target that fills one grid cell. Each hit lowers its strength, recolours it and
 * scores a point, and it reports destruction once strength reaches zero. Its collision circle is
 * rebuilt whenever the board positions it.
 */
package com.drasarix.bounci;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

class Block extends Cell {

    public int getStrength() {
        return strength;
    }

    public Block(int blockSize, int strength) {
        super(blockSize);
        this.strength = strength;
        // radius = 0.45, radius*0.8 = 0.36 of the block size
        radius = blockSize*0.45f;

        bgPaint = new Paint();
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(Color.WHITE);
        textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(blockSize/3f);
        textPaint.setTextAlign(Paint.Align.CENTER);

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getColor());
    }

    @Override
    public void setPosition(int x, int y) {
        super.setPosition(x, y);
        // Rebuilt on every call so the circle follows the sliding-row animation. render and
        // getShape both read it, so setPosition must run first.
        circle = new CircleShape(x+blockSize/2f, y+blockSize/2f, radius);
    }

    @Override
    public boolean clear(Effects effects) {
        SoundPlayer.instance().play(SoundId.blockClear);
        // Returning true lets Board.clear() empty the bottom-row cell without counting it as a
        // blocker.
        return true;
    }

    @Override
    public boolean hit(Effects effects, Scoreboard scoreboard) {
        --strength;
        SoundPlayer.instance().play(SoundId.blockBurst);
        paint.setColor(getColor());
        scoreboard.scorePoint();
        return strength <= 0;
    }

    @Override
    public void render(Canvas canvas) {
        canvas.drawCircle(circle.cx, circle.cy, circle.radius, paint);
        canvas.drawCircle(circle.cx, circle.cy, circle.radius*0.8f, bgPaint);
        // ascent is negative and descent positive, so subtracting their mean centres the digits
        // vertically on cy.
        float height = (textPaint.ascent() + textPaint.descent())/2.0f;
        canvas.drawText(""+strength, circle.cx, circle.cy-height, textPaint);
    }

    private int getColor() {
        // Picks a 10° hue band from strength mod 36, then adds random jitter within that band.
        // Strength 5 gives a hue between 50° and 60°.
        float hue = 360f*((strength % 36) / 36f + (float) (Math.random()*1/36f));
        return Color.HSVToColor(255, new float[] { hue, 1f, 1f });
    }

    @Override
    public PhysicsShape getShape() {
        return circle;
    }

    private Paint paint;

    private final float radius;
    private final Paint bgPaint;
    private final Paint textPaint;
    private CircleShape circle;
    private int strength;
}
