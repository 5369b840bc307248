/*
 * Stand-in for the ad client, an ad service that is not rebuilt here: it has no ad, shows none
 * and leaves the banner areas empty.
 */
package com.dexati.adclient;

import android.app.Application;
import android.widget.LinearLayout;

public class i {

    public static void a(Application application, LinearLayout layout, int count, String[] keys, String[] titles,
                         String[] packages, Integer[] icons) {
    }
}
