package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

/*
 * STAND-IN for the analytics service's tracker, which is not part of this project.
 * It sends nothing: it only logs the calls that the app makes.
 */
public class GoogleAnalyticsTracker {
	private static final String TAG = "GoogleAnalyticsTracker";
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();
	
	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}
	
	public void startNewSession(String accountId, int dispatchPeriod, Context context) {
		Log.i(TAG, "Session started for " + accountId + ", dispatch every " + dispatchPeriod + " s");
	}
	
	public void trackPageView(String page) {
		Log.i(TAG, "Page view: " + page);
	}
}
