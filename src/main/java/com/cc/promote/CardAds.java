/*
 * Fills one ad card by trying a configured list of network tags in order until one of them
 * renders. load stores the provider, adapter and container, parses the tag array, and calls
 * loadNext. loadNext reads the tag at load_step, sets currentAdType and starts the matching
 * loader. The AdMob, FixedNativeAd and Mobvista loaders call loadNext again when their network is
 * disabled, fails, or returns the same title as the last ad shown. SDK callbacks are reposted on
 * mHandler, and currentAdType drops callbacks from an earlier network. clear() runs at the start
 * of each loader; onPause, onResume and onDestroy pass the host lifecycle on.
 */
package com.cc.promote;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cc.promote.admob.CustomAdmobNativeAd;
import com.cc.promote.card.CardAdsAdapter;
import com.cc.promote.card.CardAdsProvider;
import com.cc.promote.data.ServerData;
import com.cc.promote.fanads.FixedNativeAd;
import com.cc.promote.fanads.NativeAdData;
import com.cc.promote.mobvista.MobvistaNativeAd;
import com.cc.promote.mobvista.MobvistaNativeData;
import com.cc.promote.model.SelfAd;
import com.cc.promote.utils.PromoteGAUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.Frame;
import com.mobvista.msdk.out.MvNativeHandler;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;

public class CardAds {

    /**
     * Values stored in currentAdType. Two tags share ADVANCED ("a-a-h" and "a-a-l") and two share
     * EXPRESS ("a-h" and "a-r"), so the callback gate separates kinds of network, not individual
     * requests.
     */
    private static final byte AD_TYPE_ADMOB_ADVANCED = 1;
    private static final byte AD_TYPE_ADMOB_EXPRESS = 2;
    private static final byte AD_TYPE_FAN = 3;
    private static final byte AD_TYPE_MOBVISTA = 4;
    private static final byte AD_TYPE_SELF = 5;
    private static final String TAG = "CardAds";

    private CardAdsProvider provider;
    private CardAdsAdapter adapter;
    private ViewGroup ad_layout;
    private SelfNativeAds selfNativeAds;
    /**
     * Posts from SDK callbacks run on the thread that created this object, because the handler
     * binds to that thread's Looper.
     */
    private final CardAdsHandler mHandler = new CardAdsHandler(this);
    /**
     * Tag strings in priority order, taken from provider.getConfigData; loadNext walks through it
     * by index.
     */
    private JSONArray native_ad_config;
    /**
     * Index of the next tag to try. It only grows and load() never resets it, so a second load()
     * call continues from the old index against the newly parsed array.
     */
    private int load_step = 0;
    private FixedNativeAd fixedNativeAd;
    private NativeAdData nativeAdData;
    private NativeExpressAdView nativeExpressAdView;
    /**
     * Static, so every CardAds instance in the process shares the duplicate-title check. For
     * example, a second card will skip the ad the first card just showed.
     */
    private static String lastAdTitle;
    /**
     * Set by loadNext before each loader starts. Every listener compares against it, so late
     * callbacks from a network the chain has already left are ignored.
     */
    private byte currentAdType;
    private NativeAppInstallAdView nativeAppInstallAdView;
    private NativeContentAdView nativeContentAdView;
    private CustomAdmobNativeAd customAdmobNativeAd;
    private MobvistaNativeAd mobvistaNativeAd;
    private MobvistaNativeData mobvistaNativeData;

    /**
     * Mirrors the adapter's current layout mode. It changes only when adapter.switchLayoutMode
     * accepts a switch, so it can stay false after a vertical request is refused.
     */
    private boolean currentIsVerticalAdLayout = false;

    /**
     * Android throws when a view that still has a parent is added to another group. The adapter's
     * root layout moves between ad_layout and AdMob ad views from one ad to the next, so it is
     * detached first. Null arguments do nothing.
     */
    private static void addViewSafely(ViewGroup parentView, View childView) {
        if (parentView == null || childView == null) {
            return;
        }

        if (childView.getParent() instanceof ViewGroup) {
            ViewGroup oldGroup = (ViewGroup) childView.getParent();
            oldGroup.removeView(childView);
        }
        parentView.addView(childView);
    }

