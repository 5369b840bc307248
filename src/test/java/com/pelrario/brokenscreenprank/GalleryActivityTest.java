package com.pelrario.brokenscreenprank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.pelrario.brokenscreenprank.gallery.GalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    /**
     * Opens the gallery, checks that it asked the system picker for an image and answers it.
     */
    private ShadowActivity pick(GalleryActivity gallery, int resultCode, Intent picked) {
        ShadowActivity shadow = shadowOf(gallery);
        IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        // receiveResult delivers the answer as onActivityResult would, paired with the picker's
        // own intent.
        shadow.receiveResult(picker.intent, resultCode, picked);
        assertTrue(gallery.isFinishing());
        return shadow;
    }

    private GalleryActivity gallery() {
        return Robolectric.buildActivity(GalleryActivity.class).setup().get();
    }

    @Test
    public void pickedFileComesBackAsItsPath() {
        ShadowActivity gallery = pick(gallery(), Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/DCIM/photo.jpg")));
        assertEquals(Activity.RESULT_OK, gallery.getResultCode());
        assertEquals("/sdcard/DCIM/photo.jpg", gallery.getResultIntent().getStringExtra("original_image_path"));
    }

    @Test
    public void pickedMediaStoreImageComesBackAsItsDataColumn() {
        GalleryActivity gallery = gallery();
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DISPLAY_NAME, "seven.jpg");
        image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Inserting a row gives a real content Uri that the activity has to resolve through the
        // media store.
        Uri picked = gallery.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        ShadowActivity shadow = pick(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        // The media store files the image under Pictures, as seven.jpg or with a number after the name.
        assertTrue(shadow.getResultIntent().getStringExtra("original_image_path").matches("/.*/Pictures/seven.*\\.jpg"));
    }

    @Test
    public void cancelledOrUnknownPickComesBackCancelled() {
        // A cancelled pick with no data must be passed on as cancelled.
        assertEquals(Activity.RESULT_CANCELED, pick(gallery(), Activity.RESULT_CANCELED, null).getResultCode());
        // No row 8 was inserted, so the lookup finds nothing and the result must be cancelled even
        // though the picker said OK.
        Uri unknown = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "8");
        assertEquals(Activity.RESULT_CANCELED, pick(gallery(), Activity.RESULT_OK, new Intent().setData(unknown)).getResultCode());
    }
}
