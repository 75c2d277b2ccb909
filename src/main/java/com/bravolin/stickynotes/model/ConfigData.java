package com.bravolin.stickynotes.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The remote config (config.json), read by Gson under these field names and cached by PrefUtils.
 * A new instance, or a config that leaves a key out, keeps every ad and the update prompt off.
 */
public class ConfigData {
    private boolean showAd = false;
    private boolean showAdmobBanner = false;
    private boolean showFbBanner = false;
    private boolean showAdmobFullAd = false;
    private boolean showFbFullAd = false;
    /** Hours after the first launch before any ad. */
    private int firstAdShowTime = 0;
    /** Least milliseconds between two shown interstitials. */
    private long adsDuration = 0;
    /** Milliseconds the progress view shows before an interstitial. */
    private long adsProgressDuration = 0;
    private List<String> adMobBannerAdIds = new ArrayList<>();
    private List<String> adMobInterstitialAdIds = new ArrayList<>();
    private List<String> fbBannerAdIds = new ArrayList<>();
    private List<String> fbInterstitialAdIds = new ArrayList<>();
    private boolean updateApp = false;
    private boolean forceUpdateApp = false;
    private String appVersion = "";
    /** Days between two update prompts. */
    private int updateDialogDuration = 0;
    private String updateTitle = "";
    private String updateDescription = "";

    public boolean isShowAd() {
        return showAd;
    }

    public void setShowAd(boolean showAd) {
        this.showAd = showAd;
    }

    public boolean isShowAdmobBanner() {
        return showAdmobBanner;
    }

    public boolean isShowFbBanner() {
        return showFbBanner;
    }

    public boolean isShowAdmobFullAd() {
        return showAdmobFullAd;
    }

    public boolean isShowFbFullAd() {
        return showFbFullAd;
    }

    public int getFirstAdShowTime() {
        return firstAdShowTime;
    }

    public long getAdsDuration() {
        return adsDuration;
    }

    public long getAdsProgressDuration() {
        return adsProgressDuration;
    }

    public List<String> getAdMobBannerAdIds() {
        return adMobBannerAdIds;
    }

    public List<String> getAdMobInterstitialAdIds() {
        return adMobInterstitialAdIds;
    }

    public List<String> getFbBannerAdIds() {
        return fbBannerAdIds;
    }

    public List<String> getFbInterstitialAdIds() {
        return fbInterstitialAdIds;
    }

    public boolean isUpdateApp() {
        return updateApp;
    }

    public boolean isForceUpdateApp() {
        return forceUpdateApp;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public int getUpdateDialogDuration() {
        return updateDialogDuration;
    }

    public String getUpdateTitle() {
        return updateTitle;
    }

    public String getUpdateDescription() {
        return updateDescription;
    }
}
