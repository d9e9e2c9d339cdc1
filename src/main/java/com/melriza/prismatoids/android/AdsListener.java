/*
 * Receives Unity Ads callbacks for the Android launcher and gives the player credits when an ad is
 * watched to the end. The constructor starts the ads SDK with this object as its listener, so
 * callbacks can only arrive after construction. The ready, start and error callbacks do nothing.
 */
package com.melriza.prismatoids.android;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class AdsListener implements IUnityAdsListener {

    private AndroidLauncher launcher;

    public AdsListener(AndroidLauncher launcher) {

        this.launcher = launcher;
        UnityAds.initialize(launcher, "YOUR_UNITY_GAME_ID", this);
    }

    @Override
    public void onUnityAdsReady(String s) {

    }

    @Override
    public void onUnityAdsStart(String s) {

    }

    /**
     * Only an ad watched to its end is rewarded.
     */
    @Override
    public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {

        // reward the player for watching the ad
        if (finishState == UnityAds.FinishState.COMPLETED)
            app.core.GameServices.getSaveData().addCredits(100.0F);
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

    }
}
