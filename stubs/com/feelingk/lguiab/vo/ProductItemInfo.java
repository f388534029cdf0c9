package com.feelingk.lguiab.vo;

/** Stand-in for LG U+ store's SDK: an owned item. */
public class ProductItemInfo {
	private final String mPid, mProductName, mEndDate;

	public ProductItemInfo(String pid, String productName, String endDate) {
		mPid = pid;
		mProductName = productName;
		mEndDate = endDate;
	}

	public String getPid() { return mPid; }

	public String getProductName() { return mProductName; }

	/** yyyyMMddHHmmss */
	public String getEndDate() { return mEndDate; }
}
