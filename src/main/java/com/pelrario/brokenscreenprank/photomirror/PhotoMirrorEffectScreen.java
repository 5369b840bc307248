/*
 * Editor screen that loads the photo named by the "imgpath" intent extra and shows it in a
 * MirrorView under a selectable glass frame. onCreate sets up the toolbar and calls
 * setupMirrorView, which registers a one-shot layout listener that loads the scaled bitmap into
 * the static mirroredBitmap and hands it to the view. Frame thumbnails call back through
 * onFrameSelected, and Save renders the view into a bitmap for SaveImageTask. Bitmaps are recycled
 * on back press and destroy.
 */
package com.pelrario.brokenscreenprank.photomirror;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dexati.adclient.AdManager;
import com.pelrario.brokenscreenprank.R;
import com.pelrario.brokenscreenprank.listeners.FrameSelectListener;
import com.pelrario.brokenscreenprank.layouts.TextureLayouts;
import com.pelrario.brokenscreenprank.utils.BitmapLoader;
import com.pelrario.brokenscreenprank.utils.SaveImageTask;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class PhotoMirrorEffectScreen extends AppCompatActivity implements
		FrameSelectListener {

	/**
	 * The same object becomes the view's source, so the view also recycles it when detached; hence
	 * the isRecycled check on back press.
	 */
	public static Bitmap mirroredBitmap;

	private MirrorView mirrorView;

    private int screenWidth;
    private int screenHeight;


    private Bitmap tempBitmap;

	private ProgressDialog progressDialog;

	private Toolbar toolbar;

	private String imagePath;

	/**
	 * Must run after setContentView, since it looks up the view, and before setFrame, which uses
	 * mirrorView.
	 */
	private void setupMirrorView() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.text_saving_image));
        progressDialog.setCancelable(false);

		readScreenSize(this.getResources());

		MirrorSettings.save(this.getBaseContext(), String.valueOf(80));
		mirrorView = (MirrorView) findViewById(R.id.mirrorView);
		mirrorView.setFreeHandDrawMode(false);
		mirrorView.setMirrorMode(true);

		mirrorView
				.getViewTreeObserver()
				.addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {

							@Override
							public void onGlobalLayout() {
								// Removing the listener first means the image loads only once, not
								// on every later layout pass.
								mirrorView.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);

								// Scaled to the screen size from readScreenSize, not to the view size.
								mirroredBitmap = BitmapLoader
										.loadScaledRotatedBitmap(
												PhotoMirrorEffectScreen.this, imagePath, screenWidth,
												screenHeight);
								// A failed load shows a message and closes the screen.
								if (mirroredBitmap != null) {

									mirrorView.setSourceBitmap(mirroredBitmap);
								} else {
									Toast.makeText(
											PhotoMirrorEffectScreen.this,
											getString(R.string.text_unable_to_load_bitmap),
											Toast.LENGTH_SHORT).show();
									finish();
								}
							}
						});
	}

	
	/**
	 * Uses min and max so the result follows orientation, whichever way the metrics report. A
	 * 1080x1920 display gives 1080 by 1920 in portrait and 1920 by 1080 in landscape.
	 */
	private void readScreenSize(Resources resources) {
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		screenWidth = (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels)
		                    : Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
		screenHeight = (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels)
		                    : Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
	}

	
	@Override
	public void onFrameSelected(int frameId) {
		mirrorView.setFrame(frameId);
	}

	@Override
	public void onBackPressed() {

		// Recycled before leaving, because the static field would otherwise hold the bitmap past
		// this screen.
		if (mirroredBitmap != null && !mirroredBitmap.isRecycled()) {
			mirroredBitmap.recycle();
			mirroredBitmap = null;
		}
		if (AdManager.shouldShow(getApplication())){
			AdManager.show();
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editeffect_screen);
        imagePath = getIntent().getStringExtra("imgpath");
        // Without the extra the screen closes straight away, and none of the views are set up.
        if (imagePath == null) {
            finish();
        } else {

            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
            getSupportActionBar().setTitle(R.string.broken_mirror_photo_title);

            setupMirrorView();

            LinearLayout frameLayout = (LinearLayout) findViewById(R.id.textureLayout);
            TextureLayouts.populate(this, frameLayout,
                    this, MirrorAssets.glassFrameIds);

            // The first glass frame is the default. It is set before the photo loads, so setFrame
            // sees no source and does not rotate it.
            mirrorView.setFrame(R.drawable.glass_001);

			if (AdManager.shouldShow(getApplication())){
				AdManager.show();
			}

        }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_photomirror_effect, menu);
		return true;
	}

	@Override
	protected void onDestroy() {

		// Also releases the shared selectedBitmap held in MirrorAssets.
		if (MirrorAssets.selectedBitmap != null) {
			MirrorAssets.selectedBitmap.recycle();
			MirrorAssets.selectedBitmap = null;
		}

		if (mirroredBitmap != null) {
			mirroredBitmap.recycle();
			mirroredBitmap = null;
		}
		if (tempBitmap != null) {
			tempBitmap.recycle();
			tempBitmap = null;
		}

        System.gc();

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_save) {
			// hideOverlay is true only for the synchronous capture, and the save runs in the
			// background on the captured bitmap.
			mirrorView.hideOverlay = true;
			Bitmap bmp = mirrorView.getFinalBitmap();
			mirrorView.hideOverlay = false;
			new SaveImageTask(PhotoMirrorEffectScreen.this, bmp).execute();
		} else if (id == android.R.id.home) {
			super.onBackPressed();
		}
		return false;
	}
}
