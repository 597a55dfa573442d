/*
 * Stand-in for the Heyzap SDK, which no registry reached here serves. Once started, it has an
 * interstitial available.
 */
package com.heyzap.sdk.ads;

import android.app.Activity;
import android.util.Log;

public class HeyzapAds
{
	static boolean sStarted;

	public static void start(Activity activity)
	{
		sStarted = true;
		Log.i("Heyzap", "started");
	}
}
