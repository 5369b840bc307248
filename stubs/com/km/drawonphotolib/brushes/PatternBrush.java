/*
 * Replacement for the drawing library that MirrorView uses, which can't be had here: only the
 * members it calls, written from those calls.
 */
package com.km.drawonphotolib.brushes;

import android.content.Context;
import android.graphics.DashPathEffect;

import com.km.drawonphotolib.brushstyles.BrushStyles;

public class PatternBrush extends Brush {

    public PatternBrush(Context context) {
        super(BrushStyles.PATTERN);
        paint.setPathEffect(new DashPathEffect(new float[]{8f, 8f}, 0f));
    }
}
