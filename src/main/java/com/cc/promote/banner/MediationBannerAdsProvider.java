/*
 * Supplies per-network banner settings: MoPub id, AdMob and Facebook low and high ids, on/off
 * switches per network, a child-directed flag, and a Mobvista native id.
 */
package com.cc.promote.banner;

public interface MediationBannerAdsProvider {
    String getMopubId();

    boolean enableAdmobAdvancedNative();

    String getAdmobAdvancedNativeLowId();

    String getAdmobAdvancedNativeHighId();

    boolean enableAdmob();

    String getAdmobLowId();

    String getAdmobHighId();

    boolean adsForChild();

    boolean enableFacebookAd();

    String getFacebookNativeLowPlacement();

    String getFacebookNativeHighPlacement();

    String getFacebookLowPlacement();

    String getFacebookHighPlacement();

    boolean enableMopu();

    boolean enableMobvista();

    String getMobvistaNativeId();
}
