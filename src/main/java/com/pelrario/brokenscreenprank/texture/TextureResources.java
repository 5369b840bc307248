package com.pelrario.brokenscreenprank.texture;

import com.pelrario.brokenscreenprank.R;
import com.pelrario.brokenscreenprank.photomirror.MirrorAssets;

/**
 * The broken-PIP textures, as parallel arrays: index n is one frame, the mask that gives its
 * shards and the image that stands for it in the strip.
 */
public class TextureResources {
    public static final int[] frameIds = MirrorAssets.brokenFrameIds;

    public static final int[] maskIds = {R.drawable.mask_broken_pip_01, R.drawable.mask_broken_pip_02,
            R.drawable.mask_broken_pip_03, R.drawable.mask_broken_pip_04};

    public static final int[] thumbnailIds = {R.drawable.thumb_broken_pip_01, R.drawable.thumb_broken_pip_02,
            R.drawable.thumb_broken_pip_03, R.drawable.thumb_broken_pip_04};
}
