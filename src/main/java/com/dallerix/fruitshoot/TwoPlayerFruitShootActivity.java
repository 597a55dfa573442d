/*
 * Hosts the Unity player and lays a top-centered banner ad over it, with a button behind the
 * banner that shows while the ad loads. It also shows full-screen interstitials, opens store
 * links, sells ad removal through PurchaseModule, and forwards analytics to MyEventTracker,
 * exposing these as public methods for Unity. onCreate builds the purchase module first, because
 * its loaded purchases decide whether ads are shown at all. mAdsRemoved gates banner loading,
 * interstitials and the remove-ads purchase. Tracking calls do nothing when the tracker is null.
 * Purchase callbacks record billing support and hide the ads once the ad-removal item is bought.
 */
package com.dallerix.fruitshoot;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.dallerix.purchase.BillingService;
import com.dallerix.purchase.Consts;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.heyzap.sdk.ads.HeyzapAds;

public class TwoPlayerFruitShootActivity extends UnityPlayerNativeActivity implements PurchaseModule.PurchaseEventListener
{
	public static final String LogTag = "FruitShoot";

    /**
     * The banner and interstitial ids go to AdMob; the analytics id becomes the tracker's session.
     */
    static final String AdmobAdBannerID = "YOUR_ADMOB_BANNER_AD_UNIT_ID";
    static final String AdmobInterstitialID = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";
    static final String AnalyticsCode = "YOUR_ANALYTICS_TRACKING_ID";
    /**
     * Product id checked with isItemBought and requested by removeAds.
     */
    public static final String ArticleAdRemove = "adremover_001";
	
	/**
	 * Seconds as doubles. mLastStartTime is set in each onStart; mCreateTime is set only when the
	 * tracker is created.
	 */
	private double mLastStartTime, mCreateTime;
	
	private MyEventTracker mMyEventTracker = null;
	
	private boolean mAdsRemoved = false;
	private FrameLayout mLayoutButton, mLayoutAd;
	private AdView mAdView;
	private com.google.android.gms.ads.InterstitialAd mAdmobInterstitial;
	private PurchaseModule mPurchaseModule;

    /**
     * Defaults, replaced in onCreate with the banner size in pixels.
     */
    private int mBannerHeight = 50, mBannerWidth = 320;
    /**
     * False until the billing service reports support through onBillingSupported.
     */
    private boolean mBillingSupported;

  @Override // Creating the activity
  public void onCreate( Bundle savedInstanceState )
  { 
      super.onCreate(savedInstanceState);

      // Must come before the ad setup, since its constructor loads the bought items read by
      // isItemBought further down.
      mPurchaseModule = new PurchaseModule( this, this );

		// Get controls sized depending on display density
		DisplayMetrics displaymetrics = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(displaymetrics);

		// Scales the banner's dp size to pixels; with density 2.0 and a 320x50 banner this gives
		// 640x100.
		mBannerHeight = (int)(displaymetrics.density * AdSize.BANNER.getHeight());
		mBannerWidth  = (int)(displaymetrics.density * AdSize.BANNER.getWidth());
      
      	// Create a button and the banner ad, which can be toggled in Unity with the following methods
      	// - Button is just a background shown behind the banner while it loads
		Button adbackground = new Button( this );
		adbackground.setText("Requesting Ad...");
		adbackground.setTextColor( Color.WHITE );
		adbackground.setHighlightColor( Color.rgb( 100, 100, 170 ) );
		adbackground.setTextSize( 14 );
	
        // Both wrappers fill the screen, so fparams' gravity places each child at the top center.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT );
        FrameLayout.LayoutParams fparams = new FrameLayout.LayoutParams( mBannerWidth, mBannerHeight );
        fparams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

        // Add Layouts
        mLayoutButton = new FrameLayout( this );
        mLayoutAd = new FrameLayout( this );
        
        // Add AdView elements
        mAdView = new AdView( this );

        // Add the Admob banner to all of these
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(AdmobAdBannerID);

        mLayoutButton.addView( adbackground, fparams );
        mLayoutAd.addView( mAdView, fparams );

        // The button layout is added first, so the ad layout lies on top of it and covers the
        // button once an ad draws.
        addContentView( mLayoutButton, params );
        addContentView( mLayoutAd, params );

        // Change the visibility of the ads
        boolean removeads = mPurchaseModule.isItemBought(ArticleAdRemove);
        if (removeads) removeAdvertising();
        else showAdvertising();

        
        // For benchmarking and testing
        String deviceId = Settings.Secure.getString(getContentResolver(),
        	    Settings.Secure.ANDROID_ID); 
        // For this one device id no tracker is made, so trackEvent and trackPageView do nothing.
        if( deviceId != null && deviceId.equals("7547ba0431c98101"))
        {
        	mMyEventTracker = null;
        	Log.v(LogTag, "No Analytics!");
        }
        else
        {
          	// Initialize Analytics
          	mMyEventTracker = new MyEventTracker( AnalyticsCode, this );
          	
          	// onDestroy subtracts this to report the activity's lifetime in seconds.
          	mCreateTime = 0.001 * System.currentTimeMillis();
          	trackEvent( "Activity", "Create", GetDeviceInfo(), 0 );
        }

        // The interstitial sources are started only if ads were not already removed at creation.
        if( !removeads )
        {
        	// Heyzap cross-ad interstitial
			HeyzapAds.start( TwoPlayerFruitShootActivity.this );
        	
          	ReloadAdmobInterstitial();
        }
  }

