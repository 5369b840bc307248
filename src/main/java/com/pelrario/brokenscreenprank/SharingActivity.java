/*
 * Shows a preview of the image named by the imageUrl extra and sends it through a share chooser or
 * to one of five specific apps. onCreate decodes the preview at half the display size into
 * imageBitmap and hides each target's layout when its package is not installed, a check onResume
 * repeats. Every share method builds an ACTION_SEND intent with an image stream URI and a text
 * made of string resources, the package name, referrerQuery and a target name. Above API 23 the
 * stream is a FileProvider URI for the file at imageUrl; below that it depends on the method. The
 * five targeted methods pin the intent to the first matching package found.
 */
package com.pelrario.brokenscreenprank;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelrario.brokenscreenprank.utils.BitmapLoader;

import java.io.File;
import java.util.List;

public class SharingActivity extends AppCompatActivity {

	private FloatingActionButton instagramButton,twitterButton,facebookButton, whatsappButton, snapchatButton;
	/**
	 * Each layout wraps one target's button; updateShareButtons sets it VISIBLE or GONE from the
	 * matching install check.
	 */
	private LinearLayout instagramLayout, twitterLayout, facebookLayout, whatsappLayout, snapchatLayout;
	/**
	 * Decoded preview of imageUrl; the media-store share paths insert this bitmap, and onDestroy
	 * recycles it.
	 */
	Bitmap imageBitmap;
	private ImageView imagePreview;
	private Point screenSize;
	private Toolbar toolbar;
	private Bitmap scratchBitmap;
	/**
	 * Appended after the package name, then completed by each share method with its target name,
	 * such as "facebook" or "genericshare".
	 */
	final String referrerQuery = "&referrer=utm_source%3Dsocialshare%26utm_medium%3D";

	/**
	 * Fills a Point from Display.getSize and falls back to the deprecated getWidth and getHeight
	 * where getSize is missing, which shows up as NoSuchMethodError. The result is the full
	 * display in pixels, which onCreate halves.
	 */
	@Deprecated
	@SuppressLint("NewApi")
	private static Point computeDisplaySize(Display display) {
		Point point = new Point();
		try {
			display.getSize(point);
		} catch (NoSuchMethodError e) {
			point.x = display.getWidth();
			point.y = display.getHeight();
		}
		return point;
	}

	private Bitmap getImageBitmap() {
		return this.imageBitmap;
	}

	/**
	 * Back and the toolbar's home item both come here; if a_2.b(getApplication()) is true, a_2.a()
	 * runs before finish.
	 */
	private void closeScreen() {
		if (com.dexati.adclient.a_2.b(getApplication())) {
			com.dexati.adclient.a_2.a();
		}

		this.finish();
	}

	@Override
	public void onBackPressed() {
		closeScreen();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);

		WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
		imagePreview = (ImageView) findViewById(R.id.drawingView);

