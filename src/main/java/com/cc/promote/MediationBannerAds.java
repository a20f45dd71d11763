/*
 * Fills a banner container by working through a server-supplied, ordered list of ad network tags,
 * one network at a time, until one renders. loadAds resets state, shows the house ad, reads the
 * list and starts loadNext. Each loader reports back through onBannerLoaded or onBannerLoadFailed,
 * and a failure moves on to the next tag. A successful render arms a delayed refresh on the
 * handler, and its runnable calls reload to restart the list from the first tag. Native-ad
 * successes are posted to the handler's thread before views are touched, and a static last-shown
 * title lets each native path skip an ad identical to the previous one.
 */
package com.cc.promote;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cc.promote.admob.CustomAdmobNativeAd;
import com.cc.promote.banner.MediationBannerAdsAdapter;
import com.cc.promote.banner.MediationBannerAdsProvider;
import com.cc.promote.data.ServerData;
import com.cc.promote.fanads.FanAdView;
import com.cc.promote.fanads.FanAdsContext;
import com.cc.promote.fanads.FixedNativeAd;
import com.cc.promote.fanads.NativeAdData;
import com.cc.promote.mobvista.MobvistaNativeAd;
import com.cc.promote.mobvista.MobvistaNativeData;
import com.cc.promote.model.SelfAd;
import com.cc.promote.utils.DisplayUtils;
import com.cc.promote.utils.PromoteGAUtils;
import com.cc.promote.utils.Utils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.Frame;
import com.mobvista.msdk.out.MvNativeHandler;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;

public class MediationBannerAds {
    private String TAG = "MediationBannerAds";


    /**
     * Network-specific ad objects. clear() destroys and nulls them before a loader creates its
     * own, so each field holds at most the object of the loader that last ran.
     */
    private AdView adView;
    private FanAdView fanView;
    private SelfBannerAdsView selfBannerAdsView;
    private FixedNativeAd fixedNativeAd;
    private NativeAdData nativeAdData;
    private NativeAppInstallAdView nativeAppInstallAdView;
    private CustomAdmobNativeAd customAdmobNativeAd;
    private NativeContentAdView nativeContentAdView;
    private MoPubView moPubView;
    private MobvistaNativeAd mobvistaNativeAd;
    private MobvistaNativeData mobvistaNativeData;
    /**
     * Container passed to loadAds. Every success path empties it and adds its own view, so it must
     * be set before any load starts.
     */
    private ViewGroup ad_layout;
    /**
     * Title, or app name, of the last native ad shown. It is static, so all instances share it,
     * and a new native ad whose title matches it case-insensitively is skipped.
     */
    private static String lastAdTitle;
    /**
     * Ordered network tags parsed by getConfig. A failed parse or an empty server value leaves the
     * previous array in place.
     */
    private JSONArray native_ad_config;
    /**
     * Index of the next tag loadNext will try. It is incremented before that tag's loader runs and
     * reset to 0 by reload and destroyAd.
     */
    private int load_step = 0;

    private MediationBannerAdsProvider adsProvider;
    private MediationBannerAdsAdapter adsAdapter;

    /**
     * Current refresh switch. pauseRefresh turns it off while mPreviousAutoRefreshSetting
     * remembers the value that onResume restores.
     */
    private boolean mAutoRefreshEnabled = true;
    /**
     * Set at the end of loadAds. Before that, setAutorefreshEnabled neither logs nor schedules
     * when enabling.
     */
    private boolean mAdWasLoaded;
    /**
     * True from the moment loadNext picks a tag until a banner is shown or the list runs out.
     * reload only restarts the list while this is false.
     */
    private boolean mIsLoading;
    private boolean mPreviousAutoRefreshSetting = true;
    /**
     * Refresh delay in milliseconds from ServerData. A null or non-positive value disables
     * scheduling.
     */
    private Integer mRefreshTimeMillis;
    /**
     * The Handler is built without a Looper, so it binds to the thread that constructs this
     * object. That thread needs a Looper, and every posted render and refresh runs there.
     */
    private MediationBannerAdsHandler mHandler = new MediationBannerAdsHandler(this);
    /**
     * Posted with a delay to reload the ads. It is created in the constructor and captures the
     * constructor's Context, which every refresh then uses, whatever Context loadAds later
     * received.
     */
    private final Runnable mRefreshRunnable;


