package com.feelingk.iap.net;

/** Stand-in for SK T store's SDK: one item's ownership. */
public class ItemAuthInfo {
	public byte[] pExpireDate;
	public int pCount;
}
