package com.dallerix.fruitshoot;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** What the tests share: starting the activity, running posted answers, reading the log. */
class TestSupport
{
	static ActivityController<TwoPlayerFruitShootActivity> start()
	{
		ActivityController<TwoPlayerFruitShootActivity> controller = Robolectric.buildActivity(TwoPlayerFruitShootActivity.class).setup();
		idle();
		return controller;
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Whether the ad frame is shown: the content holds the Unity view, the button frame and the ad frame
	static boolean adsShown(TwoPlayerFruitShootActivity activity)
	{
		ViewGroup content = activity.findViewById(android.R.id.content);
		return content.getChildAt(2).getVisibility() == View.VISIBLE;
	}

	static long count(String tag, String start)
	{
		return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.startsWith(start)).count();
	}

	// Waits up to five seconds for the tracker's thread to log n such lines
	static void waitFor(long n, String tag, String start) throws InterruptedException
	{
		for (int i = 0; i < 50 && count(tag, start) < n; i++)
			Thread.sleep(100);
	}
}
