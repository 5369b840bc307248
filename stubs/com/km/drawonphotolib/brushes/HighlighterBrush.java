/*
 * Replacement for the drawing library that MirrorView uses, which can't be had here: only the
 * members it calls, written from those calls.
 */
package com.km.drawonphotolib.brushes;

import com.km.drawonphotolib.brushstyles.BrushStyles;

public class HighlighterBrush extends Brush {

    public HighlighterBrush() {
        super(BrushStyles.HIGHLIGHTER);
        setOpacity(0.5f);
    }
}
