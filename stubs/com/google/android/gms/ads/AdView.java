/*
 * Stand-in for AdMob's banner view, which no registry reached here serves. There is no ad server
 * here: a request is logged, and the view stays empty.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdView extends View
{
	private AdSize mAdSize;
	private String mAdUnitId;

	public AdView(Context context)
	{
		super(context);
	}

	public void setAdSize(AdSize adSize) { mAdSize = adSize; }
	public void setAdUnitId(String adUnitId) { mAdUnitId = adUnitId; }

	public void loadAd(AdRequest request)
	{
		Log.i("AdMob", "Banner " + mAdSize.getWidth() + "x" + mAdSize.getHeight() + " requested for " + mAdUnitId);
	}
}
