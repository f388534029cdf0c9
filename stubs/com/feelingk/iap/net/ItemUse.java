package com.feelingk.iap.net;

/** Stand-in for SK T store's SDK: an item's use. */
public class ItemUse {
}
