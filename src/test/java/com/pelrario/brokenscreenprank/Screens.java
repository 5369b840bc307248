package com.pelrario.brokenscreenprank;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * What the tests do as a user would: find a button by its label and tap it, and make a photo.
 */
public class Screens {

    public static Button find(Activity activity, int labelId) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(labelId), View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof Button && ((Button) view).getText().toString().equals(activity.getString(labelId))) {
                return (Button) view;
            }
        }
        throw new AssertionError("no button " + activity.getString(labelId));
    }

    public static void tap(Activity activity, int labelId) {
        find(activity, labelId).performClick();
    }

    /**
     * A JPEG of width x height, its left half red and its right half blue.
     */
    public static File photo(Context context, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLUE);
        canvas.clipRect(0, 0, width / 2, height);
        canvas.drawColor(Color.RED);
        File file = new File(context.getFilesDir(), "photo_" + width + "x" + height + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }
}
