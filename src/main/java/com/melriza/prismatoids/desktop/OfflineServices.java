package com.melriza.prismatoids.desktop;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.ArrayMap;
import com.melriza.prismatoids.social.AchievementsFacade;
import com.melriza.prismatoids.social.AdManager;
import com.melriza.prismatoids.social.SnapshotManager;
import app.core.Device;

/**
 * Stand-in for the platform services on the desktop: the player is signed out, no ad is shown and
 * nothing is saved to the cloud, so the game runs as it does for a signed-out player.
 */
public class OfflineServices implements AchievementsFacade.AchievementsBackend, AdManager.AdPlatform,
        SnapshotManager.SnapshotListener, Device.DeviceListener {
    /**
     * Starts at NP, the status Android reaches after requestConsent(); only setAdStatus() changes
     * it here.
     */
    private AdManager.AdStatus adStatus = AdManager.AdStatus.NP;

    /**
     * One instance fills all four roles; this must be called before the game starts.
     */
    public static void register() {
        OfflineServices services = new OfflineServices();
        AchievementsFacade.init(services);
        AdManager.init(services);
        SnapshotManager.setSnapshotListener(services);
        Device.setListener(services);
    }

    // AchievementsBackend: signed out, so the facade falls back to the local screens
    public void showLeaderboards(Stage stage) {}
    public void submitScore(String id, long score) {}
    public void incrementAchievement(String id, long step, long total, boolean sync) {}
    public void showAchievements(Stage stage) {}
    public void unlockAchievement(String id) {}
    /**
     * Returns null, not an empty map, so callers must handle a missing map.
     */
    public ArrayMap<String, Boolean> getAchievementsMap() { return null; }
    public boolean canShowAchievements() { return false; }
    public boolean canShowLeaderboards() { return false; }
    public String getUserId() { return null; }
    public boolean isSignedIn() { return false; }
    public void signOut() {}

    // AdPlatform: no ads; an ad asked for ends at once with the current status
    public void setAdsEnabled(boolean b) {}
    /**
     * The callback runs at once, so anything waiting on the ad carries on.
     */
    public void showAdWithCallback(boolean interstitial, AdManager.AdCallback callback) { callback.onResult(adStatus); }
    public void setAdStatus(AdManager.AdStatus ns) { adStatus = ns; }
    public void showBanner() {}
    public void setBannerVisible(boolean b) {}
    public void showInterstitialAd() {}
    public void loadAd() {}
    public AdManager.AdStatus getAdStatus() { return adStatus; }
    public void requestConsent() {}
    public void showRewardedAd() {}
    public void onExitRequested() {}

    // SnapshotListener: no cloud save
    public void onSnapshotData(byte[] bytes) {}
    public void onSnapshotMeta(SnapshotManager.SnapshotMeta snapshotMeta) {}

    // DeviceListener: a desktop window
    public boolean isCompact() { return false; }
    public boolean isTablet() { return false; }
    public void onProgress(int val) {}
}
