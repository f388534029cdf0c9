/*
 * Mutable global flags for two test modes and an ad channel identifier.
 */
package com.valdalin.haad;

public class HaadConfig {
	public static boolean ADMOB_TEST_MODE = false;
	public static boolean HAAD_TEST_MODE = false;
	public static String ADPOST_CHANNEL_ID = "YOUR_ADPOST_CHANNEL_ID";
}
