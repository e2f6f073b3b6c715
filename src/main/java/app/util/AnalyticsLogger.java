/*
 * Sends named events to Firebase Analytics with no parameters, after turning spaces into
 * underscores and cutting labels longer than 32 characters down to their first 31.
 */
package app.util;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsLogger {
	private FirebaseAnalytics firebaseAnalytics;
	private Context context;

	public AnalyticsLogger(Context context) {
		this.context = context;
		firebaseAnalytics = FirebaseAnalytics.getInstance(context);
	}

	public void logEvent(String label) {
		label = label.replace(" ", "_");
		if (label.length() > 32)
			label = label.substring(0, 31);

		firebaseAnalytics.logEvent(label, null);

		Logger.log("Loggin Event: " + label);
	}
}
