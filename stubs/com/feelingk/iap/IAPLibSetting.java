package com.feelingk.iap;

/** Stand-in for SK T store's SDK: its settings. */
public class IAPLibSetting {
	public String AppID;
	public String BP_IP;
	public int BP_Port;
	public IAPLib.OnClientListener ClientListener;
}
