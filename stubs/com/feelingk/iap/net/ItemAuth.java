package com.feelingk.iap.net;

/** Stand-in for SK T store's SDK: an item of the purchase history. */
public class ItemAuth {
	public String pId;
	public String pName;
}
