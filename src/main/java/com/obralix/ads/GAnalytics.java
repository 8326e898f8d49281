/*
 * Sends page views to Google Analytics through the shared tracker: StartAnalytics opens the
 * session and logs the app name, Log tracks and dispatches one path, and stopSession ends the
 * session.
 */
package com.obralix.ads;

import android.app.Activity;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.indelible.playmusicvideos.R;

import java.net.URLEncoder;

public class GAnalytics {

	private static final String APP_CATEGORY = "android_Entertainment";	

	public static void StartAnalytics(Activity activity) {
		try {
			GoogleAnalyticsTracker.getInstance().startNewSession(
					"UA-XXXXXXXX-X", activity);
			Log(activity, activity.getString(R.string.app_name));
		} catch (Exception e) {

		}
	}

	public static void Log(Activity activity, String pageToTrack) {
		try {
			String pagePath = APP_CATEGORY;
			if (pageToTrack != null)
				pagePath = pagePath + "/" + pageToTrack;
			try {
				// URL encoding escapes the separator and spaces, so the page "My App" is sent as
				// android_Entertainment%2FMy+App.
				pagePath = URLEncoder.encode(pagePath, "utf-8");
			} catch (Exception e) {
			}
			GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker
					.getInstance();
			tracker.trackPageView(pagePath);
			tracker.dispatch();
		} catch (Exception e) {

		}
	}
	
	public static void stopSession() {
		GoogleAnalyticsTracker.getInstance().stopSession();
	}

}
