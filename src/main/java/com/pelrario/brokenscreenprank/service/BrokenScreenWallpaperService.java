package com.pelrario.brokenscreenprank.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.pelrario.brokenscreenprank.photomirror.MirrorAssets;
import com.pelrario.brokenscreenprank.utils.SettingsStore;

/**
 * Live wallpaper that draws the broken-glass image of the style stored in SettingsStore over the
 * whole surface. WallpaperSettingActivity changes the style.
 */
public class BrokenScreenWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new BrokenGlassEngine();
    }

    private class BrokenGlassEngine extends Engine {

        /**
         * The style is read on every draw, so a style saved in the settings shows the next time
         * the wallpaper becomes visible.
         */
        private void draw(SurfaceHolder holder) {
            Canvas canvas = holder.lockCanvas();
            if (canvas == null) {
                return;
            }
            try {
                Bitmap glass = BitmapFactory.decodeResource(getResources(),
                        MirrorAssets.glassFrameIds[SettingsStore.getScreenIndex(BrokenScreenWallpaperService.this)]);
                canvas.drawColor(Color.BLACK);
                canvas.drawBitmap(glass, null, holder.getSurfaceFrame(), null);
                glass.recycle();
            } finally {
                holder.unlockCanvasAndPost(canvas);
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            draw(holder);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            draw(holder);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                draw(getSurfaceHolder());
            }
        }
    }
}
