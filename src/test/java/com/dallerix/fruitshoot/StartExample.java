package com.dallerix.fruitshoot;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Robolectric hosts the activity through its whole life cycle, and this class plays the
 * Unity game's part, calling the activity's public methods as the game's scripts do.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample
{
	@Test
	public void start() throws Exception
	{
		ShadowLog.stream = System.out;
		ActivityController<TwoPlayerFruitShootActivity> controller = Robolectric.buildActivity(TwoPlayerFruitShootActivity.class);
		TwoPlayerFruitShootActivity activity = controller.create().start().resume().get();
		// Lets the billing answers that the start posted arrive
		TestSupport.idle();

		System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		System.out.println("getAdWidth: " + activity.getAdWidth() + ", getAdHeight: " + activity.getAdHeight());
		System.out.println("showInterstitialAdUnity:");
		activity.showInterstitialAdUnity();
		System.out.println("showRemoveAds: " + activity.showRemoveAds());
		System.out.println("removeAds:");
		activity.removeAds();
		TestSupport.idle();
		System.out.println("showRemoveAds after removeAds: " + activity.showRemoveAds());
		activity.trackPageView("/menu");
		activity.openMarketLinkUnity("com.dallerix.fruitshoot");
		System.out.println("openMarketLinkUnity started: " + shadowOf(activity).getNextStartedActivity().getDataString());
		System.out.println("HasMultiTouch: " + activity.HasMultiTouch());
		System.out.println("getVersionCode: " + activity.getVersionCode());
		System.out.println("GetDeviceInfo: " + activity.GetDeviceInfo());

		// Gives the tracker's thread time to forward the queued hits
		Thread.sleep(1500);
		controller.pause().stop().destroy();
		TestSupport.waitFor(1, "Analytics", "session ended");
	}
}
