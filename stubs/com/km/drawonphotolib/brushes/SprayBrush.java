/*
 * Replacement for the drawing library that MirrorView uses, which can't be had here: only the
 * members it calls, written from those calls.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.DiscretePathEffect;

import com.km.drawonphotolib.brushstyles.BrushStyles;

public class SprayBrush extends Brush {

    public SprayBrush() {
        super(BrushStyles.SPRAY);
        paint.setPathEffect(new DiscretePathEffect(4f, 6f));
    }
}
