// Stand-in for Google Play services' availability check, since Play services are not served here: it answers that they are present.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }
}
