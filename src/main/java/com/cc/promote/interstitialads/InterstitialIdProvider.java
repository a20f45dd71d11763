/*
 * Supplies the ordering configuration and the per-network ad unit ids used by the mediation
 * waterfall.
 */
package com.cc.promote.interstitialads;

public interface InterstitialIdProvider {
	public String getConfigure();

	public String getFacebookHigh();

	public String getFacebookLow();

	public String getAdmobHigh();

	public String getAdmobLow();

	public String getAdmobRealtime();
}
