package com.dallerix.purchase;

import android.content.Context;

import com.android.vending.billing.MarketBillingService;

/**
 * Sends the game's billing requests to the store's billing service and hands every answer to
 * ResponseHandler.
 */
public class BillingService implements MarketBillingService.OrderListener
{
	private Context mContext;

	// Each request's answer reaches the observer with its request
	public static class RequestPurchase { }
	public static class RestoreTransactions { }

	public void setContext(Context context)
	{
		mContext = context;
	}

	public void checkBillingSupported()
	{
		int code = MarketBillingService.checkBillingSupported();
		ResponseHandler.checkBillingSupportedResponse(code == MarketBillingService.RESULT_OK);
	}

	// Returns whether the request was sent. The store's orders arrive through onOrder.
	public boolean requestPurchase(String itemId, String developerPayload)
	{
		int code = MarketBillingService.requestPurchase(mContext, itemId, developerPayload, this);
		ResponseHandler.responseCodeReceived(new RequestPurchase(), Consts.ResponseCode.valueOf(code));
		return true;
	}

	public void restoreTransactions()
	{
		int code = MarketBillingService.restoreTransactions(mContext, this);
		ResponseHandler.responseCodeReceived(new RestoreTransactions(), Consts.ResponseCode.valueOf(code));
	}

	@Override
	public void onOrder(String orderId, String itemId, int purchaseState, long purchaseTime, String developerPayload)
	{
		ResponseHandler.purchaseResponse(mContext, Consts.PurchaseState.valueOf(purchaseState), itemId, orderId, purchaseTime, developerPayload);
	}
}
