/*
 * Builds AndroidLauncher with Robolectric and checks what it wires up: Play Games sign-in, scores,
 * achievements and cloud snapshots, ads, billing, the Facebook bridge behind SnapshotManager, and
 * the tweet and e-mail intents. Each test builds a fresh activity with launch, after choosing the
 * device's account; start also runs GameServices.initialize so a profile exists. Outgoing
 * activities are read with nextStarted and answered through receiveResult, the way the system
 * would deliver results. Calls to the services are checked through the messages logged under the
 * PlayGames and AppEventsLogger tags.
 */
package com.melriza.prismatoids.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseSystem;
import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.utils.JsonReader;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.SnapshotsClient;
import com.melriza.prismatoids.social.Achievement;
import com.melriza.prismatoids.social.AchievementsFacade;
import com.melriza.prismatoids.social.AdManager;
import com.melriza.prismatoids.social.EmailShare;
import com.melriza.prismatoids.social.Leaderboard;
import com.melriza.prismatoids.social.SnapshotManager;
import com.melriza.prismatoids.social.TwitterShare;
import com.melriza.prismatoids.ui.layout.LayoutContainer;
import com.melriza.prismatoids.ui.layout.LayoutManager;
import com.unity3d.ads.UnityAds;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import app.core.AppScreen;
import app.core.Device;
import app.core.GameConfig;
import app.core.GameServices;
import app.core.PlayerProfile;
import app.core.PurchaseHandler;

