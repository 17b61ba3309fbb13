/*
 * Stand-in for the ads library's entry point, which no registry reached here serves: there is no
 * ad service to start, so initializing does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * The library's initialize starts the ads SDK with this app ID.
     */
    public static void initialize(Context context, String appId) {
    }
}
