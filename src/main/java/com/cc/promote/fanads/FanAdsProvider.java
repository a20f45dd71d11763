/*
 * Exposes one getter that returns a native-ad placement ID string.
 */
package com.cc.promote.fanads;

public interface FanAdsProvider {
    String getFanNativeID();
}
