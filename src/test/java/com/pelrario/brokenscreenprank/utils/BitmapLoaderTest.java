/*
 * Decodes one 1600 by 1200 photo from Screens.photo twice, once from its file path and once from a
 * file Uri. Each time it checks that the image is shrunk by halves only while both sides stay at
 * or above the requested size.
 */
package com.pelrario.brokenscreenprank.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.pelrario.brokenscreenprank.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapLoaderTest {

    @Test
    public void decodesFromThePathOrTheFileUriSubsampledToNoLessThanAsked() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String path = Screens.photo(context, 1600, 1200).getPath();
        Bitmap fromPath = BitmapLoader.decodeBitmapFromUri(context, 400, 250, true, null, path);
        // Dividing by four gives 1600/4 = 400, which meets the width, and 1200/4 = 300, which
        // still covers 250; dividing by eight would give 200 by 150, which is too small.
        assertEquals(400, fromPath.getWidth());
        assertEquals(300, fromPath.getHeight());
        // 300 high would be short of 350: half the size rather than a quarter.
        Bitmap fromUri = BitmapLoader.decodeBitmapFromUri(context, 400, 350, false, Uri.parse(path), null);
        assertEquals(800, fromUri.getWidth());
    }
}
