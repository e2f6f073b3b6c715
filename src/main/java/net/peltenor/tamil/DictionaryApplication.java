/*
 * Runs the parent's onCreate setup and then initializes the Google Mobile Ads SDK with the
 * application context.
 */
package net.peltenor.tamil;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;

public class DictionaryApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(getApplicationContext());
    }
}
