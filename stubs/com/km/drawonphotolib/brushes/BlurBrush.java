/*
 * Replacement for the drawing library that MirrorView uses, which can't be had here: only the
 * members it calls, written from those calls.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.BlurMaskFilter;

import com.km.drawonphotolib.brushstyles.BrushStyles;

public class BlurBrush extends Brush {

    public BlurBrush() {
        super(BrushStyles.BLUR);
        paint.setMaskFilter(new BlurMaskFilter(8f, BlurMaskFilter.Blur.NORMAL));
    }
}
