/*
 * Loads and shows Google Mobile Ads banners and one shared interstitial through static state. The
 * constructor must run first: it initializes the SDK, stores the context that every static method
 * reads, creates the interstitial and starts its first load. After that, bannerAds can fill any
 * container, and interstitialShow shows the preloaded interstitial on a random share of calls.
 */
package com.bramerel.vault.video.hidden.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.bramerel.vault.video.hidden.R;

import java.util.Random;

@SuppressLint("StaticFieldLeak")
public class AdManager {

    /**
     * Set only by the constructor, and the static methods use it for resources and to build views,
     * so they depend on an AdManager having been created first.
     */
    private static Context context;

    public static InterstitialAd interstitialAd;

    public AdManager(Context context) {
        MobileAds.initialize(context, context.getResources().getString(R.string.app_unit_id));
        AdManager.context = context;
        interstitialAd = new InterstitialAd(context);
        interstitialAds();
    }


    public static void bannerAds(ViewGroup group, AdSize adSize) {
        try {
            final AdView mAdView = new AdView(context);
            // Sizes are compared by reference, so any size other than MEDIUM_RECTANGLE or BANNER,
            // null included, falls back to SMART_BANNER.
            if (adSize == AdSize.MEDIUM_RECTANGLE) {
                mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            } else if (adSize == AdSize.BANNER) {
                mAdView.setAdSize(AdSize.BANNER);
            } else {
                mAdView.setAdSize(AdSize.SMART_BANNER);
            }
            mAdView.setAdUnitId(context.getResources().getString(R.string.bannerId));
            AdRequest adRequest = new AdRequest.Builder().build();

            // The view is added hidden and made visible only in onAdLoaded, so a failed load takes
            // no space in the container.
            mAdView.setVisibility(View.GONE);
            group.addView(mAdView);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mAdView.setVisibility(View.VISIBLE);
                }
            });

            mAdView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void interstitialAds() {
        try {
            interstitialAd.setAdUnitId(context.getResources().getString(R.string.interstitialId));
            interstitialAd.loadAd(new AdRequest.Builder().build());
            // Reloading after each close keeps a fresh ad ready for the next interstitialShow.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void interstitialShow(int value) {
        try {
            Random rand = new Random();
            int random = rand.nextInt(value);
            // Draws from 0 to value-1 and maps 0 to 1, so the ad is tried when the draw is 0 or 1.
            // With value 4, two of four draws pass, about half the calls. With value 1 every call
            // passes. Value 0 or less makes nextInt throw, and the catch below logs it.
            random = (random != 0 ? random : 1);
            if (random == 1) {
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
                // This runs even when nothing was shown, which starts another load. The ad unit id
                // was set once by the constructor and cannot be set again.
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
