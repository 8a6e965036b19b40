// Stand-in for the ads SDK's AdListener. The stand-in never loads an ad, so none of these is called.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
