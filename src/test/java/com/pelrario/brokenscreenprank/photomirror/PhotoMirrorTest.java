/*
 * Tests the broken-mirror editor end to end: a photo picked from the home screen or opened by path
 * appears in MirrorView under a glass frame, the texture strip switches frames, Save hands a
 * view-sized picture to the share screen, EXIF orientation turns the photo upright, a touch draws
 * a green guide, and a file that is not an image closes the screen with a toast. Background tasks
 * run on the caller's thread and idling the main looper delivers their results, so after open()
 * the view holds the photo. The photos come from Screens.photo, red on the left half and blue on
 * the right, so colours at shares of drawRect tell where glass covers the photo.
 */
package com.pelrario.brokenscreenprank.photomirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.pelrario.brokenscreenprank.R;
import com.pelrario.brokenscreenprank.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoMirrorTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void runTasksInLine() {
        // Runnable::run makes each AsyncTask's background work run at execute time on the calling
        // thread; its result is still posted to the main looper, which is why the tests idle it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * The path goes in the imgpath extra; unlike the home flow, no picker or permission grant is
     * involved.
     */
    private PhotoMirrorEffectScreen open(File photo) {
        PhotoMirrorEffectScreen screen = Robolectric.buildActivity(PhotoMirrorEffectScreen.class,
                new Intent(app, PhotoMirrorEffectScreen.class).putExtra("imgpath", photo.getPath())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * The pixel at this share of the photo's width and height as the view shows it.
     */
    private static int at(MirrorView view, float x, float y) {
        // drawRect is where the photo sits inside the view, so the shares map onto the photo, not
        // the view: with drawRect from left 0 and 400 wide, x 0.9 is column 360. The view is
        // rendered afresh on each call, so the pixel reflects its current frame and touches.
        return Screens.render(view).getPixel((int) (view.drawRect.left + x * view.drawRect.width()),
                (int) (view.drawRect.top + y * view.drawRect.height()));
    }

    /**
     * Near this colour, as far as JPEG keeps it.
     */
    private static boolean near(int expected, int color) {
        // Each channel must be within 7 of the expected one: red 255, 0, 0 accepts 249, 6, 3 but
        // not 247, 0, 0.
        return Math.abs(Color.red(expected) - Color.red(color)) < 8 && Math.abs(Color.green(expected) - Color.green(color)) < 8
                && Math.abs(Color.blue(expected) - Color.blue(color)) < 8;
    }

    /**
     * The glass frames are a translucent triangle over their upper-left half: lower left is
     * glass, upper right is not, until the frame is turned.
     */
    @Test
    public void pickedPhotoShowsUnderGlassThatTheStripChangesAndSaves() throws Exception {
        // pickFromHome returns the editor intent started after a 400 x 300 photo is picked, so
        // this follows the path a user takes.
        PhotoMirrorEffectScreen screen = Robolectric.buildActivity(PhotoMirrorEffectScreen.class, Screens.pickFromHome(R.string.broken_mirror_photo_title)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        MirrorView view = screen.findViewById(R.id.mirrorView);
        // The view holds the photo at its full width of 400, not scaled to the screen.
        assertEquals(400, view.getBitmap().getWidth());
        // With the first frame the lower left is under glass and no longer plain red, while the
        // upper right is clear and plain blue.
        assertFalse(near(Color.RED, at(view, 0.1f, 0.7f)));
        assertTrue(near(Color.BLUE, at(view, 0.9f, 0.3f)));

        ((LinearLayout) screen.findViewById(R.id.textureLayout)).getChildAt(2).performClick();
        // glass_003, turned by 90 degrees for the landscape photo: now over the upper-right half.
        assertTrue(near(Color.RED, at(view, 0.1f, 0.7f)));
        // The upper right is now glassed over; the last check asks for a red channel above half
        // the blue, for example red 90 with blue 160.
        int glass = at(view, 0.9f, 0.3f);
        assertFalse(near(Color.BLUE, glass));
        assertTrue(Color.red(glass) > Color.blue(glass) / 2);

        // Save goes through the options menu; sharedPicture idles the looper, checks the share
        // screen was started and decodes its file.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        Bitmap saved = Screens.sharedPicture(screen);
        // The saved picture has the view's size, not the photo's 400 x 300.
        assertEquals(view.getWidth(), saved.getWidth());
        assertEquals(view.getHeight(), saved.getHeight());

        // A wide image after a tall one fills the width again.
        view.setSourceBitmap(Bitmap.createBitmap(10, 1000, Bitmap.Config.ARGB_8888));
        // Each bitmap is rendered before the next is set, so the view lays out the tall one first
        // and the wide one then has to replace the drawRect the tall one left.
        Screens.render(view);
        view.setSourceBitmap(Bitmap.createBitmap(1000, 10, Bitmap.Config.ARGB_8888));
        Screens.render(view);
        assertEquals(0, view.drawRect.left);
    }

    @Test
    public void photoIsTurnedUprightByItsExifOrientation() throws Exception {
        // The 400 x 300 JPEG is tagged as needing a 90 degree turn, so it should be shown 300 wide
        // and 400 tall.
        File photo = Screens.photo(app, 400, 300);
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        Bitmap shown = ((MirrorView) open(photo).findViewById(R.id.mirrorView)).getBitmap();
        assertEquals(300, shown.getWidth());
        assertEquals(400, shown.getHeight());
        // Turned clockwise, the red left half of the photo is on top.
        assertTrue(near(Color.RED, shown.getPixel(150, 50)));
        // The lower half, at y 350, holds the blue that was the right half.
        assertTrue(near(Color.BLUE, shown.getPixel(150, 350)));
    }

    @Test
    public void fingerDownDrawsTheGreenGuide() throws Exception {
        // A portrait photo; the first render sets drawRect so its centre can be touched.
        MirrorView view = open(Screens.photo(app, 300, 400)).findViewById(R.id.mirrorView);
        Screens.render(view);
        float x = view.drawRect.exactCenterX();
        float y = view.drawRect.exactCenterY();
        view.onTouchEvent(Screens.touch(MotionEvent.ACTION_DOWN, x, y));
        // While the finger is down, the pixel 40 to the right has a green channel above 100; after
        // the finger lifts, the same pixel drops below 100, so the guide shows only during a
        // touch.
        int guide = Screens.render(view).getPixel((int) x + 40, (int) y);
        assertTrue(Color.green(guide) > 100);
        view.onTouchEvent(Screens.touch(MotionEvent.ACTION_MOVE, x + 5, y));
        view.onTouchEvent(Screens.touch(MotionEvent.ACTION_UP, x + 5, y));
        assertTrue(Color.green(Screens.render(view).getPixel((int) x + 40, (int) y)) < 100);
    }

    @Test
    public void unreadableImageClosesTheScreen() throws Exception {
        // Plain text bytes cannot be decoded as a bitmap, which sends the screen down its failure
        // path.
        File notAnImage = new File(app.getFilesDir(), "notes.txt");
        java.nio.file.Files.write(notAnImage.toPath(), "not an image".getBytes());
        PhotoMirrorEffectScreen screen = open(notAnImage);
        // The screen shows the unable-to-load text and finishes.
        assertEquals(app.getString(R.string.text_unable_to_load_bitmap), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
