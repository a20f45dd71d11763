/*
 * Declares the settings a host supplies for card ads: which ad sources are enabled, their
 * placement ids, an ad-choice position, and config data read with a Context. It also supplies the
 * AdMob request builder and native ad size.
 */
package com.cc.promote.card;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

public interface CardAdsProvider {
    boolean enableSelfNative();
    boolean enableMobvista();
    boolean enableFanNative();
    boolean showFanAdOnSuccess();
    boolean enableAdmobNative();
    int getAdmobAdChoicePosition();
    boolean enableAdmobAdvancedNative();
    String getMobvistaId();
    String getFanHighNativeId();
    String getAdmobHighNativeId();
    String getAdmobHighAdvancedNativeId();
    String getAdmobLowAdvancedNativeId();
    String getAdmobRealTimeId();
    String getConfigData(final Context context);
    AdRequest.Builder getAdmobRequestBuilder(final Context context);
    AdSize getAdmobNativeSize();
}
