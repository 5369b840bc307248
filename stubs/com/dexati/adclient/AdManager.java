/*
 * Stand-in for the ad client, an ad service that is not rebuilt here: it has no ad, shows none
 * and leaves the banner areas empty.
 */
package com.dexati.adclient;

import android.app.Application;

public class AdManager {

    public static boolean shouldShow(Application application) {
        return false;
    }

    public static void show() {
    }
}
