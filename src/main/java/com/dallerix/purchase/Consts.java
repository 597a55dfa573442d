package com.dallerix.purchase;

/**
 * The billing protocol's codes. Each enum's order follows the numbers the store sends.
 */
public class Consts
{
	public enum PurchaseState
	{
		PURCHASED, CANCELED, REFUNDED;

		public static PurchaseState valueOf(int index) { return values()[index]; }
	}

	public enum ResponseCode
	{
		RESULT_OK, RESULT_USER_CANCELED;

		public static ResponseCode valueOf(int index) { return values()[index]; }
	}
}
