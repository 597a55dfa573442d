/*
 * Robolectric tests of the purchase path: the ad-removal purchase through MarketBillingService,
 * the orders written to purchase.db, and what a restart or cleared data keeps. Quantities are read
 * straight from the database, and idle runs the main looper so callbacks posted through
 * ResponseHandler have arrived before each assert.
 */
package com.dallerix.fruitshoot;

import static com.dallerix.fruitshoot.TestSupport.adsShown;
import static com.dallerix.fruitshoot.TestSupport.count;
import static com.dallerix.fruitshoot.TestSupport.idle;
import static com.dallerix.fruitshoot.TestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.android.vending.billing.MarketBillingService;
import com.dallerix.purchase.Consts;
import com.dallerix.purchase.PurchaseDatabase;
import com.dallerix.purchase.ResponseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest
{
	/**
	 * Scans every grouped row; -1 means the item has no row at all, and 0 means its rows exist but
	 * none stands PURCHASED.
	 */
	private static int quantity(Context context, String itemId)
	{
		Cursor c = new PurchaseDatabase(context).queryAllPurchasedItems();
		int quantity = -1;
		while (c.moveToNext())
			if (c.getString(0).equals(itemId))
				quantity = c.getInt(1);
		c.close();
		return quantity;
	}

	// Buys the ad removal after the account has paid for it
	private static TwoPlayerFruitShootActivity buy()
	{
		TwoPlayerFruitShootActivity activity = start().get();
		// payFor must come first: requestPurchase removes the item from the paid set, and when
		// unpaid it returns RESULT_USER_CANCELED without making an order.
		MarketBillingService.payFor(activity, TwoPlayerFruitShootActivity.ArticleAdRemove);
		activity.removeAds();
		idle();
		return activity;
	}

	@Test
	public void billingCheckRestoresUntilOneRestoreSucceeds()
	{
		TwoPlayerFruitShootActivity activity = buy();
		assertEquals(activity.getString(R.string.restoring_transactions), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.getPreferences(Context.MODE_PRIVATE).getBoolean(PurchaseModule.DB_INITIALIZED, false));
		ShadowToast.reset();
		start();
		assertEquals(0, ShadowToast.shownToastCount());

		// Cleared data: the restore brings the paid order back into the database
		activity.getPreferences(Context.MODE_PRIVATE).edit().clear().commit();
		// The billing account is kept by the application context, not in the file, so the next
		// start's restore can replay the paid order into a new database.
		activity.deleteDatabase("purchase.db");
		activity = start().get();
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(1, quantity(activity, TwoPlayerFruitShootActivity.ArticleAdRemove));
		assertFalse(adsShown(activity));
	}

	@Test
	public void removeAdsHidesAdsOnlyWhenPaid()
	{
		TwoPlayerFruitShootActivity activity = start().get();
		assertTrue(activity.showRemoveAds());
		activity.removeAds();
		idle();
		assertTrue(adsShown(activity));
		// The cancelled request wrote no row, hence -1 rather than 0.
		assertEquals(-1, quantity(activity, TwoPlayerFruitShootActivity.ArticleAdRemove));

		activity = buy();
		assertFalse(adsShown(activity));
		// Once paid, the activity no longer offers the removal.
		assertFalse(activity.showRemoveAds());
		assertEquals(1, quantity(activity, TwoPlayerFruitShootActivity.ArticleAdRemove));
	}

	@Test
	public void purchaseKeptForTheNextStart()
	{
		buy();
		ShadowLog.reset();
		TwoPlayerFruitShootActivity activity = start().get();
		assertFalse(adsShown(activity));
		// A start after the purchase starts neither ad network: no Heyzap start and no AdMob line
		// are logged.
		assertEquals(0, count("Heyzap", "started"));
		assertEquals(0, count("AdMob", ""));
	}

	@Test
	public void onlyPurchasedOrdersCount()
	{
		TwoPlayerFruitShootActivity activity = start().get();
		PurchaseModule module = new PurchaseModule(activity, activity);
		// Same order id twice: replace keeps one history row, so the count is 1, not 2.
		ResponseHandler.purchaseResponse(activity, Consts.PurchaseState.PURCHASED, "gem", "order-gem", 0, null);
		ResponseHandler.purchaseResponse(activity, Consts.PurchaseState.PURCHASED, "gem", "order-gem", 0, null);
		idle();
		assertEquals(1, quantity(activity, "gem"));
		assertTrue(module.isItemBought("gem"));

		// A refund counts no more in the database, but leaves the running module's answer
		ResponseHandler.purchaseResponse(activity, Consts.PurchaseState.REFUNDED, "gem", "order-gem", 0, null);
		idle();
		// The row stays with state REFUNDED, so SUM(state = ?) gives 0 and quantity returns 0, not
		// -1.
		assertEquals(0, quantity(activity, "gem"));
		assertTrue(module.isItemBought("gem"));
		assertFalse(new PurchaseModule(activity, activity).isItemBought("gem"));
	}
}
