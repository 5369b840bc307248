/*
 * Replacement for the drawing library that MirrorView uses, which can't be had here: only the
 * members it calls, written from those calls.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.EmbossMaskFilter;

import com.km.drawonphotolib.brushstyles.BrushStyles;

public class EmbossBrush extends Brush {

    public EmbossBrush() {
        super(BrushStyles.EMBOSS);
        paint.setMaskFilter(new EmbossMaskFilter(new float[]{1f, 1f, 1f}, 0.4f, 6f, 3f));
    }
}
