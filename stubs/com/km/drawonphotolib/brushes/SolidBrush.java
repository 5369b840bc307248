/*
 * Replacement for the drawing library that MirrorView uses, which can't be had here: only the
 * members it calls, written from those calls.
 */
package com.km.drawonphotolib.brushes;

import com.km.drawonphotolib.brushstyles.BrushStyles;

public class SolidBrush extends Brush {

    public SolidBrush() {
        super(BrushStyles.SOLID);
    }
}
