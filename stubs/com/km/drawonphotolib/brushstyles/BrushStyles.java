/*
 * Replacement for the drawing library that MirrorView uses, which can't be had here: only the
 * members it calls, written from those calls.
 */
package com.km.drawonphotolib.brushstyles;

/**
 * The brush styles, one number each.
 */
public class BrushStyles {
    public static final int PENCIL = 1;
    public static final int MARKER = 2;
    public static final int CRAYON = 3;
    public static final int SPRAY = 4;
    public static final int SKETCH = 5;
    public static final int WEB = 6;
    public static final int HIGHLIGHTER = 7;
    public static final int SOLID = 8;
    public static final int DASHED = 9;
    public static final int DOTTED = 10;
    public static final int OUTLINE = 11;
    public static final int SHADOW = 12;
    public static final int BLUR = 13;
    public static final int GLOW = 14;
    public static final int NEON = 15;
    public static final int RAINBOW = 16;
    public static final int EMBOSS = 17;
    public static final int PATTERN = 18;
}
