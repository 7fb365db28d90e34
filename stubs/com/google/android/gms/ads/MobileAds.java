package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads, which no registry here serves: it shows no ad, and initialize
 * does nothing.
 */
public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
