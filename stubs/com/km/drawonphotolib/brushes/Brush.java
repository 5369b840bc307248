/*
 * Replacement for the drawing library that MirrorView uses, which can't be had here: only the
 * members it calls, written from those calls.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;

/**
 * A brush records the path of its touches and draws it with its own paint. Each style sets up
 * the paint its own way.
 */
public class Brush {

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final int style;
    private float opacity = 1f;
    private int param;

    protected Brush(int style) {
        this.style = style;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void handleTouch(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            path.moveTo(event.getX(), event.getY());
        } else {
            path.lineTo(event.getX(), event.getY());
        }
    }

    public void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    public void setColor(int color) {
        paint.setColor(color);
        paint.setAlpha((int) (255 * opacity));
    }

    public int getColor() {
        return paint.getColor();
    }

    public void setSize(float size) {
        paint.setStrokeWidth(size);
    }

    public int getSize() {
        return (int) paint.getStrokeWidth();
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
        paint.setAlpha((int) (255 * opacity));
    }

    public float getOpacity() {
        return opacity;
    }

    public void setParam(int param) {
        this.param = param;
    }

    public int getParam() {
        return param;
    }

    public void setStrokeCap(Paint.Cap cap) {
        paint.setStrokeCap(cap);
    }

    public int getStyle() {
        return style;
    }
}
