/*
 * Stand-in for MoPub's Admob native banner custom event (an ad service, outside the built
 * library): only the two settings Promoter.setParams writes.
 */
package com.mopub.mobileads;

public class AdmobNativeBanner {
    public static int AD_LAYOUT_ID;
    public static int AD_CHOICE_POSITION;
}
