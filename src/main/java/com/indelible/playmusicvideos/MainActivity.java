/*
 * On creation shows the main layout, starts analytics, raises the stored launch count by one (0
 * becomes 1 on a first run) and shows banner ads; on destruction it stops the analytics session
 * before the activity is torn down.
 */
package com.indelible.playmusicvideos;

import android.app.Activity;
import android.os.Bundle;

import com.obralix.ads.GAnalytics;
import com.obralix.ads.ShowBannerAds;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		GAnalytics.StartAnalytics(this);
		ShowBannerAds.commitAppLaunch(ShowBannerAds.getAppLaunch(this) + 1, this);
		ShowBannerAds.showAds(this);
	}

	@Override
	protected void onDestroy() {
		GAnalytics.stopSession();
		super.onDestroy();
	}
}
