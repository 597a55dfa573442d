/*
 * Stand-in for Heyzap's interstitial, which no registry reached here serves.
 */
package com.heyzap.sdk.ads;

import android.app.Activity;
import android.util.Log;

public class InterstitialAd
{
	public static boolean isAvailable()
	{
		return HeyzapAds.sStarted;
	}

	public static void display(Activity activity)
	{
		Log.i("Heyzap", "Interstitial displayed");
	}
}
