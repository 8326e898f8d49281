/*
 * Stand-in for Google's old analytics tracker SDK, which no registry here serves. There is no
 * analytics service: dispatch writes the queued page views to the Android log.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {
	private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();
	private final List<String> pageViews = new ArrayList<String>();
	private String account;

	public static GoogleAnalyticsTracker getInstance() {
		return instance;
	}

	public void startNewSession(String accountId, Context context) {
		account = accountId;
	}

	/** Queues the page view while a session runs; outside a session it is dropped. */
	public void trackPageView(String page) {
		if (account != null) {
			pageViews.add(account + " " + page);
		}
	}

	public void dispatch() {
		for (String pageView : pageViews) {
			Log.i("GoogleAnalyticsTracker", pageView);
		}
		pageViews.clear();
	}

	public void stopSession() {
		account = null;
	}
}
