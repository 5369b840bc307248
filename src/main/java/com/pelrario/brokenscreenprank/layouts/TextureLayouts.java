package com.pelrario.brokenscreenprank.layouts;

import android.app.Activity;
import android.widget.LinearLayout;

import com.pelrario.brokenscreenprank.TextureLayoutBuilder;
import com.pelrario.brokenscreenprank.listeners.FrameSelectListener;
import com.pelrario.brokenscreenprank.texture.OnTextureSelectedListener;

/**
 * The frame strip of the mirror screen: TextureLayoutBuilder's strip with the frames as their own
 * thumbnails, a tap reporting the frame's drawable id.
 */
public class TextureLayouts {

    public static void populate(Activity activity, LinearLayout layout, final FrameSelectListener listener,
                                final int[] frameIds) {
        TextureLayoutBuilder.build(activity, layout, new OnTextureSelectedListener() {
            @Override
            public void onTextureSelected(int index) {
                listener.onFrameSelected(frameIds[index]);
            }
        }, frameIds, frameIds);
    }
}
