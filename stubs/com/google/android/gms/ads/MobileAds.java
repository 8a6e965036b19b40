// Stand-in for the ads SDK's MobileAds (no ad service is reached): only what AdManager calls.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}
