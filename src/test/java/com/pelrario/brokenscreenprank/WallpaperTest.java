/*
 * Tests the live wallpaper from both of its entry points: the home screen leads to
 * BrokenGlassWallpaperActivity, whose enable button clears the current wallpaper and opens the
 * system live-wallpaper screen on BrokenScreenWallpaperService, and whose settings button opens
 * WallpaperSettingActivity, which stores a style index in SettingsStore. drawWallpaper() runs the
 * service's engine onto a bitmap-backed surface, and glassOverBlack() computes the colour the
 * chosen glass frame gives over black. Comparing the two checks that the stored index decides what
 * the service draws. The shadow below stands in for WallpaperManager and notes clear() in a static
 * flag.
 */
package com.pelrario.brokenscreenprank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;

import com.pelrario.brokenscreenprank.photomirror.MirrorAssets;
import com.pelrario.brokenscreenprank.service.BrokenScreenWallpaperService;
import com.pelrario.brokenscreenprank.utils.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Installs the recording shadow for every test in this class in place of Robolectric's own.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WallpaperTest.ClearRecordingWallpaperManager.class)
public class WallpaperTest {

    /**
     * Robolectric's own WallpaperManager shadow names a class that SDK 35 lacks, so this one
     * takes its place; it records that the wallpaper was cleared.
     */
    @Implements(WallpaperManager.class)
    public static class ClearRecordingWallpaperManager {
        /**
         * Static so the test can read it through the class; it outlives a test, so the enable test
         * resets it before tapping.
         */
        static boolean cleared;

        /**
         * Replaces WallpaperManager.clear, so nothing but this flag changes.
         */
        @Implementation
        protected void clear() {
            cleared = true;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A surface of 60 x 100 whose canvas draws into a bitmap.
     */
    private static class BitmapSurface extends ShadowSurfaceView.FakeSurfaceHolder {
        /**
         * lockCanvas returns a new Canvas on this same bitmap each time, so whatever the engine
         * draws, over any number of lock calls, ends up here for the test to read; getSurfaceFrame
         * reports the matching 60 x 100 size.
         */
        final Bitmap bitmap = Bitmap.createBitmap(60, 100, Bitmap.Config.ARGB_8888);

        @Override
        public Canvas lockCanvas() {
            return new Canvas(bitmap);
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, 60, 100);
        }
    }

    /**
     * The colour the image of this style shows over black, at its top-left corner.
     */
    private int glassOverBlack(int style) {
        // A 1 x 1 bitmap is filled black and the frame's top-left pixel is drawn over it with a
        // default paint, so a translucent glass pixel comes out blended with black. The style
        // indexes MirrorAssets.glassFrameIds directly, so it must be a valid index there.
        Bitmap expected = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(expected);
        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(BitmapFactory.decodeResource(app.getResources(), MirrorAssets.glassFrameIds[style]),
                new Rect(0, 0, 1, 1), new Rect(0, 0, 1, 1), null);
        return expected.getPixel(0, 0);
    }

    private int drawWallpaper() {
        // Each call builds a new service and engine; the pixel is read straight after
        // onSurfaceCreated with no other draw triggered, so only what the engine draws in that
        // callback is seen.
        WallpaperService.Engine engine = Robolectric.setupService(BrokenScreenWallpaperService.class).onCreateEngine();
        BitmapSurface surface = new BitmapSurface();
        engine.onSurfaceCreated(surface);
        return surface.bitmap.getPixel(10, 20);
    }

    @Test
    public void enableFromHomeOpensTheLivePreviewOnTheServiceWhichDrawsTheStoredGlass() {
        // Style 2 is stored before any screen opens, so the wallpaper drawn at the end must come
        // from frame 2.
        SettingsStore.saveScreenIndex(app, 2);
        ClearRecordingWallpaperManager.cleared = false;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.tap(main, R.string.label_wallpaper);
        // The intent the home screen started is handed to the builder, so the wallpaper screen
        // opens the way a user would reach it.
        BrokenGlassWallpaperActivity screen = Robolectric.buildActivity(BrokenGlassWallpaperActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Screens.tap(screen, R.string.label_enable_wallpaper);
        // Enable must have cleared the wallpaper by the time the preview is started.
        assertTrue(ClearRecordingWallpaperManager.cleared);
        Intent preview = shadowOf(screen).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, preview.getAction());
        // The preview names this app's service as the live wallpaper to show.
        assertEquals(new ComponentName(app, BrokenScreenWallpaperService.class),
                preview.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        assertEquals(glassOverBlack(2), drawWallpaper());
    }

    @Test
    public void settingsChooseTheStyleTheWallpaperDraws() {
        BrokenGlassWallpaperActivity screen = Robolectric.buildActivity(BrokenGlassWallpaperActivity.class).setup().get();
        Screens.tap(screen, R.string.label_settings);
        Intent settings = shadowOf(screen).getNextStartedActivity();
        WallpaperSettingActivity chooser = Robolectric.buildActivity(WallpaperSettingActivity.class, settings).setup().get();
        // The fourth radio button stands for index 3; Save stores it and closes the chooser.
        chooser.findViewById(R.id.radioButton_broken_screen4).performClick();
        chooser.findViewById(R.id.button_save_style).performClick();
        assertTrue(chooser.isFinishing());
        assertEquals(3, SettingsStore.getScreenIndex(app));
        assertEquals(glassOverBlack(3), drawWallpaper());

        // Reopened with the same intent, a different choice dismissed with Cancel leaves the
        // stored index at 3.
        chooser = Robolectric.buildActivity(WallpaperSettingActivity.class, settings).setup().get();
        chooser.findViewById(R.id.radioButton_broken_screen1).performClick();
        chooser.findViewById(R.id.button_cancel_style).performClick();
        assertTrue(chooser.isFinishing());
        assertEquals(3, SettingsStore.getScreenIndex(app));
    }
}
