// Stand-in for Google Play services' GoogleApiClient, since Play services are not served here: holds the scores and achievement steps given per id.
package com.google.android.gms.common.api;

import java.util.HashMap;
import java.util.Map;

public class GoogleApiClient {
    public final Map<String, Long> scores = new HashMap<>();
    public final Map<String, Integer> steps = new HashMap<>();
}
