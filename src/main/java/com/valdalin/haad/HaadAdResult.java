/*
 * Outcome a network reports; HaadCtrl tries the next network on anything but SUCCESS.
 */
package com.valdalin.haad;

public enum HaadAdResult {
	SUCCESS,
	NO_AD,
	DEVELOP_ERROR,
	SERVER_ERROR
}
