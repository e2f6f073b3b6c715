// Stand-in for Google Mobile Ads' LoadAdError, since the ads SDK is not served here.
package com.google.android.gms.ads;

public class LoadAdError {
}
