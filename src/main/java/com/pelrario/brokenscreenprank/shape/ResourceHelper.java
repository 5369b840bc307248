package com.pelrario.brokenscreenprank.shape;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.support.v4.graphics.PathParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Reads a mask: a vector drawable whose paths are the shards of a broken-glass frame.
 */
public class ResourceHelper {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    /**
     * Adds the mask's shard paths to PathStore.paths, in the mask's coordinates, and keeps its
     * viewport in PathStore.viewport.
     */
    public static void loadPaths(Context context, int drawableId) {
        XmlResourceParser parser = context.getResources().getXml(drawableId);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("vector".equals(parser.getName())) {
                    PathStore.viewport.set(0, 0, parser.getAttributeFloatValue(ANDROID_NS, "viewportWidth", 0),
                            parser.getAttributeFloatValue(ANDROID_NS, "viewportHeight", 0));
                } else if ("path".equals(parser.getName())) {
                    PathStore.paths.add(PathParser.createPathFromPathData(parser.getAttributeValue(ANDROID_NS, "pathData")));
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Log.v("KM", "Error reading mask", e);
        } finally {
            parser.close();
        }
    }
}
