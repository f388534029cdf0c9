package com.feelingk.lguiab.vo;

/** Stand-in for LG U+ store's SDK: an item's use. */
public class UseItemInfo {
}
