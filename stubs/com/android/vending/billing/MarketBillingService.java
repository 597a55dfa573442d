/*
 * Stand-in for the store's in-app billing service, which lives in the store app and can't be had
 * here. Each application has one account: the orders made for it, and the items that a test's own
 * call to payFor has had it pay for. Unpaid, a purchase request comes back cancelled.
 */
package com.android.vending.billing;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class MarketBillingService
{
	public static final int RESULT_OK = 0, RESULT_USER_CANCELED = 1;
	public static final int PURCHASED = 0;

	// Receives each order the service delivers
	public interface OrderListener
	{
		void onOrder(String orderId, String itemId, int purchaseState, long purchaseTime, String developerPayload);
	}

	private static class Order
	{
		String mOrderId, mItemId, mDeveloperPayload;
		long mPurchaseTime;
	}

	private static class Account
	{
		List<Order> mOrders = new ArrayList<Order>();
		Set<String> mPaid = new HashSet<String>();
	}

	private static final Map<Context, Account> sAccounts = new WeakHashMap<Context, Account>();
	private static int sOrderCount;

	private static Account account(Context context)
	{
		return sAccounts.computeIfAbsent(context.getApplicationContext(), c -> new Account());
	}

	public static int checkBillingSupported()
	{
		return RESULT_OK;
	}

	// Has the account pay for the next purchase of the item. Only a test calls this.
	public static synchronized void payFor(Context context, String itemId)
	{
		account(context).mPaid.add(itemId);
	}

	public static synchronized int requestPurchase(Context context, String itemId, String developerPayload, OrderListener listener)
	{
		Account account = account(context);
		if (!account.mPaid.remove(itemId))
			return RESULT_USER_CANCELED;

		Order order = new Order();
		order.mOrderId = "order-" + (++sOrderCount);
		order.mItemId = itemId;
		order.mDeveloperPayload = developerPayload;
		order.mPurchaseTime = System.currentTimeMillis();
		account.mOrders.add(order);
		listener.onOrder(order.mOrderId, itemId, PURCHASED, order.mPurchaseTime, developerPayload);
		return RESULT_OK;
	}

	// Delivers every order of the account again
	public static synchronized int restoreTransactions(Context context, OrderListener listener)
	{
		for (Order order : account(context).mOrders)
			listener.onOrder(order.mOrderId, order.mItemId, PURCHASED, order.mPurchaseTime, order.mDeveloperPayload);
		return RESULT_OK;
	}
}
