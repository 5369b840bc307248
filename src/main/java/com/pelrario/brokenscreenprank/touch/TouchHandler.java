/*
 * Adapts GestureHandler to a TouchCallback with different method names, forwarding each
 * GestureHandler callback one-to-one. On the way it casts GestureHandler's touch state to this
 * class's TouchState and each StickerListener to a DrawCallback. Those casts depend on the
 * constructor handing GestureHandler one TouchState and two DrawCallback objects, so
 * GestureHandler must pass those same objects back.
 */
package com.pelrario.brokenscreenprank.touch;

import com.pelrario.brokenscreenprank.touch.StickerItem.StickerListener;
import com.pelrario.brokenscreenprank.touch.StrokeItem.DrawCallback;

/**
 * GestureHandler under the names MirrorView uses: the same drags, pinches and taps, reported
 * through this TouchCallback.
 */
public class TouchHandler extends GestureHandler {

    /**
     * What MirrorView implements to take part in gestures; each method matches one GestureHandler
     * callback below.
     */
    public interface TouchCallback {
        Object findItemAt(TouchState touchState);

        void bringToFront(Object item, TouchState touchState);

        void drawItemTo(Object item, DrawCallback callback);

        boolean transformItem(Object item, DrawCallback callback, TouchState touchState);

        void notifyTap(Object item, TouchState touchState);
    }

    /**
     * GestureHandler's touch state; a finger's radius for the guides is its pressure.
     */
    public static class TouchState extends GestureHandler.TouchState {
        /**
         * The radii are the pressures GestureHandler.TouchState records, so any change to how
         * pressure is stored changes the guide radii too.
         */
        public float[] getRadii() {
            return getPressures();
        }
    }

    public TouchHandler(final TouchCallback callback) {
        // Each override forwards to its TouchCallback counterpart: getItemAt to findItemAt,
        // selectItem to bringToFront, getPosition to drawItemTo, setPosition to transformItem and
        // onItemTapped to notifyTap.
        super(new GestureHandler.TouchCallback() {
            @Override
            public Object getItemAt(GestureHandler.TouchState touchState) {
                return callback.findItemAt((TouchState) touchState);
            }

            @Override
            public void selectItem(Object item, GestureHandler.TouchState touchState) {
                callback.bringToFront(item, (TouchState) touchState);
            }

            @Override
            public void getPosition(Object item, StickerListener listener) {
                callback.drawItemTo(item, (DrawCallback) listener);
            }

            @Override
            public boolean setPosition(Object item, StickerListener listener, GestureHandler.TouchState touchState) {
                // The boolean from transformItem goes back to GestureHandler unchanged.
                return callback.transformItem(item, (DrawCallback) listener, (TouchState) touchState);
            }

            @Override
            public void onItemTapped(Object item, GestureHandler.TouchState touchState) {
                callback.notifyTap(item, (TouchState) touchState);
            }
        }, new TouchState(), new DrawCallback(), new DrawCallback());
    }
}
