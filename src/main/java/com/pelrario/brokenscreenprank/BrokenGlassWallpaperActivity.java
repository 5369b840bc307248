/*
 * Shows the broken-glass live wallpaper screen, with a button that opens the system wallpaper
 * picker, a settings button and an ad banner sized to the display. onCreate sets up the toolbar,
 * may show an interstitial, and then picks a large or medium banner slot from the screen height in
 * dp. onClickEnableWallpaper clears the current wallpaper before starting the picker intent, and
 * the back and up paths offer an interstitial before leaving.
 */
package com.pelrario.brokenscreenprank;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.dexati.adclient.AdViewLoader;
import com.dexati.adclient.InterstitialManager;
import com.pelrario.brokenscreenprank.service.BrokenScreenWallpaperService;

import java.io.IOException;

public class BrokenGlassWallpaperActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        // The interstitial does not stop the back press: super.onBackPressed still runs after
        // showAd, so the screen closes either way.
        if (InterstitialManager.isAdAvailable(getApplication())) {
            InterstitialManager.showAd();
        }
        super.onBackPressed();
    }

    public void onClickEnableWallpaper(View v) {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        // If clearing fails, the IOException is only logged and the picker intent is still
        // started.
        try {
            wallpaperManager.clear();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent intent;
        // JELLY_BEAN is API 16, so only newer releases get the intent that preselects
        // BrokenScreenWallpaperService. API 16 and below get the generic live-wallpaper chooser,
        // where the user must find the wallpaper themselves.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(this, BrokenScreenWallpaperService.class));
        } else {
            intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        }
        startActivity(intent);
    }

    public void onClickSettings(View v) {
        startActivity(new Intent(this, WallpaperSettingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_broken_glass_wallpaper);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (InterstitialManager.isAdAvailable(this.getApplication())) {
            InterstitialManager.showAd();
        }
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Both values are in dp. For example, 1920 px at density 3.0 gives 640.
        int heightDp = (int) (displayMetrics.heightPixels / displayMetrics.density);
        int widthDp = (int) (displayMetrics.widthPixels / displayMetrics.density);
        // The ad area takes 40% of the screen height (in dp)
        int adHeight = (heightDp * 4) / 10;
        // Positive excess picks the large slot, and otherwise over 132 dp picks the medium one.
        // For example, heightDp 640 gives adHeight 256 and excess 6, so the large slot is used.
        // heightDp 480 gives 192, which is medium, and heightDp 320 gives 128, which loads no
        // banner.
        int largeAdExcess = adHeight - 250;
        LinearLayout adViewBottom = (LinearLayout) findViewById(R.id.adViewBottom);
        Log.v("KM", "Loading   w= " + widthDp + " ,h= " + heightDp);
        if (largeAdExcess > 0) {
            AdViewLoader.loadBannerAd(getApplication(), adViewBottom, "middlepage_largead", widthDp, adHeight);
        } else if (adHeight - 132 > 0) {
            AdViewLoader.loadBannerAd(getApplication(), adViewBottom, "middlepage_mediumad", widthDp, adHeight);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up returns to this activity's parent in the same task.
            NavUtils.navigateUpFromSameTask(this);
        }
        return super.onOptionsItemSelected(item);
    }
}
