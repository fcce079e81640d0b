/*
 * Simulates one ball as a centre point with a radius. shoot() sets its position and velocity, then
 * each frame the board asks getHitTime() for the time to each obstacle, applies the earliest one
 * with hit(), and advances the rest with move(). Collision times come from testing the centre
 * against each obstacle grown by the ball radius: offset lines and corner circles for rectangles,
 * a widened circle for circles. Once it lands, ground() stops the ball and rolls it sideways to
 * the first landed ball's x, where move() marks it collected. Hit times use the same units as
 * move()'s dt.
 */
package com.drasarix.bounci;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

class Ball {

    private int radius;

    private int index;

    public int getRadius() {
        return radius;
    }

    public Ball(int radius) {
        this.radius = radius;
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void shoot(int x, int y, int dx, int dy) {
        this.x = x;
        this.y = y;
        this.dx = dx;
        this.dy = dy;
        this.collected = false;
        // The launch speed is kept after later bounces change dx and dy. It sets the gravity
        // strength in move() and the rolling speed in ground(). Example: (dx,dy)=(3,-4) gives 5.
        speed = (float) Math.sqrt(dx*dx + dy*dy);
        grounded = false;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    /**
     * Tests against the target circle enlarged by the ball radius, so the centre-point maths in
     * hitCircle applies. Hits more than 2 time units ahead count as misses and return -1. The 1e-6
     * nudge along the new velocity, and the 1e-6 added to the time, stop the next query from
     * finding the same contact again at t≈0.
     */
    private float hit(CircleShape circle, boolean doHit) {
        float time = hitCircle(circle.cx, circle.cy, circle.radius+radius, doHit);
        if (time > 2)
            return -1;
        if (doHit) {
            x += dx*1e-6;
            y += dy*1e-6;
        }
        return time+1e-6f;
    }

    /**
     * Maps the 12 candidate contacts. Indices 0-7 are the rectangle's edges shifted out and in by
     * the ball radius; the inner lines serve a ball moving inside the rectangle, as with the
     * border. These lines span only the edge's own length. Indices 8-11 are circles of ball radius
     * on the corners, which cover the rounded gaps the shifted edges leave.
     */
    private float hitRectComponent(RectangleShape rect, int component, boolean doHit) {
        switch (component) {
            case 0:
                return hitVertical(rect.left-radius, rect.top, rect.bottom, doHit);
            case 1:
                return hitVertical(rect.left+radius, rect.top, rect.bottom, doHit);
            case 2:
                return hitVertical(rect.right-radius, rect.top, rect.bottom, doHit);
            case 3:
                return hitVertical(rect.right+radius, rect.top, rect.bottom, doHit);
            case 4:
                return hitHorizontal(rect.top-radius, rect.left, rect.right, doHit);
            case 5:
                return hitHorizontal(rect.top+radius, rect.left, rect.right, doHit);
            case 6:
                return hitHorizontal(rect.bottom-radius, rect.left, rect.right, doHit);
            case 7:
                return hitHorizontal(rect.bottom+radius, rect.left, rect.right, doHit);
            case 8:
                return hitCircle(rect.left, rect.top, radius, doHit);
            case 9:
                return hitCircle(rect.right, rect.top, radius, doHit);
            case 10:
                return hitCircle(rect.left, rect.bottom, radius, doHit);
            case 11:
                return hitCircle(rect.right, rect.bottom, radius, doHit);
            default:
                // never reached
                throw new RuntimeException();
        }
    }

    private float hit(RectangleShape rect, boolean doHit) {
        // Misses come back as 1e10, which is below the 1e12 start, so minComponent may end on a
        // miss. The minTime > 2 check below still returns -1 then.
        float t, minTime = 1e12f;
        int minComponent = 0;
        // Probes every component with doHit false, so nothing moves, then replays only the
        // earliest one with doHit true.
        for (int component = 0; component < 12; ++component) {
            t = hitRectComponent(rect, component, false);
            if (t < minTime) {
                minTime = t;
                minComponent = component;
            }
        }
        if (minTime > 2)
            return -1;
        if (doHit) {
            hitRectComponent(rect, minComponent, true);
            x += dx*1e-6f;
            y += dy*1e-6f;
        }
        return minTime+1e-6f;
    }

    /**
     * Time until the centre crosses the vertical line x0. It is 1e10 when dx is near zero, when
     * the crossing is not in the future, or when y at that time falls outside yStart..yEnd.
     * Example: x=10, dx=2, x0=20 gives t=5. With doHit the ball moves to the crossing and dx is
     * reversed.
     */
    private float hitVertical(float x0, float yStart, float yEnd, boolean doHit) {
        float t;
        if (-1e-9 < dx && dx < 1e-9) {
            t = 1e10f;
        }
        else {
            t = (x0 - x)/dx;
            if (t < 1e-9) {
                t = 1e10f;
            }
            else {
                float y0 = y + dy*t;
                if (y0 < yStart || y0 > yEnd) {
                    t = 1e10f;
                }
                else if (doHit) {
                    x = x0;
                    y = y0;
                    dx = -dx;
                }
            }
        }
        return t;
    }

    /**
     * Same as hitVertical with the axes swapped; on a hit dy is reversed.
     */
    private float hitHorizontal(float y0, float xStart, float xEnd, boolean doHit) {
        float t;
        if (-1e-9 < dy && dy < 1e-9) {
            t = 1e10f;
        }
        else {
            t = (y0 - y)/dy;
            if (t < 1e-9) {
                t = 1e10f;
            }
            else {
                float x0 = x + dx*t;
                if (x0 < xStart || x0 > xEnd) {
                    t = 1e10f;
                }
                else if (doHit) {
                    x = x0;
                    y = y0;
                    dy = -dy;
                }
            }
        }
        return t;
    }

    /**
     * Solves |p + v·t - c|² = r² as a·t²+b·t+c=0, where p is the ball, v its velocity and c the
     * centre. A negative discriminant, or a near zero because the ball is not moving, means no
     * contact.
     */
    private float hitCircle(float x0, float y0, float radius0, boolean doHit) {
        float x0b = x - x0;
        float y0b = y - y0;

        float a = dx*dx + dy*dy;
        float b = 2*(dx*x0b + dy*y0b);
        float c = x0b*x0b + y0b*y0b - radius0*radius0;

        float determinant = b*b - 4*a*c;
        if (determinant < 0) {
            return 1e10f;
        }
        if (-1e-9 < a && a < 1e-9) {
            return 1e10f;
        }

        determinant = (float) Math.sqrt(determinant);
        float t1 = (-b - determinant)/(2*a);
        float t2 = (-b + determinant)/(2*a);
        // With positive a, t1 ≤ t2, so if even the later root is in the past the circle lies
        // behind the ball.
        if (t2 < 1e-9)
            return 1e10f;
        // When only t1 is in the past, the ball starts inside the circle and the exit time t2 is
        // used; otherwise the entry time t1 is used.
        float t = t2;
        if (t1 < 1e-9) {
        }
        else {
            t = t1;
        }

        if (doHit) {
            x += dx*t;
            y += dy*t;

            // Reflects the velocity about the unit normal from the circle centre to the contact
            // point: v -= 2(v·n)n. Example: v=(3,4), n=(0,1) gives alpha 4 and v=(3,-4).
            float nx = x - x0;
            float ny = y - y0;
            float k = (float) Math.sqrt(nx*nx + ny*ny);
            nx /= k;
            ny /= k;

            float alpha = dx*nx + dy*ny;
            dx -= 2*alpha*nx;
            dy -= 2*alpha*ny;
        }

        return t;
    }

    public float getHitTime(PhysicsObject target) {
        // A grounded ball ignores every obstacle; -1 means no hit, as for a miss.
        if (grounded)
            return -1;

        PhysicsShape shape = target.getShape();
        if (shape instanceof CircleShape) {
            return hit((CircleShape) shape, false);
        } else if (shape instanceof RectangleShape) {
            return hit((RectangleShape) shape, false);
        } else {
            throw new RuntimeException();
        }
    }

    public boolean hit(PhysicsObject target) {
        // Non-solid targets return false without changing the ball, and Board then subtracts no
        // time for that hit.
        if (grounded || !target.isSolid())
            return false;

        PhysicsShape shape = target.getShape();
        if (shape instanceof CircleShape) {
            hit((CircleShape) shape, true);
            return true;
        }
        else if (shape instanceof RectangleShape) {
            hit((RectangleShape) shape, true);
            return true;
        }
        return true;
    }

    /**
     * Snaps the ball onto the horizontal line y if it is heading there, then stops it. With no
     * earlier landed ball, this ball becomes the collection point and is collected at once.
     * Otherwise it rolls along the ground toward firstBall's x at the launch speed, and move()
     * finishes the collection.
     */
    public void ground(int y, Ball firstBall) {
        hitHorizontal(y, 0, 1e10f, true);
        dx = 0;
        dy = 0;
        grounded = true;
        if (firstBall == null) {
            collected = true;
        }
        else {
            collectX = firstBall.getX();
            if (x < collectX)
                dx = speed;
            else
                dx = -speed;
        }
    }

    public boolean isCollected() {
        return collected;
    }

    public void move(float dt) {
        if (collected)
            return;
        x += dx*dt;
        y += dy*dt;
        if (grounded) {
            // The ball counts as collected once it reaches or passes collectX in its direction of
            // travel. It is snapped to collectX so that overshoot in a long frame is not drawn.
            if (dx < 0 && x < collectX || dx > 0 && x > collectX) {
                collected = true;
                x = collectX;
            }
        }
        else {
            // Gravity scales with launch speed. Example: speed 1000 and dt 0.016 add 0.16 to dy.
            dy += speed*dt*0.01;
        }
    }

    public void render(Canvas canvas) {
        canvas.drawCircle(x, y, radius, paint);
    }

    private float x = 0;
    private float y = 0;
    private float dx = 0;
    private float dy = 0;
    private float speed = 0;

    private boolean grounded;
    private boolean collected = false;

    private float collectX;

    private Paint paint;
}
