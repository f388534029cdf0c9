/*
 * Callbacks by which a network reports how each banner or interstitial attempt ended.
 */
package com.valdalin.haad;

import java.util.HashMap;

public interface IHaadAdListener {
	void onResultBanner(IHaadAd ad, HaadAdResult result, HashMap<String, Object> extra);

	void onResultInterstitial(IHaadAd ad, HaadAdResult result, HashMap<String, Object> extra);
}
