/*
 * Blurs a one-row bitmap, black on the left ten pixels and white on the right ten, with radius 3,
 * and checks the size, the values beside the edge, the unchanged ends and the untouched source.
 */
package com.pelrario.brokenscreenprank.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StackBlurTest {

    @Test
    public void edgeIsSpreadByTheStackWeightsAndTheSourceIsKept() {
        Bitmap source = Bitmap.createBitmap(20, 1, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 20; x++) {
            source.setPixel(x, 0, x < 10 ? Color.BLACK : Color.WHITE);
        }
        Bitmap blurred = StackBlur.blur(source, 3);
        assertEquals(20, blurred.getWidth());
        assertEquals(1, blurred.getHeight());
        // Weights 1, 2, 3, 4, 3, 2, 1 out of 16: pixel 9 sees 3 + 2 + 1 white, pixel 10 sees 10.
        assertEquals(Color.rgb(95, 95, 95), blurred.getPixel(9, 0));
        // Pixel 9 gets 6/16 of 255, which truncates to 95; pixel 10 gets 10/16 of 255, which
        // truncates to 159.
        assertEquals(Color.rgb(159, 159, 159), blurred.getPixel(10, 0));
        // Pixels 0 and 19 are more than three pixels from the edge, so every weighted neighbour
        // they see has the same colour.
        assertEquals(Color.BLACK, blurred.getPixel(0, 0));
        assertEquals(Color.WHITE, blurred.getPixel(19, 0));
        assertEquals(Color.BLACK, source.getPixel(9, 0));
    }
}
