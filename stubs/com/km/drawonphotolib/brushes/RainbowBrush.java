/*
 * Replacement for the drawing library that MirrorView uses, which can't be had here: only the
 * members it calls, written from those calls.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;

import com.km.drawonphotolib.brushstyles.BrushStyles;

public class RainbowBrush extends Brush {

    public RainbowBrush() {
        super(BrushStyles.RAINBOW);
        paint.setShader(new LinearGradient(0f, 0f, 300f, 0f, new int[]{Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE}, null, Shader.TileMode.MIRROR));
    }
}
