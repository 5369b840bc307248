/*
 * Acts as the screen that starts the broken-screen prank, the broken-glass wallpaper, and two
 * photo flows that pick an image in GalleryActivity and pass its path to PIPBlurActivity or
 * PhotoMirrorEffectScreen. Before either photo flow, BrokenScreenService is stopped if it is
 * running and storage permission is checked or requested. The service is restarted once the
 * gallery opens or the permission answer arrives, and serviceWasRunning carries that state between
 * the calls. Request codes tie each started activity or permission request to its branch in
 * onActivityResult or onRequestPermissionsResult.
 */
package com.pelrario.brokenscreenprank;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.dexati.adclient.i;
import com.pelrario.brokenscreenprank.gallery.GalleryActivity;
import com.pelrario.brokenscreenprank.photomirror.PhotoMirrorEffectScreen;
import com.pelrario.brokenscreenprank.pipblur.PIPBlurActivity;
import com.pelrario.brokenscreenprank.service.BrokenScreenActions;
import com.pelrario.brokenscreenprank.service.BrokenScreenService;

public class MainActivity extends AppCompatActivity {
	
	/**
	 * Request code for storage permission in the blur flow, also used as a switch label; being
	 * final with a constant initializer makes it a compile-time constant, which case labels
	 * require.
	 */
	private final int brokenPipRequestCode = 12;
	
	/**
	 * Request code for the mirror-photo flow; like brokenPipRequestCode it must stay final to
	 * serve as a case label.
	 */
	private final int mirrorPhotosRequestCode = 13;
	
	/**
	 * These arrays and prankIcons in onCreate line up by index: entry 0 is key "mouseprank", title
	 * "Mouse in Phone", package com.pelrario.mouserunningprank and icon R.drawable.mouseprank. All
	 * four hold ten entries, so a new entry goes into each at the same position.
	 */
	private static String[] prankKeys = {
			"mouseprank",  "ghostprank", "antprank", "lionprank", "snakephone", "ghostcaller", "cutpaste", "ghostcamera",
			"catcaller","makeup"};
	
	private static String[] prankTitles = {
			"Mouse in Phone",  "Ghost in Phone", "Ants in Phone", "Lion in Phone", "Snake in Phone",
			"Ghost Caller Prank", "Cut Paste Photos", "Ghost Camera", "Cat Phone Call", "Makeup Editor"};
	
	private static String[] prankPackages = {
			"com.pelrario.mouserunningprank",
			"com.pelrario.ghostprank",
			"com.pelrario.antprank",
			"com.pelrario.brokenscreenprank",
			"com.pelrario.snakeprank",
			"com.pelrario.ghostphonecall",
			"com.km.cutpaste.util",
			"com.km.ghostcamera",
			"com.km.pranks.catcall",
			"com.km.facemakeup"};
	
	/**
	 * Set by onClickBrokenPip and onClickMirrorPhotos when they stop BrokenScreenService.
	 * openGallery, openCutPhotoGallery and onRequestPermissionsResult restart the service only if
	 * it is no longer running, then clear the flag so a later call does not restart it again.
	 */
	private boolean serviceWasRunning;
	