  // Creates the interstitial if needed and loads a new ad on the UI thread.
  // The ad is reloaded right after it is closed.
  private void ReloadAdmobInterstitial()
 	{
  		// The ad objects are created and loaded on the UI thread.
  		this.runOnUiThread(new Runnable(){
  	        public void run()
  	        {
  	      	  // The interstitial and its listener are made once; later calls only load a new ad.
  	      	  if (mAdmobInterstitial == null)
  	      	  {
  	      		mAdmobInterstitial = new com.google.android.gms.ads.InterstitialAd( TwoPlayerFruitShootActivity.this );
  	      	  		mAdmobInterstitial.setAdListener( new AdListener()
  	      		  	{
  	      		    	public void onAdOpened()
  	      		    	{
  	      		    		super.onAdOpened();
  	      		    		Log.v(LogTag, "Admob ad was opened!");
  	      		    	}
  	      		    
  	      		    	public void onAdClosed() 
  	      		    	{
  	      		    		Log.v(LogTag, "Admob ad was closed!");
  	  	      			  	// Loads the next ad as soon as one closes, which is why
  	  	      			  	// showInterstitialAdUnity does not reload after showing.
  	  	      			  	ReloadAdmobInterstitial();
  	      		    		super.onAdClosed();
  	      		    	}
  	      		  	});
  	      		  	mAdmobInterstitial.setAdUnitId( AdmobInterstitialID );
  	      	  }

  	      	  Log.v(LogTag, "Loading Admob Interstitial");
  	      	  mAdmobInterstitial.loadAd( GetAdRequest() );
  	        }
  	    });
 	}
  	
  	// Builds a plain ad request
 	public AdRequest GetAdRequest()
  	{
		return new AdRequest.Builder().build();
  	}
 	
	////////
	////////  Ads Interface
	////////
 	
    ////// Ad Interface
  	
  	// Show the banner ad at the top of the screen
  	public void showAdvertising()
  	{
  		mAdsRemoved = false;
  		mLayoutButton.setVisibility( View.VISIBLE );
    	mLayoutAd.setVisibility( View.VISIBLE );
   		// Also starts the banner request.
   		LoadAd();
  	}

  	// Show an interstitial ad if one is available
  	public void showInterstitialAdUnity()
  	{
  		// Update on UI thread
  		if( !mAdsRemoved ) {
      		this.runOnUiThread(new Runnable() {
                  public void run() {
      		    	  boolean hasHeyzap = com.heyzap.sdk.ads.InterstitialAd.isAvailable();
      		    	  // AdMob counts only once an ad has finished loading.
      		    	  boolean hasAdmob = (mAdmobInterstitial != null && mAdmobInterstitial.isLoaded());
      		      	  boolean willHeyzap = false;

      		    	  // When neither network has an ad ready, nothing is shown.
      		    	  if (hasHeyzap || hasAdmob)
      		    	  {
      		    		  // Choose which ad to show - if both, chose randomly
      		    		  if( hasHeyzap && hasAdmob )
      		    			  willHeyzap = (Math.random() < .2);
      		    		  else
      		    			  willHeyzap = hasHeyzap;
      		    		  
      		    		  // Show Ad
      		    		  if (willHeyzap)
      		    		  {
      		    			  com.heyzap.sdk.ads.InterstitialAd.display(TwoPlayerFruitShootActivity.this);
      		    		  }
      		    		  else
      		    		  {
      		    			  mAdmobInterstitial.show();
      		    			  // Reloading happens in the ad listener
      		    		  }
      		    	  }
                  }
              });
  		}
  	}
  	
	// Opens a link directly to the given app's page in the android market
      public void openMarketLinkUnity( final String packagename )
      {
      	this.runOnUiThread(new Runnable(){
  	        public void run()
  	        {
  	        	Intent intent = new Intent( Intent.ACTION_VIEW );
              
          		// URL-encoded campaign parameters, with "main" as the content value.
          		String referrer = "&referrer=utm_source%3Dfruitshoot%26utm_medium%3Dapp%26utm_content%3D";
          		referrer += "main";
          		
              	intent.setData( Uri.parse( "market://details?id=" + packagename + referrer ) );
              	startActivity( intent );
  	        }
  	    });
      	
      }
  	
