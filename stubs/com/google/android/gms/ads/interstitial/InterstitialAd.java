// Stand-in for Google Mobile Ads' InterstitialAd, since the ads SDK is not served here: a load refuses a null request, as the SDK does, and otherwise answers with an ad whose show does nothing visible.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class InterstitialAd {
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        if (request == null) throw new NullPointerException("AdRequest cannot be null");
        callback.onAdLoaded(new InterstitialAd());
    }

    public void show(Activity activity) {
    }
}
