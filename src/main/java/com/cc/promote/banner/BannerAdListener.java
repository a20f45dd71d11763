/*
 * Callbacks a banner host receives on show or click, with the network type.
 */
package com.cc.promote.banner;

import com.cc.promote.BannerAds;

public interface BannerAdListener {
    void onAdShow(BannerAds.BANNER_AD_TYPE type);

    void onAdClicked(BannerAds.BANNER_AD_TYPE type);
}
