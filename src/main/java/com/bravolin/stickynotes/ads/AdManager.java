/*
 * Decides when, and from which network (AdMob or Facebook Audience Network), to load and show
 * banner and interstitial ads, using a ConfigData read from preferences at construction. Ads are
 * held back until a configured number of hours after the first app launch. When both networks are
 * enabled, the one not used last is chosen, tracked through the lastBannerAdType and lastAdType
 * preference keys. Showing an interstitial is also throttled by lastAdShowTime, is preceded by a
 * progress overlay, and reports through the shared callback field; closing an interstitial starts
 * loading the next one. Call showBannerIfDue before either banner loader, since it assigns the
 * container they fill.
 */
package com.bravolin.stickynotes.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.bravolin.stickynotes.Analytics;
import com.bravolin.stickynotes.R;
import com.bravolin.stickynotes.model.ConfigData;
import com.bravolin.stickynotes.ui.AVLoadingIndicatorView;
import com.bravolin.stickynotes.util.PrefUtils;
import com.bravolin.stickynotes.util.Utils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;

import java.util.Collections;

public class AdManager {
    private final String TAG = AdManager.class.getSimpleName();
    /**
     * Created only by loadAdMobInterstitial and null until then, which is why the show methods
     * check it before use.
     */
    private com.google.android.gms.ads.InterstitialAd admobInterstitial;
    private com.facebook.ads.AdView fbBanner;
    private AdRequest adRequest;

    /**
     * Created only by loadFbInterstitial and replaced on each load.
     */
    private InterstitialAd fbInterstitial;
    AdView admobBanner;
    /**
     * Assigned only in showBannerIfDue; both banner loaders put their view into it.
     */
    LinearLayout bannerContainer;
    /**
     * Set by each show call and read by the interstitial listeners when an ad closes or fails. A
     * listener created by an earlier load therefore reports to the latest caller; null means
     * nobody is notified.
     */
    public AdCallback callback = null;

    private Context context;
    /**
     * Read once in the constructor and consulted by every gate and ad unit choice below.
     */
    ConfigData config;

    public AdManager(Context context) {
        this.context = context;
        // Reused for every AdMob banner load; interstitials build their own request.
        adRequest = new AdRequest.Builder().build();
        config = PrefUtils.getConfigData(context);
    }

