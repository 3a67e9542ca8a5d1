/*
 * Shared helper for one banner ad. getAdView inflates a fresh AdView from a layout, hides it, asks
 * for an ad, and shows it only once an ad loads. The view is hidden again if loading fails. Only
 * the most recent view is kept, and loadAds, refreshAds and destroyAd all act on that one.
 */
package com.peltemex.utilities.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.peltemex.utilities.R;

public class AdHelper {

    private static AdHelper adHelper;
    /**
     * Replaced on each getAdView call; the other methods do nothing while it is null.
     */
    private AdView mAdView;

    public static AdHelper getInstance() {
        if (adHelper == null) {
            adHelper = new AdHelper();
        }
        return adHelper;
    }

    public void initAd(Context context) {
        MobileAds.initialize(context, context.getResources().getString(R.string.advertisement_id));
    }

    public AdView getAdView(final Context context) {

        // A null context skips inflation and returns the previously created view, or null.
        if (context != null) {

            View view = View.inflate(context, R.layout.ad_layout, null);
            mAdView = (AdView) view.findViewById(R.id.adView);
            // Hidden so an empty ad slot takes no space until onAdLoaded makes it visible.
            mAdView.setVisibility(View.GONE);
            loadAds();
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    Log.v("AdRequest", "AdRequest onInterstitialAdClosed");
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    Log.v("AdRequest", "AdRequest onAdFailedToLoad : " + i);
                    mAdView.setVisibility(View.GONE);
                    super.onAdFailedToLoad(i);
                }

                @Override
                public void onAdLeftApplication() {
                    Log.v("AdRequest", "AdRequest onAdLeftApplication");
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdOpened() {
                    Log.v("AdRequest", "AdRequest onAdOpened");
                    super.onAdOpened();
                }

                @Override
                public void onAdLoaded() {
                    Log.v("AdRequest", "AdRequest onAdLoaded");
                    mAdView.setVisibility(View.VISIBLE);
                    super.onAdLoaded();
                }
            });
        }

        return mAdView;
    }

    public void loadAds() {
        if (mAdView != null) {
            AdRequest.Builder adRequest = new AdRequest.Builder();
            // Each id listed in the ads_test_ids resource is added as a test device.
            for (String devices : mAdView.getContext().getResources().getStringArray(R.array.ads_test_ids)) {
                adRequest.addTestDevice(devices);
            }
            mAdView.loadAd(adRequest.build());
        }
    }

    public void refreshAds() {
        // A visible view already holds an ad, so only hidden views, which are not yet loaded or
        // failed, are asked again.
        if (mAdView != null && mAdView.getVisibility() != View.VISIBLE) {
            loadAds();
        }
    }

    public void destroyAd() {
        if (mAdView != null) {
            // The reference is kept after destroy, so later calls still act on the destroyed view.
            mAdView.destroy();
        }
    }

}
