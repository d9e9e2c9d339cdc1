/*
 * Singleton that forwards every ad request to a platform implementation supplied through init:
 * banners, interstitials, rewarded ads, consent and ad status. It keeps no state apart from that
 * platform. getInstance returns null until init has run. init can be called again to swap the
 * platform while keeping the same instance.
 */
package com.melriza.prismatoids.social;

public class AdManager {

    private static AdManager instance;
    private static AdPlatform platform;

    private AdManager() {
    }

    /**
     * The instance is created only once, but the platform is replaced on every call.
     */
    public static void init(AdPlatform platform) {
        if (instance == null) {
            instance = new AdManager();
        }

        AdManager.platform = platform;
    }

    public static AdManager getInstance() {
        return instance;
    }

    public void setBannerVisible(boolean b) {
        platform.setBannerVisible(b);
    }

    public void loadAd() {
        platform.loadAd();
    }

    public void showRewardedAd() {
        platform.showRewardedAd();
    }

    public void showInterstitialAd() {
        platform.showInterstitialAd();
    }

    public void requestConsent() {
        platform.requestConsent();
    }

    public AdStatus getAdStatus() {
        return platform.getAdStatus();
    }

    public void showBanner() {
        platform.showBanner();
    }

    public void setAdsEnabled(boolean b) {
        platform.setAdsEnabled(b);
    }

    /**
     * The interstitial flag is passed through unchanged, and the callback is handed to the
     * platform, which reports an AdStatus to it.
     */
    public void showAdWithCallback(boolean interstitial, AdManager.AdCallback callback) {
        platform.showAdWithCallback(interstitial, callback);
    }

    /**
     * Status is kept by the platform, not here, so getAdStatus returns whatever the platform
     * holds.
     */
    public void setAdStatus(AdStatus ns) {
        platform.setAdStatus(ns);
    }

    public void onExitRequested() {
        platform.onExitRequested();
    }

    public enum AdStatus {
        NO, NP, P, ADFREE
    }

    public interface AdPlatform {
        
        void setAdsEnabled(boolean b);

        void showAdWithCallback(boolean interstitial, AdManager.AdCallback callback);

        void setAdStatus(AdStatus ns);

        void showBanner();

        void setBannerVisible(boolean b);

        void showInterstitialAd();

        void loadAd();

        AdStatus getAdStatus();

        void requestConsent();

        void showRewardedAd();

        void onExitRequested();
    }

    /**
     * Receives the AdStatus that the platform reports for an ad shown through showAdWithCallback.
     */
    public interface AdCallback {
        void onResult(AdStatus status);
    }
}
