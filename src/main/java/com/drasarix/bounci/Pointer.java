/*
 * Aiming control at the launch point. Dragging sets a vector opposite the swipe, render draws a
 * dot and an arrow rotated and stretched along that vector, and getVector gives the game a shot
 * vector of length velocity. A startX of -1 means no drag is active. The first touch after
 * construction or reset reports a game start through MyTracker and hides the instruction text.
 */
package com.drasarix.bounci;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;

public class Pointer {
    private int blockSize;
    private float velocity;
    private Paint paint;
    private final Bitmap bitmap;
    private final Paint textPaint;
    private final float baseScale;
    private int x = 0;
    private int y = 0;
    private float dx = 0;
    private float dy = 0;
    private float startX = -1;
    private float startY = 0;
    private Point size;
    private boolean initial = true;
    private final int center;

    public Pointer(Context context, int blockSize, float velocity, int center){
        this.blockSize  = blockSize;
        this.velocity = velocity;
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow);
        // Scale that draws the arrow bitmap 7/3 blocks tall; with blockSize 30 the arrow is 70
        // pixels high.
        baseScale = blockSize * 7/3f / bitmap.getHeight();

        textPaint = new Paint();
        textPaint.setTextAlign(Paint.Align.CENTER);
        this.center = center;
    }

    public void reset(){
        initial = true;
    }

    public void setPosition(int x, int y){
        this.x = x;
        this.y = y;

        this.dx = 0;
        this.dy = 0;

        // render draws the dot with this paint, so setPosition must run before the first render.
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
    }

    public void getVector(Point output){
        // Less than 2 pixels of downward drag gives a zero vector.
        if(dy > -2){
            output.x = 0;
            output.y = 0;
        }else{
            // Normalises dx and dy in place, so render then shows the arrow at that length; dx 3,
            // dy -4 and velocity 10 give scale 2 and output (6, -8).
            float scale = velocity / (float)Math.sqrt(dx * dx + dy * dy);
            dx *= scale;
            dy *= scale;
            output.y = (int)dy;
            output.x = (int)dx;
        }



    }

    public int getX(){
        return x;
    }

    public void touchBegan(float x, float y){
        this.startX = x;
        this.startY = y;

        if(initial){
            MyTracker.instance().start();
        }

        this.initial = false;
    }

    public void touchMoved(float x, float y){
        if(this.startX < 0)
            return;
        dx = this.startX - x;
        dy = this.startY - y;
    }

    /**
     * dx and dy are kept, so the arrow stays drawn after release until setPosition clears them.
     */
    public void touchEnded(float x, float y){
        this.startX = -1;
    }

    public void touchCancelled(float x, float y){
        this.startX = -1;
    }

    public void render(Canvas canvas, long timeMilis, long diffMilis){
        float radius = blockSize/8.0f;
        canvas.drawCircle(x, y, radius, paint);
        if(initial){
            renderInitial(canvas);
        }
        if(!(dy > -2)) {
            float dst = (float) Math.sqrt(dx * dx + dy * dy);
            float maxDst = bitmap.getHeight() * baseScale;
            float scale = baseScale * (1 + dst/maxDst);
            float degrees = (float)Math.toDegrees(Math.atan2(dx, -dy)); // 0° is up
            Matrix matrix = new Matrix();
            matrix.reset();
            // Puts the bitmap's bottom centre at the origin, so the arrow rotates and scales about
            // its base, which then lands on the pointer.
            matrix.postTranslate(-bitmap.getWidth() / 2, -bitmap.getHeight());
            matrix.postRotate(degrees);
            matrix.postScale(scale, scale);
            matrix.postTranslate(x, y);
            canvas.drawBitmap(bitmap, matrix, null);
        }
    }

    private void renderInitial(Canvas canvas){
        float size = blockSize/2.0f;
        textPaint.setTextSize(1.0f*size);
        textPaint.setColor(Color.GRAY);

        canvas.drawText("Swipe down to shoot", center, y - 2.5f * size, textPaint);
        textPaint.setTextSize(0.8f*size);
        textPaint.setColor(Color.BLACK);
        canvas.drawText("Don't let boxes reach the bottom", center, y - 1.0f * size, textPaint);
    }
}
