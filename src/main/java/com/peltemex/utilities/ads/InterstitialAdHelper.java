/*
 * Shared helper for one interstitial ad. initAd starts the ads SDK and takes the context as the
 * listener. createInterstitialAd builds the ad and starts loading it. showInterstitial shows the
 * ad if it is ready, otherwise it reports an error to the listener. Each time the ad is closed, a
 * new one is loaded.
 */
package com.peltemex.utilities.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.peltemex.utilities.R;

public class InterstitialAdHelper {
    private static InterstitialAdHelper interstitialAdHelper;
    private InterstitialAd mInterstitialAd;
    InterstitialAdListener interstitialAdListener;
    Context mContext;

    public interface InterstitialAdListener {

        void onInterstitialAdClosed();

        void onInterstitialAdLoadingError();
    }

    public static InterstitialAdHelper getInstance() {
        if (interstitialAdHelper == null) {
            interstitialAdHelper = new InterstitialAdHelper();
        }
        return interstitialAdHelper;
    }

    public void initAd(Context context) {
        MobileAds.initialize(context, context.getResources().getString(R.string.advertisement_id));
        // The cast throws ClassCastException if the context does not implement
        // InterstitialAdListener.
        interstitialAdListener = (InterstitialAdListener) context;
    }

    public void createInterstitialAd(Context context) {
        mContext = context;
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(context.getResources().getString(R.string.advertisement_id));
        // loadInterstitialAd reads mContext and mInterstitialAd, so both must be set before this
        // call.
        loadInterstitialAd();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // The next ad starts loading before the listener hears about the close, so a later
                // show can find it ready.
                loadInterstitialAd();
                if (interstitialAdListener != null) {
                    interstitialAdListener.onInterstitialAdClosed();
                }
            }
        });
    }

    private void loadInterstitialAd() {
        // Skips while a request is in flight or an ad is ready, to avoid sending duplicate
        // requests.
        if (!mInterstitialAd.isLoading() && !mInterstitialAd.isLoaded()) {
            AdRequest.Builder adRequest = new AdRequest.Builder();
            for (String devices : mContext.getResources().getStringArray(R.array.ads_test_ids)) {
                adRequest.addTestDevice(devices);
            }
            mInterstitialAd.loadAd(adRequest.build());
        }
    }

    public void showInterstitial() {
        // Before createInterstitialAd or while loading, nothing is shown and the listener gets
        // onInterstitialAdLoadingError.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Log.d("", "Ad did not load");
            if (interstitialAdListener != null) {
                interstitialAdListener.onInterstitialAdLoadingError();
            }
        }
    }
}
