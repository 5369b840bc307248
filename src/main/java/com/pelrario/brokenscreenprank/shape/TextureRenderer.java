package com.pelrario.brokenscreenprank.shape;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;

/**
 * Maps the loaded shard paths onto a view, to where PIPBlurView fits the frame.
 */
public class TextureRenderer {

    public TextureRenderer(Context context) {
    }

    /**
     * Scales the mask's viewport to fit a view of this size, keeping its aspect, and centres it,
     * as PIPBlurView.setBitmap does with the frame; every path in PathStore.paths moves with it.
     */
    public void setViewSize(int width, int height) {
        float scale = Math.min(width / PathStore.viewport.width(), height / PathStore.viewport.height());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - PathStore.viewport.width() * scale) / 2f,
                (height - PathStore.viewport.height() * scale) / 2f);
        for (Path path : PathStore.paths) {
            path.transform(matrix);
        }
    }
}
