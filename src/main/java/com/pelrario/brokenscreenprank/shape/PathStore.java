package com.pelrario.brokenscreenprank.shape;

import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * The shard paths of the mask loaded last, and the mask's own coordinate space (its viewport),
 * which TextureRenderer maps onto the view.
 */
public class PathStore {
    public static final List<Path> paths = new ArrayList<Path>();

    public static final RectF viewport = new RectF();
}
