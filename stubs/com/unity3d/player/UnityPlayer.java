/*
 * Stand-in for the Unity engine's player view, which can't be had here: a plain view that logs
 * the life cycle it is handed.
 */
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class UnityPlayer extends View
{
	private static final String TAG = "Unity";

	public UnityPlayer(Context context)
	{
		super(context);
	}

	public void pause()
	{
		Log.i(TAG, "paused");
	}

	public void resume()
	{
		Log.i(TAG, "resumed");
	}

	public void quit()
	{
		Log.i(TAG, "quit");
	}
}
