// Stand-in for Google Mobile Ads' AdRequest, since the ads SDK is not served here: a request with no options.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