	/**
	 * On API 23 and up both storage permissions must be granted before a gallery opens; otherwise
	 * they are requested under requestCode so onRequestPermissionsResult can pick the flow. If a
	 * rationale is wanted for either, an indefinite Snackbar shows it and its action makes the
	 * request. Below API 23 the flow opens at once.
	 */
	private void handleStoragePermission(final int requestCode) {
		if (Build.VERSION.SDK_INT >= 23) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
					== PackageManager.PERMISSION_GRANTED &&
					ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
							== PackageManager.PERMISSION_GRANTED) {
				
				//permission is granted (read/write)
				switch (requestCode) {
					case brokenPipRequestCode: {
						openGallery();
					} break;
					case mirrorPhotosRequestCode: {
						openCutPhotoGallery();
					} break;
				}
			} else {
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) &&
						!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					ActivityCompat.requestPermissions(this,
							new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE },
							requestCode);
					
				} else {
					final View layout = findViewById(R.id.LinearLayout1);
					Snackbar.make(layout, R.string.permission_rationale_rw, Snackbar.LENGTH_INDEFINITE)
							.setAction(R.string.done, new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									ActivityCompat.requestPermissions(MainActivity.this,
											new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE },
											requestCode);
								}
							}).show();
				}
			}
		} else {
			switch (requestCode) {
				case brokenPipRequestCode: {
					openGallery();
				} break;
				case mirrorPhotosRequestCode: {
					openCutPhotoGallery();
				} break;
			}
		}
	}
	
	/**
	 * Compares the fully qualified class name with each running service the ActivityManager
	 * reports; Integer.MAX_VALUE puts no cap on how many are listed.
	 */
	private boolean isServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Result code 1 routes the picked image to PIPBlurActivity in onActivityResult. A service
	 * stopped by onClickBrokenPip is restarted here if it is no longer running, and the flag is
	 * cleared so a later path does not restart it again.
	 */
	private void openGallery() {
		Intent intent = new Intent(MainActivity.this, GalleryActivity.class);
		startActivityForResult(intent, 1);
		
		if (serviceWasRunning && !isServiceRunning(BrokenScreenService.class)) {
			toggleBrokenScreenService(true);
		}
		serviceWasRunning = false;
	}
	
	/**
	 * Same as openGallery, but the isCutSelected extra and result code 121 route the pick to
	 * PhotoMirrorEffectScreen.
	 */
	private void openCutPhotoGallery() {
		Intent intent = new Intent(this, GalleryActivity.class);
		intent.putExtra("isCutSelected", true);
		startActivityForResult(intent, 121);
		
		if (serviceWasRunning && !isServiceRunning(BrokenScreenService.class)) {
			toggleBrokenScreenService(true);
		}
		serviceWasRunning = false;
	}

	/**
	 * Without overlay permission on API 23+, the system overlay settings page for this package
	 * opens under code 11; otherwise the prank screen starts under 1001, whose RESULT_OK finishes
	 * this activity.
	 */
	public void launchBrokenScreenPrank() {
		if (Build.VERSION.SDK_INT >= 23) {
			if (!Settings.canDrawOverlays(this)) {
				Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
				startActivityForResult(intent, 11);
			} else {
				startActivityForResult(new Intent(MainActivity.this, BrokenScreenPrankActivity.class), 1001);
			}
		} else {
			startActivityForResult(new Intent(MainActivity.this, BrokenScreenPrankActivity.class), 1001);
		}
	}
	
	/**
	 * Both directions call startService with an action from BrokenScreenActions, so stopping is a
	 * request the service handles itself, unlike the stopService calls in onCreate and
	 * onNewIntent.
	 */
	public void toggleBrokenScreenService(boolean start) {
		if (start) {
			Intent startIntent = new Intent(this, BrokenScreenService.class);
			startIntent.setAction(BrokenScreenActions.startForegroundAction);
			startService(startIntent);
		} else {
			Intent stopIntent = new Intent(this, BrokenScreenService.class);
			stopIntent.setAction(BrokenScreenActions.stopForegroundAction);
			startService(stopIntent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the prank screen's RESULT_OK closes this screen; the prank started after code 11
		// uses startActivity, so its result never arrives here.
		if (resultCode == RESULT_OK && requestCode == 1001) {
			finish();
		} else if (requestCode == 11) {
			// The overlay settings screen returns here whatever the user chose, so the prank
			// screen opens only if drawing overlays is now allowed.
			if (Build.VERSION.SDK_INT >= 23 && Settings.canDrawOverlays(this)) {
				startActivity(new Intent(MainActivity.this, BrokenScreenPrankActivity.class));
			}
		} else if (resultCode == RESULT_OK
				&& null != data) {
			switch (requestCode) {
				case 1:
					String picturePath = data.getStringExtra("original_image_path");
					
					// isEmpty rejects both null and an empty path, while case 121 checks only for
					// null.
					if (!TextUtils.isEmpty(picturePath)) {
						Intent intent = new Intent(MainActivity.this,
								PIPBlurActivity.class);
						intent.putExtra("original_image_path", picturePath);
						intent.putExtra("isGallery", true);
						
						startActivity(intent);
					}
					break;
				case 121: {
					String imgPath = data.getStringExtra("original_image_path");
					if (imgPath != null) {
						// A failure to start the mirror screen is printed and dropped so this
						// activity keeps running.
						try {
							Intent cutPaste = new Intent(this, PhotoMirrorEffectScreen.class);
							cutPaste.putExtra("imgpath", imgPath);
							startActivity(cutPaste);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// When a_2.d(getApplication()) is true, a_2.a(this) is called and the default back
		// handling is skipped.
		if (com.dexati.adclient.a_2.d(getApplication())) {
			com.dexati.adclient.a_2.a(MainActivity.this);
			return;
		}
		super.onBackPressed();
	}
	
	public void onClickBrokenPip(View v) {
		serviceWasRunning = isServiceRunning(BrokenScreenService.class);
		
		if (serviceWasRunning) {
			toggleBrokenScreenService(false);
		}
		handleStoragePermission(brokenPipRequestCode);
	}
	
	public void onClickBrokenScreen(View v) {
		launchBrokenScreenPrank();
	}
	
	public void onClickBrokenScreenWallpaper(View v) {
		startActivity(new Intent(this, BrokenGlassWallpaperActivity.class));
	}
	
	public void onClickMirrorPhotos(View v) {
		serviceWasRunning = isServiceRunning(BrokenScreenService.class);
		
		if (serviceWasRunning) {
			toggleBrokenScreenService(false);
		}
		handleStoragePermission(mirrorPhotosRequestCode);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// The service is stopped directly only when the launching intent carries this extra as
		// true; a missing extra reads as false.
		if (getIntent().getBooleanExtra("com.pelrario.snakeprank.service.action.stopPrank", false)) {
			stopService(new Intent(this, BrokenScreenService.class));
		}
		
		com.dexati.adclient.a_2.a(getApplication());
		
		Integer[] prankIcons = {
				R.drawable.mouseprank,
				R.drawable.ghostprank,
				R.drawable.antprank,
				R.drawable.lionprank,
				R.drawable.snakephone,
				R.drawable.ghostcaller,
				R.drawable.cutpaste,
				R.drawable.ghostcamera,
				R.drawable.catcaller,
				R.drawable.makeup};
		
		LinearLayout bottomBanner = (LinearLayout) findViewById(R.id.adViewBottom);
		i.a(getApplication(), bottomBanner, 6,
				prankKeys, prankTitles, prankPackages, prankIcons);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Same check as onCreate, for intents delivered to an existing instance, where onCreate
		// does not run.
		if (intent.getBooleanExtra("com.pelrario.snakeprank.service.action.stopPrank", false)) {
			stopService(new Intent(this, BrokenScreenService.class));
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 11: {
				if (Build.VERSION.SDK_INT >= 23 && Settings.canDrawOverlays(this)) {
					startActivity(new Intent(MainActivity.this, BrokenScreenPrankActivity.class));
				}
			} break;
			case brokenPipRequestCode: {
				// An empty grantResults means the request was cancelled, so nothing opens. Only
				// the first result, read storage, is checked, and on API 14 or 15 the gallery
				// opens regardless.
				if (grantResults.length > 0)
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED ||
							Build.VERSION.SDK_INT == 14 || Build.VERSION.SDK_INT == 15) {
						openGallery();
					}
			} break;
			case mirrorPhotosRequestCode: {
				if (grantResults.length > 0)
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED ||
							Build.VERSION.SDK_INT == 14 || Build.VERSION.SDK_INT == 15) {
						openCutPhotoGallery();
					}
			} break;
			default:
		}
		
		// Runs for every request code and whether or not permission was granted, so a stopped
		// service comes back even when no gallery opens.
		if (serviceWasRunning && !isServiceRunning(BrokenScreenService.class)) {
			toggleBrokenScreenService(true);
		}
		serviceWasRunning = false;
		
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
