/*
 * Acts as the hub for the broken-screen prank, and stops any running prank service each time it is
 * created. It can launch the prank setup screen, the wallpaper screen, and two photo effects. A
 * photo button passes permission code 12 or 13 to checkStoragePermissionAndOpen, which opens
 * GalleryActivity for result code 1 or 121 either at once or after onRequestPermissionsResult.
 * onActivityResult then forwards the chosen image path to PIPBlurActivity or
 * PhotoMirrorEffectScreen. Request code 1001 belongs to the prank setup screen, and this activity
 * finishes when that returns RESULT_OK.
 */
package com.pelrario.brokenscreenprank;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.dexati.adclient.AdViewLoader;
import com.dexati.adclient.InterstitialManager;
import com.pelrario.brokenscreenprank.gallery.GalleryActivity;
import com.pelrario.brokenscreenprank.photomirror.PhotoMirrorEffectScreen;
import com.pelrario.brokenscreenprank.pipblur.PIPBlurActivity;
import com.pelrario.brokenscreenprank.service.BrokenScreenActions;
import com.pelrario.brokenscreenprank.service.BrokenScreenService;

public class BrokenScreenNotificationActivity extends AppCompatActivity {

    /**
     * The arrays are matched by index with each other and with PRANK_ICONS in onCreate, ten
     * entries each. Adding or reordering an entry in one means changing all four the same way.
     */
    private static String[] PRANK_KEYS = new String[]{"mouseprank", "ghostprank", "antprank", "lionprank", "snakephone", "ghostcaller", "cutpaste", "ghostcamera", "catcaller", "makeup"};
    private static String[] PRANK_PACKAGES = new String[]{"com.pelrario.mouserunningprank", "com.pelrario.ghostprank", "com.pelrario.antprank", "com.pelrario.brokenscreenprank", "com.pelrario.snakeprank", "com.pelrario.ghostphonecall", "com.km.cutpaste.util", "com.km.ghostcamera", "com.km.pranks.catcall", "com.km.facemakeup"};
    private static String[] PRANK_TITLES = new String[]{"Mouse in Phone", "Ghost in Phone", "Ants in Phone", "Lion in Phone", "Snake in Phone", "Ghost Caller Prank", "Cut Paste Photos", "Ghost Camera", "Cat Phone Call", "Makeup Editor"};
    /**
     * Codes 12 and 13 are used as permission request codes and also as the switch values that
     * choose which gallery flow follows. They must stay distinct from each other and from the
     * activity-result codes 1, 121 and 1001.
     */
    private final int requestCodePip = 12;
    private final int requestCodeMirror = 13;

