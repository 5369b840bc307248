/*
 * Adds one square ImageView per thumbnail to the given LinearLayout and routes each tap, by the
 * image's position in thumbnailIds, to the listener. It keeps no state, so calling it twice on one
 * layout appends a second set of images.
 */
package com.pelrario.brokenscreenprank;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelrario.brokenscreenprank.texture.OnTextureSelectedListener;

/**
 * Fills a texture strip with one image per thumbnail; tapping image n calls
 * onTextureSelected(n), n also indexing frameIds.
 */
public class TextureLayoutBuilder {

    public static void build(Activity activity, LinearLayout layout, final OnTextureSelectedListener listener,
                             int[] thumbnailIds, int[] frameIds) {
        // Each thumbnail is 64 dp square, and the cast truncates: density 2.0 gives 128 pixels and
        // density 1.33 gives 85.
        int size = (int) (64 * activity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < thumbnailIds.length; i++) {
            // The listener captures this per-iteration copy because i is not effectively final, so
            // the third image always reports 2.
            final int index = i;
            ImageView thumbnail = new ImageView(activity);
            thumbnail.setImageResource(thumbnailIds[i]);
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTextureSelected(index);
                }
            });
            layout.addView(thumbnail, new LinearLayout.LayoutParams(size, size));
        }
    }
}
