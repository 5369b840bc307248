package com.pelrario.brokenscreenprank.shape;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.RectF;

import com.pelrario.brokenscreenprank.texture.TextureResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextureRendererTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Loads mask 0 (150 x 200, its last shard the band from y 104 down) onto a view of this size
     * and returns that shard's bounds there.
     */
    private RectF lastShardOn(int width, int height) {
        PathStore.paths.clear();
        ResourceHelper.loadPaths(context, TextureResources.maskIds[0]);
        new TextureRenderer(context).setViewSize(width, height);
        RectF bounds = new RectF();
        PathStore.paths.get(2).computeBounds(bounds, true);
        return bounds;
    }

    @Test
    public void shardsAreFittedAndCentredLikeTheFrame() {
        // A tall view: twice as large, centred top to bottom.
        assertEquals(new RectF(0, 408, 300, 600), lastShardOn(300, 800));
        assertEquals(3, PathStore.paths.size());
        // A wide view: twice as large, centred left to right.
        assertEquals(new RectF(150, 208, 450, 400), lastShardOn(600, 400));
    }
}
