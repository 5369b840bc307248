package com.pelrario.brokenscreenprank.touch;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

/**
 * A bitmap placed by its centre, scale and angle. Loaded with a path, it shows, and is touched,
 * only inside that path.
 */
public class StickerItem {

    /**
     * A position and scale, with flags that say which of the scale, the separate X and Y scales
     * and the angle (in degrees) are to be applied.
     */
    public static class StickerListener {
        public float x, y, scale, scaleX, scaleY, angle;
        public boolean updateScale, updateScaleXY, updateAngle;

        public void set(float x, float y, boolean updateScale, float scale, boolean updateScaleXY,
                        float scaleX, float scaleY, boolean updateAngle, float angle) {
            this.x = x;
            this.y = y;
            this.updateScale = updateScale;
            this.scale = scale;
            this.updateScaleXY = updateScaleXY;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.updateAngle = updateAngle;
            this.angle = angle;
        }
    }

    private final Bitmap bitmap;
    private float centerX, centerY;
    private float scaleX = 1f, scaleY = 1f;
    private float angle;
    private boolean onTop;
    private String imagePath;
    private Path clipPath;
    private Region clipRegion;

    public StickerItem(Bitmap bitmap, Resources res) {
        this.bitmap = bitmap;
    }

    /**
     * Centres the sticker on the screen.
     */
    public void load(Resources res) {
        load(res, new RectF(0, 0, res.getDisplayMetrics().widthPixels, res.getDisplayMetrics().heightPixels));
    }

    public void load(Resources res, RectF bounds) {
        centerX = bounds.centerX();
        centerY = bounds.centerY();
    }

    public void load(Resources res, RectF bounds, Path path) {
        load(res, bounds);
        clipPath = path;
        clipRegion = new Region();
        clipRegion.setPath(path, new Region((int) Math.floor(bounds.left), (int) Math.floor(bounds.top),
                (int) Math.ceil(bounds.right), (int) Math.ceil(bounds.bottom)));
    }

    public void draw(Canvas canvas) {
        canvas.save();
        if (clipPath != null) {
            canvas.clipPath(clipPath);
        }
        canvas.translate(centerX, centerY);
        canvas.rotate(angle);
        canvas.scale(scaleX, scaleY);
        canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f, null);
        canvas.restore();
    }

    /**
     * Whether the point lies on the turned and scaled bitmap and, with a path, inside it.
     */
    public boolean containsPoint(float x, float y) {
        if (clipRegion != null && !clipRegion.contains((int) x, (int) y)) {
            return false;
        }
        double radians = Math.toRadians(-angle);
        float dx = x - centerX;
        float dy = y - centerY;
        double localX = dx * Math.cos(radians) - dy * Math.sin(radians);
        double localY = dx * Math.sin(radians) + dy * Math.cos(radians);
        return Math.abs(localX) <= bitmap.getWidth() * scaleX / 2f && Math.abs(localY) <= bitmap.getHeight() * scaleY / 2f;
    }

    /**
     * Takes the listener's position, and its scale and angle where it says so. Returns whether
     * anything changed.
     */
    public boolean applyPosition(StickerListener listener) {
        float newScaleX = listener.updateScaleXY ? listener.scaleX : listener.updateScale ? listener.scale : scaleX;
        float newScaleY = listener.updateScaleXY ? listener.scaleY : listener.updateScale ? listener.scale : scaleY;
        float newAngle = listener.updateAngle ? listener.angle : angle;
        boolean changed = centerX != listener.x || centerY != listener.y || scaleX != newScaleX
                || scaleY != newScaleY || angle != newAngle;
        centerX = listener.x;
        centerY = listener.y;
        scaleX = newScaleX;
        scaleY = newScaleY;
        angle = newAngle;
        return changed;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public float getAngle() {
        return angle;
    }

    public boolean isOnTop() {
        return onTop;
    }

    public void setOnTop(boolean onTop) {
        this.onTop = onTop;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