  	public void removeAdvertising()
  	{
  		// The banner is not destroyed; LoadAd skips requests while this flag is set.
  		mAdsRemoved = true;
  		
  		// Hide the ad layouts
  		mLayoutButton.setVisibility( View.INVISIBLE );
    	mLayoutAd.setVisibility( View.INVISIBLE );
  	}
  	
  	public int HasMultiTouch()
  	{
  	  PackageManager p = getPackageManager();
      // Returns -1 without distinct multitouch and 1 with it.
      if( !p.hasSystemFeature( PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT ) )
      	return -1;
	  return 1;
  	}
  	
  	@Override
  	public void onStart()
  	{
  		// Times are held as double seconds. onStop reports the seconds since this start as the
  		// event value.
  		mLastStartTime = 0.001 * System.currentTimeMillis();
  		// Each start also reloads the banner through LoadAd.
  		trackEvent( "Activity", "Start", GetDeviceInfo(), 0 );
  		super.onStart();
  		LoadAd();
  	}
  	
  	@Override
  	public void onStop()
  	{
  		// Track duration of being open / in background / whatever
  		double delta = 0.001 * System.currentTimeMillis() - mLastStartTime;
  		trackEvent( "Activity", "Stop", GetDeviceInfo(), (int)delta);
	  	super.onStop();
  	}
  	
  	public void LoadAd()
  	{
  		// No request while the banner is missing or ads are removed.
  		if( mAdView != null && !mAdsRemoved )
  		{
           mAdView.loadAd( GetAdRequest() );
  		}
  	}
  	
  	////// Interface for AdMob
  	public int getAdHeight()
  	{
  		return mBannerHeight;
  	}
  	public int getAdWidth()
  	{
  		return mBannerWidth;
  	}
  	public int getVersionCode()
  	{
  		try
  		{
  			// Any failure, such as the package not being found, falls through to return 0.
  			PackageInfo pi = getPackageManager().getPackageInfo( this.getPackageName(), 0);
  		  	return pi.versionCode;
  		}
  		catch( Exception e) { }
  			
  		return 0;
  	}
  	public void trackEvent( String category, String action, String label, int value )
  	{
  		if( mMyEventTracker != null )
		{
  			mMyEventTracker.trackEvent(category, action, label, value);
		}
  	}
  	public String GetDeviceInfo()
  	{
  		String device = "";
      	DisplayMetrics displaymetrics = new DisplayMetrics();
    	Display display = getWindowManager().getDefaultDisplay();
    	display.getMetrics(displaymetrics);

    	// Get device make
    	device = ":" + Build.MANUFACTURER;    
    	// Produces ":maker:product:release:width-height", with the screen size in pixels.
    	device = device + ":" + Build.PRODUCT;    
    	device = device + ":" + Build.VERSION.RELEASE;    
    	device = device + ":" + displaymetrics.widthPixels + "-" + displaymetrics.heightPixels; 	
    	
    	return device;
  	}
  	public void trackPageView( String pageview )
  	{
  		if( mMyEventTracker != null ) mMyEventTracker.trackPageView(pageview);
  	}
  	
  	/////////
  	/////////	Override activity methods
  	/////////
	
	//////////
    public void onPause()
    {
        super.onPause();
    }

    protected void onDestroy()
    {
    	
    	if( mMyEventTracker != null )
    	{
    		// Lifetime in seconds since onCreate; mCreateTime is only set when the tracker exists,
    		// hence the guard.
    		trackEvent( "Activity", "Destroy", GetDeviceInfo(), (int)(0.001 * System.currentTimeMillis() - mCreateTime) );
    	}
    	
    	// Clean up our event tracker
    	if( mMyEventTracker != null )
    	{
    		// Wakes the tracker thread, which then sends its stop event and ends the session.
    		mMyEventTracker.destroy();
    	}

    	super.onDestroy();
    }
    
    /**
     * The remove-ads offer applies only while ads show and billing is supported.
     */
    public boolean showRemoveAds() { return (!mAdsRemoved && mBillingSupported); } 
    public void removeAds( )
    {
    	if( !mAdsRemoved )
    	{
    		// The return value is ignored; the result arrives through onPurchaseStateChange.
    		mPurchaseModule.requestPurchase(ArticleAdRemove);
    	}
    }

    ////////////////
    ////////////////  Purchase
    ////////////////
    
    @Override
    public void onBillingSupported(boolean supported)
    {
		mBillingSupported = supported;
    }

    @Override
	public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload)
    {
		// Rechecks the ad-removal item itself rather than itemId, so a state change for any item
		// triggers the check.
		boolean removeads = mPurchaseModule.isItemBought(ArticleAdRemove);
		if(removeads) removeAdvertising();
    }

    @Override
	public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) { }

    @Override
	public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) { }
}
