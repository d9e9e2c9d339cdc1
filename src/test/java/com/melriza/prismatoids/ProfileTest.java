/*
 * Checks PlayerProfile inside the running game, with each test body run on the GL thread through
 * onGl so that Gdx.app and its Preferences belong to the started game. The first test saves a
 * profile into the "Prismatoids" preferences and reads it back into a fresh instance. The second
 * changes stored keys directly, to show which ones the checksum covers and that fromBytes refuses
 * serialized text whose credits were altered. The third passes pairs of serialized profiles to
 * GameServices.mergeSaves and reads the outcome from GameServices.getSaveData, which the merge
 * replaces.
 */
package com.melriza.prismatoids;

import static com.melriza.prismatoids.GameHarness.onGl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.melriza.prismatoids.social.Achievement;
import app.core.GameServices;
import app.core.PlayerProfile;
import app.core.QualityLevel;

/** The profile rules under the menu jobs, in the started game: Preferences "Prismatoids", the checksum, merging saves. */
public class ProfileTest extends Player {
    @Test
    public void aSavedProfileLoadsBackFromThePreferences() throws Exception {
        onGl(() -> {
            // The same achievement is marked tweeted before saving and checked after loading, so
            // the tweeted set has to survive the round trip.
            Achievement levelTen = GameServices.getAchievements().getAchievement("CgkIAchLevelTen");
            Preferences prefs = Gdx.app.getPreferences("Prismatoids");
            PlayerProfile profile = new PlayerProfile();
            // Loading first means the profile starts from whatever the store already holds; the
            // assertions below expect one timed play, so that load must yield no earlier timed
            // plays.
            profile.load(prefs);
            profile.recordTimedPlay(1500, 4, 61.5f, new int[] {1, 2, 3, 4, 5}, 0);
            profile.setMusicOn(false);
            profile.setSoundOn(false);
            profile.setHigherGraphics(true);
            profile.setOnScreenControls(QualityLevel.MIDDLE);
            profile.markTweeted(levelTen);
            profile.save(prefs);
            // Without the flush, the second getPreferences call could read the values as they were
            // before this save.
            prefs.flush();

            PlayerProfile loaded = new PlayerProfile();
            loaded.load(Gdx.app.getPreferences("Prismatoids"));
            assertTrue(loaded.isProfileValid());
            assertEquals(1, loaded.getTimedTotalPlays());
            assertEquals(1500, loaded.getTimedBestScore());
            assertEquals(4, loaded.getTimedBestLevel());
            // 61.5 seconds is shown as one minute and one second; the half second is dropped
            // rather than rounded up.
            assertEquals("1m 1s", loaded.getTimedTotalTimeText());
            // The five colour counts {1, 2, 3, 4, 5} add up to 15 toids in total, and the green
            // count is the fifth entry, 5.
            assertEquals(15, loaded.getTotalToids());
            assertEquals(5, loaded.getGreenToids());
            assertFalse(loaded.isMusicOn() || loaded.isSoundOn());
            assertTrue(loaded.isHigherGraphics() && loaded.isTweeted(levelTen));
            assertEquals(QualityLevel.MIDDLE, loaded.getOnScreenControls());
            return null;
        });
    }

    @Test
    public void theChecksumRefusesAnEditedProfile() throws Exception {
        onGl(() -> {
            Preferences prefs = Gdx.app.getPreferences("Prismatoids");
            PlayerProfile profile = new PlayerProfile();
            profile.load(prefs);
            profile.recordTimedPlay(900, 3, 40f, new int[] {0, 0, 0, 0, 1}, 0);
            profile.addCreditsFromPoints(250);
            profile.save(prefs);
            prefs.flush();
            // The bytes are taken now, before the preferences are edited below, and are used again
            // for the fromBytes checks at the end.
            byte[] cloud = profile.toBytes();

            prefs.putLong("timedBestScore", 5000).flush(); // best scores are outside the checksum
            PlayerProfile kept = new PlayerProfile();
            kept.load(prefs);
            // Changing only the best score still passes the checksum, so the raised value of 5000
            // loads as stored.
            assertEquals(5000, kept.getTimedBestScore());

            prefs.putFloat("credits", 5000).flush(); // enough to buy a mode
            PlayerProfile edited = new PlayerProfile();
            edited.load(prefs);
            // Because the edited credits fail the checksum, the stored values are discarded:
            // rewards read -1, plays and best score are 0, and music is back on even though the
            // earlier save turned it off.
            assertEquals(-1, edited.getAvailableRewards("timed"));
            assertEquals(0, edited.getTimedTotalPlays());
            assertEquals(0, edited.getTimedBestScore());
            assertTrue(edited.isMusicOn());

            assertNotNull(profile.fromBytes(cloud));
            // fromBytes accepts the untouched bytes, but returns null once the "credits: <number>"
            // text inside them is rewritten, so the bytes sent to the cloud carry the same check.
            assertNull(profile.fromBytes(new String(cloud).replaceFirst("credits: [0-9.]+", "credits: 5000").getBytes()));
            return null;
        });
    }

    @Test
    public void mergingSavesKeepsTheProfileAheadOrTakesEachModeFromTheSideThatPlayedItMore() throws Exception {
        onGl(() -> {
            Achievement levelTen = GameServices.getAchievements().getAchievement("CgkIAchLevelTen");
            // None of the three profiles loads from preferences, so each one holds only the plays
            // recorded on it here.
            PlayerProfile local = new PlayerProfile(), cloud = new PlayerProfile(), ahead = new PlayerProfile();
            local.recordTimedPlay(700, 3, 30f, new int[] {1, 1, 1, 1, 1}, 0);
            local.addCredits(1500);
            cloud.recordMarPlay(2000, 5, 90f, new int[] {2, 0, 0, 0, 0}, 0);
            cloud.markTweeted(levelTen);
            ahead.recordMarPlay(100, 1, 10f, new int[] {0, 0, 0, 0, 0}, 0);
            ahead.recordTimedPlay(300, 2, 20f, new int[] {0, 0, 0, 0, 0}, 0); // as many plays as local in every mode
            GameServices services = new GameServices();

            // Merging a local profile that played only timed with a cloud profile that played only
            // Marathon takes each mode from its own side: the timed best of 700 from local, the
            // Marathon best of 2000 and the red count of 2 from the cloud. The account passed in
            // is stored as gplus.
            byte[] merged = services.mergeSaves("player@example.com", local.toBytes(), cloud.toBytes());
            PlayerProfile now = GameServices.getSaveData();
            assertEquals(700, now.getTimedBestScore());
            assertEquals(2000, now.getMarBestScore());
            assertEquals(2, now.getRedToids());
            assertEquals(5, now.getTotalToids());
            assertEquals("player@example.com", now.getGplus());
            assertEquals(0, now.getAvailableRewards("timed")); // the local credits buy it
            assertTrue(now.isTweeted(levelTen));
            // The merged bytes that are returned parse back to the cloud's single Marathon game.
            assertEquals(1, now.fromBytes(merged).getMarTotalPlays());

            // Ahead has as many timed plays as local and one more Marathon play, so the whole of
            // ahead is taken: the timed best becomes its 300, not local's 700.
            services.mergeSaves(null, local.toBytes(), ahead.toBytes());
            assertEquals(300, GameServices.getSaveData().getTimedBestScore());

            // When the cloud bytes do not parse, the save data reports 0 Marathon plays, which is
            // what local recorded.
            services.mergeSaves(null, local.toBytes(), "not a profile".getBytes());
            assertEquals(0, GameServices.getSaveData().getMarTotalPlays());
            return null;
        });
    }
}
