/*
 * Tests how PIPBlurView's touch handling moves, scales, turns and taps a StickerItem. touch()
 * builds multi-pointer MotionEvents and feeds them to the view's onTouchEvent, and the listener
 * stores whatever item it is told was tapped. Each test then reads the sticker's centre, scale,
 * angle and hit area. The sticker is placed by applyToLast on a rect the size of its bitmap.
 */
package com.pelrario.brokenscreenprank.touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.pelrario.brokenscreenprank.pipblur.PIPBlurView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Touches as PIPBlurView hands them to GestureHandler, on a 100 x 40 sticker centred at
 * (200, 200).
 */
@RunWith(RobolectricTestRunner.class)
public class GestureHandlerTest {

    private PIPBlurView view;
    private StickerItem sticker;
    /**
     * Last item reported to onTap; null means no tap reached the listener.
     */
    private Object tapped;

    @Before
    public void placeSticker() {
        view = new PIPBlurView(RuntimeEnvironment.getApplication());
        sticker = new StickerItem(Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888), view.getResources());
        view.addImage(sticker);
        // The rect spans x 150 to 250 and y 180 to 220, so its centre is (200, 200) and its size
        // equals the 100 x 40 bitmap.
        view.applyToLast(view.getContext(), new RectF(150, 180, 250, 220), null);
        view.setOnTapListener(new PIPBlurView.OnTapListener() {
            @Override
            public void onTap(Object item, GestureHandler.TouchState touchState, int pos) {
                tapped = item;
            }
        });
    }

    /**
     * An event with a finger at each (x, y) pair.
     */
    private void touch(int action, float... xys) {
        // Values come in x, y pairs, one per finger; pointer ids run 0, 1 and so on, each pointer
        // at pressure 1.
        int count = xys.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xys[2 * i];
            coords[i].y = xys[2 * i + 1];
            coords[i].pressure = 1f;
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same moment; meta and button state, device, edge flags,
        // source and flags are all 0, with both precisions 1.
        view.onTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0));
    }

    @Test
    public void oneFingerDragsTheStickerAndOnlyAStillTouchIsATap() {
        // The finger moves by (30, -10), so the centre goes from (200, 200) to (230, 190), and a
        // touch that moved is not reported as a tap.
        touch(MotionEvent.ACTION_DOWN, 210, 205);
        touch(MotionEvent.ACTION_MOVE, 240, 195);
        touch(MotionEvent.ACTION_UP, 240, 195);
        assertEquals(230, sticker.getCenterX(), 0.01f);
        assertEquals(190, sticker.getCenterY(), 0.01f);
        assertNull(tapped);

        // A touch that lifts where it landed, inside the sticker, is a tap on it.
        touch(MotionEvent.ACTION_DOWN, 230, 190);
        touch(MotionEvent.ACTION_UP, 230, 190);
        assertSame(sticker, tapped);

        tapped = null;
        // At (400, 400) nothing is hit: no tap, and the sticker stays at x 230.
        touch(MotionEvent.ACTION_DOWN, 400, 400);
        touch(MotionEvent.ACTION_MOVE, 420, 420);
        touch(MotionEvent.ACTION_UP, 420, 420);
        assertNull(tapped);
        assertEquals(230, sticker.getCenterX(), 0.01f);
    }

    @Test
    public void twoFingersPinchAndTurnTheStickerAboutTheirMidpoint() {
        // The fingers start 60 apart on a horizontal line with midpoint (200, 200) and end 120
        // apart on a vertical line with the same midpoint, so the scale doubles, the angle becomes
        // 90 and the centre stays.
        touch(MotionEvent.ACTION_DOWN, 170, 200);
        // The pointer index shift puts index 1 into the action, marking the second finger as the
        // one going down.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 170, 200, 230, 200);
        touch(MotionEvent.ACTION_MOVE, 200, 140, 200, 260);
        assertEquals(2f, sticker.getScaleX(), 0.01f);
        assertEquals(2f, sticker.getScaleY(), 0.01f);
        assertEquals(90f, sticker.getAngle(), 0.01f);
        assertEquals(200, sticker.getCenterX(), 0.01f);

        // Lifting one finger leaves the sticker where it is; the other drags it on from there.
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 140, 200, 260);
        // The remaining finger moves 10 right from (200, 140), so the centre goes to x 210 while y
        // and scale stay as they were.
        touch(MotionEvent.ACTION_MOVE, 210, 140);
        touch(MotionEvent.ACTION_UP, 210, 140);
        assertEquals(210, sticker.getCenterX(), 0.01f);
        assertEquals(200, sticker.getCenterY(), 0.01f);
        assertEquals(2f, sticker.getScaleX(), 0.01f);
    }

    @Test
    public void stickerIsHitOnItsTurnedAndScaledBitmapOnly() {
        // (245, 200) lies 45 right of centre, inside the half-width 50; (200, 225) lies 25 below,
        // past the half-height 20.
        assertTrue(sticker.containsPoint(245, 200));
        assertFalse(sticker.containsPoint(200, 225));
        StickerItem.StickerListener turned = new StickerItem.StickerListener();
        turned.set(200, 200, true, 0.5f, false, 0, 0, true, 90);
        sticker.applyPosition(turned);
        // Turned upright and halved: 20 wide and 50 tall.
        assertFalse(sticker.containsPoint(245, 200));
        // After the turn the half-height is 25 and the half-width 10, so y 224 is inside, y 226 is
        // outside and x 245 is outside.
        assertTrue(sticker.containsPoint(200, 224));
        assertFalse(sticker.containsPoint(200, 226));
    }
}