    /**
     * Logs an analytics event tagged with device info and the provider name; any exception is
     * printed and swallowed, so an analytics failure does not propagate into the ad listeners.
     */
    private void trackEvent(String eventName, String provider){
        try {
            Analytics.getInstance(context).logEvent(eventName, "device_info", Utils.getDeviceInfo(), "provider", provider);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void showBannerIfDue(Activity activity){
        long firstAppLaunchTime = PrefUtils.getLong(context, "firstAppLaunchTime", 0);
        // firstAdShowTime is in hours and is converted to milliseconds in double arithmetic: with
        // 2 hours and a first launch at time T, banners start only after T + 7,200,000. A missing
        // firstAppLaunchTime defaults to 0, which lets the time check pass.
        if (config.isShowAd() && System.currentTimeMillis() > firstAppLaunchTime + config.getFirstAdShowTime() * 60.0 * 60.0 * 1000.0) {
            bannerContainer = (LinearLayout) activity.findViewById(R.id.llMainActivityAdHolder);
           // With both networks enabled, the network not used last is loaded; the default "adMob"
           // means the very first banner comes from Facebook.
           if (config.isShowAdmobBanner() && config.isShowFbBanner()){
               //both are enabled
               String lastBannerAdType = PrefUtils.getString(context, "lastBannerAdType", "adMob");
               if (lastBannerAdType.equalsIgnoreCase("facebook")){
                   loadAdMobBanner(activity);
               }else {
                   loadFbBanner(activity);
               }
           }else if (config.isShowAdmobBanner()){
               loadAdMobBanner(activity);
           }else if (config.isShowFbBanner()){
               loadFbBanner(activity);
           }
        }
    }

    public void loadAdMobInterstitial() {
        if (config.isShowAdmobFullAd()) {
            admobInterstitial = new com.google.android.gms.ads.InterstitialAd(context);
            // Shuffling and then taking the first entry picks a random ad unit id on each load; an
            // empty list falls back to the id in string resources.
            Collections.shuffle(config.getAdMobInterstitialAdIds());
            if (config.getAdMobInterstitialAdIds().size() > 0) {
                admobInterstitial.setAdUnitId(config.getAdMobInterstitialAdIds().get(0));
            } else {
                admobInterstitial.setAdUnitId(context.getString(R.string.interstial_ad_unit_id));
            }
            admobInterstitial.loadAd(new AdRequest.Builder().build());
            admobInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    if (callback != null) {
                        callback.onAdLoadFailed();
                    }
                    trackEvent("ad_load_failed", "adMobInterstitial ");
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    trackEvent("ad_loaded", "adMobInterstitial ");
                }

                @Override
                public void onAdClicked() {
                    trackEvent("ad_clicked", "adMobInterstitial ");
                    super.onAdClicked();
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    if (callback != null) {
                        callback.onAdClosed();
                    }
                    // Closing starts the next load at once so an ad is ready for the next show
                    // call; since the show just wrote lastAdType "adMob", with both networks
                    // enabled this load goes to Facebook.
                    loadInterstitial();
                    trackEvent("ad_closed", "adMobInterstitial ");
                }
            });
        }
    }

    public void loadFbInterstitial() {
        if (config.isShowFbFullAd()) {
            Collections.shuffle(config.getFbInterstitialAdIds());
            if (config.getFbInterstitialAdIds().size() > 0) {
                // Same random pick as for AdMob: shuffle, take the first id, or fall back to the
                // string resource when the list is empty.
                fbInterstitial = new InterstitialAd(context, config.getFbInterstitialAdIds().get(0));
            } else {
                fbInterstitial = new InterstitialAd(context, context.getResources().getString(R.string.facebook_interstial));
            }

            InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Interstitial displayed callback
                    Log.e(TAG, "Interstitial ad displayed.");
                    trackEvent("ad_show", "facebookInterstitial ");
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Interstitial dismissed callback
                    Log.e(TAG, "Interstitial ad dismissed.");
                    if (callback != null) {
                        callback.onAdClosed();
                    }
                    trackEvent("ad_closed", "facebookInterstitial ");
                    // Reloads after dismissal; lastAdType is now "facebook", so with both networks
                    // enabled the next load is AdMob.
                    loadInterstitial();

                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                    if (callback != null) {
                        callback.onAdLoadFailed();
                    }
                    trackEvent("ad_load_failed", "facebookInterstitial ");
                    Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Interstitial ad is loaded and ready to be displayed
                    Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                    trackEvent("ad_loaded", "facebookInterstitial ");
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                    Log.d(TAG, "Interstitial ad clicked!");
                    trackEvent("ad_clicked", "facebookInterstitial ");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                    Log.d(TAG, "Interstitial ad impression logged!");
                }
            };
            // The listener is attached through the load config, so every callback above is bound
            // before loading begins.
            fbInterstitial.loadAd(fbInterstitial.buildLoadAdConfig().withAdListener(interstitialAdListener).build());
        }
    }

    /**
     * Applies the same first-launch delay as banners, then loads one interstitial. With both
     * networks enabled it picks the network opposite to lastAdType, which the show methods write,
     * so the two alternate.
     */
    public void loadInterstitial() {
        long firstAppLaunchTime = PrefUtils.getLong(context, "firstAppLaunchTime", 0);
        if (config.isShowAd() && System.currentTimeMillis() > firstAppLaunchTime + config.getFirstAdShowTime() * 60.0 * 60.0 * 1000.0) {
            if (config.isShowAdmobFullAd() && config.isShowFbFullAd()) {
                String lastAdType = PrefUtils.getString(context, "lastAdType", "adMob");
                if (lastAdType.equalsIgnoreCase("facebook")) {
                    loadAdMobInterstitial();
                } else {
                    loadFbInterstitial();
                }
            } else if (config.isShowAdmobFullAd()) {
                loadAdMobInterstitial();
            } else if (config.isShowFbFullAd()) {
                loadFbInterstitial();
            }
        }
    }


    /**
     * Releases whichever of these objects were created; each stays null until its loader runs,
     * hence the checks.
     */
    public void destroyAds() {
        if (admobBanner != null) {
            admobBanner.destroy();
        }
        if (fbInterstitial != null) {
            fbInterstitial.destroy();
        }
        if (fbBanner != null) {
            fbBanner.destroy();
        }
    }

    /**
     * Only the AdMob banner receives pause and resume calls here.
     */
    public void pauseAds() {
        if (admobBanner != null) {
            admobBanner.pause();
        }
    }

    public void resumeAds() {
        if (admobBanner != null) {
            admobBanner.resume();
        }
    }

    /**
     * Precondition: bannerContainer must already be set by showBannerIfDue. The container is
     * emptied first so only one banner is shown at a time.
     */
    public void loadAdMobBanner(Activity activity) {
        admobBanner = new AdView(activity);
        admobBanner.setAdSize(AdSize.SMART_BANNER);
        Collections.shuffle(config.getAdMobBannerAdIds());
        if (config.getAdMobBannerAdIds().size() > 0) {
            admobBanner.setAdUnitId(config.getAdMobBannerAdIds().get(0));
        } else {
            admobBanner.setAdUnitId(context.getString(R.string.banner_ad_unit_id));
        }
        bannerContainer.removeAllViews();
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        admobBanner.setLayoutParams(layoutParam);
        bannerContainer.addView(admobBanner);
        admobBanner.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                if (bannerContainer != null) {
                    // Hides the container on failure so no empty space remains; it becomes visible
                    // again only when a later load succeeds.
                    bannerContainer.setVisibility(View.GONE);
                }
                trackEvent("ad_load_failed", "adMobBanner");
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                trackEvent("ad_clicked", "adMobBanner");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                bannerContainer.setVisibility(View.VISIBLE);
                trackEvent("ad_show", "adMobBanner");
            }
        });
        admobBanner.loadAd(adRequest);
        // The type is recorded when the request is made, not on success, so even a failed AdMob
        // banner makes the next showBannerIfDue call choose Facebook.
        PrefUtils.putString(context, "lastBannerAdType", "adMob");

    }
    /**
     * Shows the AdMob interstitial if it is ready, otherwise the Facebook one if ready. If neither
     * is ready, it reports onAdClosed at once so the caller can continue, and starts a load for
     * next time. A shown ad is preceded by the progress overlay for getAdsProgressDuration
     * milliseconds.
     */
    public void showInterstitialAdMobFirst(AdCallback adCallback, final LinearLayout rlProgress, final AVLoadingIndicatorView loadingView) {
        this.callback = adCallback;
        if (config.isShowAdmobFullAd() && admobInterstitial != null && admobInterstitial.isLoaded()) {
            rlProgress.setVisibility(View.VISIBLE);
            loadingView.smoothToShow();
            // new Handler() binds to the calling thread's Looper, so this must be called on a
            // thread that has one, normally the main thread. The time and network are recorded
            // just before show, and they drive both throttling and alternation.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    rlProgress.setVisibility(View.GONE);
                    loadingView.smoothToHide();
                    PrefUtils.putLong(context, "lastAdShowTime", System.currentTimeMillis());
                    PrefUtils.putString(context, "lastAdType", "adMob");

                    admobInterstitial.show();
                    trackEvent("ad_show", "adMobInterstitial ");
                }
            }, config.getAdsProgressDuration());
        } else if (config.isShowFbFullAd() && fbInterstitial != null && fbInterstitial.isAdLoaded()) {
            rlProgress.setVisibility(View.VISIBLE);
            loadingView.smoothToShow();
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    rlProgress.setVisibility(View.GONE);
                    loadingView.smoothToHide();
                    PrefUtils.putLong(context, "lastAdShowTime", System.currentTimeMillis());
                    PrefUtils.putString(context, "lastAdType", "facebook");
                    fbInterstitial.show();
                }
            }, config.getAdsProgressDuration());
        } else {
            // Nothing was ready, so the caller is released immediately rather than waiting for a
            // close event that will not come.
            if (this.callback != null) {
                this.callback.onAdClosed();
            }
            loadInterstitial();
        }
    }

    public void loadFbBanner(Activity activity) {
        Collections.shuffle(config.getFbBannerAdIds());
        if (config.getFbBannerAdIds().size() > 0) {
            // BANNER_HEIGHT_50 gives a fixed-height banner; the id is picked as in the other
            // loaders, with the string resource as fallback.
            fbBanner = new com.facebook.ads.AdView(activity, config.getFbBannerAdIds().get(0), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        } else {
            fbBanner = new com.facebook.ads.AdView(activity, activity.getResources().getString(R.string.facebook_banner), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        }
        bannerContainer.removeAllViews();
        bannerContainer.addView(fbBanner);

        com.facebook.ads.AdListener adListener = new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d(TAG, "fbBannerAdView ad impression onError!");
                if (bannerContainer != null) {
                    bannerContainer.setVisibility(View.GONE);
                }
                trackEvent("ad_load_failed", "facebookBanner");

            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d(TAG, "fbBannerAdView ad impression onAdLoaded!");
                bannerContainer.setVisibility(View.VISIBLE);
                trackEvent("ad_loaded", "facebookBanner");

            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d(TAG, "fbBannerAdView ad impression onAdClicked!");
                trackEvent("ad_clicked", "facebookBanner");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d(TAG, "fbBannerAdView ad impression onLoggingImpression!");
                // For the Facebook banner, ad_show is counted on the logged impression rather than
                // on load.
                trackEvent("ad_show", "facebookBanner");
            }

        };
        fbBanner.loadAd(fbBanner.buildLoadAdConfig().withAdListener(adListener).build());
        // Recorded on request, as for AdMob, so the next showBannerIfDue call alternates even if
        // this load fails.
        PrefUtils.putString(context, "lastBannerAdType", "facebook");
    }

    /**
     * Mirrors showInterstitialAdMobFirst with Facebook tried before AdMob. The callback is stored
     * before any branch, so the listeners of either network report to this caller.
     */
    public void showInterstitialFbFirst(AdCallback adCallback, final LinearLayout rlProgress, final AVLoadingIndicatorView loadingView) {
        this.callback = adCallback;
        if (config.isShowFbFullAd() && fbInterstitial != null && fbInterstitial.isAdLoaded()) {
            rlProgress.setVisibility(View.VISIBLE);
            loadingView.smoothToShow();
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    rlProgress.setVisibility(View.GONE);
                    loadingView.smoothToHide();
                    PrefUtils.putLong(context, "lastAdShowTime", System.currentTimeMillis());
                    PrefUtils.putString(context, "lastAdType", "facebook");
                    fbInterstitial.show();
                }
            }, config.getAdsProgressDuration());
        } else if (config.isShowAdmobFullAd() && admobInterstitial != null && admobInterstitial.isLoaded()) {
            rlProgress.setVisibility(View.VISIBLE);
            loadingView.smoothToShow();
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    rlProgress.setVisibility(View.GONE);
                    loadingView.smoothToHide();
                    PrefUtils.putLong(context, "lastAdShowTime", System.currentTimeMillis());
                    PrefUtils.putString(context, "lastAdType", "adMob");
                    admobInterstitial.show();
                    trackEvent("ad_show", "adMobInterstitial ");
                }
            }, config.getAdsProgressDuration());
        } else {
            if (this.callback != null) {
                this.callback.onAdClosed();
            }
            loadInterstitial();
        }
    }


    /**
     * Entry point for interstitials, throttled by lastAdShowTime plus getAdsDuration in
     * milliseconds: with 60000 and an ad shown at T, a call at T + 30000 goes straight to
     * onAdClosed. When an ad is due, the network not shown last is tried first; the default
     * "adMob" means Facebook goes first.
     */
    public void showInterstitial(AdCallback adCallback, final LinearLayout rlProgress, final AVLoadingIndicatorView loadingView) {

        long lastTime = PrefUtils.getLong(context, "lastAdShowTime", 0);
        if (System.currentTimeMillis() > (lastTime + config.getAdsDuration()) && config.isShowAd()) {
            // alternate the network that is tried first
            String lastAd = PrefUtils.getString(context, "lastAdType", "adMob");
            if (lastAd.equalsIgnoreCase("facebook")) {
                showInterstitialAdMobFirst(adCallback, rlProgress, loadingView);
            } else {
                showInterstitialFbFirst(adCallback, rlProgress, loadingView);
            }
        } else {
            // Only this caller is notified here; the callback field keeps its previous value.
            if (adCallback != null) {
                adCallback.onAdClosed();
            }
        }
    }
}
