package com.pelrario.brokenscreenprank.photomirror;

import android.content.Context;

/**
 * Keeps the mirror screen's setting value in SharedPreferences.
 */
public class MirrorSettings {

	public static void save(Context context, String value) {
		context.getSharedPreferences("mirror_settings", Context.MODE_PRIVATE).edit()
				.putString("value", value).apply();
	}
}
