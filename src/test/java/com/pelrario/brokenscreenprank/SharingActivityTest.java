/*
 * Drives SharingActivity on a blank 200 x 100 JPEG and checks what the user gets: the image shown,
 * rows only for share targets that are installed, and buttons that start ACTION_SEND intents whose
 * stream is a content Uri under the app's file provider. share() writes the file and builds the
 * screen through create and resume. open() reads a Uri back through the content resolver, so a
 * width of 200 shows the provider serves the saved file. getNextStartedActivity hands out each
 * started intent once, in order, which the button checks rely on.
 */
package com.pelrario.brokenscreenprank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharingActivityTest {

    /**
     * A fresh Robolectric application for each test; the files, the content resolver and the
     * shadowed package manager used below all come from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * FileProvider keeps the folders it found in a static cache, which outlives one test's
     * folders.
     */
    @Before
    public void forgetFileProviderFolders() throws Exception {
        // The field is private and static, so it is read by reflection with a null receiver; if
        // FileProvider had no field of this name, getDeclaredField would throw
        // NoSuchFieldException and every test here would fail before it starts.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * A 200 x 100 image saved where SaveImageTask saves, shown on the share screen.
     */
    private SharingActivity share() throws Exception {
        File saved = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "saved.jpg");
        // The pictures folder may not exist yet in a fresh application; without mkdirs the
        // FileOutputStream would throw FileNotFoundException.
        saved.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(saved)) {
            // The pixels stay blank; only the width of 200 matters, as every check below compares
            // widths against it.
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The path goes in the imageUrl extra, the same extra Screens.sharedPicture reads from the
        // intent an editor starts after Save.
        return Robolectric.buildActivity(SharingActivity.class,
                new Intent(app, SharingActivity.class).putExtra("imageUrl", saved.getAbsolutePath())).setup().get();
    }

    private Bitmap open(Uri uri) throws Exception {
        // decodeStream returns null for bytes it cannot decode, so a wrong file would show up as a
        // NullPointerException at the caller's getWidth rather than as a failed assertion.
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void shareScreenShowsTheImageAndShareOffersItToAChooser() throws Exception {
        SharingActivity sharing = share();
        // The drawing view's drawable must have the saved image's width, 200.
        assertEquals(200, ((ImageView) sharing.findViewById(R.id.drawingView)).getDrawable().getIntrinsicWidth());
        // No app has been installed in this test's package manager, so each of the five app rows
        // is hidden.
        for (int row : new int[]{R.id.layout_facebook, R.id.layout_instagram, R.id.layout_twitter, R.id.layout_whatsapp, R.id.layout_snapchat}) {
            assertEquals(View.GONE, sharing.findViewById(row).getVisibility());
        }

        // The general share button wraps its ACTION_SEND in a chooser; the inner intent travels as
        // the chooser's EXTRA_INTENT.
        sharing.findViewById(R.id.imgView_share).performClick();
        Intent chooser = shadowOf(sharing).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content Uri under the app's provider authority rather than a file path,
        // and it still opens to the 200-wide image.
        assertEquals("com.pelrario.brokenscreenprank.fileprovider", image.getAuthority());
        assertEquals(200, open(image).getWidth());

        // Close in the options menu finishes the activity.
        sharing.onOptionsItemSelected(new RoboMenuItem(R.id.action_close));
        assertTrue(sharing.isFinishing());
    }

    @Test
    public void installedAppsShowTheirRowsAndTheirButtonsSendTheImageToThem() throws Exception {
        // Each fake app needs an installed package plus an activity with an ACTION_SEND image/jpeg
        // filter, the same kind of intent its button then sends; only two of the five rows get an
        // app.
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        for (String name : new String[]{"com.facebook.katana", "com.twitter.android"}) {
            PackageInfo installed = new PackageInfo();
            installed.packageName = name;
            packages.installPackage(installed);
            ComponentName composer = new ComponentName(name, name + ".Composer");
            packages.addActivityIfNotPresent(composer);
            packages.addIntentFilterForActivity(composer, new IntentFilter(Intent.ACTION_SEND, "image/jpeg"));
        }

        SharingActivity sharing = share();
        assertEquals(View.VISIBLE, sharing.findViewById(R.id.layout_facebook).getVisibility());
        assertEquals(View.VISIBLE, sharing.findViewById(R.id.layout_twitter).getVisibility());
        // The instagram row, whose app was never installed, stays hidden.
        assertEquals(View.GONE, sharing.findViewById(R.id.layout_instagram).getVisibility());
        sharing.findViewById(R.id.imgView_facebook).performClick();
        // The button's intent names the installed package directly, so it goes to that app without
        // a chooser, and its stream still opens to the 200-wide image.
        Intent send = shadowOf(sharing).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.facebook.katana", send.getPackage());
        assertEquals(200, open((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getWidth());
        sharing.findViewById(R.id.imgView_twitter).performClick();
        // Since each started intent is consumed once, this returns the second button's intent, not
        // the first again.
        send = shadowOf(sharing).getNextStartedActivity();
        assertEquals("com.twitter.android", send.getPackage());
        assertEquals("image/jpeg", send.getType());
    }
}