		// The display size must be known before decoding, since half of it is passed as the bound:
		// a 1080 by 1920 display passes 540 and 960.
		screenSize = computeDisplaySize(wm.getDefaultDisplay());
		toolbar = (Toolbar) findViewById(R.id.sticker_action_bar);
		setSupportActionBar(toolbar);
		getSupportActionBar().openOptionsMenu();
		getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">" + getString(R.string.share_label) + "</font>"));

		// The extra must be present, since Uri.parse throws on null; it serves both as a URI
		// string and as a file path, so a plain file path fits both uses.
		imageUrl = getIntent().getStringExtra("imageUrl");
		
		imageBitmap = BitmapLoader.decodeBitmapFromUri(this, screenSize.x / 2, screenSize.y / 2,false, Uri.parse(imageUrl), null);
		imagePreview.setImageBitmap(imageBitmap);

		facebookButton = (FloatingActionButton) findViewById(R.id.imgView_facebook);
		facebookLayout = (LinearLayout) findViewById(R.id.layout_facebook);
		instagramButton = (FloatingActionButton) findViewById(R.id.imgView_instagram);	    
		instagramLayout = (LinearLayout) findViewById(R.id.layout_instagram);

		twitterButton = (FloatingActionButton) findViewById(R.id.imgView_twitter);
		twitterLayout = (LinearLayout) findViewById(R.id.layout_twitter);
		
		whatsappButton = (FloatingActionButton) findViewById(R.id.imgView_whatsapp);
		whatsappLayout = (LinearLayout) findViewById(R.id.layout_whatsapp);
		
		snapchatButton = (FloatingActionButton) findViewById(R.id.imgView_snapchat);
		snapchatLayout = (LinearLayout) findViewById(R.id.layout_snapchat);
		
		// Must run after every layout is looked up, since updateShareButtons dereferences them.
		updateShareButtons();

		if(com.dexati.adclient.a_2.b(getApplication())) {
			com.dexati.adclient.a_2.a();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_sticker_activity_for_love, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		// A recycled bitmap can no longer be drawn, so this happens only as the activity is torn
		// down, before super.onDestroy.
		if (scratchBitmap != null) {
			scratchBitmap.recycle();
			scratchBitmap = null;
		}

		if (imageBitmap != null) {
			imageBitmap.recycle();
			imageBitmap = null;
		}
		
		if (cachedBitmap != null) {
			cachedBitmap.recycle();
			cachedBitmap = null;
		}

		super.onDestroy();
	}

	/**
	 * Listener for option item selection
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// action_close repeats closeScreen's steps inline, while home calls it.
		int i = item.getItemId();
		if (i == R.id.action_close) {
			if (com.dexati.adclient.a_2.b(getApplication())) {
				com.dexati.adclient.a_2.a();
			}
			this.finish();
		} else if (i == android.R.id.home) {
			closeScreen();
		}


		return false;
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Repeats the install check so apps added or removed while this screen was hidden are
		// reflected on return.
		updateShareButtons();
	}

	/**
	 * On click of share button
	 */
	public void onShareClick(View view) {
		// Routes by the clicked view's id; ids not listed are ignored.
		switch (view.getId()) {
		
		case R.id.imgView_share :
			shareGeneric();
			break;

		case R.id.imgView_facebook:
			shareToFacebook();
			break;
		
		case R.id.imgView_instagram:
			shareToInstagram();
			break;
				
		case R.id.imgView_twitter:
			shareToTwitter();
			break;
		case R.id.imgView_whatsapp:
			shareToWhatsapp();
			break;
		case R.id.imgView_snapchat:
			shareToSnapchat();
			break;

		default:
			break;
		}

	}

	private void shareGeneric() {

		Bitmap share = getImageBitmap();
		// insertImage returns null on failure, which leaves bmpUri null below API 24.
		String shareUrl = MediaStore.Images.Media.insertImage(getContentResolver(), share, "SnappyPhotoStickers", null);
		Uri bmpUri = shareUrl != null ? Uri.parse(shareUrl) : null;
		
		 // Above API 23 the stream becomes a FileProvider content URI for the file at imageUrl;
		 // the file must lie under a path configured for that authority or getUriForFile throws
		 // IllegalArgumentException.
		 if (Build.VERSION.SDK_INT > 23) {
			 bmpUri =
                FileProvider.getUriForFile(
                        this,
                        "com.pelrario.brokenscreenprank.fileprovider",
                        new File(imageUrl));
          }

		Intent intent = new Intent(Intent.ACTION_SEND);
		// Lets the receiving app read the content URI placed in EXTRA_STREAM.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		final String appPackageName = getPackageName();
		intent.putExtra(Intent.EXTRA_STREAM, bmpUri);
		intent.setType("text/plain");
		// setType replaces the earlier value, so the intent goes out as image/jpeg.
		intent.setType("image/jpeg");
		// For package p the text is the first string resource, a space, the share_link string, p,
		// referrerQuery and "genericshare"; one more leading space is added when it is stored.
		String shareBody1 = getString(R.string.shared_by_dexati) + " "
				+ getString(R.string.share_link) +appPackageName+referrerQuery+"genericshare";
		intent.putExtra(Intent.EXTRA_STREAM, bmpUri);
		intent.putExtra(Intent.EXTRA_TEXT, " " + shareBody1);
		// The chooser lets the user pick any app that accepts the intent.
		startActivity(Intent.createChooser(intent, getString(R.string.lbl_share_img)));

	}

	public Boolean isFacebookInstalled() {
		PackageManager packageManager = getPackageManager();
		try {
			// getPackageInfo throws NameNotFoundException when the package is absent, the only
			// path to false; the boxed result unboxes in updateShareButtons.
			packageManager.getPackageInfo("com.facebook.katana",
					PackageManager.GET_ACTIVITIES);
			Log.v("KM", "Facebook app installed");

		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;
	}
	
	public void shareToFacebook() {
		
		Bitmap share = getImageBitmap();

		String shareUrl = MediaStore.Images.Media.insertImage(getContentResolver(), share, "SnappyPhotoStickers", null);
		Uri bmpUri = shareUrl != null ? Uri.parse(shareUrl) : null;
		
		Intent shareIntentfb = new Intent(android.content.Intent.ACTION_SEND);
		shareIntentfb.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		if (Build.VERSION.SDK_INT > 23) {
			 bmpUri =
                FileProvider.getUriForFile(
                        this,
                        "com.pelrario.brokenscreenprank.fileprovider",
                        new File(imageUrl));
		 }
		
		final String appPackageName = getPackageName();
		
		shareIntentfb.putExtra(Intent.EXTRA_STREAM, bmpUri);
        shareIntentfb.setType("text/plain");
        
        String shareBody1 = getString(R.string.shared_by_dexati) + " " + 
                           getString(R.string.share_link) +appPackageName+referrerQuery+"facebook";
        shareIntentfb.putExtra(Intent.EXTRA_TEXT, " " + shareBody1);
        shareIntentfb.setType("image/jpeg");
		shareIntentfb.putExtra(Intent.EXTRA_STREAM, bmpUri);

		PackageManager pm = getPackageManager();
		// Only activities that resolve the intent as built, image/jpeg type included, are scanned;
		// the first whose lowercased package starts with the target prefix pins the intent to that
		// app.
		List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntentfb, 0);
		for (final ResolveInfo app : activityList) {
			if ((app.activityInfo.packageName).toLowerCase().startsWith("com.facebook.katana")) {
				shareIntentfb.setPackage(app.activityInfo.packageName);
				break;
			}
		}
		// With no match the intent keeps no package and goes to whatever handler the system picks.
		startActivity(shareIntentfb);
		
	}

	public Boolean isTwitterInstalled() {
		PackageManager packageManager = getPackageManager();
		try {
			packageManager.getPackageInfo("com.twitter.android",
					PackageManager.GET_ACTIVITIES);

		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;

	}
	
	public void shareToTwitter() {
		
		// Twitter and WhatsApp send the file at imageUrl on every API level, not a media-store copy
		// of the decoded preview bitmap.
		Uri bmpUri = Uri.parse(imageUrl);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        if (Build.VERSION.SDK_INT > 23) {
			 bmpUri =
                 FileProvider.getUriForFile(
                         this,
                         "com.pelrario.brokenscreenprank.fileprovider",
                         new File(imageUrl));
		 }
		final String appPackageName = getPackageName();
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
        shareIntent.setType("text/plain");
        // Unlike the other targets, this text leaves out the first string resource and the leading
        // space.
        shareIntent.putExtra(
                Intent.EXTRA_TEXT,
                getString(R.string.share_link) + appPackageName + referrerQuery + "twitter");
        shareIntent.setType("image/jpeg");
        shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
        
        PackageManager pm = getPackageManager();
		List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);
		for (final ResolveInfo app : activityList) {
			if ((app.activityInfo.packageName).toLowerCase().startsWith("com.twitter.android")) {
				shareIntent.setPackage(app.activityInfo.packageName);
				break;
			}
		}
        
		startActivity(shareIntent);

	}

	public Boolean isInstagramInstalled() {
		PackageManager packageManager = getPackageManager();
		try {
			packageManager.getPackageInfo("com.instagram.android",
					PackageManager.GET_ACTIVITIES);

		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;

	}
	public void shareToInstagram(){
		// Same steps as shareToFacebook, with the instagram target name and package prefix.
		Bitmap share = getImageBitmap();
		
		String shareUrl = MediaStore.Images.Media.insertImage(getContentResolver(), share, "SnappyPhotoStickers", null);
		Uri bmpUri = shareUrl != null ? Uri.parse(shareUrl) : null;
		
		
		Intent shareIntentinsta = new Intent(android.content.Intent.ACTION_SEND);
		shareIntentinsta.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		if (Build.VERSION.SDK_INT > 23) {
			 bmpUri =
                FileProvider.getUriForFile(
                        this,
                        "com.pelrario.brokenscreenprank.fileprovider",
                        new File(imageUrl));
		 }
		final String appPackageName = getPackageName();
		shareIntentinsta.putExtra(Intent.EXTRA_STREAM, bmpUri);
		shareIntentinsta.setType("text/plain");

		String shareBody = getString(R.string.shared_by_dexati) + " "
				+ getString(R.string.share_link) +appPackageName+referrerQuery+"instagram";

		shareIntentinsta.putExtra(Intent.EXTRA_TEXT, " "+shareBody);
		shareIntentinsta.setType("image/jpeg");
		shareIntentinsta.putExtra(Intent.EXTRA_STREAM, bmpUri);

		PackageManager pm = getPackageManager();
		List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntentinsta, 0);
		for (final ResolveInfo app : activityList) {
			if ((app.activityInfo.packageName).toLowerCase().startsWith("com.instagram.android")) {
				shareIntentinsta.setPackage(app.activityInfo.packageName);
				break;
			}
		}

		startActivity(shareIntentinsta);

	}

	/**
	 * Set once in onCreate; it must be a file path, since every share method above API 23 wraps
	 * new File(imageUrl).
	 */
	private String imageUrl;
	private Bitmap cachedBitmap;
	
	
	public Boolean isWhatsappInstalled() {
		PackageManager packageManager = getPackageManager();
		try {
			packageManager.getPackageInfo("com.whatsapp",
					PackageManager.GET_ACTIVITIES);

		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;

	}
	public void shareToWhatsapp(){
		// Same URI choice as shareToTwitter.
		Uri bmpUri = Uri.parse(imageUrl);
		 if (Build.VERSION.SDK_INT > 23) {
			 bmpUri =
                FileProvider.getUriForFile(
                        this,
                        "com.pelrario.brokenscreenprank.fileprovider",
                        new File(imageUrl));
		  }
		Intent shareIntentwhatsapp = new Intent(android.content.Intent.ACTION_SEND);
		shareIntentwhatsapp.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		final String appPackageName = getPackageName();
		shareIntentwhatsapp.putExtra(Intent.EXTRA_STREAM, bmpUri);
		shareIntentwhatsapp.setType("text/plain");

		String shareBody = getString(R.string.shared_by_dexati) + " "
				+ getString(R.string.share_link) +appPackageName+referrerQuery+"whatsapp";

		shareIntentwhatsapp.putExtra(Intent.EXTRA_TEXT, " "+shareBody);
		shareIntentwhatsapp.setType("image/jpeg");
		shareIntentwhatsapp.putExtra(Intent.EXTRA_STREAM, bmpUri);

		PackageManager pm = getPackageManager();
		List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntentwhatsapp, 0);
		for (final ResolveInfo app : activityList) {
			if ((app.activityInfo.packageName).toLowerCase().startsWith("com.whatsapp")) {
				shareIntentwhatsapp.setPackage(app.activityInfo.packageName);
				break;
			}
		}

		startActivity(shareIntentwhatsapp);

	}
	
	public Boolean isSnapchatInstalled() {
		PackageManager packageManager = getPackageManager();
		try {
			packageManager.getPackageInfo("com.snapchat.android",PackageManager.GET_ACTIVITIES);

		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;

	}
	public void shareToSnapchat(){
		// Same steps as shareToFacebook, with the snapchat target name and package prefix.
		Bitmap share = getImageBitmap();
		
		String shareUrl = MediaStore.Images.Media.insertImage(getContentResolver(), share, "SnappyPhotoStickers", null);
		Uri bmpUri = shareUrl != null ? Uri.parse(shareUrl) : null;
		if (Build.VERSION.SDK_INT > 23) {
			 bmpUri =
                FileProvider.getUriForFile(
                        this,
                        "com.pelrario.brokenscreenprank.fileprovider",
                        new File(imageUrl));
		 }
		
		
		Intent shareIntentsnapchat = new Intent(android.content.Intent.ACTION_SEND);
		shareIntentsnapchat.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


		final String appPackageName = getPackageName();
		shareIntentsnapchat.putExtra(Intent.EXTRA_STREAM, bmpUri);
		shareIntentsnapchat.setType("text/plain");

		String shareBody = getString(R.string.shared_by_dexati) + " "
				+ getString(R.string.share_link) +appPackageName+referrerQuery+"snapchat";

		shareIntentsnapchat.putExtra(Intent.EXTRA_TEXT, " "+shareBody);
		shareIntentsnapchat.setType("image/jpeg");
		shareIntentsnapchat.putExtra(Intent.EXTRA_STREAM, bmpUri);

		PackageManager pm = getPackageManager();
		List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntentsnapchat, 0);
		for (final ResolveInfo app : activityList) {
			if ((app.activityInfo.packageName).toLowerCase().startsWith("com.snapchat.android")) {
				shareIntentsnapchat.setPackage(app.activityInfo.packageName);
				break;
			}
		}

		startActivity(shareIntentsnapchat);

	}
	
	/**
	 * Each of the five layouts is VISIBLE when its package is installed and GONE otherwise, so a
	 * missing app leaves no gap; the layouts must already be looked up.
	 */
	public void updateShareButtons() {
		if(isFacebookInstalled()){
			facebookLayout.setVisibility(View.VISIBLE);
		} else {
			facebookLayout.setVisibility(View.GONE);
		}
		
		if(isInstagramInstalled()){
			instagramLayout.setVisibility(View.VISIBLE);
		} else {
			instagramLayout.setVisibility(View.GONE);
		}

		if(isTwitterInstalled()){
			twitterLayout.setVisibility(View.VISIBLE);
		} else {
			twitterLayout.setVisibility(View.GONE);
		}

		if(isWhatsappInstalled()){
			whatsappLayout.setVisibility(View.VISIBLE);
		} else {
			whatsappLayout.setVisibility(View.GONE);
		}
		if(isSnapchatInstalled()){
			snapchatLayout.setVisibility(View.VISIBLE);
		} else {
			snapchatLayout.setVisibility(View.GONE);
		}
	}
}
