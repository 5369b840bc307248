/*
 * Saves a bitmap off the main thread and hands the file to the sharing screen. onPreExecute shows
 * a progress dialog on the UI thread. doInBackground writes a quality-95 JPEG, named after the
 * current time in milliseconds, into the app's external pictures directory. onPostExecute
 * dismisses the dialog and, only when a path came back, starts SharingActivity with it under the
 * imageUrl extra.
 */
package com.pelrario.brokenscreenprank.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.pelrario.brokenscreenprank.SharingActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the bitmap as a JPEG to a new file in the app's pictures folder, then opens
 * SharingActivity on that file.
 */
public class SaveImageTask extends AsyncTask<Void, Void, String> {

    private final Activity activity;
    private final Bitmap bitmap;
    /**
     * Set in onPreExecute and used in onPostExecute, so it is non-null only once the task has been
     * executed.
     */
    private ProgressHelper progressHelper;

    public SaveImageTask(Activity activity, Bitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    protected void onPreExecute() {
        progressHelper = new ProgressHelper(activity);
    }

    /**
     * Returns the saved file's absolute path, or null when it could not be written.
     */
    @Override
    protected String doInBackground(Void... args) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // The millisecond timestamp gives each save its own name instead of overwriting the last
        // one.
        File file = new File(dir, "broken_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            } finally {
                // Closing in finally releases the stream even when compress throws.
                out.close();
            }
        } catch (IOException e) {
            Log.v("KM", "Error saving image", e);
            return null;
        }
        return file.getAbsolutePath();
    }

    @Override
    protected void onPostExecute(String path) {
        // Dismissed before the null check, so a failed save still clears the dialog.
        progressHelper.dismiss();
        if (path != null) {
            Intent intent = new Intent(activity, SharingActivity.class);
            intent.putExtra("imageUrl", path);
            activity.startActivity(intent);
        }
    }
}