    /**
     * Only 12 and 13 lead anywhere, and any other code falls to a default branch that just
     * returns.
     */
    private void checkStoragePermissionAndOpen(final int requestCode) {
        final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
        final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // Below API 23 storage permissions are granted at install, so this block is skipped and
        // the switch below opens the gallery directly.
        if (Build.VERSION.SDK_INT >= 23) {
            // The gallery opens directly only when both read and write are granted.
            if (ContextCompat.checkSelfPermission(this, READ) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, WRITE) == PackageManager.PERMISSION_GRANTED) {
                switch (requestCode) {
                    case requestCodePip:
                        openGalleryForPip();
                        return;
                    case requestCodeMirror:
                        openGalleryForMirror();
                        return;
                    default:
                        return;
                }
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, READ) || ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE)) {
                // The rationale stays on screen until the user taps the action, which asks for the
                // permissions again.
                Snackbar.make(findViewById(R.id.LinearLayout1), R.string.permission_rationale_rw, Snackbar.LENGTH_INDEFINITE).setAction(R.string.done, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityCompat.requestPermissions(BrokenScreenNotificationActivity.this, new String[]{READ, WRITE}, requestCode);
                    }
                }).show();
                return;
            } else {
                // The grant or denial comes back through onRequestPermissionsResult with the same
                // code, which then opens the gallery.
                ActivityCompat.requestPermissions(this, new String[]{READ, WRITE}, requestCode);
                return;
            }
        }
        switch (requestCode) {
            case requestCodePip:
                openGalleryForPip();
                return;
            case requestCodeMirror:
                openGalleryForMirror();
                return;
            default:
                return;
        }
    }

    private void openGalleryForPip() {
        // Request code 1 is routed to PIPBlurActivity in onActivityResult.
        startActivityForResult(new Intent(this, GalleryActivity.class), 1);
    }

    private void openGalleryForMirror() {
        Intent intent = new Intent(this, GalleryActivity.class);
        // GalleryActivity gets the "isCutSelected" flag only on the mirror path.
        intent.putExtra("isCutSelected", true);
        // Request code 121 is routed to PhotoMirrorEffectScreen in onActivityResult.
        startActivityForResult(intent, 121);
    }

    public void stopPrankService() {
        // Stopping sends the stop action to BrokenScreenService through startService, not
        // stopService, so the service gets the action in its own command handling.
        stopBrokenScreenService();
    }

    public void stopBrokenScreenService() {
        Intent intent = new Intent(this, BrokenScreenService.class);
        intent.setAction(BrokenScreenActions.stopForegroundAction);
        startService(intent);
    }

    public void brokenMirrorPhoto(View v) {
        // This takes the same path as onClickMirrorPhotos, and brokenPip below matches
        // onClickBrokenPip.
        checkStoragePermissionAndOpen(requestCodeMirror);
    }

    public void brokenPip(View v) {
        checkStoragePermissionAndOpen(requestCodePip);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // BrokenScreenPrankActivity returns RESULT_OK after starting the prank, so this screen then
        // closes as well.
        if (resultCode == RESULT_OK && requestCode == 1001) {
            finish();
        } else if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
            case 1:
                String originalImgPath = data.getStringExtra("original_image_path");
                // TextUtils.isEmpty rejects both null and "", but the mirror case below checks
                // only for null, so an empty path is still forwarded there.
                if (!TextUtils.isEmpty(originalImgPath)) {
                    Intent intent = new Intent(this, PIPBlurActivity.class);
                    intent.putExtra("original_image_path", originalImgPath);
                    intent.putExtra("isGallery", true);
                    startActivity(intent);
                }
                break;
            case 121:
                String imgPath = data.getStringExtra("original_image_path");
                if (imgPath != null) {
                    try {
                        Intent intent = new Intent(this, PhotoMirrorEffectScreen.class);
                        intent.putExtra("imgpath", imgPath);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When an exit ad is available, this back press only shows it and returns without closing
        // the activity.
        if (InterstitialManager.isExitAdAvailable(getApplication())) {
            InterstitialManager.showExitAd(this);
            return;
        }
        super.onBackPressed();
    }

    public void onClickBrokenPip(View v) {
        checkStoragePermissionAndOpen(requestCodePip);
    }

    public void onClickBrokenScreenWallpaper(View v) {
        startActivity(new Intent(this, BrokenGlassWallpaperActivity.class));
    }

    public void onClickMirrorPhotos(View v) {
        checkStoragePermissionAndOpen(requestCodeMirror);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broken_screen_notification);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(R.string.title_broken_screen_phone_prank);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Creating this screen stops a running prank, because it sends the stop action to the
        // service.
        stopPrankService();


        if (InterstitialManager.isAdAvailable(this.getApplication())) {
            InterstitialManager.showAd();
        }
        LinearLayout adViewBottom = (LinearLayout) findViewById(R.id.adViewBottom);
        // The icon order must match PRANK_KEYS, PRANK_TITLES and PRANK_PACKAGES index for index.
        Integer[] PRANK_ICONS = new Integer[]{R.drawable.mouseprank,
                R.drawable.ghostprank,
                R.drawable.antprank,
                R.drawable.lionprank,
                R.drawable.snakephone,
                R.drawable.ghostcaller,
                R.drawable.cutpaste,
                R.drawable.ghostcamera,
                R.drawable.catcaller,
                R.drawable.makeup};

        // Promotes six of the listed apps
        AdViewLoader.loadPromoAds(this.getApplication(), adViewBottom, 6, PRANK_KEYS, PRANK_TITLES, PRANK_PACKAGES, PRANK_ICONS);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // This path calls stopService directly instead of sending the stop action used by
        // stopBrokenScreenService.
        if (intent.getBooleanExtra("com.pelrario.snakeprank.service.action.stopPrank", false)) {
            stopService(new Intent(this, BrokenScreenService.class));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up starts MainActivity explicitly and finishes this screen, instead of using
            // NavUtils as the other screens do.
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case requestCodePip:
                // Only grantResults[0] is checked, which is READ, the first permission requested,
                // so the WRITE result does not decide anything. On API 14 and 15 the gallery opens
                // whatever the result is. An empty grantResults array opens nothing.
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT == 14 || Build.VERSION.SDK_INT == 15)) {
                    openGalleryForPip();
                }
                break;
            case requestCodeMirror:
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT == 14 || Build.VERSION.SDK_INT == 15)) {
                    openGalleryForMirror();
                }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void startBrokenScreenPrank(View v) {
        // Code 1001 makes onActivityResult finish this screen once the prank setup screen returns
        // RESULT_OK.
        startActivityForResult(new Intent(this, BrokenScreenPrankActivity.class), 1001);
    }
}