    /**
     * Does nothing unless context, ad_layout and provider are all non-null; adapter is stored as
     * given.
     */
    public void load(Context context, ViewGroup ad_layout, CardAdsProvider provider, CardAdsAdapter adapter) {
        if (context == null || ad_layout == null || provider == null) {
            return;
        }
        this.provider = provider;
        this.ad_layout = ad_layout;
        this.adapter = adapter;
        // Must run before loadNext, because loadNext returns at once while native_ad_config is
        // still null.
        getConfig(context);
        loadNext(context);

        // The Mobvista preload starts after the chain is already running. Errors as well as
        // exceptions are caught, so a failure inside the SDK never reaches the caller of load.
        try {
            // Preloads only when three things hold: the server flag is set, the provider enables
            // Mobvista, and the id is non-empty.
            if (ServerData.preloadMobvista(context) && provider.enableMobvista()
                    && !provider.getMobvistaId().equals("")) {
                MobvistaNativeAd.preload(provider.getMobvistaId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * A null, empty or malformed config leaves native_ad_config as it was. On a first load it
     * stays null, and no ad is requested.
     */
    private void getConfig(Context context) {
        String data = provider.getConfigData(context);
        if (data != null && !data.equals("")) {
            try {
                native_ad_config = new JSONArray(data);
                // Logs each configured tag so the order in use can be seen in the log.
                for (int i = 0; i < native_ad_config.length(); i++) {
                    Log.e(TAG, native_ad_config.getString(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Example with config ["a-h","f-h","s"]. The first call reads index 0, sets load_step to 1 and
     * starts the express loader. A failure there calls back here, reads "f-h" and moves to 2.
     * After "s", load_step is 3, which equals the length, so any later call returns at once.
     */
    private void loadNext(Context context) {
        if (context == null) {
            return;
        }
        if (provider == null || native_ad_config == null
                || native_ad_config.length() == 0
                || load_step >= native_ad_config.length()) {
            return;
        }
        try {
            String next_tag = native_ad_config.getString(load_step);
            // Incremented before dispatch because loaders can call loadNext synchronously, for
            // instance when a network is disabled. Incrementing afterwards would reread the same
            // tag and recurse without end.
            load_step++;
            Log.e(TAG, next_tag);
            // An unrecognised tag uses up its step without starting a loader or calling loadNext
            // again, so the chain stops on it.
            if (next_tag.equals("a-a-h")) {
                currentAdType = AD_TYPE_ADMOB_ADVANCED;
                loadAdmobAdvancedNative(context, provider.getAdmobHighAdvancedNativeId());
            } else if (next_tag.equals("a-h")) {
                currentAdType = AD_TYPE_ADMOB_EXPRESS;
                loadAdmobNative(context, provider.getAdmobHighNativeId());
            } else if (next_tag.equals("m")) {
                currentAdType = AD_TYPE_MOBVISTA;
                loadMobvista(context, provider.getMobvistaId());
            } else if (next_tag.equals("f-h")) {
                currentAdType = AD_TYPE_FAN;
                loadFanNative(context, provider.getFanHighNativeId());
            } else if (next_tag.equals("a-a-l")) {
                currentAdType = AD_TYPE_ADMOB_ADVANCED;
                loadAdmobAdvancedNative(context, provider.getAdmobLowAdvancedNativeId());
            } else if (next_tag.equals("a-r")) {
                currentAdType = AD_TYPE_ADMOB_EXPRESS;
                loadAdmobNative(context, provider.getAdmobRealTimeId());
            } else if (next_tag.equals("s")) {
                currentAdType = AD_TYPE_SELF;
                loadSelfNative(context);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * A disabled FixedNativeAd network or a null id passes straight to the next tag. Otherwise the
     * previous network's objects are cleared before a new request starts.
     */
    private void loadFanNative(final Context context, String id) {
        if (!provider.enableFanNative() || id == null) {
            loadNext(context);
            return;
        }
        clear();
        fixedNativeAd = new FixedNativeAd();
        fixedNativeAd.load(context.getApplicationContext(),
                id,
                new FixedNativeAd.OnFixedNativeAdListener() {

                    @Override
                    public void update(final NativeAdData data) {
                        // Ignores results that arrive after the chain has moved to another kind of
                        // network.
                        if (currentAdType != AD_TYPE_FAN) {
                            return;
                        }
                        // Null data is dropped without calling loadNext.
                        if (data == null) {
                            return;
                        }
                        nativeAdData = data;
                        // Rendering touches views, so it is posted to the handler's thread. The
                        // runnable reads the nativeAdData field, not the parameter, so the most
                        // recent update is the one rendered.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Returns when the handler's weak reference to this CardAds has
                                // been cleared.
                                if (mHandler == null || mHandler.getCardAds() == null) {
                                    return;
                                }
                                // The comparison ignores case, so "Foo" after "foo" counts as a
                                // repeat and moves to the next tag. equalsIgnoreCase(null) is
                                // false, so the first ad after startup is never skipped.
                                String currentTitle = nativeAdData.nativeAd.getAdTitle();
                                if (currentTitle != null && currentTitle.equalsIgnoreCase(lastAdTitle)) {
                                    Log.d(TAG, "Same ad as lat shown ad, skip");
                                    loadNext(context);
                                    return;
                                }
                                loadNativeAds(context, nativeAdData);
                            }
                        });
                    }

                    @Override
                    public void loadFailed() {
                        if (currentAdType != AD_TYPE_FAN) {
                            return;
                        }
                        if (context == null) {
                            return;
                        }
                        // Failure is reposted so that loadNext and the clear() in the next loader
                        // run on the handler's thread.
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (mHandler == null || mHandler.getCardAds() == null) {
                                    return;
                                }
                                loadNext(context);
                            }
                        });
                    }
                },
                true, provider.showFanAdOnSuccess());
    }

    /**
     * Binds an already loaded NativeAd to the adapter's views, checking each optional view for
     * null. Any exception, including a null adapter view that is dereferenced, ends in loadNext,
     * so a broken ad advances the chain.
     */
    protected void loadNativeAds(final Context context, NativeAdData data) {
        try {
            NativeAd nativeAd = data.nativeAd;
            View view = adapter.getRootLayout();
            ImageView icon = adapter.getIconImageView();
            // Uses the bitmap the loader already fetched when it is present and not recycled.
            // Otherwise the SDK downloads the image straight into the ImageView.
            if (icon != null) {
                if (data.icon == null || data.icon.isRecycled()) {
                    NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), icon);
                } else {
                    icon.setImageBitmap(data.icon);
                }
            }

            TextView title = adapter.getTitleView();
            if (title != null) {
                title.setText(nativeAd.getAdTitle());
            }

            // An empty body hides the description view, and an empty call-to-action hides the
            // action view.
            TextView url = adapter.getDesView();
            if (url != null) {
                String url_text = nativeAd.getAdBody();
                if (url_text == null || url_text.equals("")) {
                    url.setVisibility(View.GONE);
                } else {
                    url.setText(nativeAd.getAdBody());
                }
            }

            TextView button = adapter.getActionView();
            if (button != null) {
                String button_text = nativeAd.getAdCallToAction();
                if (button_text == null || button_text.equals("")) {
                    button.setVisibility(View.GONE);
                } else {
                    button.setText(button_text);
                }
            }

            // The AdChoices view is made visible and opens the network's ad-choices page in a
            // browser. The context captured here starts the activity, and a failure such as having
            // no browser is caught.
            View ad_choice = adapter.getAdChoice();
            if (ad_choice != null) {
                ad_choice.setVisibility(View.VISIBLE);
                ad_choice.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            Intent localIntent = new Intent();
                            localIntent.setAction(Intent.ACTION_VIEW);
                            localIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                            localIntent.setData(Uri
                                    .parse("https://m.facebook.com/ads/ad_choices"));
                            context.startActivity(localIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });
            }

            // Requests horizontal layout mode. When the cover must be downloaded, its size is
            // reported from the image metadata so the adapter can size the view before the pixels
            // arrive.
            ImageView cover = adapter.getCoverImageView();
            if (cover != null) {
                requestAdLayout(false);
                if (data.cover == null || data.cover.isRecycled()) {
                    if (nativeAd.getAdCoverImage() != null) {
                        adapter.onCoverImageSizeChange(nativeAd.getAdCoverImage().getWidth(), nativeAd.getAdCoverImage().getHeight());
                    }
                    NativeAd.downloadAndDisplayImage(nativeAd.getAdCoverImage(),
                            cover);
                } else {
                    adapter.onCoverImageSizeChange(data.cover.getWidth(), data.cover.getHeight());
                    cover.setImageBitmap(data.cover);
                }
            }
            // Clears the container before adding the root so only the new card is shown.
            ad_layout.removeAllViews();
            addViewSafely(ad_layout, view);

            // Only clicks are handled, and only while this network is the current one. Load and
            // error events from the SDK are ignored here.
            nativeAd.setAdListener(new AdListener() {

                @Override
                public void onError(Ad arg0, AdError arg1) {
                }

                @Override
                public void onAdLoaded(Ad arg0) {
                }

                @Override
                public void onAdClicked(Ad arg0) {
                    if (currentAdType == AD_TYPE_FAN) {
                        Log.e("fan native banner", "onAdClicked");

                        if (adapter != null) {
                            adapter.onAdClick("Fan Native Card");
                        }
                    }
                }
            });

            // The FixedNativeAd layout is shown and the AdMob express layout hidden. Then
            // native_layout is registered as the clickable area for this ad.
            View native_layout = adapter.getFanNativeLayout();
            if (native_layout != null) {
                native_layout.setVisibility(View.VISIBLE);
            }
            View admob_layout = adapter.getAdmobNativeLayout();
            if (admob_layout != null) {
                admob_layout.setVisibility(View.GONE);
            }
            nativeAd.registerViewForInteraction(native_layout);
            adapter.updateView();
            // Recorded only after binding succeeds, so a failed render never blocks the same ad
            // from being shown next time.
            lastAdTitle = nativeAd.getAdTitle();
        } catch (Exception e) {
            e.printStackTrace();
            // An ad that cannot be shown moves the chain on to the next network.
            loadNext(context);
        }
    }

    /**
     * On API level 18 (JELLY_BEAN_MR2) this network is always skipped, as it is when disabled or
     * when no id is given.
     */
    private void loadAdmobAdvancedNative(final Context context, String id) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
            loadNext(context);
            return;
        }
        if (!provider.enableAdmobAdvancedNative() || id == null) {
            loadNext(context);
            return;
        }
        clear();

        // Any value other than the four AdChoices corner constants falls back to top-right.
        int adChoicePosition = provider.getAdmobAdChoicePosition();
        if (adChoicePosition != NativeAdOptions.ADCHOICES_TOP_LEFT &&
                adChoicePosition != NativeAdOptions.ADCHOICES_TOP_RIGHT &&
                adChoicePosition != NativeAdOptions.ADCHOICES_BOTTOM_LEFT &&
                adChoicePosition != NativeAdOptions.ADCHOICES_BOTTOM_RIGHT) {
            adChoicePosition = NativeAdOptions.ADCHOICES_TOP_RIGHT;
        }
        try {
            // One AdLoader accepts both app-install and content formats, and each has its own
            // listener. Whichever format the server returns is wrapped and rendered.
            AdLoader adLoader = new AdLoader.Builder(context, id)
                    .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                        @Override
                        public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                            if (currentAdType != AD_TYPE_ADMOB_ADVANCED) {
                                return;
                            }
                            // Emptying both earlier ad views detaches the adapter's root layout
                            // from them, so it can be nested in the new view.
                            if (nativeAppInstallAdView != null) {
                                nativeAppInstallAdView.removeAllViews();
                            }
                            if (nativeContentAdView != null) {
                                nativeContentAdView.removeAllViews();
                            }
                            // A null ad moves on right away, on the SDK's callback thread rather
                            // than through the handler.
                            if (nativeAppInstallAd == null) {
                                loadNext(context);
                                return;
                            }
                            // loadCoverAndIcon fetches the images first. Only after it succeeds is
                            // rendering posted; an image failure posts loadNext instead.
                            customAdmobNativeAd = new CustomAdmobNativeAd(context, nativeAppInstallAd);
                            customAdmobNativeAd.loadCoverAndIcon(new CustomAdmobNativeAd.LoadImageListener() {
                                @Override
                                public void loadSuccess(CustomAdmobNativeAd nativeAppInstallAd) {
                                    if (currentAdType != AD_TYPE_ADMOB_ADVANCED) {
                                        return;
                                    }
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The assignment inside the condition keeps the new
                                            // view in the field so that clear and onDestroy can
                                            // release it. A false result means a repeat or a bind
                                            // error, and the chain moves on.
                                            if (mHandler != null && mHandler.getCardAds() != null && !loadAdmobAdvancedNativeView(customAdmobNativeAd, nativeAppInstallAdView = new NativeAppInstallAdView(context))) {
                                                loadNext(context);
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void loadFailed(CustomAdmobNativeAd nativeAppInstallAd) {
                                    if (currentAdType != AD_TYPE_ADMOB_ADVANCED) {
                                        return;
                                    }
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mHandler == null || mHandler.getCardAds() == null) {
                                                return;
                                            }
                                            loadNext(context);
                                        }
                                    });
                                }
                            });
                        }
                    })
                    .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {

                        @Override
                        public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                            if (currentAdType != AD_TYPE_ADMOB_ADVANCED) {
                                return;
                            }
                            if (nativeAppInstallAdView != null) {
                                nativeAppInstallAdView.removeAllViews();
                            }
                            if (nativeContentAdView != null) {
                                nativeContentAdView.removeAllViews();
                            }
                            if (nativeContentAd == null) {
                                loadNext(context);
                                return;
                            }
                            customAdmobNativeAd = new CustomAdmobNativeAd(context, nativeContentAd);
                            customAdmobNativeAd.loadCoverAndIcon(new CustomAdmobNativeAd.LoadImageListener() {
                                @Override
                                public void loadSuccess(CustomAdmobNativeAd nativeAppInstallAd) {
                                    if (currentAdType != AD_TYPE_ADMOB_ADVANCED) {
                                        return;
                                    }
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Same as the app-install path, but with a
                                            // NativeContentAdView that is kept in
                                            // nativeContentAdView.
                                            if (mHandler != null && mHandler.getCardAds() != null && !loadAdmobAdvancedNativeView(customAdmobNativeAd, nativeContentAdView = new NativeContentAdView(context))) {
                                                loadNext(context);
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void loadFailed(CustomAdmobNativeAd nativeAppInstallAd) {
                                    if (currentAdType != AD_TYPE_ADMOB_ADVANCED) {
                                        return;
                                    }
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mHandler == null || mHandler.getCardAds() == null) {
                                                return;
                                            }
                                            loadNext(context);
                                        }
                                    });
                                }
                            });
                        }
                    }).withAdListener(new com.google.android.gms.ads.AdListener() {

                        // Leaving the app is reported to the adapter as a click on this card.
                        @Override
                        public void onAdLeftApplication() {
                            if (currentAdType != AD_TYPE_ADMOB_ADVANCED) {
                                return;
                            }
                            super.onAdLeftApplication();
                            if (adapter != null) {
                                adapter.onAdClick("Admob Advanced Native Card");
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            if (currentAdType != AD_TYPE_ADMOB_ADVANCED) {
                                return;
                            }
                            super.onAdFailedToLoad(errorCode);
                            PromoteGAUtils.getInstance().trackAdFailed(context, "Admob Advanced Native", "Error Code:" + errorCode);
                            loadNext(context);
                        }
                    })
                    .withNativeAdOptions(
                            new NativeAdOptions.Builder()
                                    // Methods in the NativeAdOptions.Builder class can be
                                    // used here to specify individual options settings.
                                    .setRequestMultipleImages(false)
                                    .setReturnUrlsForImageAssets(true)
                                    .setAdChoicesPlacement(adChoicePosition)
                                    .setImageOrientation(NativeAdOptions.ORIENTATION_LANDSCAPE)
                                    .build())
                    .build();
            // A plain request, unlike the express path, which uses the provider's request builder.
            AdRequest adRequest = new AdRequest.Builder().build();
            adLoader.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
            loadNext(context);
        }
    }

    /**
     * Returns true only when every step finishes. A repeated title, a null argument, or an
     * exception such as a missing title, description or action view returns false, which makes the
     * posted caller try the next tag.
     */
    private boolean loadAdmobAdvancedNativeView(CustomAdmobNativeAd nativeAd, NativeAdView nativeAdView) {
        boolean result = false;
        if (nativeAd == null || nativeAdView == null) {
            return false;
        }
        try {
            if (nativeAd.getTitle() != null && nativeAd.getTitle().toString().equalsIgnoreCase(lastAdTitle)) {
                Log.d(TAG, "Same ad as lat shown ad, skip");
                return false;
            }
            adapter.getTitleView().setText(nativeAd.getTitle());
            adapter.getDesView().setText(nativeAd.getDesc());
            adapter.getActionView().setText(nativeAd.getButtonText());

            Bitmap coverBitmap = nativeAd.getCoverBitmap();
            ImageView coverImageView = adapter.getCoverImageView();
            if (coverImageView != null) {
                if (coverBitmap != null && !coverBitmap.isRecycled()) {
                    // A portrait cover asks for vertical layout; for example, 600x800 gives true.
                    // If the adapter refuses the switch, the cover height is set to half the
                    // screen width, so 1080 pixels gives 540.
                    boolean isBadLayoutMode = coverBitmap.getWidth() < coverBitmap.getHeight();
                    requestAdLayout(isBadLayoutMode);
                    if (isBadLayoutMode && !currentIsVerticalAdLayout) {
                        ViewGroup.LayoutParams params = coverImageView.getLayoutParams();
                        if (params != null) {
                            DisplayMetrics displayMetrics = coverImageView.getResources().getDisplayMetrics();
                            params.height = displayMetrics.widthPixels >> 1;
                        }
                    }
                    adapter.onCoverImageSizeChange(coverBitmap.getWidth(), coverBitmap.getHeight());
                    coverImageView.setImageBitmap(coverBitmap);
                } else {
                    coverImageView.setImageBitmap(null);
                }
            }

            Bitmap iconBitmap = nativeAd.getIconBitmap();
            ImageView iconImageView = adapter.getIconImageView();
            if (iconImageView != null) {
                if (iconBitmap != null && !iconBitmap.isRecycled()) {
                    iconImageView.setImageBitmap(iconBitmap);
                } else {
                    iconImageView.setImageBitmap(null);
                }
            }

            // The AdChoices view is hidden and its click listener removed, because AdMob places
            // its own AdChoices marker at the position set through setAdChoicesPlacement.
            View ad_choice = adapter.getAdChoice();
            if (ad_choice != null) {
                ad_choice.setVisibility(View.GONE);
                ad_choice.setOnClickListener(null);
            }
            // The container is emptied first so the root layout can be moved into the new ad view
            // and the ad view then added back to the container.
            ad_layout.removeAllViews();

            nativeAdView.removeAllViews();
            addViewSafely(nativeAdView, adapter.getRootLayout());

            // Asset views are registered before setNativeAd so the SDK can track them. The content
            // format takes the icon as its logo view, and the app-install format takes it as its
            // icon view.
            if (nativeAdView instanceof NativeContentAdView) {
                NativeContentAdView contentAdView = (NativeContentAdView) nativeAdView;
                // Assign native ad object to the native view.
                contentAdView.setHeadlineView(adapter.getTitleView());
                contentAdView.setImageView(coverImageView);
                contentAdView.setBodyView(adapter.getDesView());
                contentAdView.setCallToActionView(adapter.getActionView());
                contentAdView.setLogoView(iconImageView);
                nativeAdView.setNativeAd(nativeAd.getNativeContentAd());
            } else if (nativeAdView instanceof NativeAppInstallAdView) {
                NativeAppInstallAdView appInstallAdView = (NativeAppInstallAdView) nativeAdView;
                // Assign native ad object to the native view.
                appInstallAdView.setHeadlineView(adapter.getTitleView());
                appInstallAdView.setImageView(coverImageView);
                appInstallAdView.setBodyView(adapter.getDesView());
                appInstallAdView.setCallToActionView(adapter.getActionView());
                appInstallAdView.setIconView(iconImageView);
                nativeAdView.setNativeAd(nativeAd.getNativeAppInstallAd());
            }

            addViewSafely(ad_layout, nativeAdView);
            adapter.updateView();
            // Recorded after the view is attached, for the duplicate check of later ads.
            lastAdTitle = nativeAd.getTitle().toString();

            // The shared adapter layout is shown and the express-ad container hidden, as in the
            // other native paths.
            View native_layout = adapter.getFanNativeLayout();
            if (native_layout != null) {
                native_layout.setVisibility(View.VISIBLE);
            }
            View admob_layout = adapter.getAdmobNativeLayout();
            if (admob_layout != null) {
                admob_layout.setVisibility(View.GONE);
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Loads a NativeExpressAdView, a template ad whose size comes from
     * provider.getAdmobNativeSize. Pixel width and height are computed once here and captured for
     * sizing and tracking when the ad arrives.
     */
    private void loadAdmobNative(final Context context, String id) {
        if (!provider.enableAdmobNative() || id == null) {
            loadNext(context);
            return;
        }
        clear();
        try {
            final int width = provider.getAdmobNativeSize().getWidthInPixels(context);
            final int height = provider.getAdmobNativeSize().getHeightInPixels(context);
            // Built with the application context; destroyed by clear() or onDestroy.
            nativeExpressAdView = new NativeExpressAdView(context.getApplicationContext());
            nativeExpressAdView.setAdUnitId(id);
            nativeExpressAdView.setAdSize(provider.getAdmobNativeSize());
            nativeExpressAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    // Unlike the other listeners, this one runs super first and checks the gate
                    // after.
                    if (currentAdType != AD_TYPE_ADMOB_EXPRESS) {
                        return;
                    }
                    PromoteGAUtils.getInstance().trackAdFailed(context, "Admob Native", "Error Code:" + i);
                    loadNext(context);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    if (currentAdType != AD_TYPE_ADMOB_EXPRESS) {
                        return;
                    }
                    if (adapter != null) {
                        adapter.onAdClick("Admob Native Card");
                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (currentAdType != AD_TYPE_ADMOB_EXPRESS) {
                        return;
                    }
                    // getAdmobNativeLayout must return a ViewGroup, because this cast happens
                    // outside the try block. The layout is sized to the ad's pixel size, shown
                    // while the FixedNativeAd layout is hidden, and filled with the express view
                    // before the root goes back into the container.
                    ad_layout.removeAllViews();
                    ViewGroup admob_layout = (ViewGroup) adapter.getAdmobNativeLayout();
                    if (admob_layout != null) {
                        admob_layout.removeAllViews();
                        ViewGroup.LayoutParams params = admob_layout.getLayoutParams();
                        params.width = width;
                        params.height = height;
                        admob_layout.setLayoutParams(params);
                        admob_layout.setVisibility(View.VISIBLE);
                        View fan_layout = adapter.getFanNativeLayout();
                        if (fan_layout != null) {
                            fan_layout.setVisibility(View.GONE);
                        }
                        admob_layout.removeAllViews();

                        addViewSafely(admob_layout, nativeExpressAdView);
                        addViewSafely(ad_layout, adapter.getRootLayout());
                    }
                    adapter.updateView();
                    // The label carries the pixel size, for example "Admob Native 960x480".
                    PromoteGAUtils.getInstance().trackAdShow(context, "Admob Native " + width + "x" + height);
                }
            });
            // Uses the provider's request builder, so any extras it sets apply to express
            // requests.
            nativeExpressAdView.loadAd(provider.getAdmobRequestBuilder(context).build());
        } catch (Exception e) {
            e.printStackTrace();
            loadNext(context);
        } catch (Error e) {
            e.printStackTrace();
            loadNext(context);
        }
    }

    /**
     * Like the other networks, this one is skipped when disabled or when there is no id. Both
     * exceptions and errors thrown while starting the load advance the chain.
     */
    private void loadMobvista(final Context context, String mobvistaId) {
        if (!provider.enableMobvista() || mobvistaId == null) {
            loadNext(context);
            return;
        }
        clear();
        try {
            mobvistaNativeAd = new MobvistaNativeAd();
            mobvistaNativeAd.load(context, new MobvistaNativeAd.OnMobvistaNativeAdListener() {
                @Override
                public void update(MobvistaNativeData data) {
                    if (currentAdType != AD_TYPE_MOBVISTA) {
                        return;
                    }
                    // Stored in a field so clear and onDestroy can pass it to destroyNativeAd; the
                    // posted runnable renders the stored value.
                    mobvistaNativeData = data;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A false render, meaning a repeated app name or a bind error, moves
                            // on to the next tag.
                            if (mHandler != null && mHandler.getCardAds() != null && !loadMobvistaView(mobvistaNativeData)) {
                                loadNext(context);
                            }
                        }
                    });
                }

                @Override
                public void loadFailed() {
                    if (currentAdType != AD_TYPE_MOBVISTA) {
                        return;
                    }
                    if (context == null) {
                        return;
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mHandler == null || mHandler.getCardAds() == null) {
                                return;
                            }
                            loadNext(context);
                        }
                    });
                }
            }, mobvistaId, true);
        } catch (Exception e) {
            e.printStackTrace();
            loadNext(context);
        } catch (Error e) {
            e.printStackTrace();
            loadNext(context);
        }
    }

    /**
     * Binds a Mobvista campaign to the same adapter layout the FixedNativeAd path uses, with the
     * app name acting as the title. Returns false when the handler or campaign is missing, the
     * name repeats the last ad, or binding throws.
     */
    private boolean loadMobvistaView(MobvistaNativeData data) {
        boolean result = false;
        MvNativeHandler nativeHandler = data.nativeHandler;
        Campaign campaign = data.compaign;
        if (nativeHandler == null || campaign == null) {
            return false;
        }
        try {
            if (campaign.getAppName() != null && campaign.getAppName().equalsIgnoreCase(lastAdTitle)) {
                Log.d(TAG, "Same ad as lat shown ad, skip");
                return false;
            }
            adapter.getActionView().setText(
                    campaign.getAdCall());
            adapter.getTitleView().setText(
                    campaign.getAppName());
            adapter.getDesView().setText(
                    campaign.getAppDesc());
            ImageView icon = adapter.getIconImageView();
            // The icon is set even when data.icon is null, so an earlier icon does not stay
            // visible.
            if (icon != null) {
                icon.setImageBitmap(data.icon);
            }
            ImageView cover = adapter.getCoverImageView();
            if (cover != null) {
                requestAdLayout(false);
                // The size is reported only for a usable bitmap, but setImageBitmap still runs, so
                // a null cover clears the previous image.
                if (data.cover != null && !data.cover.isRecycled()) {
                    adapter.onCoverImageSizeChange(data.cover.getWidth(), data.cover.getHeight());
                }
                cover.setImageBitmap(data.cover);
            }
            View native_layout = adapter.getFanNativeLayout();
            if (native_layout != null) {
                native_layout.setVisibility(View.VISIBLE);
            }
            View admob_layout = adapter.getAdmobNativeLayout();
            if (admob_layout != null) {
                admob_layout.setVisibility(View.GONE);
            }

            // The AdChoices view stays visible, but any click listener from an earlier ad is
            // removed.
            View ad_choice = adapter.getAdChoice();
            if (ad_choice != null) {
                ad_choice.setVisibility(View.VISIBLE);
                ad_choice.setOnClickListener(null);
            }
            ad_layout.removeAllViews();
            addViewSafely(ad_layout, adapter.getRootLayout());
            adapter.updateView();

            // Only clicks are acted on, and only while Mobvista is the current network.
            nativeHandler.setAdListener(new MvNativeHandler.NativeAdListener() {
                @Override
                public void onAdLoaded(List<Campaign> list, int i) {
                }

                @Override
                public void onAdLoadError(String s) {
                }

                @Override
                public void onAdClick(Campaign campaign) {
                    if (currentAdType == AD_TYPE_MOBVISTA) {
                        Log.e("Mobvista Native", "onAdClicked");
                        if (adapter != null) {
                            adapter.onAdClick("Mobvista Native Card");
                        }
                    }
                }

                @Override
                public void onAdFramesLoaded(List<Frame> list) {
                }
            });
            // The FixedNativeAd layout is registered as the click area for this campaign, the same
            // view the views were bound in.
            nativeHandler.registerView(adapter.getFanNativeLayout(), campaign);
            lastAdTitle = campaign.getAppName();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * After clear, a disabled self network or an empty JSON string loads nothing and does not call
     * loadNext, so the chain ends here.
     */
    private void loadSelfNative(final Context context) {
        clear();
        if (provider.enableSelfNative()) {
            // A single SelfNativeAds is reused: earlier content is destroyed against the adapter
            // before the new load.
            if (selfNativeAds != null) {
                selfNativeAds.destroy(adapter);
            } else {
                selfNativeAds = new SelfNativeAds();
            }
            String selfAdJSON = ServerData.getNoAdTip(context);
            if (!selfAdJSON.equals("")) {
                selfNativeAds.setOnClickListener(new SelfNativeAds.OnClickListener() {
                    @Override
                    public void onClick(SelfAd self) {
                        if (currentAdType != AD_TYPE_SELF) {
                            return;
                        }
                        if (self == null) {
                            return;
                        }
                        try {
                            // First tries the URL with the store app package set. If that throws,
                            // for example because no activity is found, it retries without the
                            // package so any handler can open market_url. FLAG_ACTIVITY_NEW_TASK
                            // lets a non-activity context start it.
                            Intent localIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(self.market_url));
                            localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            localIntent.setPackage("com.android.vending");
                            context.startActivity(localIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Intent localIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(self.market_url));
                            localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                context.startActivity(localIntent);
                            } catch (Exception ee) {
                                ee.printStackTrace();
                            }
                        }
                    }
                });
                // The self ad always uses horizontal layout mode.
                requestAdLayout(false);
                selfNativeAds.load(context, selfAdJSON, ad_layout, adapter);
            }
        }
    }

    /**
     * Calling Handler() implicitly binds this to the Looper of the thread constructing CardAds, so
     * that thread needs a Looper. The weak reference lets getCardAds report whether the owner is
     * still reachable.
     */
    private static class CardAdsHandler extends Handler {

        private WeakReference<CardAds> reference;

        public CardAdsHandler(CardAds cardAds) {
            reference = new WeakReference<>(cardAds);
        }

        public CardAds getCardAds() {
            return reference.get();
        }
    }

    /**
     * Only the express view needs the host lifecycle; the other networks are not paused.
     */
    public void onPause() {
        if (nativeExpressAdView != null) {
            nativeExpressAdView.pause();
        }
    }

    public void onResume() {
        if (nativeExpressAdView != null) {
            nativeExpressAdView.resume();
        }
    }

    /**
     * Pending posts are removed first so no runnable renders after teardown. FixedNativeAd and
     * Mobvista objects are destroyed only if their data has arrived. Provider and adapter are set
     * to null, so calling load again is needed before further use.
     */
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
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
        if (selfNativeAds != null) {
            selfNativeAds.destroy(adapter);
        }
        if (fixedNativeAd != null && nativeAdData != null) {
            fixedNativeAd.destroyNativeAd(nativeAdData);
            fixedNativeAd = null;
            nativeAdData = null;
        }
        if (nativeExpressAdView != null) {
            nativeExpressAdView.setAdListener(null);
            nativeExpressAdView.destroy();
            nativeExpressAdView = null;
        }
        if (mobvistaNativeAd != null && mobvistaNativeData != null) {
            mobvistaNativeAd.destroyNativeAd(mobvistaNativeData);
            mobvistaNativeAd = null;
            mobvistaNativeData = null;
        }
        if (provider != null) {
            provider = null;
        }
        if (adapter != null) {
            adapter = null;
        }
    }

    /**
     * Each loader calls this first so only one network's objects are live. Removing pending posts
     * drops render runnables queued by the previous network. Unlike onDestroy, it keeps provider,
     * adapter and selfNativeAds, and it empties ad_layout.
     */
    public void clear() {
        mHandler.removeCallbacksAndMessages(null);
        if (fixedNativeAd != null && nativeAdData != null) {
            fixedNativeAd.destroyNativeAd(nativeAdData);
            fixedNativeAd = null;
            nativeAdData = null;
        }
        if (nativeExpressAdView != null) {
            nativeExpressAdView.setAdListener(null);
            nativeExpressAdView.destroy();
            nativeExpressAdView = null;
        }
        if (ad_layout != null) {
            ad_layout.removeAllViews();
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
            mobvistaNativeData = null;
            mobvistaNativeAd = null;
        }
    }

    /**
     * Asks the adapter only when the requested mode differs from the recorded one, and records the
     * mode only when the adapter accepts. For example, if the recorded mode is false and true is
     * requested but refused, it stays false.
     */
    private void requestAdLayout(boolean isVerticalAdLayout) {
        if (adapter == null) {
            return;
        }
        if (isVerticalAdLayout != currentIsVerticalAdLayout) {
            if (adapter.switchLayoutMode(isVerticalAdLayout)) {
                currentIsVerticalAdLayout = isVerticalAdLayout;
            }
        }
    }
}
