/*
 * Places banner ads into an activity's top and bottom ad slots, and shows AdSense web pages in
 * turn when an ad network fails. showAds and showPlayerAd return early when offline, bind the
 * shared singleton to the activity, look up the slot layouts and fill them. The Millennial Media
 * and Inneractive banners each report failure through a listener that puts a WebView in the failed
 * slot. The activity, views and layouts live in static fields shared by every caller, and a
 * counter in default SharedPreferences picks which AdSense page loads next.
 */
package com.obralix.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.obralix.http.engine.ConnectionChecker;
import com.indelible.playmusicvideos.R;
import com.inneractive.api.ads.InneractiveAd;
import com.inneractive.api.ads.InneractiveAdListener;
import com.millennialmedia.android.MMAdView;

import java.util.Hashtable;

public class ShowBannerAds {
	/**
	 * Counter in default SharedPreferences that selects the next AdSense page; getAdsenseUrl
	 * cycles it through 0 to 3.
	 */
	private static final String KEY_PLAYER_AD_COUNT = "KEY_PLAYER_AD_COUNT";
	private static final String KEY_APP_LAUNCH = "KEY_APP_LAUNCH";
	private static final String KEY_INNER_ACTIVE = "YOUR_INNERACTIVE_APP_ID";
	private static final String KEY_MILLENIAL_MEDIA = "YOUR_MILLENNIAL_MEDIA_APID";		
	private static ShowBannerAds thisInstance = null;
	/**
	 * Activity that every deferred step draws into: the timer refresh, the listener fallbacks and
	 * the AdSense WebViews all read it rather than taking an activity argument.
	 */
	private static Activity mActivity;
	/**
	 * Single Millennial banner reused across calls; null means the next showMillenialMediaAd or
	 * refresh builds a fresh one, which is how a failed banner gets tried again.
	 */
	private static MMAdView adMMView;
	/**
	 * Slot filled by the Millennial banner and its AdSense fallback: the bottom slot after
	 * showAds, the top slot after showPlayerAd, whichever ran last.
	 */
	private static LinearLayout millenialLayout = null;
	private static LinearLayout innerActiveLayout = null;
	
	public static final String AD_SENSE_URL_1 = "http://ads.example/inapp_ad2.html";
	public static final String AD_SENSE_URL_2 = "http://ads.example/inapp_ad1.html";
	public static final String AD_SENSE_URL_3 = "http://ads.example/inapp_ad4.html";
	public static final String AD_SENSE_URL_4 = "http://ads.example/inapp_ad3.html";
	/**
	 * Pixel sizes of 50 dp and 360 dp, worked out on the first Millennial fallback; at a density
	 * of 2.0 they become 100 and 720.
	 */
	private static int adsenseHeight = 0;
	private static int adsenseWidth = 0;
	/**
	 * A second WebView lets a Millennial failure and an Inneractive failure each show an AdSense
	 * page at the same time; webview serves the Inneractive slot.
	 */
	private static WebView webview2 = null;