/** The launcher's own jobs, from the activity Robolectric builds (AppScreen.create() never runs here). */
@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {
    /**
     * Set by launch; nextStarted and the result deliveries act on this activity.
     */
    private AndroidLauncher launcher;

    /** Builds the activity; player is the Play Games account on the device (null: none). */
    private AndroidLauncher launch(String player) {
        // The account has to be set before the activity is built, because sign-in is checked at
        // onStart.
        GamesSignInClient.setPlayer(player);
        // setup() takes the activity through create, start and resume.
        launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        // Adds the asset package named by the test.assets.apk system property to the activity's
        // assets.
        launcher.getAssets().addAssetPath(System.getProperty("test.assets.apk"));
        return launcher;
    }

    /** launch, then what AppScreen.create() would do first. */
    private PlayerProfile start(String player) {
        launch(player);
        GameServices.initialize();
        return GameServices.getSaveData();
    }

    private Intent nextStarted() {
        // Running the main looper first lets posted work start its activity; each call removes one
        // started intent and returns null when none is left.
        ShadowLooper.idleMainLooper();
        return shadowOf(launcher).getNextStartedActivity();
    }

    private static List<String> log(String tag) {
        // Returns only the message texts logged under the tag, in the order they were logged.
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    private static float credits(PlayerProfile p) {
        // Credits are read by parsing the serialized profile as JSON and taking its "credits"
        // field.
        return new JsonReader().parse(new String(p.toBytes())).getFloat("credits");
    }

    private void signInFromLoginButton(String player) {
        AchievementsFacade.getInstance().signOut(); // signed out: the login button starts the sign-in screen
        Intent signIn = nextStarted();
        // The sign-in screen must be the intent started; answering it with RESULT_OK after setting
        // the account completes sign-in as that player.
        assertEquals(GamesSignInClient.ACTION_SIGN_IN, signIn.getAction());
        GamesSignInClient.setPlayer(player);
        shadowOf(launcher).receiveResult(signIn, Activity.RESULT_OK, null);
    }

    @Test
    public void startRegistersEveryService() {
        launch("player-1");
        assertSame(launcher, Gdx.app);
        assertTrue(launcher.getApplicationListener() instanceof AppScreen);
        assertSame(launcher, SnapshotManager.getSnapshotListener());
        assertTrue(PurchaseSystem.getManager() instanceof PurchaseManagerGoogleBilling);
        // Before loadAd is called, the ad status is NO.
        assertEquals(AdManager.AdStatus.NO, AdManager.getInstance().getAdStatus());
        assertTrue(AchievementsFacade.getInstance().isSignedIn()); // at onStart
        assertEquals("player-1", AchievementsFacade.getInstance().getUserId());
        assertFalse(SnapshotManager.isSignedIn()); // the Facebook bridge, not logged in yet
        SnapshotManager.logScreen("Started");
        // logScreen records the screen name as an event under the AppEventsLogger tag.
        assertEquals(List.of("Started"), log("AppEventsLogger"));
        // The default Robolectric screen gives neither the compact nor the tablet layout.
        assertFalse(Device.isCompactLayout());
        assertFalse(Device.isTabletLayout());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletScreenGivesTabletLayout() {
        launch(null);
        // The sw600dp qualifier gives the tablet layout, which excludes the compact one.
        assertTrue(Device.isTabletLayout());
        assertFalse(Device.isCompactLayout());
    }

    @Test
    @Config(qualifiers = "small")
    public void smallScreenGivesCompactLayout() {
        launch(null);
        assertTrue(Device.isCompactLayout());
    }

    @Test
    public void signedOutUntilTheLoginButton() {
        launch(null);
        assertFalse(AchievementsFacade.getInstance().isSignedIn());
        assertNull(launcher.getGameHelper().getAchievementsClient());
        AchievementsFacade.getInstance().submitScore("any", 1); // after every game, even signed out

        AchievementsFacade.getInstance().signOut(); // the login button, then the player backs out
        // A cancelled sign-in screen leaves the player signed out.
        shadowOf(launcher).receiveResult(nextStarted(), Activity.RESULT_CANCELED, null);
        assertFalse(AchievementsFacade.getInstance().isSignedIn());
        signInFromLoginButton("player-2");
        assertTrue(AchievementsFacade.getInstance().isSignedIn());
        assertEquals("player-2", AchievementsFacade.getInstance().getUserId());

        AchievementsFacade.getInstance().signOut();
        assertFalse(AchievementsFacade.getInstance().isSignedIn());
    }

    @Test
    public void signedInProfileReachesPlayGames() {
        PlayerProfile p = start("player-1");
        // Recording a Marathon game while signed in submits the score, logged as "submitScore
        // <leaderboard id> 1200" for the leaderboard whose stat is marBestScore.
        p.recordMarPlay(1200, 4, 90f, new int[] {30, 20, 10, 5, 5}, 3);

        for (Leaderboard lb : GameServices.getSocialClient().getLeaderboards())
            if (lb.getStatName().equals("marBestScore"))
                assertTrue(log("PlayGames").contains("submitScore " + lb.getId() + " 1200"));
        // Toids is 70, the sum 30+20+10+5+5; the colours follow the order of the counts array:
        // red, yellow, orange, blue, green.
        Map<String, Integer> counts = Map.of("toids", 70, "red", 30, "yellow", 20, "orange", 10, "blue", 5, "green", 5);
        int earned = 0, incremental = 0;
        for (Achievement a : GameServices.getAchievements().getAchievements()) {
            if (p.isEarned(a)) {
                earned++;
                // Every achievement the profile has earned must also be unlocked in the
                // achievements client.
                assertEquals(Boolean.TRUE, launcher.getGameHelper().getAchievementsClient().load().get(a.getId()));
            }
            if (a.isIncremental() && counts.containsKey(a.getType())) {
                incremental++;
                assertTrue(log("PlayGames").contains("setSteps " + a.getId() + " " + counts.get(a.getType())));
            }
        }
        // This guards against the loop passing without checking anything, because no achievement
        // matched.
        assertTrue(earned > 0 && incremental > 0);

        AchievementsFacade.getInstance().showAchievements(null);
        // Each show call starts the client's show screen as an activity.
        assertEquals(AchievementsClient.ACTION_SHOW, nextStarted().getAction());
        AchievementsFacade.getInstance().showLeaderboards(null);
        assertEquals(LeaderboardsClient.ACTION_SHOW, nextStarted().getAction());
    }

    @Test
    public void cloudSaveIsWrittenAndMergedAtSignIn() {
        PlayerProfile p = start("player-1");
        SnapshotsClient cloud = launcher.getGameHelper().getSnapshotsClient();
        p.addCredits(5);
        GameServices.save();
        // GameServices.save writes the profile's own bytes to the snapshot named SNAPSHOT_NAME.
        assertEquals(new String(p.toBytes()), new String(cloud.read(AndroidLauncher.SNAPSHOT_NAME)));

        // another device played one Marathon game
        PlayerProfile other = p.fromBytes(p.toBytes());
        other.recordMarPlay(500, 2, 30f, new int[5], 1);
        cloud.write(AndroidLauncher.SNAPSHOT_NAME, other.toBytes());

        AchievementsFacade.getInstance().signOut();
        signInFromLoginButton("player-1");
        PlayerProfile merged = GameServices.getSaveData();
        // Signing in again merges with the cloud copy into a new profile object that has the other
        // device's game and the account. The merged bytes are then written back to the cloud, so
        // both sides end up equal.
        assertNotSame(p, merged);
        assertEquals(1, merged.getMarTotalPlays());
        assertEquals(500, merged.getMarBestScore());
        assertEquals("player-1", merged.getGplus());
        assertEquals(new String(merged.toBytes()), new String(cloud.read(AndroidLauncher.SNAPSHOT_NAME)));
    }

    @Test
    public void adsCallBackAndRewardGivesCredits() {
        PlayerProfile p = start("player-1");
        AdManager.AdStatus[] result = new AdManager.AdStatus[2];
        AdManager.getInstance().loadAd(); // the consent button
        AdManager.getInstance().showAdWithCallback(true, status -> result[0] = status);
        AdManager.getInstance().showAdWithCallback(false, status -> result[1] = status); // before a game
        // Both callbacks have already received NP by the time showAdWithCallback returns.
        assertEquals(AdManager.AdStatus.NP, result[0]);
        assertEquals(AdManager.AdStatus.NP, result[1]);

        float before = credits(p);
        AdManager.getInstance().showRewardedAd();
        // A finished rewarded ad adds 100 credits; a rewarded video reported as SKIPPED adds none.
        assertEquals(before + 100, credits(p), 0.001f);
        new AdsListener(launcher).onUnityAdsFinish("rewardedVideo", UnityAds.FinishState.SKIPPED); // no reward
        assertEquals(before + 100, credits(p), 0.001f);
    }

    @Test
    public void facebookLikeLogsInAndShares() {
        launch("player-1");
        String title = GameConfig.buildAchievementShare("Level Ten", "Reach level 10");
        SnapshotManager.shareLink(title, "https://www.facebook.com/ExampleGame"); // the "like" button
        // The share was started after the login, so it comes out first.
        Intent share = nextStarted(); // the latest first
        assertEquals(title, share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://www.facebook.com/ExampleGame", share.getStringExtra(Intent.EXTRA_TEXT));
        Intent login = nextStarted();
        assertEquals(List.of("public_profile", "user_friends"), login.getStringArrayListExtra("permissions"));
        // Only the read-permission login has started; the publish login starts once the login's
        // result is delivered.
        assertNull(nextStarted()); // the publish login waits for this one's result

        assertFalse(SnapshotManager.isSignedIn());
        shadowOf(launcher).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("access_token", "t"));
        // A result carrying an access token signs the bridge in, which then starts the login
        // asking for publish_actions.
        assertTrue(SnapshotManager.isSignedIn());
        Intent publish = nextStarted();
        assertEquals(List.of("publish_actions"), publish.getStringArrayListExtra("permissions"));
        shadowOf(launcher).receiveResult(publish, Activity.RESULT_OK, new Intent().putExtra("access_token", "t2"));
        assertNull(nextStarted());

        SnapshotManager.logScreen("Started playing Marathon");
        // Logging in adds its own "Logged In" event ahead of the screen event.
        assertEquals(List.of("Logged In", "Started playing Marathon"), log("AppEventsLogger"));
    }

    @Test
    public void tweetAndEmailOpenIntents() {
        launch(null);
        ComponentName browser = new ComponentName("org.example.browser", "Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        filter.addDataScheme("mailto");
        shadowOf(launcher.getPackageManager()).addActivityIfNotPresent(browser);
        // An activity registered for VIEW intents with the https and mailto schemes gives the
        // tweet and e-mail intents something to resolve to.
        shadowOf(launcher.getPackageManager()).addIntentFilterForActivity(browser, filter);

        TwitterShare.shareScore("I am loving #Prismatoids", GameConfig.getStoreUrl());
        Intent tweet = nextStarted();
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        // The tweet text is form-encoded into the query, with spaces as '+'.
        assertTrue(tweet.getDataString().startsWith("https://twitter.com/intent/tweet?text=I+am+loving"));

        EmailShare.send("info@studio.example", "Prismatoids", "I am loving Prismatoids!");
        // In the mailto URI, spaces are encoded as %20 and '!' as %21.
        assertEquals("mailto:info@studio.example?subject=Prismatoids&body=I%20am%20loving%20Prismatoids%21",
                nextStarted().getDataString());
    }

    @Test
    public void goldIsUnpaidUntilTheStoreDeliversIt() {
        PlayerProfile p = start("player-1");
        // PurchaseDialog's config and the menu's buy button
        PurchaseManagerConfig config = new PurchaseManagerConfig();
        // The store parameter and the offer identifier come from the layout texts, as the purchase
        // dialog and the buy button set them up.
        config.addStoreParam("GooglePlay", LayoutManager.getText("InAppGoldID", ""));
        Offer offer = new Offer();
        offer.setType(OfferType.ENTITLEMENT);
        offer.setIdentifier(LayoutManager.getText("PrismatoidsGold", ""));
        config.addOffer(offer);
        Button buyButton = new Button();
        // Only "buyButton" resolves, so the handler can reach just that one button on this menu.
        LayoutContainer menu = new LayoutContainer("mainMenu", false, 0) {
            @Override
            public Button getButton(String name) {
                return name.equals("buyButton") ? buyButton : null;
            }
        };

        PurchaseHandler handler = new PurchaseHandler();
        handler.initialize(menu, config);
        handler.startPurchase();
        // Starting the purchase alone pays nothing: there is no transaction id, both modes stay
        // locked, and ads and the buy button stay on.
        assertTrue(p.getTransactionId() == null || p.getTransactionId().isEmpty());
        assertFalse(p.isTimedModeUnlocked() || p.isMinerModeUnlocked());
        assertTrue(p.isAdsEnabled() && launcher.adsEnabled && buyButton.isVisible());

        ((PurchaseManagerGoogleBilling) PurchaseSystem.getManager()).deliverPurchase(offer.getIdentifier());
        assertFalse(p.getTransactionId().isEmpty());
        assertTrue(p.isTimedModeUnlocked() && p.isMinerModeUnlocked());
        assertFalse(p.isAdsEnabled() || launcher.adsEnabled || buyButton.isVisible());
        String gold = LayoutManager.getText("GoldAchievement", "");
        assertEquals(Boolean.TRUE, launcher.getGameHelper().getAchievementsClient().load().get(gold));

        float before = credits(p);
        AdManager.getInstance().showRewardedAd(); // ads are off now
        assertEquals(before, credits(p), 0.001f);
        // The purchase also leaves a snapshot written to the cloud.
        assertNotNull(launcher.getGameHelper().getSnapshotsClient().read(AndroidLauncher.SNAPSHOT_NAME));
    }
}
