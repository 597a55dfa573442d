/*
 * Stand-in for the Google Analytics tracker, which no registry reached here serves. Hits are
 * logged and queued; there is no server here, so a dispatch logs how many it sends and empties
 * the queue.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker
{
	private static final String TAG = "Analytics";
	private static final GoogleAnalyticsTracker sInstance = new GoogleAnalyticsTracker();

	private final List<String> mHits = new ArrayList<String>();
	private String mAccount;

	public static GoogleAnalyticsTracker getInstance()
	{
		return sInstance;
	}

	public synchronized void startNewSession(String account, int dispatchPeriod, Context context)
	{
		mAccount = account;
		Log.i(TAG, "session started for " + account);
	}

	public synchronized void trackEvent(String category, String action, String label, int value)
	{
		hit("event " + category + "/" + action + "/" + label + "/" + value);
	}

	public synchronized void trackPageView(String pageUrl)
	{
		hit("pageview " + pageUrl);
	}

	public synchronized void dispatch()
	{
		Log.i(TAG, "dispatched " + mHits.size() + " hits");
		mHits.clear();
	}

	public synchronized void stopSession()
	{
		Log.i(TAG, "session ended for " + mAccount);
		mAccount = null;
	}

	private void hit(String hit)
	{
		Log.i(TAG, hit);
		mHits.add(hit);
	}
}
