package com.pelrario.brokenscreenprank.touch;

import android.view.MotionEvent;

import com.pelrario.brokenscreenprank.touch.StickerItem.StickerListener;

/**
 * Turns touches into moves of the item under the finger: one finger drags it, two pinch and
 * rotate it. The item's position is read and written through the TouchCallback.
 */
public class GestureHandler {

    public interface TouchCallback {
        /** The item under the touch point, or null. */
        Object getItemAt(TouchState touchState);

        /** Called on down with the item touched (null for none) and on up with null. */
        void selectItem(Object item, TouchState touchState);

        void getPosition(Object item, StickerListener listener);

        /** Returns whether the item changed. */
        boolean setPosition(Object item, StickerListener listener, TouchState touchState);

        void onItemTapped(Object item, TouchState touchState);
    }

    /**
     * The fingers down, up to ten: where each is and how hard it presses.
     */
    public static class TouchState {
        private static final int MAX_POINTERS = 10;
        private final float[] xs = new float[MAX_POINTERS];
        private final float[] ys = new float[MAX_POINTERS];
        private final float[] pressures = new float[MAX_POINTERS];
        private int pointerCount;
        private boolean down;

        public void set(TouchState other) {
            System.arraycopy(other.xs, 0, xs, 0, MAX_POINTERS);
            System.arraycopy(other.ys, 0, ys, 0, MAX_POINTERS);
            System.arraycopy(other.pressures, 0, pressures, 0, MAX_POINTERS);
            pointerCount = other.pointerCount;
            down = other.down;
        }

        /**
         * A finger that is going up is no longer counted.
         */
        void set(MotionEvent event) {
            int action = event.getActionMasked();
            int leaving = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
            pointerCount = 0;
            for (int i = 0; i < event.getPointerCount() && pointerCount < MAX_POINTERS; i++) {
                if (i != leaving) {
                    xs[pointerCount] = event.getX(i);
                    ys[pointerCount] = event.getY(i);
                    pressures[pointerCount] = event.getPressure(i);
                    pointerCount++;
                }
            }
            down = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        }

        public boolean isDown() {
            return down;
        }

        public float[] getXs() {
            return xs;
        }

        public float[] getYs() {
            return ys;
        }

        public float[] getPressures() {
            return pressures;
        }

        public int getPointerCount() {
            return pointerCount;
        }

        /** The touch point: the mean of the fingers down. */
        public float getX() {
            return mean(xs);
        }

        public float getY() {
            return mean(ys);
        }

        private float mean(float[] values) {
            float sum = 0;
            for (int i = 0; i < pointerCount; i++) {
                sum += values[i];
            }
            return pointerCount == 0 ? 0 : sum / pointerCount;
        }

        /** The distance between the first two fingers. */
        private float span() {
            return (float) Math.hypot(xs[1] - xs[0], ys[1] - ys[0]);
        }

        /** The direction from the first finger to the second, in degrees. */
        private float angle() {
            return (float) Math.toDegrees(Math.atan2(ys[1] - ys[0], xs[1] - xs[0]));
        }
    }

    private final TouchCallback callback;
    private final TouchState touchState;
    // The item's position when the fingers last changed, and the one set on each move.
    private final StickerListener start;
    private final StickerListener position;
    private Object item;
    private boolean moved;
    private float startX, startY, startSpan, startAngle;

    public GestureHandler(TouchCallback callback) {
        this(callback, new TouchState(), new StickerListener(), new StickerListener());
    }

    protected GestureHandler(TouchCallback callback, TouchState touchState, StickerListener start, StickerListener position) {
        this.callback = callback;
        this.touchState = touchState;
        this.start = start;
        this.position = position;
    }

    /**
     * Takes the item's position and the fingers as they are now as the start of the gesture, so
     * a finger added or lifted does not make the item jump.
     */
    private void anchor() {
        callback.getPosition(item, start);
        startX = touchState.getX();
        startY = touchState.getY();
        if (touchState.getPointerCount() >= 2) {
            startSpan = touchState.span();
            startAngle = touchState.angle();
        }
    }

    private void move() {
        float scale = 1f;
        float turn = 0f;
        if (touchState.getPointerCount() >= 2 && startSpan > 0) {
            scale = touchState.span() / startSpan;
            turn = touchState.angle() - startAngle;
        }
        position.set(start.x + touchState.getX() - startX, start.y + touchState.getY() - startY,
                start.updateScale, start.scale * scale, start.updateScaleXY, start.scaleX * scale, start.scaleY * scale,
                start.updateAngle, start.angle + turn);
        if (callback.setPosition(item, position, touchState)) {
            moved = true;
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        touchState.set(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                item = callback.getItemAt(touchState);
                moved = false;
                callback.selectItem(item, touchState);
                if (item != null) {
                    anchor();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                if (item != null) {
                    anchor();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (item != null) {
                    move();
                } else {
                    // Nothing to move: the touch state still goes to the view for its guides.
                    callback.selectItem(null, touchState);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Object touched = item;
                item = null;
                callback.selectItem(null, touchState);
                if (touched != null && !moved && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    callback.onItemTapped(touched, touchState);
                }
                break;
        }
        return true;
    }
}
