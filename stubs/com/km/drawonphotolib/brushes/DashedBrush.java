/*
 * Replacement for the drawing library that MirrorView uses, which can't be had here: only the
 * members it calls, written from those calls.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.DashPathEffect;

import com.km.drawonphotolib.brushstyles.BrushStyles;

public class DashedBrush extends Brush {

    public DashedBrush() {
        super(BrushStyles.DASHED);
        paint.setPathEffect(new DashPathEffect(new float[]{20f, 10f}, 0f));
    }
}
