/*
 * A single shared holder for one MoPubView, the layout it goes into, and the type of the last ad
 * shown. updateAd stores the view. loadAd then moves that view into a given layout, sizes the
 * layout by the last ad type, enables auto-refresh and reports onAdShow.
 */
package com.cc.promote.banner;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.cc.promote.BannerAds;
import com.cc.promote.utils.Utils;
import com.mopub.mobileads.MoPubView;

public class BannerAdManager {
    /**
     * Created on the first getInstance call. The synchronized method stops two threads from each
     * creating an instance.
     */
    private static BannerAdManager instance;
    private MoPubView moPubView;
    /**
     * Decides how loadAd sizes the layout. It starts as UNKNOW, which matches no case and leaves
     * the size unchanged.
     */
    private BannerAds.BANNER_AD_TYPE last_show_type = BannerAds.BANNER_AD_TYPE.UNKNOW;

    private ViewGroup ad_layout;

    private BannerAdManager() {
    }

    public synchronized static BannerAdManager getInstance() {
        if (instance == null) {
            instance = new BannerAdManager();
        }
        return instance;
    }

    public ViewGroup getAdLayout() {
        return ad_layout;
    }

    public void setAdLayout(ViewGroup adLayout) {
        this.ad_layout = adLayout;
    }

    public boolean hasAd() {
        return moPubView != null;
    }

    public MoPubView getAdView() {
        return moPubView;
    }

    public BannerAds.BANNER_AD_TYPE getLastAdType() {
        return last_show_type;
    }

    public void setLastAdType(BannerAds.BANNER_AD_TYPE adType) {
        this.last_show_type = adType;
    }

    /**
     * loadAd does nothing until a non-null view has been set here.
     */
    public void updateAd(MoPubView mopubView) {
        this.moPubView = mopubView;
    }

    /**
     * Returns without doing anything if no view is held or adLayout is null. adLayout must already
     * have layout params, because they are edited and set back.
     */
    public void loadAd(Context context,ViewGroup adLayout,BannerAdListener adListener) {
        if (moPubView == null || adLayout == null) {
            return;
        }
        ViewGroup moPubParent = (ViewGroup) moPubView.getParent();
        if (moPubParent != null) {
            // A view can have only one parent, so it is taken out of its old container first. This
            // removes every child of that container, not just the ad.
            moPubParent.removeAllViews();
        }

        adLayout.removeAllViews();

        ViewGroup.LayoutParams layoutParams = adLayout.getLayoutParams();
        DisplayMetrics displayMetrics = null;

        switch (getLastAdType()) {
            case ADMOB:
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                break;
            case ADMOB_NATIVE:
            case MOPUB:
                displayMetrics = context.getResources()
                        .getDisplayMetrics();
                layoutParams.width = displayMetrics.widthPixels;

                // 50 dp in pixels: at density 3.0 this gives 150.5, which becomes 150.
                layoutParams.height = (int) (50 * displayMetrics.density + 0.5f);
                break;
            case FAN:
                displayMetrics = context.getResources()
                        .getDisplayMetrics();
                layoutParams.width = displayMetrics.widthPixels;

                // The height from the FAN size is treated as dp and converted the same way.
                layoutParams.height = (int) (Utils.getFANSize(context.getApplicationContext()).getHeight()
                        * displayMetrics.density + 0.5f);
                break;
        }

        adLayout.setLayoutParams(layoutParams);
        adLayout.addView(moPubView);

        // 启动Mopub的自动刷新广告机制
        moPubView.setAutorefreshEnabled(true);
        if (adListener != null) {
            // Reports MOPUB whatever the last ad type was.
            adListener.onAdShow(BannerAds.BANNER_AD_TYPE.MOPUB);
        }
    }
}
