/*
 * Shared static data for the mirror screens: two arrays of drawable ids for glass and broken-glass
 * frames, plus one bitmap slot that the editor activity recycles.
 */
package com.pelrario.brokenscreenprank.photomirror;

import android.graphics.Bitmap;

import com.pelrario.brokenscreenprank.R;

public class MirrorAssets {
	public static final int[] glassFrameIds = { R.drawable.glass_001,
		R.drawable.glass_002, R.drawable.glass_003,
		R.drawable.glass_004 };
	
	public static final int[] brokenFrameIds = { R.drawable.glass_broken_pip_01,
		R.drawable.glass_broken_pip_02, R.drawable.glass_broken_pip_03,
		R.drawable.glass_broken_pip_04};

	public static Bitmap selectedBitmap;

}
