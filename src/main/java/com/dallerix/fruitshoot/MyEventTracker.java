package com.dallerix.fruitshoot;

import android.content.Context;
import android.util.Log;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.LinkedList;

/**
 * Queues analytics calls from any thread and forwards them to the Google Analytics tracker on its
 * own low-priority thread. The constructor starts that thread.
 */
public class MyEventTracker implements Runnable
{
	/**
	 * Adds are accepted while a queue holds at most 10 entries, so each queue can reach 11.
	 * Further calls are dropped.
	 */
	static final int MaxListSize = 10;
		
	private volatile LinkedList<String> mPageViews = new LinkedList<String>();
	private volatile LinkedList<EventData> mEvents = new LinkedList<EventData>();
	private volatile boolean mDestroy = false;
	private volatile String mSession;
	private GoogleAnalyticsTracker mAnalytics;
	private volatile Context mContext;

	public MyEventTracker(String session, Context context)
	{
		mSession = session;
		mContext = context;
		
		Thread trackerThread = new Thread(this);
		trackerThread.setPriority(Thread.MIN_PRIORITY);
		trackerThread.start();
	}

	public synchronized void trackEvent(String category, String action, String label, int value)
	{
		// If the list gets too large, we just don't allow it to grow any more.
		if (mEvents.size() <= MaxListSize)
			mEvents.add(new EventData(category, action, label, value));
	}
	
	public synchronized void trackPageView(String pageview)
	{
		// If the list gets too large, we just don't allow it to grow any more.
		if (mPageViews.size() <= MaxListSize)
			mPageViews.add(pageview);
	}
	
	/// Destroys tracking
	synchronized void destroy()
	{
		mDestroy = true;
		// Wakes the worker out of its wait so it forwards what it polls and then sees mDestroy at
		// the top of the loop.
		notify();
	}
	
	////  Private
	
	/// Stores an event
	private class EventData
	{
		EventData(String category, String action, String label, int value)
		{
			mCategory = category;
			mAction = action;
			mLabel = label;
			mValue = value;
		}
		
		String mCategory;
		String mAction;
		String mLabel;
		int mValue;
	}

	///  IMPLEMENTS RUNNABLE

	/// The method which processes events in a separate thread
	@Override
	public void run()
	{
		int dispatchinterval = 180;
		mAnalytics = GoogleAnalyticsTracker.getInstance();
		mAnalytics.startNewSession(mSession, dispatchinterval, mContext);
		mAnalytics.trackEvent("application", "start", "", 0);
		
		while (!mDestroy)
		{
			String nextpageview;
			EventData nextevent;
		
			// Wait for the thread to be woken or for a timeout - we don't really need to do anything super quickly for analytics
			synchronized(this)
			{
				// Waits at most 300 milliseconds. Each pass forwards at most one page view and one
				// event, so a queue of 11 takes 11 passes to drain.
				try { wait(60 * 5); } catch (InterruptedException e) { }
				nextpageview = mPageViews.poll();
				nextevent = mEvents.poll();
				if (mPageViews.size() > MaxListSize)
				{
				}
				if (mEvents.size() > MaxListSize)
				{
				}
			}
		
			if (nextpageview != null) mAnalytics.trackPageView(nextpageview);
			if (nextevent != null) mAnalytics.trackEvent(nextevent.mCategory, nextevent.mAction, nextevent.mLabel, nextevent.mValue);
		}
		// Entries still queued when the loop ends are never sent. Only what already reached
		// mAnalytics is dispatched here.
		mAnalytics.trackEvent("application", "stop", "", 0);
		mAnalytics.dispatch();
		mAnalytics.stopSession();
		Log.v("SpaceGuru", "StoppedTracking");
	}
}
