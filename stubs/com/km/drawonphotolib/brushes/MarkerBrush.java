/*
 * Replacement for the drawing library that MirrorView uses, which can't be had here: only the
 * members it calls, written from those calls.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.Paint;

import com.km.drawonphotolib.brushstyles.BrushStyles;

public class MarkerBrush extends Brush {

    public MarkerBrush() {
        super(BrushStyles.MARKER);
        paint.setStrokeCap(Paint.Cap.SQUARE);
    }
}
