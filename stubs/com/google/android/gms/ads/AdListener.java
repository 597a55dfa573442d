/*
 * Stand-in for AdMob's AdListener, which no registry reached here serves.
 */
package com.google.android.gms.ads;

public abstract class AdListener
{
	public void onAdOpened() { }
	public void onAdClosed() { }
}
