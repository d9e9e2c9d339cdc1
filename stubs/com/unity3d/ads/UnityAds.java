// Stand-in for the Unity Ads SDK: no ad network; showing an ad reports its start and its finish to the listener at once.
package com.unity3d.ads;

import android.app.Activity;

public class UnityAds {

    public enum FinishState {
        ERROR, SKIPPED, COMPLETED
    }

    public enum UnityAdsError {
        NOT_INITIALIZED, SHOW_ERROR
    }

    private static IUnityAdsListener listener;

    public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener) {
        listener = adsListener;
    }

    public static void show(Activity activity, String placementId) {
        // Always COMPLETED at once, never SKIPPED.
        listener.onUnityAdsStart(placementId);
        listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
    }
}