    /**
     * Moves child into parent, first detaching it from any current parent, because a View can have
     * only one parent and addView throws otherwise. It does nothing if either argument is null.
     */
    private static void addViewSafely(ViewGroup parent, View child) {
        if (parent != null && child != null) {
            if (child.getParent() instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) child.getParent();
                viewGroup.removeView(child);
            }
            parent.addView(child);
        }
    }

    /**
     * Holds the banner through a WeakReference. getBannerAds returns null once the banner has been
     * collected, and each posted runnable checks for that before acting.
     */
    class MediationBannerAdsHandler extends Handler {
        private WeakReference<MediationBannerAds> reference;

        public MediationBannerAdsHandler(MediationBannerAds bannerAds) {
            reference = new WeakReference<MediationBannerAds>(bannerAds);
        }

        public MediationBannerAds getBannerAds() {
            return reference.get();
        }
    }


    /**
     * Order matters here: adsAdapter must be assigned before updateAdLayoutHeight runs, because
     * that method reads the adapter's native layout.
     */
    public MediationBannerAds(final Context context, MediationBannerAdsProvider adsProvider, final MediationBannerAdsAdapter adsAdapter) {
        this.adsProvider = adsProvider;
        this.adsAdapter = adsAdapter;

        updateAdLayoutHeight(context);
        mRefreshRunnable = new Runnable() {
            public void run() {
                if (mHandler != null && mHandler.getBannerAds() != null) {
                    mHandler.getBannerAds().reload(context);
                }
            }
        };
        // Read only once, so a server change to the refresh time takes effect only in a new
        // instance.
        mRefreshTimeMillis = ServerData.getBannerRefreshTime(context);
    }

    /*******************
     * Ad Refreshing
     *******************/
    public boolean getAutorefreshEnabled() {
        return mAutoRefreshEnabled;
    }

    /**
     * Stores the switch and acts on it. With an ad already loaded, enabling re-arms the timer;
     * disabling always cancels any pending refresh. Enabling before loadAds has run only stores
     * the flag.
     */
    private void setAutorefreshEnabled(boolean enabled) {
        boolean autorefreshChanged = (mAdWasLoaded && mAutoRefreshEnabled != enabled);

        if(autorefreshChanged) {
            String status = (enabled ? "enabled" : "disabled");
            Log.d(TAG, "Refresh " + status + " for mediation banner ad.");
        }

        mAutoRefreshEnabled = enabled;

        if (mAdWasLoaded && mAutoRefreshEnabled) {
            scheduleRefreshTimerIfEnabled();
        } else if (!mAutoRefreshEnabled) {
            cancelRefreshTimer();
        }
    }

    /**
     * Saves the current switch before turning refresh off, so unpauseRefresh can restore it. For
     * example, with refresh on, onPause stores true and onResume turns it back on.
     */
    private void pauseRefresh() {
        mPreviousAutoRefreshSetting = mAutoRefreshEnabled;
        setAutorefreshEnabled(false);
    }

    private void unpauseRefresh() {
        setAutorefreshEnabled(mPreviousAutoRefreshSetting);
    }

    /**
     * Also overwrites the saved value, so a choice made while paused survives onResume. After
     * onPause, setAutorefreshEnable(false) sets both fields to false, and unpauseRefresh then
     * keeps refresh off.
     */
    private void forceSetAutorefreshEnabled(boolean enabled) {
        mPreviousAutoRefreshSetting = enabled;
        setAutorefreshEnabled(enabled);
    }

    /**
     * Cancels first so that at most one refresh runnable is ever pending. It then posts one only
     * if refresh is on and the delay is a positive number.
     */
    void scheduleRefreshTimerIfEnabled() {
        cancelRefreshTimer();
        if (mAutoRefreshEnabled && mRefreshTimeMillis != null && mRefreshTimeMillis > 0) {
            Log.d(TAG, "Schedule Refresh for mediation banner ad.");
            mHandler.postDelayed(mRefreshRunnable, mRefreshTimeMillis);
        }
    }

    private void cancelRefreshTimer() {
        mHandler.removeCallbacks(mRefreshRunnable);
    }

    public void setAutorefreshEnable(final boolean enable) {
        forceSetAutorefreshEnabled(enable);
    }

    /**
     * Runs from the refresh timer. If a pass over the tags is still in progress it waits another
     * interval; otherwise it starts over at the first tag.
     */
    private void reload(final Context context) {
        if (mIsLoading) {
            scheduleRefreshTimerIfEnabled();
        } else {
            load_step = 0;
            loadNext(context);
        }
    }


    /*******************
     * Ad Loading
     *******************/
    public void onBannerLoaded() {
        // Every success path calls this. Clearing mIsLoading lets the next reload start a fresh
        // pass, and the next refresh is armed here.
        mIsLoading = false;
        if (mAutoRefreshEnabled) {
            scheduleRefreshTimerIfEnabled();
        }
    }

    public void onBannerLoadFailed(final Context context) {
        // A failure only advances the list. load_step already points past the failed tag, so no
        // tag is retried within one pass.
        loadNext(context);
    }

    private void updateAdLayoutHeight(Context context) {
        // Gives the adapter's native layout full width and the Facebook banner height converted
        // from dp to pixels, so native ads take the same height as a Facebook banner.
        View view = adsAdapter.getNativeLayout();

        int height = DisplayUtils.dp2px(context, Utils.getFANSize(context).getHeight());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        view.setLayoutParams(layoutParams);
    }

    public void loadAds(final Context context, final ViewGroup ad_layout) {

        // Stored before any loader runs, because success callbacks render into this container.
        this.ad_layout = ad_layout;

        if (android.os.Build.VERSION.SDK_INT == 21) {
            // software rendering for the container on API 21
            ad_layout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Tears down any previous ad and resets load_step and mIsLoading, so the new pass starts
        // at the first tag.
        destroyAd();

        // Shows the house ad first, when the server supplies one, so the container has content
        // while networks load. The clear() inside it leaves the container's views alone.
        loadSelfBannerAd(context);

        // The config is read again on every loadAds call, so a new server order applies from the
        // next call.
        getConfig(context);
        loadNext(context);

        // Set only after the first loadNext call, which may already have finished synchronously if
        // every tag failed at once.
        mAdWasLoaded = true;
    }

    private void getConfig(Context context) {
        String ad_config = ServerData.getBannerAdConfig(context);

        try {
            // An empty server value skips parsing and keeps whatever array an earlier call stored.
            if (!TextUtils.isEmpty(ad_config)) {
                Log.d(TAG, "Banner ad order:" + ad_config);
                native_ad_config = new JSONArray(ad_config);
                for (int i = 0; i < native_ad_config.length(); i++) {
                    // Starts a Mobvista preload for each "mob" entry, matched case-insensitively
                    // here, when the id is set and Mobvista is enabled. This happens before the
                    // list reaches that tag.
                    if ("mob".equalsIgnoreCase(native_ad_config.getString(i))
                            && !TextUtils.isEmpty(adsProvider.getMobvistaNativeId())) {
                        if(adsProvider.enableMobvista()){
                            MobvistaNativeAd.preload(adsProvider.getMobvistaNativeId());
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A malformed value is only logged. If parsing throws, native_ad_config keeps its
            // previous value, or stays null so that loadNext does nothing.
            e.printStackTrace();
        }
    }

    private void loadNext(final Context context) {
        // Without a config nothing loads, and mIsLoading is left unchanged.
        if (native_ad_config == null
                || native_ad_config.length() == 0) {
            return;
        }

        // Every tag has been tried in this pass. Clearing mIsLoading lets the next reload start
        // over, but no refresh is scheduled from here.
        if (load_step >= native_ad_config.length()) {
            mIsLoading = false;
            Log.d(TAG, "all ads is tried, but no lucky");
            return;
        }

        try {
            mIsLoading = true;
            // Example: with the config ["a-n-h","f-b-h","s"], the first call reads index 0 and
            // sets load_step to 1. If the AdMob native ad fails, onBannerLoadFailed calls back
            // here for index 1. If the Facebook banner also fails, "s" shows the house ad and arms
            // the refresh.
            String next_tag = native_ad_config.getString(load_step);
            load_step++;
            Log.d(TAG, "Try:" + next_tag);
            // Tags through "f-b-h" are matched case-sensitively and the last three
            // case-insensitively. Any other string reaches the else branch and is skipped.
            if (next_tag.equals("a-n-h")) {
                loadAdmobNative(context, adsProvider.getAdmobAdvancedNativeHighId());
            } else if (next_tag.equals("f-n-h")) {//facebook native high
                loadFanNative(context, adsProvider.getFacebookNativeHighPlacement());
            } else if (next_tag.equals("mob")) {
                loadMobvista(context, adsProvider.getMobvistaNativeId());
            } else if (next_tag.equals("mop")) {
                loadMopub(context, adsProvider.getMopubId());
            } else if (next_tag.equals("a-n-l")) {
                loadAdmobNative(context, adsProvider.getAdmobAdvancedNativeLowId());
            } else if (next_tag.equals("a-b-h")) {
                loadAdmob(context, adsProvider.getAdmobHighId());
            } else if (next_tag.equals("a-b-l")) {
                loadAdmob(context, adsProvider.getAdmobLowId());
            } else if (next_tag.equals("f-b-h")) {
                loadFacebook(context, adsProvider.getFacebookHighPlacement());
            } else if (next_tag.equalsIgnoreCase("f-n-l")) {//facebook native low
                loadFanNative(context, adsProvider.getFacebookNativeLowPlacement());
            } else if (next_tag.equalsIgnoreCase("f-b-l")) {//facebook low placement, loaded as native
                loadFanNative(context, adsProvider.getFacebookLowPlacement());
            } else if (next_tag.equalsIgnoreCase("s")) {
                loadSelfBannerAd(context);
                // The self ad ends the chain as a shown banner, so the refresh is armed.
                onBannerLoaded();
            } else {
                // Skips an unrecognised tag by recursing to the next one. The recursion depth is
                // bounded by the number of tags left.
                loadNext(context);
            }
        } catch (Exception e) {
            // An exception from the tag lookup or from a loader's synchronous part is only logged
            // here, and this pass does not advance from this point.
            e.printStackTrace();


        }

    }

    private void loadMopub(final Context context, String key) {

        // A disabled provider or a missing id counts as an immediate failure, so the pass moves
        // straight on to the next tag.
        if (!adsProvider.enableMopu() || TextUtils.isEmpty(key)) {
            onBannerLoadFailed(context);
            return;
        }

        // Destroys the previous network's ad objects but leaves the container's children in place,
        // so the old ad stays visible until this one loads.
        clear();

        try {

            moPubView = new MoPubView(context.getApplicationContext());
            moPubView.setAdUnitId(key);
            moPubView.setBannerAdListener(new MoPubView.BannerAdListener() {
                @Override
                public void onBannerLoaded(MoPubView banner) {
                    Log.d(TAG,"Mopub onBannerLoaded");
                    // Marks the load finished and arms the refresh before the banner is swapped
                    // into the container.
                    MediationBannerAds.this.onBannerLoaded();
                    ad_layout.removeAllViews();
                    // addViewSafely detaches the MoPub view first if it is still attached to
                    // another parent.
                    addViewSafely(ad_layout, banner);
                    PromoteGAUtils.getInstance().trackAdShow(context, "Mopub-Banner");
                }

                @Override
                public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                    // A MoPub failure advances to the next tag.
                    onBannerLoadFailed(context);
                    Log.d(TAG, "Mopub onBannerFailed : " + errorCode.toString());
                    PromoteGAUtils.getInstance().trackAdFailed(context, "Mopub-Banner", errorCode.toString() + "");
                }

                @Override
                public void onBannerClicked(MoPubView banner) {
                    Log.d(TAG,"Mopub banner clicked");
                }

                @Override
                public void onBannerExpanded(MoPubView banner) {

                }

                @Override
                public void onBannerCollapsed(MoPubView banner) {

                }
            });
            moPubView.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a Facebook native ad for the placement and renders it through the adapter's layout.
     * Both callbacks move onto the handler thread and then check that this loader is still the
     * current one, because clear() or destroyAd() may have replaced or dropped it in the meantime.
     */
    private void loadFanNative(final Context context, String key) {
        if (!adsProvider.enableFacebookAd() || TextUtils.isEmpty(key)) {
            onBannerLoadFailed(context);
            return;
        }

        clear();
        fixedNativeAd = new FixedNativeAd();
        // Results of a loader that was since dropped by clear() or destroyAd() are ignored.
        final FixedNativeAd loader = fixedNativeAd;
        fixedNativeAd.load(context.getApplicationContext(), key, new FixedNativeAd.OnFixedNativeAdListener() {
            @Override
            public void update(NativeAdData data) {
                Log.d(TAG, "Facebook native load success");
                // A null result is ignored. A non-null result is stored so the posted task can
                // confirm it is still the latest data.
                if (data != null && fixedNativeAd == loader) {
                    nativeAdData = data;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the handler thread: the banner still exists, this
                            // loader was not replaced, and no newer data arrived.
                            if(mHandler != null && mHandler.getBannerAds() != null
                                    && fixedNativeAd == loader && nativeAdData == data){
                                //check title, if same as last loaded ad, try next
                                String ad_title = nativeAdData.nativeAd.getAdTitle();
                                // A title equal to the previous native ad's, compared
                                // case-insensitively, is skipped and the next tag is tried. For
                                // example, "Puzzle" after "puzzle" moves on.
                                if (ad_title != null && ad_title.equalsIgnoreCase(lastAdTitle)) {
                                    Log.d(TAG, "Same ad as lat shown ad, skip");
                                    loadNext(context);
                                } else if (!loadFanNativeView(context, nativeAdData)) {
                                    onBannerLoadFailed(context);
                                } else {
                                    onBannerLoaded();
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void loadFailed() {
                Log.d(TAG, "Facebook native load failed");
                if (context != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A failure from a replaced loader is dropped, so it cannot advance a
                            // newer pass.
                            if(mHandler != null && mHandler.getBannerAds() != null && fixedNativeAd == loader){
                                onBannerLoadFailed(context);
                            }
                        }
                    });
                }
            }
        }, false, false);
    }

    /**
     * Fills the adapter's title, description, icon and action views from a Facebook native ad and
     * registers the layout for clicks. It then places the layout in a new FrameLayout with an
     * AdChoices overlay inside the container. Returns true only after every step completes; null
     * inputs, a missing layout or any exception give false.
     */
    protected boolean loadFanNativeView(final Context context, NativeAdData data) {
        if (context == null || data == null) {
            return false;
        }

        boolean result = false;

        try {
            NativeAd nativeAd = data.nativeAd;
            FrameLayout fl = new FrameLayout(context);

            View view = adsAdapter.getNativeLayout();

            if (view == null) {
                return result;
            }

            TextView titleView = adsAdapter.getTitleView();
            TextView desView = adsAdapter.getDesView();
            ImageView iv_icon = adsAdapter.getIconImageView();
            View btn_action = adsAdapter.getActionView();

            // An empty call-to-action leaves the button's previous text in place rather than
            // blanking it. The body text below follows the same rule.
            if (btn_action != null && btn_action instanceof TextView) {
                String buttonString = nativeAd.getAdCallToAction();
                if (!TextUtils.isEmpty(buttonString)) {
                    ((TextView) btn_action).setText(buttonString);
                }
            }
            if (iv_icon != null) {
                iv_icon.setVisibility(View.VISIBLE);

                //use pre loaded icon
                if (data.icon != null && !data.icon.isRecycled()) {
                    iv_icon.setImageBitmap(data.icon);
                } else {//download the icon
                    NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), iv_icon);
                }

            }
            if (titleView != null)
                titleView.setText(nativeAd.getAdTitle());
            if (desView != null) {
                String subtitle = nativeAd.getAdBody();
                if (!TextUtils.isEmpty(subtitle)) {
                    desView.setText(subtitle);
                }
            }

            // Makes the populated layout clickable for this ad before it is wrapped.
            nativeAd.registerViewForInteraction(view);

            // The same adapter layout is reused by every native network, so it is detached from
            // any earlier wrapper before being added to the new FrameLayout.
            if (view.getParent() != null) {
                ViewGroup parent = ((ViewGroup) view.getParent());
                parent.removeView(view);
            }
            fl.addView(view);

            // The container is emptied only here, after the view has been filled, so a failure
            // earlier on leaves the previous ad showing.
            ad_layout.removeAllViews();
            addViewSafely(ad_layout, fl);

            // Only clicks are logged. The load and error callbacks are empty because loading has
            // already finished.
            nativeAd.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                }

                @Override
                public void onAdLoaded(Ad ad) {
                }

                @Override
                public void onAdClicked(Ad ad) {
                    Log.d(TAG, "Facebook native ad clicked");
                }

            });
            // The AdChoices icon is 20dp wide and is overlaid on the ad inside the same
            // FrameLayout.
            AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(DisplayUtils.dp2px(context, 20), FrameLayout.LayoutParams.WRAP_CONTENT);

            // Reuses the adapter's AdMob AdChoices setting for the Facebook icon. Both -1 and
            // top-right place it at the top right, and any other value leaves the gravity unset.
            int admob_choice_posi = adsAdapter.getAdmobAdChoicePosition();

            switch (admob_choice_posi) {
                case NativeAdOptions.ADCHOICES_BOTTOM_LEFT:
                    lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    break;
                case NativeAdOptions.ADCHOICES_BOTTOM_RIGHT:
                    lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    break;
                case NativeAdOptions.ADCHOICES_TOP_LEFT:
                    lp.gravity = Gravity.TOP | Gravity.LEFT;
                    break;
                case NativeAdOptions.ADCHOICES_TOP_RIGHT:
                case -1: // position not set
                    lp.gravity = Gravity.TOP | Gravity.RIGHT;
                    break;
                default:
                    break;
            }
            fl.addView(adChoicesView, lp);

            // Recorded only after a full render, so the duplicate check compares against what was
            // actually shown.
            lastAdTitle = nativeAd.getAdTitle();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }


        return result;
    }

    /**
     * Requests an AdMob native ad that may come back as an app-install ad or a content ad. Both
     * paths wait for loadIcon, then render on the handler thread into a newly built native ad view
     * of the matching type.
     */
    private void loadAdmobNative(final Context context, String key) {
        if (Build.VERSION.SDK_INT == 18) {
            // native ads are skipped on API 18
            onBannerLoadFailed(context);
            return;
        }

        if (!adsProvider.enableAdmobAdvancedNative() || TextUtils.isEmpty(key)) {
            onBannerLoadFailed(context);
            return;
        }

        clear();
        try {

            // -1 means the adapter has no preference, and it is mapped to the top-right corner as
            // in the Facebook path.
            int choicePosition = adsAdapter.getAdmobAdChoicePosition();
            if (choicePosition == -1) {
                choicePosition = NativeAdOptions.ADCHOICES_TOP_RIGHT;
            }

            // The options ask for a single image, image URLs instead of downloaded images,
            // landscape orientation and the adapter's AdChoices corner.
            AdLoader adLoader = new AdLoader.Builder(context, key)
                    .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                        @Override
                        public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {

                            // Both native ad views are emptied whichever type arrives, because the
                            // previous ad may have been of the other type.
                            if (nativeAppInstallAdView != null) {
                                nativeAppInstallAdView.removeAllViews();
                            }
                            if (nativeContentAdView != null) {
                                nativeContentAdView.removeAllViews();
                            }

                            if (nativeAppInstallAd == null) {
                                onBannerLoadFailed(context);
                            } else {
                                // Rendering waits for loadIcon's callback. The posted task then
                                // reads customAdmobNativeAd from the field rather than the
                                // callback argument.
                                customAdmobNativeAd = new CustomAdmobNativeAd(context, nativeAppInstallAd);
                                customAdmobNativeAd.loadIcon(new CustomAdmobNativeAd.LoadImageListener() {
                                    @Override
                                    public void loadSuccess(final CustomAdmobNativeAd data) {
                                        Log.d(TAG, "Admob App install native load success");
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(mHandler != null && mHandler.getBannerAds() != null){
                                                    // The view is built only after the banner is
                                                    // confirmed to be alive. A duplicate title or a
                                                    // rendering error advances the list.
                                                    nativeAppInstallAdView = new NativeAppInstallAdView(context);
                                                    if (!loadAdmobAdvancedNativeView(context, customAdmobNativeAd, nativeAppInstallAdView)) {
                                                        onBannerLoadFailed(context);
                                                    } else {
                                                        onBannerLoaded();
                                                    }
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void loadFailed(CustomAdmobNativeAd data) {
                                        Log.d(TAG, "Admob App install native load failed");
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(mHandler != null && mHandler.getBannerAds() != null){
                                                    onBannerLoadFailed(context);
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    })
                    .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                        @Override
                        public void onContentAdLoaded(NativeContentAd nativeContentAd) {

                            // Same teardown as for app-install ads, so a content ad never shares a
                            // view with a previous install ad.
                            if (nativeAppInstallAdView != null) {
                                nativeAppInstallAdView.removeAllViews();
                            }
                            if (nativeContentAdView != null) {
                                nativeContentAdView.removeAllViews();
                            }

                            if (nativeContentAd == null) {
                                onBannerLoadFailed(context);
                            } else {
                                customAdmobNativeAd = new CustomAdmobNativeAd(context, nativeContentAd);
                                customAdmobNativeAd.loadIcon(new CustomAdmobNativeAd.LoadImageListener() {
                                    @Override
                                    public void loadSuccess(final CustomAdmobNativeAd data) {
                                        Log.d(TAG, "Admob content native load success");
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(mHandler != null && mHandler.getBannerAds() != null){
                                                    nativeContentAdView = new NativeContentAdView(context);
                                                    if (!loadAdmobAdvancedNativeView(context, customAdmobNativeAd, nativeContentAdView)) {
                                                        onBannerLoadFailed(context);
                                                    } else {
                                                        onBannerLoaded();
                                                    }
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void loadFailed(CustomAdmobNativeAd data) {
                                        Log.d(TAG, "Admob content native load failed");
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(mHandler != null && mHandler.getBannerAds() != null){
                                                    onBannerLoadFailed(context);
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    })
                    .withAdListener(new com.google.android.gms.ads.AdListener() {
                        // Fires when the user leaves the app through the ad, which is used here as
                        // the click signal.
                        @Override
                        public void onAdLeftApplication() {
                            super.onAdLeftApplication();
                            Log.d(TAG, "Admob advanced native clicked");
                        }

                        @Override
                        public void onAdFailedToLoad(int i) {
                            Log.d(TAG, "Admob native load failed: " + i);
                            super.onAdFailedToLoad(i);
                            onBannerLoadFailed(context);
                        }
                    })
                    .withNativeAdOptions(new NativeAdOptions.Builder()
                            .setRequestMultipleImages(false)
                            .setReturnUrlsForImageAssets(true)
                            .setAdChoicesPlacement(choicePosition)
                            .setImageOrientation(NativeAdOptions.ORIENTATION_LANDSCAPE)
                            .build())
                    .build();

            AdRequest.Builder adRequestBuilder
                    = new AdRequest.Builder();
            // Child-directed tagging is added only when the provider asks for it. The AdMob banner
            // loader applies the same rule.
            if (adsProvider.adsForChild()) {
                adRequestBuilder.tagForChildDirectedTreatment(true);
            }
            AdRequest adRequest
                    = adRequestBuilder.build();

            adLoader.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
            // A failure while building or starting the request counts as a load failure.
            onBannerLoadFailed(context);
        }
    }

    /**
     * Binds a loaded AdMob native ad to the shared layout inside the given native ad view and puts
     * that view in the container. Returns false on null inputs, a missing layout, a title equal to
     * the last shown one, or any exception; returns true after a full render.
     */
    private boolean loadAdmobAdvancedNativeView(final Context context, final CustomAdmobNativeAd customAdmobNativeAd, NativeAdView adView) {

        if (customAdmobNativeAd == null || adView == null) {
            return false;
        }

        boolean result = false;

        try {
            View view = adsAdapter.getNativeLayout();
            if (view == null) {
                return false;
            }

            // A duplicate returns false before any view is touched, so the current ad stays
            // visible while the next tag loads.
            if (customAdmobNativeAd.getTitle() != null
                    && customAdmobNativeAd.getTitle().toString().equalsIgnoreCase(lastAdTitle)) {
                Log.d(TAG, "Same ad as lat shown ad, skip");
                return false;
            }

            ImageView iv_icon = adsAdapter.getIconImageView();
            TextView titleView = adsAdapter.getTitleView();
            TextView desView = adsAdapter.getDesView();
            View btn_action = adsAdapter.getActionView();

            if (btn_action != null && btn_action instanceof TextView) {
                ((TextView) btn_action).setText(customAdmobNativeAd.getButtonText());
            }
            // Unlike the Facebook path, a missing or recycled icon hides the icon view instead of
            // being downloaded.
            if (iv_icon != null) {
                Bitmap bitmap = customAdmobNativeAd.getIconBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    iv_icon.setImageBitmap(bitmap);
                    iv_icon.setVisibility(View.VISIBLE);
                } else {
                    iv_icon.setImageBitmap(null);
                    iv_icon.setVisibility(View.GONE);
                }
            }
            if (titleView != null) {
                titleView.setText(customAdmobNativeAd.getTitle());
            }
            if (desView != null) {
                String subtitle = customAdmobNativeAd.getDesc() + "";
                if (!TextUtils.isEmpty(subtitle)) {
                    desView.setText(subtitle);
                }
            }


            // addViewSafely removes the shared layout from whatever view held it for the previous
            // ad before adding it here.
            adView.removeAllViews();
            addViewSafely(adView, view);
            // Asset views are registered before setNativeAd binds the ad. Neither format gets an
            // image view.
            if (adView instanceof NativeContentAdView) {
                NativeContentAdView contentAdView = (NativeContentAdView) adView;
                contentAdView.setHeadlineView(titleView);
                contentAdView.setImageView(null);
                contentAdView.setBodyView(desView);
                contentAdView.setCallToActionView(btn_action);
                contentAdView.setLogoView(iv_icon);//icon view doubles as logo
                adView.setNativeAd(customAdmobNativeAd.getNativeContentAd());
            } else if (adView instanceof NativeAppInstallAdView) {
                NativeAppInstallAdView installAdView = (NativeAppInstallAdView) adView;
                installAdView.setHeadlineView(titleView);
                installAdView.setImageView(null);
                installAdView.setBodyView(desView);
                installAdView.setCallToActionView(btn_action);
                installAdView.setIconView(iv_icon);
                adView.setNativeAd(customAdmobNativeAd.getNativeAppInstallAd());
            }

            // The container is swapped only after binding has succeeded.
            ad_layout.removeAllViews();
            addViewSafely(ad_layout, adView);
            // Updated last, so a render that threw earlier does not change the duplicate check.
            lastAdTitle = customAdmobNativeAd.getTitle().toString();

            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Loads a Mobvista native ad for the given id. Success hands the data to loadMobvistaView on
     * the handler thread; failure advances the list.
     */
    private void loadMobvista(final Context context, String key) {
        if (!adsProvider.enableMobvista() || TextUtils.isEmpty(key)) {
            onBannerLoadFailed(context);
            return;
        }

        clear();

        try {
            mobvistaNativeAd = new MobvistaNativeAd();
            mobvistaNativeAd.load(context, new MobvistaNativeAd.OnMobvistaNativeAdListener() {
                @Override
                public void update(MobvistaNativeData data) {
                    Log.d(TAG, "Mobvista native load success");
                    // Stored before posting, and the posted task reads the field, so a later
                    // update replaces what it renders.
                    mobvistaNativeData = data;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(mHandler != null && mHandler.getBannerAds() != null){
                                if (!loadMobvistaView(context, mobvistaNativeData)) {
                                    onBannerLoadFailed(context);
                                } else {
                                    onBannerLoaded();
                                }
                            }
                        }
                    });
                }

                @Override
                public void loadFailed() {
                    if (context != null) {
                        Log.d(TAG, "Mobvista native load failed");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(mHandler != null && mHandler.getBannerAds() != null){
                                    onBannerLoadFailed(context);
                                }
                            }
                        });
                    }
                }
            }, key, false);
        } catch (Exception e) {
            e.printStackTrace();
            // A synchronous failure from the SDK, whether an Exception or an Error, advances the
            // list.
            onBannerLoadFailed(context);
        } catch (Error e) {
            e.printStackTrace();
            onBannerLoadFailed(context);
        }
    }

    /**
     * Renders Mobvista campaign data into the shared layout. Returns false if the handler or
     * campaign is missing, the layout is missing, the app name matches the last shown ad, or
     * something throws.
     */
    private boolean loadMobvistaView(Context context, MobvistaNativeData mobvistaNativeData) {

        boolean result = false;

        // These fields are read outside the try block, so mobvistaNativeData itself must not be
        // null.
        MvNativeHandler mvNativeHandler = mobvistaNativeData.nativeHandler;
        Campaign mCampaign = mobvistaNativeData.compaign;

        if (mvNativeHandler == null || mCampaign == null) {
            return false;
        }

        try {
            View view = adsAdapter.getNativeLayout();
            if (view == null) {
                return false;
            }

            // Duplicates are detected by app name, compared case-insensitively with the last shown
            // title.
            if (mCampaign.getAppName() != null
                    && mCampaign.getAppName().equalsIgnoreCase(lastAdTitle)) {
                Log.d(TAG, "Same ad as lat shown ad, skip");
                return false;
            }

            ImageView iv_icon = adsAdapter.getIconImageView();
            TextView titleView = adsAdapter.getTitleView();
            TextView desView = adsAdapter.getDesView();
            View btn_action = adsAdapter.getActionView();

            if (btn_action != null && btn_action instanceof TextView) {
                ((TextView) btn_action).setText(mCampaign.getAdCall());
            }

            if (titleView != null) {
                titleView.setText(mCampaign.getAppName());
            }

            if (desView != null) {
                desView.setText(mCampaign.getAppDesc());
            }

            if (iv_icon != null) {
                Bitmap bitmap = mobvistaNativeData.icon;
                // The icon is shown only for a usable bitmap; a missing or recycled bitmap hides
                // the icon view.
                if (bitmap != null && !bitmap.isRecycled()) {
                    iv_icon.setImageBitmap(bitmap);
                    iv_icon.setVisibility(View.VISIBLE);
                } else {
                    iv_icon.setImageBitmap(null);
                    iv_icon.setVisibility(View.GONE);
                }
            }

            // The container is swapped before registration. registerView then ties clicks on the
            // layout to this campaign.
            ad_layout.removeAllViews();
            addViewSafely(ad_layout, view);

            mvNativeHandler.setAdListener(new MvNativeHandler.NativeAdListener() {

                @Override
                public void onAdClick(Campaign campaign) {
                    Log.d(TAG, "Mobvista ad clicked");
                }

                @Override
                public void onAdFramesLoaded(List<Frame> arg0) {

                }

                @Override
                public void onAdLoadError(String arg0) {

                }

                @Override
                public void onAdLoaded(List<Campaign> arg0, int arg1) {

                }

            });

            mvNativeHandler.registerView(view, mCampaign);
            // The app name becomes the last shown title, which the Facebook and AdMob native paths
            // also compare against.
            lastAdTitle = mCampaign.getAppName();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Loads a Facebook banner view sized by Utils.getFANSize. Only the provider switch gates this
     * loader.
     */
    private void loadFacebook(final Context context, String key) {
        if (!adsProvider.enableFacebookAd()) {
            onBannerLoadFailed(context);
            return;
        }
        clear();

        try {
            fanView = new FanAdView(new FanAdsContext(context), key,
                    Utils.getFANSize(context.getApplicationContext()));
            if (fanView != null) {
                fanView.setAdListener(new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        Log.d(TAG, "Facebook banner load failed:" + adError.getErrorMessage());
                        onBannerLoadFailed(context);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        if (fanView != null) {
                            // Cancels the view's timeout runnable once the ad has arrived.
                            fanView.cancelTimeoutRunnable();
                        }
                        Log.d(TAG, "Facebook banner load success");

                        ad_layout.removeAllViews();

                        // Resizes the container to the full screen width and to the banner height
                        // in pixels, rounded to the nearest pixel. For example, 50dp at density
                        // 2.75 gives 137.5 + 0.5, which is 138.
                        ViewGroup.LayoutParams layoutParams = ad_layout.getLayoutParams();
                        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
                        layoutParams.height = (int) (Utils.getFANSize(context.getApplicationContext()).getHeight()
                                * context.getResources().getDisplayMetrics().density + 0.5f);
                        ad_layout.setLayoutParams(layoutParams);
                        ad_layout.setPadding(0, 0, 0, 0);
                        // Plain addView is used because the view was created by this call.
                        ad_layout.addView(fanView);

                        onBannerLoaded();
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        Log.d(TAG, "Facebook banner clicked");
                    }
                });
                fanView.loadAd();
            } else {
                onBannerLoadFailed(context);
            }

        } catch (Exception e) {
            e.printStackTrace();
            onBannerLoadFailed(context);
        } catch (Error e) {
            e.printStackTrace();
            onBannerLoadFailed(context);
        }
    }

    /**
     * Loads an AdMob smart banner. On success the container is resized to the smart banner's pixel
     * size for this Context and the view is added.
     */
    private void loadAdmob(final Context context, String key) {
        if (!adsProvider.enableAdmob() || TextUtils.isEmpty(key)) {
            onBannerLoadFailed(context);
            return;
        }

        clear();

        try {
            adView = new AdView(context.getApplicationContext());
            adView.setAdUnitId(key);
            adView.setAdSize(AdSize.SMART_BANNER);

            AdRequest.Builder adRequestBuilder
                    = new AdRequest.Builder();
            if (adsProvider.adsForChild()) {
                adRequestBuilder.tagForChildDirectedTreatment(true);
            }
            AdRequest adRequest
                    = adRequestBuilder.build();

            adView.loadAd(adRequest);
            adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.d(TAG, "Admob banner load success");

                    ad_layout.removeAllViews();

                    ViewGroup.LayoutParams layoutParams = ad_layout.getLayoutParams();
                    // Smart banner dimensions depend on the screen, so they are computed from the
                    // Context when the ad loads.
                    layoutParams.width = AdSize.SMART_BANNER.getWidthInPixels(context);
                    layoutParams.height = AdSize.SMART_BANNER.getHeightInPixels(context);
                    ad_layout.setLayoutParams(layoutParams);
                    ad_layout.setPadding(0, 0, 0, 0);
                    ad_layout.addView(adView);

                    onBannerLoaded();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.d(TAG, "Admob banner load failed");
                    onBannerLoadFailed(context);
                }

                @Override
                public void onAdOpened() {
                    Log.d(TAG, "Admob banner onAdOpened");
                }

                @Override
                public void onAdClosed() {
                    Log.d(TAG, "Admob banner onAdClosed");
                }

                @Override
                public void onAdLeftApplication() {
                }
            });
        } catch (Error e) {
            e.printStackTrace();
            onBannerLoadFailed(context);
        } catch (Exception e) {
            e.printStackTrace();
            onBannerLoadFailed(context);
        }
    }

    /**
     * Replaces the house ad. It destroys network ads through clear(), reuses or creates the self
     * view, and loads it into the container only when the server supplies a non-empty tip string.
     * It is called at the start of loadAds and for the "s" tag.
     */
    private void loadSelfBannerAd(final Context context) {
        clear();

        if (selfBannerAdsView != null) {
            selfBannerAdsView.destroy();
        } else {
            selfBannerAdsView = new SelfBannerAdsView();
        }

        String no_ad = ServerData.getNoAdTip(context);
        if (!no_ad.equals("")) {
            // A click opens the ad's market URL in the Play Store app first. If that throws, the
            // same URL is opened without a package so any handler can take it.
            // FLAG_ACTIVITY_NEW_TASK allows starting from a non-Activity Context.
            selfBannerAdsView.setOnClickListener(new SelfBannerAdsView.OnClickListener() {
                @Override
                public void onClick(SelfAd selfAd) {
                    if (selfAd != null) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(selfAd.market_url));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setPackage("com.android.vending");
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(selfAd.market_url));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                context.startActivity(intent);
                            } catch (Exception ee) {
                                ee.printStackTrace();
                            }
                        }
                    }
                }
            });
            Log.d(TAG, "load self ad");
            // Loads the house ad into the current container, so ad_layout must already be set.
            selfBannerAdsView.load(context, no_ad, ad_layout);
        }
    }

    /**
     * Forwards resume to the AdMob banner only, then restores the refresh setting saved by
     * onPause.
     */
    public void onResume() {

        try {
            if (adView != null) {
                adView.resume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        unpauseRefresh();
    }

    /**
     * Pauses the AdMob banner only and stops refresh, remembering whether it was on.
     */
    public void onPause() {
        try {
            if (adView != null) {
                adView.pause();
            }


        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        pauseRefresh();
    }

    /**
     * Full teardown: empties the container, destroys the house ad and every network object, and
     * resets the list so the next load starts at the first tag. Unlike clear(), it also touches
     * the container, the self view, load_step and mIsLoading. The parsed config is kept.
     */
    public void destroyAd() {
        try {
            if (ad_layout != null) {
                ad_layout.removeAllViews();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (selfBannerAdsView != null) {
            selfBannerAdsView.destroy();
            selfBannerAdsView = null;
        }

        // A Facebook native loader is dropped even while its load is pending, so its late result
        // is ignored.
        if (fixedNativeAd != null) {
            fixedNativeAd.destroyNativeAd(nativeAdData);
            fixedNativeAd = null;
            nativeAdData = null;
        }

        if (nativeAppInstallAdView != null) {
            nativeAppInstallAdView.removeAllViews();
            nativeAppInstallAdView = null;
        }
        if (nativeContentAdView != null) {
            nativeContentAdView.removeAllViews();
            nativeContentAdView = null;
        }
        if (customAdmobNativeAd != null) {
            customAdmobNativeAd.destroy();
            customAdmobNativeAd = null;
        }
        if (mobvistaNativeAd != null && mobvistaNativeData != null) {
            mobvistaNativeAd.destroyNativeAd(mobvistaNativeData);
            mobvistaNativeAd = null;
            mobvistaNativeData = null;
        }
        try {
            if (fanView != null) {
                fanView.cancelTimeoutRunnable();
                // The listener is removed before destroy so no further callbacks are delivered for
                // this view.
                fanView.setAdListener(null);
                fanView.destroy();
                fanView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        try {
            if (adView != null) {
                adView.setAdListener(null);
                adView.destroy();
                adView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

        if (moPubView != null) {
            moPubView.destroy();
            moPubView = null;
        }
        // Resetting the index and the loading flag makes the next reload or loadAds begin a fresh
        // pass.
        load_step = 0;

        mIsLoading = false;
    }

    /**
     * Destroy old ads without clear config
     */
    public void clear() {
        // Destroys and nulls each network ad object so a new loader starts fresh. It leaves the
        // container's views, the house ad, the config, load_step and mIsLoading untouched, which
        // lets a pass continue from one loader to the next.
        if (fixedNativeAd != null) {
            fixedNativeAd.destroyNativeAd(nativeAdData);
            fixedNativeAd = null;
            nativeAdData = null;
        }

        if (nativeAppInstallAdView != null) {
            nativeAppInstallAdView.removeAllViews();
            nativeAppInstallAdView = null;
        }
        if (nativeContentAdView != null) {
            nativeContentAdView.removeAllViews();
            nativeContentAdView = null;
        }
        if (customAdmobNativeAd != null) {
            customAdmobNativeAd.destroy();
            customAdmobNativeAd = null;
        }
        try {
            if (fanView != null) {
                fanView.cancelTimeoutRunnable();
                fanView.setAdListener(null);
                fanView.destroy();
                fanView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        try {
            if (adView != null) {
                adView.setAdListener(null);
                adView.destroy();
                adView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        if (mobvistaNativeAd != null && mobvistaNativeData != null) {
            mobvistaNativeAd.destroyNativeAd(mobvistaNativeData);
            mobvistaNativeAd = null;
            mobvistaNativeData = null;
        }

        if (moPubView != null) {
            moPubView.destroy();
            moPubView = null;
        }
    }

}
