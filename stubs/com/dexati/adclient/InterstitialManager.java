/*
 * Stand-in for the ad client, an ad service that is not rebuilt here: it has no ad, shows none
 * and leaves the banner areas empty.
 */
package com.dexati.adclient;

import android.app.Activity;
import android.app.Application;

public class InterstitialManager {

    public static boolean isAdAvailable(Application application) {
        return false;
    }

    public static void showAd() {
    }

    public static boolean isExitAdAvailable(Application application) {
        return false;
    }

    public static void showExitAd(Activity activity) {
    }
}
