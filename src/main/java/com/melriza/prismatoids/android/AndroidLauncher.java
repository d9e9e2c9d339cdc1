package com.melriza.prismatoids.android;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.pay.PurchaseSystem;
import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.ArrayMap;
import com.facebook.CallbackManager;
import com.melriza.prismatoids.android.base.GameActivityBase;
import com.melriza.prismatoids.social.AchievementsFacade;
import com.melriza.prismatoids.social.AdManager;
import com.melriza.prismatoids.social.SnapshotManager;
import com.unity3d.ads.UnityAds;

import java.util.Map;

import app.core.AppScreen;
import app.core.Device;
import app.core.GameServices;

/**
 * The Android start. Registers the platform services with the game (Play Games achievements,
 * leaderboards and cloud save, Facebook, Unity Ads, billing, the screen size), then starts it.
 */
public class AndroidLauncher extends GameActivityBase implements AdManager.AdPlatform,
        SnapshotManager.SnapshotListener, Device.DeviceListener {
    // name of the Play Games saved game
    static final String SNAPSHOT_NAME = "Prismatoids";
    /**
     * Request code for the Play Games leaderboard and achievement screens; it is kept apart from
     * PlayGamesHelper.RC_SIGN_IN (9001).
     */
    static final int RC_PLAY_GAMES_UI = 5001;

    private CallbackManager callbackManager;
    private SnapshotManager.SnapshotMeta snapshotMeta;
    boolean adsEnabled = true;
    boolean bannerVisible = false;
    /**
     * Starts at NO; requestConsent() turns NO into NP, and setAdStatus() may replace it.
     */
    private AdManager.AdStatus adStatus = AdManager.AdStatus.NO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The callback manager must exist before FacebookHelper registers with it.
        callbackManager = CallbackManager.Factory.create();
        SnapshotManager.setBridge(new FacebookHelper(this));
        new AdsListener(this);
        AdManager.init(this);
        AchievementsFacade.init(new PlayGamesBackend());
        SnapshotManager.setSnapshotListener(this);
        Device.setListener(this);
        PurchaseSystem.setManager(new PurchaseManagerGoogleBilling());

        // Every service above is registered before initialize() starts the game.
        initialize(new AppScreen(), new AndroidApplicationConfiguration());
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook login and share results
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    // PlayGamesHelper.Listener

    @Override
    public void onSignInSucceeded() {
        // The cloud save is merged once both the sign-in and the game's merger are there.
        if (snapshotMeta != null)
            syncSnapshot();
    }

    @Override
    public void onSignInFailed() {
        log("PlayGames", "Not signed in");
    }

    // SnapshotManager.SnapshotListener

    @Override
    public void onSnapshotData(byte[] bytes) {
        // A write while signed out is dropped; the merge at sign-in carries the local profile up
        // instead.
        if (isSignedIn())
            getSnapshots().write(SNAPSHOT_NAME, bytes);
    }

    @Override
    public void onSnapshotMeta(SnapshotManager.SnapshotMeta snapshotMeta) {
        this.snapshotMeta = snapshotMeta;
        if (isSignedIn())
            syncSnapshot();
    }

    // Merges the saved game with the local profile and saves the merged profile back.
    private void syncSnapshot() {
        // Called only when signed in, so the player id and the snapshots client are available.
        byte[] merged = snapshotMeta.mergeSaves(gameHelper.getPlayerId(), GameServices.getSaveData().toBytes(),
                getSnapshots().read(SNAPSHOT_NAME));
        getSnapshots().write(SNAPSHOT_NAME, merged);
    }

    // Play Games behind the game's achievements and leaderboards. A class of its own, because the
    // Activity already has an int getUserId().
    private class PlayGamesBackend implements AchievementsFacade.AchievementsBackend {

        @Override
        public void showLeaderboards(Stage stage) {
            // The stage is not used, because Play Games shows its own screen.
            startActivityForResult(getLeaderboards().getAllLeaderboardsIntent(), RC_PLAY_GAMES_UI);
        }

        @Override
        public void submitScore(String id, long score) {
            // The profile submits after every game, signed in or not.
            if (isSignedIn())
                getLeaderboards().submitScore(id, score);
        }

        @Override
        public void incrementAchievement(String id, long step, long total, boolean sync) {
            // step is the running total (PlayerProfile.reportIncrementalAchievement), so it sets the steps.
            if (isSignedIn())
                getAchievements().setSteps(id, (int) step);
        }

        @Override
        public void showAchievements(Stage stage) {
            startActivityForResult(getAchievements().getAchievementsIntent(), RC_PLAY_GAMES_UI);
        }

        @Override
        public void unlockAchievement(String id) {
            getAchievements().unlock(id);
        }

        @Override
        public ArrayMap<String, Boolean> getAchievementsMap() {
            ArrayMap<String, Boolean> states = new ArrayMap<String, Boolean>();
            // Copies the Play Games states into a libGDX ArrayMap with the same keys and values.
            for (Map.Entry<String, Boolean> e : getAchievements().load().entrySet())
                states.put(e.getKey(), e.getValue());
            return states;
        }

        @Override
        public boolean canShowAchievements() {
            return isSignedIn();
        }

        @Override
        public boolean canShowLeaderboards() {
            return isSignedIn();
        }

        @Override
        public String getUserId() {
            return gameHelper.getPlayerId();
        }

        @Override
        public boolean isSignedIn() {
            return AndroidLauncher.this.isSignedIn();
        }

        // The local achievements and stats dialogs call this from their login button, so it signs in
        // when signed out.
        @Override
        public void signOut() {
            if (isSignedIn())
                gameHelper.signOut();
            else
                gameHelper.beginUserInitiatedSignIn();
        }
    }

    // AdManager.AdPlatform (Unity Ads; it has no consent form, so a consent request gives
    // non-personalised ads)

    @Override
    public void setAdsEnabled(boolean b) {
        adsEnabled = b;
    }

    @Override
    public void showAdWithCallback(boolean interstitial, AdManager.AdCallback callback) {
        // Asking for an ad counts as a consent request, so a status of NO becomes NP first.
        requestConsent();
        if (adsEnabled)
            UnityAds.show(this, interstitial ? "video" : "rewardedVideo");
        // The callback runs at once with the current status, not when the ad closes, and it runs
        // even when ads are off.
        callback.onResult(adStatus);
    }

    @Override
    public void setAdStatus(AdManager.AdStatus ns) {
        adStatus = ns;
    }

    @Override
    public void showBanner() {
        setBannerVisible(true);
    }

    @Override
    public void setBannerVisible(boolean b) {
        // While ads are off the banner stays hidden, whatever is asked.
        bannerVisible = b && adsEnabled;
    }

    @Override
    public void showInterstitialAd() {
        if (adsEnabled)
            UnityAds.show(this, "video");
    }

    @Override
    public void loadAd() {
        // Unity Ads loads its placements itself once initialized (AdsListener).
    }

    @Override
    public AdManager.AdStatus getAdStatus() {
        return adStatus;
    }

    @Override
    public void requestConsent() {
        if (adStatus == AdManager.AdStatus.NO)
            adStatus = AdManager.AdStatus.NP;
    }

    @Override
    public void showRewardedAd() {
        if (adsEnabled)
            UnityAds.show(this, "rewardedVideo");
    }

    @Override
    public void onExitRequested() {
        setBannerVisible(false);
    }

    // Device.DeviceListener

    @Override
    public boolean isCompact() {
        // Only SIZE_SMALL counts as compact; normal, large and xlarge screens do not.
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_SMALL;
    }

    @Override
    public boolean isTablet() {
        // Tablet means a smallest width of at least 600dp, so the answer is the same in either
        // orientation.
        return getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    // LayoutManager reports which orientations the layout has: 1 landscape only, 2 portrait only,
    // 0 both.
    @Override
    public void onProgress(int val) {
        // Any value other than 1 or 2 leaves the orientation unlocked.
        setRequestedOrientation(val == 1 ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : val == 2 ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
