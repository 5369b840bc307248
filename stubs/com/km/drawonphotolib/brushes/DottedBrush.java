/*
 * Replacement for the drawing library that MirrorView uses, which can't be had here: only the
 * members it calls, written from those calls.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.DashPathEffect;

import com.km.drawonphotolib.brushstyles.BrushStyles;

public class DottedBrush extends Brush {

    public DottedBrush() {
        super(BrushStyles.DOTTED);
        paint.setPathEffect(new DashPathEffect(new float[]{1f, 15f}, 0f));
    }
}
