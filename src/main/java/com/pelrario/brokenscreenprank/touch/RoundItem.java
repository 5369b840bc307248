package com.pelrario.brokenscreenprank.touch;

/**
 * A round spot, touched within its radius of its centre. It is neither scaled nor turned.
 */
public class RoundItem {

    private final float x, y, radius;

    public RoundItem(float x, float y, float radius) {
        this.x = x;
        this.y = y;
        this.radius = radius;
    }

    public boolean contains(float px, float py) {
        return Math.hypot(px - x, py - y) <= radius;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getScaleX() {
        return 1f;
    }

    public float getScaleY() {
        return 1f;
    }

    public float getAngle() {
        return 0f;
    }
}
