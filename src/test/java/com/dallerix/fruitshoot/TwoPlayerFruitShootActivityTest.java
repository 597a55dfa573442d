/*
 * Robolectric tests of the activity's ad, analytics, market-link and device-query methods, checked
 * mostly by counting lines the libraries log under their tags. Banner and interstitial classes log
 * each request, load and show, and the tracker logs each hit, so a count tells how often a call
 * got through. Analytics checks poll with waitFor because hits reach the log from the tracker's
 * thread.
 */
package com.dallerix.fruitshoot;

import static com.dallerix.fruitshoot.TestSupport.adsShown;
import static com.dallerix.fruitshoot.TestSupport.count;
import static com.dallerix.fruitshoot.TestSupport.start;
import static com.dallerix.fruitshoot.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TwoPlayerFruitShootActivityTest
{
	@Test
	@Config(qualifiers = "hdpi")
	public void startSizesBannerByDensityAndSetsUpAds() throws Exception
	{
		TwoPlayerFruitShootActivity activity = start().get();
		// At hdpi, density 1.5, the 320x50 BANNER becomes 480x75 pixels.
		assertEquals(480, activity.getAdWidth());
		assertEquals(75, activity.getAdHeight());
		assertTrue(adsShown(activity));
		assertTrue(count("AdMob", "Banner 320x50 requested") > 0);
		assertEquals(1, count("Heyzap", "started"));
		assertEquals(1, count("AdMob", "Interstitial loaded"));
		waitFor(1, "Analytics", "event Activity/Create");
		assertEquals(1, count("Analytics", "event Activity/Create"));
	}

	@Test
	public void bannerTurnsOffAndOn()
	{
		TwoPlayerFruitShootActivity activity = start().get();
		long requests = count("AdMob", "Banner");
		activity.removeAdvertising();
		activity.LoadAd();
		assertFalse(adsShown(activity));
		// LoadAd while ads are removed must request nothing; showAdvertising then makes exactly
		// one new request.
		assertEquals(requests, count("AdMob", "Banner"));
		activity.showAdvertising();
		assertTrue(adsShown(activity));
		assertEquals(requests + 1, count("AdMob", "Banner"));
	}

	@Test
	public void interstitialShowsEitherNetworkAndReloadsAdmob()
	{
		TwoPlayerFruitShootActivity activity = start().get();
		// Each of 60 calls is expected to show exactly one network's ad. A show leaves AdMob's ad
		// unloaded, and each must be followed by one reload, so loads are shows plus the one at
		// start: 20 shows give 21.
		for (int i = 0; i < 60; i++)
			activity.showInterstitialAdUnity();
		long admob = count("AdMob", "Interstitial shown");
		assertTrue(admob > 0);
		assertTrue(count("Heyzap", "Interstitial displayed") > 0);
		assertEquals(60, admob + count("Heyzap", "Interstitial displayed"));
		assertEquals(admob + 1, count("AdMob", "Interstitial loaded"));

		activity.removeAdvertising();
		// With ads removed the call shows nothing, so the total stays 60.
		activity.showInterstitialAdUnity();
		assertEquals(60, count("AdMob", "Interstitial shown") + count("Heyzap", "Interstitial displayed"));
	}

	@Test
	public void marketLinkOpensTheGamesPage()
	{
		TwoPlayerFruitShootActivity activity = start().get();
		activity.openMarketLinkUnity("com.example.game");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The referrer holds its own query string URL-encoded: %3D stands for = and %26 for &.
		assertEquals("market://details?id=com.example.game&referrer=utm_source%3Dfruitshoot%26utm_medium%3Dapp%26utm_content%3Dmain",
			intent.getDataString());
	}

	@Test
	public void deviceQueries()
	{
		ShadowBuild.setManufacturer("Maker");
		ShadowBuild.setProduct("fruitphone");
		ShadowBuild.setVersionRelease("4.4");
		TwoPlayerFruitShootActivity activity = start().get();
		// The first field is empty, and 320-470 are the default Robolectric screen's width and
		// height in dp.
		assertEquals(":Maker:fruitphone:4.4:320-470", activity.GetDeviceInfo());
		assertEquals(1, activity.getVersionCode());

		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT, false);
		// Without the distinct-multitouch feature the answer is -1, and with it the answer is 1.
		assertEquals(-1, activity.HasMultiTouch());
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT, true);
		assertEquals(1, activity.HasMultiTouch());
	}

	@Test
	@Config(instrumentedPackages = "com.dallerix.fruitshoot") // its clock follows the looper's
	public void analyticsReachTheTrackerAndDestroyEndsTheSession() throws Exception
	{
		SystemClock.setCurrentTimeMillis(1800000000000L); // a day in 2027
		ActivityController<TwoPlayerFruitShootActivity> controller = start();
		controller.get().trackEvent("Game", "Hit", "apple", 3);
		controller.get().trackPageView("/level1");
		waitFor(1, "Analytics", "event Game/Hit/apple/3");
		waitFor(1, "Analytics", "pageview /level1");
		assertEquals(1, count("Analytics", "event Game/Hit/apple/3"));
		assertEquals(1, count("Analytics", "pageview /level1"));

		// Stop reports the seconds since onStart, Destroy those since onCreate
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		controller.pause().stop();
		waitFor(1, "Analytics", "event Activity/Stop");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		controller.destroy();
		waitFor(1, "Analytics", "session ended");
		assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> l.msg.startsWith("event Activity/Stop") && l.msg.endsWith("/61")));
		assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> l.msg.startsWith("event Activity/Destroy") && l.msg.endsWith("/121")));
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Analytics");
		// The log must end with the stop event, then a dispatch, then the session end, in that
		// order.
		int end = logs.size();
		assertTrue(logs.get(end - 3).msg.startsWith("event application/stop"));
		assertTrue(logs.get(end - 2).msg.startsWith("dispatched"));
		assertTrue(logs.get(end - 1).msg.startsWith("session ended"));
	}

	@Test
	public void trackerQueuesStopAtElevenEntries() throws Exception
	{
		// A tracker on its own, made directly from the application.
		MyEventTracker tracker = new MyEventTracker("UA-test", RuntimeEnvironment.getApplication());
		// Holding the tracker keeps its thread from taking entries while the queues fill
		synchronized (tracker)
		{
			for (int i = 0; i < 15; i++)
			{
				tracker.trackPageView("/page" + i);
				tracker.trackEvent("Queue", "add", "", i);
			}
		}
		// Fifteen of each are offered but eleven are expected; the extra sleep gives the thread
		// time to log any beyond that, and the twelfth page, page11, must never appear.
		waitFor(11, "Analytics", "pageview /page");
		waitFor(11, "Analytics", "event Queue");
		Thread.sleep(700);
		assertEquals(11, count("Analytics", "pageview /page"));
		assertEquals(11, count("Analytics", "event Queue"));
		assertEquals(0, count("Analytics", "pageview /page11"));
		tracker.destroy();
	}

	@Test
	public void excludedDeviceGetsNoTracker() throws Exception
	{
		// With this ANDROID_ID the activity is expected to log the notice once and make no
		// tracker, so trackPageView logs no hit even after a wait.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "7547ba0431c98101");
		TwoPlayerFruitShootActivity activity = start().get();
		assertEquals(1, count(TwoPlayerFruitShootActivity.LogTag, "No Analytics!"));
		activity.trackPageView("/excluded");
		Thread.sleep(700);
		assertEquals(0, count("Analytics", "pageview /excluded"));
	}
}
