/*
 * Stand-in for AdMob's interstitial, which no registry reached here serves. Loading makes one ad
 * ready; showing it opens it and closes it again, as a person would.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd
{
	private AdListener mAdListener;
	private String mAdUnitId;
	private boolean mLoaded;

	public InterstitialAd(Context context)
	{
	}

	public void setAdListener(AdListener listener) { mAdListener = listener; }
	public void setAdUnitId(String adUnitId) { mAdUnitId = adUnitId; }
	public boolean isLoaded() { return mLoaded; }

	public void loadAd(AdRequest request)
	{
		mLoaded = true;
		Log.i("AdMob", "Interstitial loaded for " + mAdUnitId);
	}

	public void show()
	{
		Log.i("AdMob", "Interstitial shown for " + mAdUnitId);
		mAdListener.onAdOpened();
		mLoaded = false;
		mAdListener.onAdClosed();
	}
}
