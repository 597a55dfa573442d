/*
 * Wraps in-app billing for the activity. The constructor sets up the observer and billing service,
 * registers the observer, asks whether billing is supported, reads a saved flag saying whether
 * past transactions were restored, and loads bought item quantities from the purchase database
 * into an in-memory map. The observer callbacks update the support state, the map and the flag,
 * then forward each event unchanged to the listener. When billing is reported supported and the
 * flag is not yet set, past transactions are restored once; the flag is saved only after a
 * successful restore.
 */
package com.dallerix.fruitshoot;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.widget.Toast;

import com.dallerix.purchase.BillingService;
import com.dallerix.purchase.Consts;
import com.dallerix.purchase.PurchaseDatabase;
import com.dallerix.purchase.PurchaseObserver;
import com.dallerix.purchase.ResponseHandler;

import java.util.HashMap;

public class PurchaseModule
{
	public static final int BILLING_UNKNOWN = 0;
	/**
	 * mBillingSupported holds one of these; it starts at BILLING_UNKNOWN (the int default 0) until
	 * onBillingSupported sets 1 or -1.
	 */
	public static final int BILLING_NOTSUPPORTED = -1, BILLING_SUPPORTED = 1;
	
	/**
	 * Key in the activity's private preferences; true only after a restore returned RESULT_OK.
	 */
	static final String DB_INITIALIZED = "purchase_db_initialized";

	private PurchaseEventListener mListener;
	private Activity mActivity;
    private FruitShootPurchaseObserver mPurchaseObserver;
    private Handler mHandler;
	private PurchaseDatabase mPurchaseDatabase;
	private BillingService mBillingService;
	
	private int mBillingSupported;
    private boolean mDBInitialized;

	/**
	 * Item id to quantity. Every read and write shown locks on the map itself.
	 */
	HashMap< String, Integer > mBoughtItems = new HashMap<String, Integer>();
	
	public PurchaseModule(Activity activity, PurchaseEventListener listener)
	{
		mActivity = activity;
        mHandler = new Handler();
        mPurchaseObserver = new FruitShootPurchaseObserver( mActivity, mHandler );
        mBillingService = new BillingService();
        mBillingService.setContext(mActivity);
        mListener = listener;

		// Initialize the DB
		mPurchaseDatabase = new PurchaseDatabase(mActivity);

        // Register with the PurchaseObserver
        ResponseHandler.register(mPurchaseObserver);
        // The answer arrives later through onBillingSupported; until then isBillingSupported
        // returns BILLING_UNKNOWN.
        mBillingService.checkBillingSupported();
        
        // Has the database been initialized?
        SharedPreferences prefs = mActivity.getPreferences( Context.MODE_PRIVATE );
        // Decides whether onBillingSupported must restore transactions.
        mDBInitialized = prefs.getBoolean( DB_INITIALIZED, false );

        // Load purchase database
    	Cursor c = mPurchaseDatabase.queryAllPurchasedItems();
    	synchronized( mBoughtItems )
    	{
    		// Each row's "_id" becomes the key and "quantity" the value; a repeated id keeps the
    		// last row read.
    		while (c.moveToNext()) {
    			String key = c.getString(c.getColumnIndex("_id"));
    			int value = c.getInt(c.getColumnIndex("quantity"));
    			mBoughtItems.put(key, value);
    		}
    	}
  		c.close();
	}
	
	// Is the item with the given id currently bought?
	public boolean isItemBought( String itemid )
	{
		synchronized( mBoughtItems )
		{
			// An item counts as bought only with a quantity above zero: an unknown id or quantity
			// 0 gives false, and quantity 1 gives true.
			if( !mBoughtItems.containsKey( itemid ) )
				return false;
			else
				return (mBoughtItems.get( itemid ) > 0);
		}
	}

	public boolean isDBInitialized() { return mDBInitialized; }
	
	public int isBillingSupported() { return mBillingSupported; }
	
	public boolean requestPurchase( String produktId )
	{
		// Returns the billing service's result for the request; the outcome arrives later through
		// onRequestPurchaseResponse and onPurchaseStateChange.
		return mBillingService.requestPurchase(produktId, null);
	}

	private void restoreDatabase()
	{
		// Restored items come back through onPurchaseStateChange, and completion through
		// onRestoreTransactionsResponse.
		mBillingService.restoreTransactions();
		Toast.makeText(mActivity, R.string.restoring_transactions, Toast.LENGTH_LONG).show();
	}
	
	public class FruitShootPurchaseObserver extends PurchaseObserver
	{
		public FruitShootPurchaseObserver( Activity act, Handler ha ) { super( act, ha ); }

		// Called when this procedure has connected to the billing service (or it has failed)
		@Override public void onBillingSupported( boolean supported )
		{
			mBillingSupported = (supported ? BILLING_SUPPORTED : BILLING_NOTSUPPORTED);
			
			// If it's supported, and we haven't restored the list of bought items, do it now.
			if (supported && !mDBInitialized)
			{
				// Runs at most once per install in practice, because the flag is persisted on
				// success.
				restoreDatabase();
			}

			mListener.onBillingSupported( supported );
		}

		@Override public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload)
		{
			// Only PURCHASED stores a quantity; other states are forwarded without touching the
			// map.
			if (purchaseState == Consts.PurchaseState.PURCHASED)
			{
				synchronized( mBoughtItems )
				{
					mBoughtItems.put( itemId, quantity );
				}
			}
			
			mListener.onPurchaseStateChange( purchaseState, itemId, quantity, purchaseTime, developerPayload );
		}

		@Override public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode)
		{
			// TO-DO: Tell Unity that this failed
			if (responseCode != Consts.ResponseCode.RESULT_OK)
			{
				if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED)
				{
				}
				else
				{
				}
			}
			mListener.onRequestPurchaseResponse(request, responseCode);
		}

		// Called after restoring database
		@Override public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode)
		{
			// On any other response code the flag stays false, so the restore is tried again the
			// next time billing is reported supported.
			if( responseCode == Consts.ResponseCode.RESULT_OK )
			{
				SharedPreferences prefs = mActivity.getPreferences( Context.MODE_PRIVATE );
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean( DB_INITIALIZED, true );
				mDBInitialized = true;
				edit.commit();
			}
			mListener.onRestoreTransactionsResponse(request, responseCode);
		}
	}
	
	interface PurchaseEventListener
	{
		void onBillingSupported(boolean supported);
		void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload);
		void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode);
		void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode);
	}
}