	private ShowBannerAds(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Only the first call creates the instance; refresh and fallback ads draw into mActivity until
	 * it is rotated or finished, when the caller takes its place and the views built on it go.
	 */
	private static ShowBannerAds getInstance(Activity activity) {
		// A view keeps the context it was built with, so when the stored activity is finishing or
		// destroyed the cached views are dropped and rebuilt on the new activity.
		if (thisInstance == null) {
			thisInstance = new ShowBannerAds(activity);
		} else if (mActivity.isFinishing() || mActivity.isDestroyed()) {
			mActivity = activity;
			webview = null;
			webview2 = null;
			adMMView = null;
			innerActiveLayout = null;
		}
		return thisInstance;
	}

	/**
	 * 15 × 3 seconds, i.e. 45 000 ms.
	 */
	private static final int TIMER_INTERVAL = (15 * 3 * 1000);

	public static void showPlayerAd(final Activity displayActivity) {
		if (displayActivity == null
				|| !isConnectivity(displayActivity))
			return;

		// Binds the shared state to this activity before the banner is built from it.
		getInstance(displayActivity);
		millenialLayout = (LinearLayout) displayActivity
				.findViewById(R.id.adPositionTop);
		
		showMillenialMediaAd(displayActivity);
	}

	public static void showAds(Activity displayActivity) {
		if (displayActivity == null
				|| !isConnectivity(displayActivity))
			return;

		getInstance(displayActivity);	
		
		// The timer is created only while null and handleMessage sends no further message, so the
		// refresh runs once, 45 seconds after the first showAds in the process.
		if (timer == null) {
			timer = new RefreshTimer();
			timer.sendEmptyMessageDelayed(1, TIMER_INTERVAL);
		}
		
		
		// Any exception from the slot lookup or ad creation is swallowed, leaving the slots as
		// they were at that point.
		try {
			int val = getAppLaunch(displayActivity)%2;
			
			// Inneractive goes in the top slot and Millennial in the bottom slot here, whereas
			// showPlayerAd puts Millennial at the top.
			innerActiveLayout = (LinearLayout) displayActivity
					.findViewById(R.id.adPositionTop);
			
			millenialLayout = (LinearLayout) displayActivity
					.findViewById(R.id.adPositionBottom);
			
			showMillenialMediaAd(displayActivity);
			showInnerActiveBannerAd(displayActivity);
		} catch (Exception e) {
		}
	}

	private static void showInnerActiveBannerAd(Activity activity) {
		// Returns silently when no top slot is bound, as after getInstance swaps activities and
		// until showAds runs again.
		if (innerActiveLayout != null) {
			// Each call builds a new Inneractive view after clearing the slot, so a refresh
			// replaces an AdSense fallback as well as the previous banner.
			innerActiveLayout.removeAllViews();
			Hashtable<InneractiveAd.IaOptionalParams, String> bannerMetaData = new Hashtable<InneractiveAd.IaOptionalParams, String>();
			bannerMetaData.put(
					InneractiveAd.IaOptionalParams.Key_Alignment,
					String.valueOf(InneractiveAd.IaAdAlignment.CENTER));

			InneractiveAd iaAd = new InneractiveAd(activity,
					KEY_INNER_ACTIVE, InneractiveAd.IaAdType.Banner, 60,
					bannerMetaData);
			// On failure InnerActiveListener.onIaAdFailed switches this slot to the AdSense
			// WebView.
			iaAd.setInneractiveListener(new InnerActiveListener());
			iaAd.setGravity(Gravity.CENTER_HORIZONTAL);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			innerActiveLayout.addView(iaAd, 0);
		}
	}

	/**
	 * Shared by all activities; once it is non-null, showAds schedules no second refresh.
	 */
	static RefreshTimer timer;

	static class RefreshTimer extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Posting back onto this handler's queue runs the refresh as its own step on the
			// looper the handler was created on.
			post(new Runnable() {
				public void run() {
					refreshBannerAds();
				}
			});
		}
	}

	static void refreshBannerAds() {
		// The Millennial banner is rebuilt only when missing, i.e. after MMAdFailed cleared it,
		// while the Inneractive banner is rebuilt whenever its slot is bound.
		if (adMMView == null) {
			showMillenialMediaAd(mActivity);
		}
		showInnerActiveBannerAd(mActivity);
	}

	private static void showAdSenseAd(final LinearLayout parentLayout) {
		// With no slot or no activity the fallback is dropped rather than queued.
		if (parentLayout == null || mActivity == null) {
			return;
		}
		
		// View changes must happen on the UI thread, so the whole swap is posted there through the
		// stored activity.
		mActivity.runOnUiThread(new Runnable() {

			public void run() {
				try {

					// The WebView is built once with JavaScript on and scrolling and zoom off;
					// later calls reuse it.
					if (webview == null) {
						webview = new WebView(mActivity);
						webview.getSettings().setJavaScriptEnabled(true);
						webview.getSettings().setBuiltInZoomControls(false);
						
						webview.setVerticalScrollBarEnabled(false);
						webview.setHorizontalScrollBarEnabled(false);
					} else {
						// An Android view can have only one parent, so the reused WebView is
						// detached from its old slot before being added again.
						ViewParent parent = webview.getParent();
						if (parent != null && parent instanceof LinearLayout) {
							try {
								((LinearLayout) parent).removeView(webview);
							} catch (Exception e) {

							}
						}
					}

					// Each load advances the stored counter, so successive fallbacks show the four
					// pages in turn.
					webview.loadUrl(getAdsenseUrl(mActivity));

					try {
						parentLayout.removeAllViews();
					} catch (Exception e) {

					}

					LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lparams.gravity = Gravity.CENTER_VERTICAL;

					parentLayout.addView(webview, lparams);

				} catch (Exception e) {
				}
			}
		});
	}
	

	private static WebView webview;

	private static void showMillenialMediaAd(Activity activity) {
		if (millenialLayout == null) {
			return;
		}
		if (adMMView == null) {
			adMMView = new MMAdView(activity, KEY_MILLENIAL_MEDIA, "MMBannerAdTop",
					90, null);
			adMMView.setId(1897808289);			
			// Stays unclickable until MMAdCachingCompleted reports a successful cache.
			adMMView.setClickable(false);
			
			AdMillenialListener millenialListener = new AdMillenialListener();

			adMMView.setListener(millenialListener);
		}
		else {
			// The banner is kept across calls and slots, so it is detached from its previous
			// parent before being added here.
			ViewParent parent = adMMView.getParent();
			if (parent != null && parent instanceof LinearLayout) {
				((LinearLayout) parent).removeView(adMMView);
			}
		}
		
		// Clearing the slot also removes any AdSense fallback that was shown there.
		millenialLayout.removeAllViews();

		/* Add the AdView to the parent */
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lparams.gravity = Gravity.CENTER_VERTICAL;
		
		millenialLayout.addView(adMMView, lparams);
	}

	public static class AdMillenialListener implements MMAdView.MMAdListener {
		/**
		 * Notifies the application that the fetch ad request succeeded.
		 * 
		 * @param adview
		 *            MMAdView that was used to fetch this ad
		 */
		@Override
		public void MMAdReturned(MMAdView adview) {
		}

		/**
		 * Notifies the application that the fetch ad request failed; the
		 * banner is removed and an AdSense page is shown in its place.
		 * 
		 * @param adview
		 *            MMAdView that was used to fetch this ad
		 */
		@Override
		public void MMAdFailed(MMAdView adview) {
			if(adMMView != null) {
				ViewParent parent = adMMView.getParent();
				if (parent != null && parent instanceof LinearLayout) {
					((LinearLayout) parent).removeView(adMMView);
				}
			}
			// Clearing the field lets refreshBannerAds build a new banner later; until then the
			// slot shows an AdSense page in webview2.
			adMMView = null;
			showDiffAdSenseAds(millenialLayout);
		}

		/**
		 * Notifies the application that the device has already initiated a ad
		 * data caching session.
		 * 
		 * @param adview
		 *            MMAdView that was used to fetch this ad
		 */
		@Override
		public void MMAdRequestIsCaching(MMAdView adview) {
		}

		/**
		 * Notifies the application that ad data caching has completed.
		 * 
		 * @param adview
		 *            MMAdView that was used to fetch this ad
		 * @param success
		 *            boolean if true the ads are cached, otherwise false
		 */
		@Override
		public void MMAdCachingCompleted(MMAdView adview, boolean success) {
			if (success) {
				// MMAdFailed may already have dropped the banner, hence the null check.
				if(adMMView != null)
					adMMView.setClickable(true);
			}
		}

		/**
		 * Notifies the application that the user is about to be taken to a
		 * browser outside of the application.
		 * 
		 * @param adview
		 *            MMAdView that was used to fetch this ad
		 */
		public void MMAdClickedToNewBrowser(MMAdView adview) {

		}

		/**
		 * Notifies the application that the user expanded the advertisement in an
		 * overlay.
		 * 
		 * @param adview
		 *            MMAdView that was used to fetch this ad
		 */
		@Override
		public void MMAdClickedToOverlay(MMAdView adview) {
		}

		/**
		 * Notifies the application that an overlay was launched.
		 * 
		 * @param adview
		 *            MMAdView that was used to fetch this ad
		 */
		@Override
		public void MMAdOverlayLaunched(MMAdView adview) {

		}

	}

	static class InnerActiveListener implements InneractiveAdListener {

		@Override
		public void onIaAdClicked() {

		}

		@Override
		public void onIaAdExpand() {

		}

		@Override
		public void onIaAdExpandClosed() {

		}

		@Override
		public void onIaAdFailed() {
			// Fallback for the Inneractive slot, using webview rather than webview2.
			showAdSenseAd(innerActiveLayout);
		}

		@Override
		public void onIaAdReceived() {
		}

		@Override
		public void onIaAdResize() {

		}

		@Override
		public void onIaAdResizeClosed() {

		}

		@Override
		public void onIaDefaultAdReceived() {

		}

	}

	private static String getAdsenseUrl(Activity activity) {
		String url = AD_SENSE_URL_1;
		// Stored 0 gives page 1 and stores 1, 1 gives page 2 and stores 2, 2 gives page 3 and
		// stores 3, and 3 or more gives page 4 and stores 0 by way of -1 plus 1.
		int num = getPlayerAdCount(activity);
		
		// A negative stored count also picks page 1 and is stored one higher, so -2 becomes -1.
		if(num <= 0) {
			url = AD_SENSE_URL_1;
		}
		else if(num == 1) {
			url = AD_SENSE_URL_2;
		}
		else if(num == 2) {
			url = AD_SENSE_URL_3;
		}
		else {
			url = AD_SENSE_URL_4;
			num = -1;
		}
		num++;
		commitPlayerAdCount(num, activity);
		
		return url;
	}
	
	private static void showDiffAdSenseAds(final LinearLayout parentLayout) {
		mActivity.runOnUiThread(new Runnable() {

			public void run() {
				try {
					// This check runs on the UI thread after posting, so an unbound Millennial
					// slot ends the fallback there.
					if(parentLayout == null)
						return;

					if (webview2 == null) {
						webview2 = new WebView(mActivity);
						webview2.getSettings().setJavaScriptEnabled(true);
						webview2.getSettings().setBuiltInZoomControls(false);
						
						webview2.setVerticalScrollBarEnabled(false);
						webview2.setHorizontalScrollBarEnabled(false);
					} else {
						ViewParent parent = webview2.getParent();
						if (parent != null && parent instanceof LinearLayout) {
							try {
								((LinearLayout) parent).removeView(webview2);
							} catch (Exception e) {

							}
						}
					}

					webview2.loadUrl(getAdsenseUrl(mActivity));
					
					// Zero marks the sizes as not yet computed; once set they are kept for every
					// later fallback.
					if(adsenseHeight == 0) {
						adsenseHeight = (int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 50.0f, mActivity.getResources()
										.getDisplayMetrics());
						adsenseWidth = (int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 360.0f, mActivity.getResources()
										.getDisplayMetrics());
					}

					try {
						parentLayout.removeAllViews();
					} catch (Exception e) {

					}

					LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lparams.gravity = Gravity.CENTER_VERTICAL;

					parentLayout.addView(webview2, lparams);

				} catch (Exception e) {
				}
			}
		});
	}
	
	private static boolean isConnectivity(Activity activity) {
	    // Both entry points return early when this reports offline, so no ad view is touched
	    // without a connection.
	    ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    ConnectionChecker connectionChecker = new ConnectionChecker(activity, cm, activity);
	    return connectionChecker.isOnline();
	}

	public static int getAppLaunch(Activity activity) {
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(activity);
		int defaultValue = 0;
		// Reads 0 when the key has never been written.
		return sharedPref.getInt(KEY_APP_LAUNCH, defaultValue);
	}

	public static void commitAppLaunch(int count, Activity activity) {
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(activity);
		// commit writes synchronously and returns once the preference file is saved.
		sharedPref.edit().putInt(KEY_APP_LAUNCH, count).commit();
	}
	
	public static int getPlayerAdCount(Activity activity) {
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(activity);
		int defaultValue = 0;
		return sharedPref.getInt(KEY_PLAYER_AD_COUNT, defaultValue);
	}

	public static void commitPlayerAdCount(int count, Activity activity) {
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(activity);
		// getAdsenseUrl calls this on the UI thread for every AdSense load, so each load does one
		// synchronous write.
		sharedPref.edit().putInt(KEY_PLAYER_AD_COUNT, count).commit();
	}
}
