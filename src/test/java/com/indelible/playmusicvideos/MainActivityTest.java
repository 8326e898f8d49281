/*
 * Runs MainActivity under Robolectric against the ad and analytics stubs and checks how
 * ShowBannerAds and GAnalytics place banners, fall back to pages, step through pages, count
 * launches and record page views. It reads the results from the views in the two ad slots, the
 * shadow log and the main looper. Each test starts from reset ShowBannerAds statics. slot and page
 * read the single view in a slot, pageViews reads what the tracker stub logged, and idle runs
 * posted work such as the stubs' failure callbacks. Controllers driven through setup() attach the
 * views to a window so those callbacks get posted; create() alone does not.
 */
package com.indelible.playmusicvideos;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.inneractive.api.ads.InneractiveAd;
import com.millennialmedia.android.MMAdView;
import com.obralix.ads.GAnalytics;
import com.obralix.ads.ShowBannerAds;
import com.obralix.http.engine.ConnectionChecker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.obralix.ads.ShowBannerAds.AD_SENSE_URL_1;
import static com.obralix.ads.ShowBannerAds.AD_SENSE_URL_2;
import static com.obralix.ads.ShowBannerAds.AD_SENSE_URL_4;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * ShowBannerAds keeps its state in statics, which outlive one test in Robolectric's class
	 * loader; each test begins with them as a new process has them.
	 */
	@Before
	public void newProcess() throws Exception {
		for (Field field : ShowBannerAds.class.getDeclaredFields()) {
			int modifiers = field.getModifiers();
			// Only static, non-final fields are reset: int fields go back to 0 and every other
			// type to null, so a static of another primitive type such as boolean would make
			// field.set throw IllegalArgumentException and fail every test.
			if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
				field.setAccessible(true);
				field.set(null, field.getType() == int.class ? Integer.valueOf(0) : null);
			}
		}
		// Echoes log output, including the tracker stub's page views, to standard output so a
		// failed run can be read.
		ShadowLog.stream = System.out;
	}

	/**
	 * Asserts the slot holds exactly one view, so an empty or doubled slot fails here; the id must
	 * name a LinearLayout or the cast throws.
	 */
	private static View slot(Activity activity, int id) {
		LinearLayout layout = activity.findViewById(id);
		assertEquals(1, layout.getChildCount());
		return layout.getChildAt(0);
	}

	/**
	 * Requires the slot's view to be a WebView and gives the URL it last loaded, as Robolectric
	 * recorded it.
	 */
	private static String page(Activity activity, int id) {
		return shadowOf((WebView) slot(activity, id)).getLastLoadedUrl();
	}

	/**
	 * Only page views the tracker stub has dispatched show up, since it logs them under this tag
	 * in dispatch and nowhere else.
	 */
	private static List<String> pageViews() {
		List<String> pageViews = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalyticsTracker")) {
			pageViews.add(item.msg);
		}
		return pageViews;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startFillsBothSlotsCountsTheLaunchAndTracksTheSession() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class)
				.setup();
		MainActivity activity = controller.get();
		slot(activity, R.id.adPositionTop);
		slot(activity, R.id.adPositionBottom);
		assertEquals(1, ShowBannerAds.getAppLaunch(activity));
		// The start-up page view is the page text form-encoded, with the slash as %2F and the
		// space as +, after the account and a space, as the tracker stub joins them.
		assertEquals(Arrays.asList("UA-XXXXXXXX-X android_Entertainment%2FMusic+Videos"),
				pageViews());

		// Destroying stops the session, so the tracker stub drops the later page view and only the
		// start-up one stays logged.
		controller.destroy();
		GAnalytics.Log(activity, "after");
		assertEquals(1, pageViews().size());
	}

	@Test
	public void bannersGoInneractiveOnTopMillennialBelow() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
		assertTrue(slot(activity, R.id.adPositionTop) instanceof InneractiveAd);
		assertTrue(slot(activity, R.id.adPositionBottom) instanceof MMAdView);
		// The test also requires showAds to return without throwing when handed a null activity.
		ShowBannerAds.showAds(null);
	}

	@Test
	public void playerAdMovesTheMillennialBannerToTheTopSlot() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
		View banner = slot(activity, R.id.adPositionBottom);
		ShowBannerAds.showPlayerAd(activity);
		// The same view object is expected to move up rather than a new banner being built.
		assertEquals(banner, slot(activity, R.id.adPositionTop));
		assertEquals(0, ((LinearLayout) activity.findViewById(R.id.adPositionBottom)).getChildCount());
	}

	@Test
	public void failedBannersGiveWayToPagesInTheirSlots() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class)
				.setup();
		MainActivity activity = controller.get();
		// The stubs' failure callbacks, posted once the views are attached, are expected to
		// replace each banner with a page and leave the player ad count at 2.
		assertEquals(AD_SENSE_URL_1, page(activity, R.id.adPositionTop));
		assertEquals(AD_SENSE_URL_2, page(activity, R.id.adPositionBottom));
		assertEquals(2, ShowBannerAds.getPlayerAdCount(activity));

		// Rotated: the pages are built on the new activity, not the destroyed one.
		activity = controller.recreate().get();
		// Runs the work posted after recreation so the slots are refilled before their contexts
		// are checked.
		idle();
		assertEquals(activity, slot(activity, R.id.adPositionTop).getContext());
		assertEquals(activity, slot(activity, R.id.adPositionBottom).getContext());
	}

	@Test
	public void pagesWrapFromTheFourthToTheFirstAndClimbFromANegativeCount() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Worked steps from the assertions: a count of 3 shows the fourth page, and the next call
		// wraps to the first page and leaves the count at 1.
		ShowBannerAds.commitPlayerAdCount(3, activity);
		ShowBannerAds.showPlayerAd(activity);
		idle();
		assertEquals(AD_SENSE_URL_4, page(activity, R.id.adPositionTop));
		ShowBannerAds.showPlayerAd(activity);
		idle();
		assertEquals(AD_SENSE_URL_1, page(activity, R.id.adPositionTop));
		assertEquals(1, ShowBannerAds.getPlayerAdCount(activity));

		// A negative count is not mapped into the page range: from -3 one call shows the first
		// page and the count climbs to -2.
		ShowBannerAds.commitPlayerAdCount(-3, activity);
		ShowBannerAds.showPlayerAd(activity);
		idle();
		assertEquals(AD_SENSE_URL_1, page(activity, R.id.adPositionTop));
		assertEquals(-2, ShowBannerAds.getPlayerAdCount(activity));
	}

	@Test
	public void refreshRebuildsTheBannersOnce45SecondsAfterTheFirstShowAds() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShowBannerAds.showAds(activity);
		idle();
		// Nothing has been counted 44 seconds in; at the 45th second the pages appear with the
		// first below and the second above, the reverse of the start-up placement.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(44));
		assertEquals(0, ShowBannerAds.getPlayerAdCount(activity));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(AD_SENSE_URL_1, page(activity, R.id.adPositionBottom));
		assertEquals(AD_SENSE_URL_2, page(activity, R.id.adPositionTop));
		assertEquals(2, ShowBannerAds.getPlayerAdCount(activity));
	}

	@Test
	public void millennialBannerTurnsClickableOnlyWhenCachingSucceeds() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
		MMAdView banner = (MMAdView) slot(activity, R.id.adPositionBottom);
		// The banner starts unclickable; only a caching result of true makes it clickable, and a
		// false one leaves it as it was.
		assertFalse(banner.isClickable());
		ShowBannerAds.AdMillenialListener listener = new ShowBannerAds.AdMillenialListener();
		listener.MMAdCachingCompleted(banner, false);
		assertFalse(banner.isClickable());
		listener.MMAdCachingCompleted(banner, true);
		assertTrue(banner.isClickable());
	}

	@Test
	public void countersStartAtZeroAndKeepWhatIsCommitted() {
		// The activity is built without create, so only the counters are exercised; they start at
		// 0 and read back whatever was last committed.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
		assertEquals(0, ShowBannerAds.getAppLaunch(activity));
		assertEquals(0, ShowBannerAds.getPlayerAdCount(activity));
		ShowBannerAds.commitAppLaunch(7, activity);
		ShowBannerAds.commitPlayerAdCount(3, activity);
		assertEquals(7, ShowBannerAds.getAppLaunch(activity));
		assertEquals(3, ShowBannerAds.getPlayerAdCount(activity));
	}

	@Test
	public void analyticsTracksEncodedPagesDuringTheSessionOnly() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
		GAnalytics.StartAnalytics(activity);
		GAnalytics.Log(activity, "Top Videos/1");
		// A null page is expected to log the bare prefix with no slash, and the page logged after
		// stopSession is expected to be dropped.
		GAnalytics.Log(activity, null);
		GAnalytics.stopSession();
		GAnalytics.Log(activity, "after");
		assertEquals(Arrays.asList("UA-XXXXXXXX-X android_Entertainment%2FMusic+Videos",
				"UA-XXXXXXXX-X android_Entertainment%2FTop+Videos%2F1",
				"UA-XXXXXXXX-X android_Entertainment"), pageViews());
	}

	@Test
	public void offlineShowsNothing() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		ConnectivityManager manager = (ConnectivityManager) controller.get()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		ConnectionChecker checker = new ConnectionChecker(controller.get(), manager, controller.get());
		// Robolectric reports a connected network here; clearing the shadow's active network info
		// makes isOnline false, and the activity set up afterwards is expected to fill neither
		// slot.
		assertTrue(checker.isOnline());
		shadowOf(manager).setActiveNetworkInfo(null);
		assertFalse(checker.isOnline());

		MainActivity activity = controller.setup().get();
		ShowBannerAds.showPlayerAd(activity);
		idle();
		assertEquals(0, ((LinearLayout) activity.findViewById(R.id.adPositionTop)).getChildCount());
		assertEquals(0, ((LinearLayout) activity.findViewById(R.id.adPositionBottom)).getChildCount());
	}
}
