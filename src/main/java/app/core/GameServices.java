/*
 * Owns the shared achievement manager, leaderboard loader, preferences and player profile.
 * initialize must run first, because save and mergeSaves use the profile and preferences it
 * creates; it ends by registering a fresh instance as the snapshot metadata handler. save writes
 * the profile to preferences, flushes them and passes the encoded profile to the snapshot
 * listener. mergeSaves combines local and server bytes into a profile that replaces the shared
 * one.
 */
package app.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.melriza.prismatoids.social.AchievementManager;
import com.melriza.prismatoids.social.AchievementsFacade;
import com.melriza.prismatoids.social.LeaderboardsLoader;
import com.melriza.prismatoids.social.SnapshotManager;

public class GameServices implements SnapshotManager.SnapshotMeta {
    private static PlayerProfile saveData;
    private static AchievementManager achievements;
    private static LeaderboardsLoader socialClient;
    private static Preferences preferences;

    public static AchievementManager getAchievements() {
        return achievements;
    }

    public static LeaderboardsLoader getSocialClient() {
        return socialClient;
    }

    public static PlayerProfile getSaveData() {
        return saveData;
    }

    public static void initialize() {
        achievements = new AchievementManager();
        achievements.init();
        socialClient = new LeaderboardsLoader();
        socialClient.load();
        preferences = Gdx.app.getPreferences("Prismatoids");
        saveData = new PlayerProfile();
        saveData.load(preferences);

        SnapshotManager.getSnapshotListener().onSnapshotMeta(new GameServices());
    }

    public static void save() {
        saveData.save(preferences);
        preferences.flush();
        SnapshotManager.getSnapshotListener().onSnapshotData(saveData.toBytes());
    }

    @Override
    public byte[] mergeSaves(String gplusAccount, byte[] localData, byte[] serverData) {
        // Both byte arrays are decoded through the current profile, which must already exist.
        PlayerProfile local = saveData.fromBytes(localData);
        PlayerProfile server = saveData.fromBytes(serverData);
        saveData = saveData.merge(local, server);
        if (gplusAccount != null)
            saveData.setGplus(gplusAccount);
        saveData.syncAchievements();
        if (AppScreen.getInstance().music != null)
            AppScreen.getInstance().setMusicEnabled(GameServices.getSaveData().isMusicOn());
        // A signed-in user's id fills the account field only when the merged profile has none.
        if (AchievementsFacade.getInstance().isSignedIn() && (saveData.getGplus() == null || saveData.getGplus().isEmpty()))
            saveData.setGplus(AchievementsFacade.getInstance().getUserId());
        return saveData.toBytes();
    }
}
