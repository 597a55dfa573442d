/*
 * Static relay between BillingService and the game: every answer goes to the observer last passed
 * to register, and with none registered it is dropped. All methods lock the class, so one order's
 * database write and post finish before the next answer starts.
 */
package com.dallerix.purchase;

import android.content.Context;

/**
 * Hands the billing service's answers on to the registered PurchaseObserver. A purchase state
 * change is written to the PurchaseDatabase first, so the observer gets the item's new quantity.
 */
public class ResponseHandler
{
	private static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer)
	{
		sPurchaseObserver = observer;
	}

	public static synchronized void checkBillingSupportedResponse(boolean supported)
	{
		if (sPurchaseObserver != null)
			sPurchaseObserver.postBillingSupported(supported);
	}

	public static synchronized void purchaseResponse(Context context, Consts.PurchaseState purchaseState, String itemId, String orderId, long purchaseTime, String developerPayload)
	{
		// A new database is opened each time and closed before the post. Counting after the
		// replace means a repeated order id counts once, and a later REFUNDED for the same id
		// brings the count down.
		PurchaseDatabase db = new PurchaseDatabase(context);
		int quantity = db.updatePurchase(orderId, itemId, purchaseState);
		db.close();
		if (sPurchaseObserver != null)
			sPurchaseObserver.postPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime, developerPayload);
	}

	public static synchronized void responseCodeReceived(BillingService.RequestPurchase request, Consts.ResponseCode responseCode)
	{
		if (sPurchaseObserver != null)
			sPurchaseObserver.postRequestPurchaseResponse(request, responseCode);
	}

	public static synchronized void responseCodeReceived(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode)
	{
		if (sPurchaseObserver != null)
			sPurchaseObserver.postRestoreTransactionsResponse(request, responseCode);
	}
}
