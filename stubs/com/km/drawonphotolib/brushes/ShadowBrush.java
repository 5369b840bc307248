/*
 * Replacement for the drawing library that MirrorView uses, which can't be had here: only the
 * members it calls, written from those calls.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.Color;

import com.km.drawonphotolib.brushstyles.BrushStyles;

public class ShadowBrush extends Brush {

    public ShadowBrush() {
        super(BrushStyles.SHADOW);
        paint.setShadowLayer(6f, 4f, 4f, Color.DKGRAY);
    }
}
