package com.pelrario.brokenscreenprank.touch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * A drawn stroke that can be moved, scaled and turned: it is rendered once into a bitmap of its
 * bounds, which is then placed like a sticker where the stroke was.
 */
public class StrokeItem extends StickerItem {

    /**
     * The position and scale that TouchHandler reads from and hands to an item.
     */
    public static class DrawCallback extends StickerListener {
    }

    public StrokeItem(Path path, Paint paint) {
        this(path, paint, bounds(path, paint));
    }

    private StrokeItem(Path path, Paint paint, RectF bounds) {
        super(render(path, paint, bounds), null);
        load(null, bounds);
    }

    private static RectF bounds(Path path, Paint paint) {
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        float margin = Math.max(1f, paint.getStrokeWidth() / 2f);
        bounds.inset(-margin, -margin);
        return bounds;
    }

    private static Bitmap render(Path path, Paint paint, RectF bounds) {
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(bounds.width()), (int) Math.ceil(bounds.height()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-bounds.left, -bounds.top);
        canvas.drawPath(path, paint);
        return bitmap;
    }

    public boolean contains(float x, float y) {
        return containsPoint(x, y);
    }

    public float getX() {
        return getCenterX();
    }

    public float getY() {
        return getCenterY();
    }

    public boolean applyTransform(DrawCallback callback) {
        return applyPosition(callback);
    }
}
