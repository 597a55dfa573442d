/*
 * Stand-in for AdMob's AdRequest, which no registry reached here serves. A request carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest
{
	public static class Builder
	{
		public AdRequest build() { return new AdRequest(); }
	}
}
