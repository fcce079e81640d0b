package com.drasarix.bounci;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

// class to represent the collectible extra ball in the game
class Collectible extends Cell {
    // single circular shape used for collision detection, not solid
    private CircleShape circle;
    private final float radius;
    private Paint paint;
    private final Paint bgPaint;
    private final Paint centerPaint;

    // create a new collectible with the given size
    public Collectible(int size) {
        super(size);
        // Radius is 0.3 of the cell size, so a size of 100 gives a circle 60 across, centred in
        // the cell.
        radius = size * 0.3f;

        // set up painter for computed `circle`
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(100, 0, 0, 0));

        // special painters for various nested circles
        bgPaint = new Paint();
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(Color.WHITE);
        centerPaint = new Paint();
        centerPaint.setStyle(Paint.Style.FILL);
        centerPaint.setColor(Color.BLACK);
    }

    // detect changes to the collision shapes
    @Override
    public void setPosition(int x, int y) {
        super.setPosition(x, y);
        // always recompute the circle if position is updated
        circle = new CircleShape(x + (float) blockSize/2, y + (float) blockSize/2, radius);
    }

    // allow clearing of the block (play collectClear sound)
    @Override
    public boolean clear(Effects effects) {
        SoundPlayer.instance().play(SoundId.collectClear);
        return true;
    }

    // collect the extra ball when hit (play collect sound)
    @Override
    public boolean hit(Effects effects, Scoreboard scoreboard) {
        SoundPlayer.instance().play(SoundId.collect);
        scoreboard.collectBall();
        return true;
    }

    // draw the collectible
    @Override
    public void render(Canvas canvas) {
        // Rings are drawn largest first so each smaller one stays visible: a translucent dark edge
        // (alpha 100 of 255), white at 83% and a black centre at 42%.
        canvas.drawCircle(circle.cx, circle.cy, circle.radius, paint);
        canvas.drawCircle(circle.cx, circle.cy, circle.radius * 0.83f, bgPaint);
        canvas.drawCircle(circle.cx, circle.cy, circle.radius * 0.42f, centerPaint);
    }

    // return the non-solid shape that represents it
    @Override
    public PhysicsShape getShape() {
        return circle;
    }

    // this cell is not solid
    @Override
    public boolean isSolid() {
        return false;
    }
}
