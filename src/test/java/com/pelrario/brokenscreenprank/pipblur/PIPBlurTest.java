/*
 * Tests the picture-in-picture blur editor: the picked photo fills a blurred background, a frame
 * bitmap lies over it, and each shard of the frame's mask holds a sticker of the photo that can be
 * dragged. Choosing another frame from the strip replaces the frame bitmap and the stickers, and
 * Save sends a view-sized picture to the share screen. The other two tests queue the AsyncTasks
 * instead of running them, to check the hand-off to the UI thread and a destroy during the blur.
 * PathStore.paths is static and holds one path per shard.
 */
package com.pelrario.brokenscreenprank.pipblur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.pelrario.brokenscreenprank.R;
import com.pelrario.brokenscreenprank.Screens;
import com.pelrario.brokenscreenprank.shape.PathStore;
import com.pelrario.brokenscreenprank.texture.TextureResources;
import com.pelrario.brokenscreenprank.touch.StickerItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PIPBlurTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void runTasksInLine() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Compared with the corner of the view's bitmap to tell which frame the view holds.
     */
    private int framePixel(int texture) {
        return BitmapFactory.decodeResource(app.getResources(), TextureResources.frameIds[texture]).getPixel(0, 0);
    }

    @Test
    public void pickedPhotoBecomesBlurredBackgroundFramedShardsThatMoveAndSaves() throws Exception {
        PIPBlurActivity pip = Robolectric.buildActivity(PIPBlurActivity.class, Screens.pickFromHome(R.string.broken_pip_title)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        PIPBlurView view = pip.findViewById(R.id.sticker);
        assertEquals(framePixel(0), view.getBitmap().getPixel(0, 0));
        List<Object> stickers = view.getImages();
        // Frame 0's mask has three shards, giving three stickers and three paths, one per shard.
        assertEquals(3, stickers.size());
        assertEquals(3, PathStore.paths.size());
        // One render is taken here and reused for the crack checks below.
        Bitmap shot = Screens.render(view);
        // In the crack across the frame, the photo is red left of its middle: blurred, red and blue
        // meet near the middle.
        int crackY = view.clipBounds.top + view.clipBounds.height() / 2;
        assertNotEquals(shot.getPixel(view.clipBounds.left + 2, crackY), shot.getPixel(view.clipBounds.centerX() - 2, crackY));
        // Sticker i shows only inside shard i: the top-left shard's sticker is not hit in the crack
        // or the top-right shard.
        float leftX = view.clipBounds.left + view.clipBounds.width() * 0.2f;
        // A point a fifth across and a quarter down the frame lies in the top-left shard.
        float topY = view.clipBounds.top + view.clipBounds.height() * 0.25f;
        StickerItem topLeft = (StickerItem) stickers.get(0);
        assertTrue(topLeft.containsPoint(leftX, topY));
        assertFalse(topLeft.containsPoint(leftX, crackY));
        assertFalse(topLeft.containsPoint(view.clipBounds.right - 4, topY));

        // Dragging from inside the shard by 6 right and 4 down must move the sticker's centre x by
        // exactly 6.
        float startX = topLeft.getCenterX();
        view.onTouchEvent(Screens.touch(MotionEvent.ACTION_DOWN, leftX, topY));
        view.onTouchEvent(Screens.touch(MotionEvent.ACTION_MOVE, leftX + 6, topY + 4));
        view.onTouchEvent(Screens.touch(MotionEvent.ACTION_UP, leftX + 6, topY + 4));
        assertEquals(startX + 6, topLeft.getCenterX(), 0.01f);

        ((LinearLayout) pip.findViewById(R.id.texture_layout)).getChildAt(2).performClick();
        // The frame loads through a task whose result the looper delivers; afterwards the corner
        // matches frame 2 and three new stickers replace the old ones.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(framePixel(2), view.getBitmap().getPixel(0, 0));
        assertEquals(3, view.getImages().size());
        assertFalse(view.getImages().contains(topLeft));

        pip.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        // sharedPicture idles the looper, checks the share screen was started and decodes the
        // saved file.
        Bitmap saved = Screens.sharedPicture(pip);
        assertEquals(view.getWidth(), saved.getWidth());
        assertEquals(view.getHeight(), saved.getHeight());

        // A wide frame after a tall one fills the width again.
        view.setBitmap(Bitmap.createBitmap(10, 1000, Bitmap.Config.ARGB_8888));
        Screens.render(view);
        view.setBitmap(Bitmap.createBitmap(1000, 10, Bitmap.Config.ARGB_8888));
        Screens.render(view);
        assertEquals(0, view.clipBounds.left);
    }

    @Test
    public void aFrameChangesTheViewOnTheUIThreadOnly() throws Exception {
        // Tasks are queued instead of run, so each one can be run by hand and on a chosen thread.
        List<Runnable> tasks = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        PIPBlurActivity pip = Robolectric.buildActivity(PIPBlurActivity.class, Screens.pickFromHome(R.string.broken_pip_title)).setup().get();
        // The first queued task runs inline and its result is delivered.
        tasks.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        // The next task runs on a real separate thread; even after join, the stickers stay empty
        // until the main looper runs what that thread posted.
        Thread worker = new Thread(tasks.remove(0));
        worker.start();
        worker.join();
        PIPBlurView view = pip.findViewById(R.id.sticker);
        assertTrue(view.getImages().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, view.getImages().size());
    }

    @Test
    public void leavingWhileThePhotoBlursCrashesNothing() throws Exception {
        List<Runnable> blur = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(blur::add);
        // The activity is destroyed before its queued task runs; running the task and idling
        // afterwards must throw nothing, which is all this test checks.
        Robolectric.buildActivity(PIPBlurActivity.class, Screens.pickFromHome(R.string.broken_pip_title)).setup().destroy();
        blur.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
