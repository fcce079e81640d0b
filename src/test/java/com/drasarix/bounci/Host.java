/*
 * Supplies the device pieces that the game needs under Robolectric, and helpers that drive and
 * inspect it. ShadowBitmapSurfaceView gives every SurfaceView a holder whose canvas draws into a
 * 1080x1920 bitmap, and publishes each posted frame in a static field. startGame, resize and
 * stopGame call the holder's callbacks as a device would, in the order created, then changed, then
 * destroyed. The other helpers send touches, find views, read private fields, count tracker log
 * lines and poll a condition while running the main looper.
 */
package com.drasarix.bounci;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * The host's part that Robolectric leaves out: a SurfaceView whose holder draws into a bitmap,
 * and the surface callbacks that a device would call.
 */
class Host {
    /**
     * Surface size used for every frame bitmap and for the first surfaceChanged call.
     */
    static final int W = 1080;
    static final int H = 1920;

    @Implements(SurfaceView.class)
    public static class ShadowBitmapSurfaceView extends ShadowSurfaceView {
        /** The last frame that the game posted. */
        static volatile Bitmap frame;
        /**
         * The bitmap of the frame in progress, set by lockCanvas and published by
         * unlockCanvasAndPost.
         */
        private Bitmap drawing;
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            // isValid returns true, so code that checks the surface before drawing goes on to
            // draw.
            private final Surface surface = new Surface() {
                @Override
                public boolean isValid() {
                    return true;
                }
            };

            @Override
            public Surface getSurface() {
                return surface;
            }

            // A new bitmap for each frame, so a frame already published is never drawn over; the
            // size stays at W by H even after resize.
            @Override
            public Canvas lockCanvas() {
                drawing = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
                return new Canvas(drawing);
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
                frame = drawing;
            }
        };

        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    /**
     * setup() runs create, start and resume; the surface callbacks follow, because the view
     * registers them on the holder during that setup.
     */
    static ActivityController<GameActivity> startGame(Intent intent) {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
        ShadowSurfaceView.FakeSurfaceHolder holder = holder(controller);
        // surfaceCreated must come before surfaceChanged, as it would on a device.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        resize(controller, W, H);
        return controller;
    }

    /**
     * Reports a new surface size to every callback; only the callbacks see it, not the bitmap.
     */
    static void resize(ActivityController<GameActivity> controller, int width, int height) {
        ShadowSurfaceView.FakeSurfaceHolder holder = holder(controller);
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceChanged(holder, 0, width, height);
        }
    }

    /**
     * Calls only surfaceDestroyed; the activity itself is not paused or destroyed.
     */
    static void stopGame(ActivityController<GameActivity> controller) {
        ShadowSurfaceView.FakeSurfaceHolder holder = holder(controller);
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
    }

    /**
     * The cast holds because the shadow's holder is a FakeSurfaceHolder subclass.
     */
    private static ShadowSurfaceView.FakeSurfaceHolder holder(ActivityController<GameActivity> controller) {
        SurfaceView surface = controller.get().findViewById(R.id.surfaceView);
        return (ShadowSurfaceView.FakeSurfaceHolder) surface.getHolder();
    }

    /** The game's board, once the loop has built it. */
    static Board board(GameActivity activity) {
        // board is read only after the view's started flag turns true, since the loop thread
        // builds the board.
        GameView view = field(activity, "view");
        waitFor(() -> field(view, "started"));
        return field(view, "board");
    }

    /**
     * Sends down at the first point, then a move and an up at the second, all at event time 0.
     */
    static void swipe(GameActivity activity, int x0, int y0, int x1, int y1) {
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x1, y1, 0));
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** The button with these words. */
    static Button button(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Takes the first match; throws IndexOutOfBoundsException when no view has the text.
        return (Button) found.get(0);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static Intent nextStarted(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so it is kept in the array instead
        // of being asked for again.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** How many of the tracker's lines end with these words. */
    static long logged(String event) {
        // Matches the end of each message, so the screen prefix that the tracker writes first
        // plays no part.
        return ShadowLog.getLogsForTag(TrackerBase.TAG).stream().filter(log -> log.msg.endsWith(event)).count();
    }

    /** Polls for up to 20 s, running the main looper's messages in between. */
    static void waitFor(BooleanSupplier condition) {
        // Deadline 20 s from now, checked every 20 ms.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Runs the posted main-thread work first, so label updates and started activities are
            // visible to the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One final check after the deadline, failing with "timed out" if the condition is still
        // false.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Reads a private field declared on the object's runtime class; a superclass field is not
     * found and becomes a RuntimeException.
     */
    @SuppressWarnings("unchecked")
    static <T> T field(Object object, String name) {
        try {
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
