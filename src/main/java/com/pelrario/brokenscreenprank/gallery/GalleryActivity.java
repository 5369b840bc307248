package com.pelrario.brokenscreenprank.gallery;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * Opens the system image picker and returns the picked image's file path as
 * "original_image_path". A cancelled pick, or one whose path can't be found, returns
 * RESULT_CANCELED.
 */
public class GalleryActivity extends Activity {

    private static final int PICK_IMAGE_REQUEST = 1;

    /**
     * A file: Uri is its own path; a content: Uri is looked up in the media store's DATA column.
     * Returns null when neither gives a path.
     */
    private String getPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated screen is still waiting for the picker it opened.
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, PICK_IMAGE_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String path = null;
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            path = getPath(data.getData());
        }
        if (path != null) {
            setResult(RESULT_OK, new Intent().putExtra("original_image_path", path));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
