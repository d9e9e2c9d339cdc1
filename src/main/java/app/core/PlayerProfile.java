/*
 * Holds one player's persistent game state: per-mode play counts, times and bests, coloured toid
 * tallies, unlock and purchase flags, credits, settings, and a map of earned achievements with
 * tweeted and posted markers. A finished game goes through recordMarPlay, recordTimedPlay or
 * recordMinerPlay, which update the counters, test and unlock achievements and submit leaderboard
 * scores. State is persisted by save/load against libGDX Preferences and by toBytes/fromBytes,
 * which use write/read, as JSON bytes. save and toBytes stamp an MD5 checksum of selected fields
 * into profileId, so load can reset and fromBytes can reject data that no longer matches it. merge
 * reconciles two copies of a profile, and syncAchievements reconciles the achievement map with the
 * online achievements service.
 */
package app.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.melriza.prismatoids.social.AchievementsFacade;
import com.melriza.prismatoids.social.AdManager;
import com.melriza.prismatoids.social.Achievement;
import com.melriza.prismatoids.social.Leaderboard;
import com.melriza.prismatoids.social.ToidAchievement;
import com.melriza.prismatoids.ui.layout.LayoutManager;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class PlayerProfile implements Json.Serializable {
    /**
     * Class.toString yields "class app.core.PlayerProfile", which is used as the log tag for the
     * debug and error output below.
     */
    private static final String TAG = PlayerProfile.class.toString();

    private boolean soundOn = true;
    /**
     * The field default is false, but load uses true for a missing key and the reset branch also
     * sets true.
     */
    private boolean musicOn;
    private long marTotalPlays = 0;
    /**
     * This and timedTotalTime and minerTotalTime are milliseconds: the record methods add
     * playtimeSeconds * 1000 and formatDuration divides by 1000.
     */
    private long marTotalTime = 0;
    private long marBestLevel = 0;
    private long marBestScore = 0;
    private long timedTotalPlays = 0;
    private long timedTotalTime = 0;
    private long timedBestLevel = 0;
    private long timedBestScore = 0;
    private long minerTotalPlays = 0;
    private long minerTotalTime = 0;
    private long minerBestLevel = 0;
    private long minerBestScore = 0;
    /**
     * Each record method adds every colour's extra count to both its colour field and this total,
     * so after plays it equals the five colour sums; merge takes each maximum separately, e.g.
     * totals 10 and 12 with red 6 and 3 give total 12 and red 6.
     */
    private long totalToids = 0;
    private long redToids = 0;
    private long yellowToids = 0;
    private long orangeToids = 0;
    private long blueToids = 0;
    private long greenToids = 0;
    private boolean timedModeUnlocked = false;
    private boolean minerModeUnlocked = false;
    /**
     * Null or empty means none recorded; load defaults and resets it to empty, and merge keeps the
     * first non-empty value of this instance, p1 and p2.
     */
    private String transactionId;
    private boolean ratingsAsked;
    private boolean rewardsOn = true;
    /**
     * Raised by addCredits and by addCreditsFromPoints at one credit per 100 points;
     * getAvailableRewards compares it with 1000 and 10000.
     */
    private float credits = 0;
    private String gplus = "";
    private boolean facebook = false;
    private boolean facebookAuto = true;
    /**
     * Holds the 32-digit lowercase hex checksum; isProfileValid also requires profileIdVersion to
     * be exactly 1.
     */
    private String profileId;
    private long profileIdVersion;
    private QualityLevel onScreenControls;
    private boolean higherGraphics;
    /**
     * Keys are achievement ids mapped to their earned flag, plus "<id>_tweeted" and "<id>_posted"
     * markers in the same map; every loop that counts achievements skips keys containing an
     * underscore for that reason, so ids must not contain one.
     */
    private Map<String, Boolean> achievements = new HashMap<String, Boolean>();
    private AdManager.AdStatus adsConsent = AdManager.AdStatus.NO;

    /**
     * The digest covers only the play and time counters of mar and timed mode, the toid counts,
     * both unlock flags, rewardsOn, credits, each achievement's earned and tweeted flags, and
     * gplus.
     */
    private String computeChecksum() {
        // The factors are multiplied as longs and only the result is widened to double, so any
        // zero factor zeroes the product: 5 mar plays with no timed plays append "0.0".
        double product = marTotalPlays * marTotalTime * timedTotalPlays * timedTotalTime;
        // Likewise a single colour with a count of zero makes this product 0.0 whatever the other
        // counts are.
        double productToids = totalToids * redToids * yellowToids * orangeToids * blueToids * greenToids;
        StringBuilder stateStr = new StringBuilder();
        stateStr.append("#").append(product).append("_").append(productToids).append("_")
                .append(timedModeUnlocked).append("_").append(minerModeUnlocked).append("_").append(rewardsOn).append("_").append(credits).append("_");
        // Two booleans per achievement are appended in the order GameServices lists them, so
        // changing that list's order or size changes every checksum and makes previously stored
        // profiles fail isProfileValid.
        for (Achievement achievement : GameServices.getAchievements().getAchievements()) {
            stateStr.append(isEarned(achievement)).append(isTweeted(achievement));
        }
        stateStr.append(gplus).append("#");
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            System.out.println("Exception while encrypting to md5");
            e.printStackTrace();
        }
        messageDigest.update(stateStr.toString().getBytes(), 0, stateStr.length());
        // BigInteger(1, ...) reads the 16 digest bytes as a positive number and toString(16) drops
        // leading zeros, so a digest whose first byte is 0x0a gives 31 digits and the loop pads it
        // back to 32.
        String encryptedString = new BigInteger(1, messageDigest.digest()).toString(16);
        while (encryptedString.length() < 32) {
            encryptedString = "0" + encryptedString;
        }
        return encryptedString;
    }

    /**
     * Flattens the map to "key:value" pairs joined by "|", e.g. {x=true, x_tweeted=true} becomes
     * "x:true|x_tweeted:true" in HashMap iteration order; parseAchievements reverses it.
     */
    private String achievementsToString() {
        StringBuilder sb = new StringBuilder();
        for (String key : achievements.keySet()) {
            sb.append(key).append(":").append(achievements.get(key)).append("|");
        }
        // An empty map returns "" here, because the substring below would otherwise be cut at
        // lastIndexOf returning -1.
        if (sb.length() == 0) {
            return "";
        }
        // Cuts off the trailing "|" appended after the last pair.
        return sb.substring(0, sb.lastIndexOf("|"));
    }

    public boolean isMinerModeUnlocked() {
        return minerModeUnlocked;
    }

    public boolean isMusicOn() {
        return musicOn;
    }

    public boolean isRatingsAsked() {
        return ratingsAsked;
    }

    public boolean isRewardsOn() {
        return rewardsOn;
    }

    public boolean isSoundOn() {
        return soundOn;
    }

    public boolean isTimedModeUnlocked() {
        return timedModeUnlocked;
    }

    /**
     * The checksum is stamped before serialising because write emits profileId as it stands;
     * Json.prettyPrint reaches write through Json.Serializable, and the bytes use the platform
     * default charset, as does the decoding in fromBytes.
     */
    public byte[] toBytes() {
        profileId = computeChecksum();
        profileIdVersion = 1;
        String profileText = new Json().prettyPrint(this);
        Gdx.app.debug(TAG, profileText);
        return profileText.getBytes();
    }

    // Merges the achievement states known to the achievements service with the local ones.
    public void syncAchievements() {
        // May be null, in which case only the second loop runs and every locally earned id is
        // pushed to the service.
        ArrayMap<String, Boolean> remoteStates = AchievementsFacade.getInstance().getAchievementsMap();
        if (remoteStates != null) {
            for (String key : remoteStates.keys()) {
                Boolean localState = achievements.get(key);
                boolean remoteUnlocked = remoteStates.get(key).booleanValue();
                // Precedence makes this remote || (local != null && local), so a flag true on
                // either side stays true; e.g. remote false and local true keeps true and triggers
                // the unlock below.
                achievements.put(key, remoteUnlocked || localState != null && localState);
                if (localState != null && localState && !remoteUnlocked) {
                    AchievementsFacade.getInstance().unlockAchievement(key);
                }
            }
        }
        // This also covers keys the remote map lacks. The "_tweeted" and "_posted" markers are not
        // achievement ids, so they are not sent.
        for (String key : achievements.keySet()) {
            if (key.contains("_")) {
                continue;
            }
            // A key that is absent from the remote map, or has a null value there, counts as not
            // unlocked remotely.
            boolean remoteUnlocked = remoteStates == null || remoteStates.get(key) == null ? false : remoteStates.get(key).booleanValue();
            boolean localUnlocked = achievements.get(key).booleanValue();
            if (!remoteUnlocked && localUnlocked) {
                AchievementsFacade.getInstance().unlockAchievement(key);
            }
        }
    }

    public void setAdsConsent(AdManager.AdStatus adsConsent) {
        this.adsConsent = adsConsent;
    }

    public AdManager.AdStatus getAdsConsent() {
        return adsConsent;
    }

    public void setMusicOn(boolean musicOn) {
        this.musicOn = musicOn;
    }

    public void setRatingsAsked(boolean ratingsAsked) {
        this.ratingsAsked = ratingsAsked;
    }

    public void setSoundOn(boolean soundOn) {
        this.soundOn = soundOn;
    }

    public long getMarBestLevel() {
        return marBestLevel;
    }

    public long getMarBestScore() {
        return marBestScore;
    }

    public long getMarTotalPlays() {
        return marTotalPlays;
    }

    public String getMarTotalTimeText() {
        return formatDuration(marTotalTime);
    }

    public long getMinerBestLevel() {
        return minerBestLevel;
    }

    public long getMinerBestScore() {
        return minerBestScore;
    }

    public long getMinerTotalPlays() {
        return minerTotalPlays;
    }

    public String getMinerTotalTimeText() {
        return formatDuration(minerTotalTime);
    }

    /**
     * On a compact layout this always reports NONE whatever is stored; save writes the field, not
     * this result, so the player's stored choice survives.
     */
    public QualityLevel getOnScreenControls() {
        if (Device.isCompactLayout()) {
            return QualityLevel.NONE;
        }
        return onScreenControls;
    }

    public long getOrangeToids() {
        return orangeToids;
    }

    public long getRedToids() {
        return redToids;
    }

    public long getTimedBestLevel() {
        return timedBestLevel;
    }

    public long getTimedBestScore() {
        return timedBestScore;
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        // Keys read with get(...).asX() must be present: a missing one makes get return null and
        // the call throw, which fromBytes catches and turns into a null result; keys read with a
        // default may be absent.
        soundOn = jsonData.get("soundOn").asBoolean();
        musicOn = jsonData.get("musicOn").asBoolean();

        marTotalPlays = jsonData.get("marTotalPlays").asLong();
        marTotalTime = jsonData.get("marTotalTime").asLong();
        marBestLevel = jsonData.get("marBestLevel").asLong();
        marBestScore = jsonData.get("marBestScore").asLong();

        timedTotalPlays = jsonData.get("timedTotalPlays").asLong();
        timedTotalTime = jsonData.get("timedTotalTime").asLong();
        timedBestLevel = jsonData.get("timedBestLevel").asLong();
        timedBestScore = jsonData.get("timedBestScore").asLong();

        minerTotalPlays = jsonData.get("minerTotalPlays").asLong();
        minerTotalTime = jsonData.get("minerTotalTime").asLong();
        minerBestLevel = jsonData.get("minerBestLevel").asLong();
        minerBestScore = jsonData.get("minerBestScore").asLong();

        totalToids = jsonData.getLong("totalToids", 0);
        redToids = jsonData.getLong("redToids", 0);
        yellowToids = jsonData.getLong("yellowToids", 0);
        orangeToids = jsonData.getLong("orangeToids", 0);
        blueToids = jsonData.getLong("blueToids", 0);
        greenToids = jsonData.getLong("greenToids", 0);

        timedModeUnlocked = jsonData.getBoolean("timedModeUnlocked", false);
        minerModeUnlocked = jsonData.getBoolean("minerModeUnlocked", false);
        transactionId = jsonData.getString("transactionId", "");
        ratingsAsked = jsonData.getBoolean("ratingsAsked", false);
        rewardsOn = jsonData.getBoolean("rewardsOn", true);
        credits = jsonData.getFloat("credits", 0);
        gplus = jsonData.get("gplus").asString();
        facebook = jsonData.getBoolean("facebook", false);
        facebookAuto = jsonData.getBoolean("facebookAuto", true);
        // The stored checksum is taken as is, not recomputed, so fromBytes can compare it with a
        // fresh computeChecksum through isProfileValid.
        profileId = jsonData.get("profile_id").asString();
        profileIdVersion = jsonData.get("profile_id_v").asLong();
        parseAchievements(jsonData.get("achievements").asString());
        // These two device settings come from GameServices.getSaveData rather than the JSON, and
        // write does not emit them; adsConsent is not read either, so a profile built here keeps
        // its default NO.
        onScreenControls = GameServices.getSaveData().getOnScreenControls();
        higherGraphics = GameServices.getSaveData().higherGraphics;
    }

    public long getTimedTotalPlays() {
        return timedTotalPlays;
    }

    public String getTimedTotalTimeText() {
        return formatDuration(timedTotalTime);
    }

    /**
     * Milliseconds across mar and timed modes only; miner time is not included.
     */
    public long getTotalTime() {
        return marTotalTime + timedTotalTime;
    }

    public long getTotalToids() {
        return totalToids;
    }

    public String getTransactionId() {
        return transactionId;
    }

    @Override
    public void write(Json json) {
        json.writeValue("soundOn", soundOn);
        json.writeValue("musicOn", musicOn);
        json.writeValue("marTotalPlays", marTotalPlays);
        json.writeValue("marTotalTime", marTotalTime);
        json.writeValue("marBestLevel", marBestLevel);
        json.writeValue("marBestScore", marBestScore);
        json.writeValue("timedTotalPlays", timedTotalPlays);
        json.writeValue("timedTotalTime", timedTotalTime);
        json.writeValue("timedBestLevel", timedBestLevel);
        json.writeValue("timedBestScore", timedBestScore);
        json.writeValue("minerTotalPlays", minerTotalPlays);
        json.writeValue("minerTotalTime", minerTotalTime);
        json.writeValue("minerBestLevel", minerBestLevel);
        json.writeValue("minerBestScore", minerBestScore);
        json.writeValue("totalToids", totalToids);
        json.writeValue("redToids", redToids);
        json.writeValue("yellowToids", yellowToids);
        json.writeValue("orangeToids", orangeToids);
        json.writeValue("blueToids", blueToids);
        json.writeValue("greenToids", greenToids);
        json.writeValue("timedModeUnlocked", timedModeUnlocked);
        json.writeValue("minerModeUnlocked", minerModeUnlocked);
        json.writeValue("transactionId", transactionId);
        json.writeValue("ratingsAsked", ratingsAsked);
        json.writeValue("rewardsOn", rewardsOn);
        json.writeValue("credits", credits);
        json.writeValue("gplus", gplus);
        json.writeValue("facebook", facebook);
        json.writeValue("facebookAuto", facebookAuto);
        // Achievements, including the tweeted and posted markers, travel as one string in the
        // achievementsToString format.
        json.writeValue("achievements", achievementsToString());
        // The result of computeChecksum is not stored here, so profile_id is whatever the field
        // already holds; toBytes assigns it just before serialising.
        profileIdVersion = 1;
        computeChecksum();
        json.writeValue("profile_id", profileId);
        json.writeValue("profile_id_v", profileIdVersion);
    }

    public long getYellowToids() {
        return yellowToids;
    }

    /**
     * A null stored profileId fails because equals(null) is false, and a version other than 1,
     * such as the 0 load uses when the key is absent, fails before hashing.
     */
    public boolean isProfileValid() {
        return profileIdVersion == 1 && computeChecksum().equals(profileId);
    }

    public boolean isHigherGraphics() {
        return higherGraphics;
    }

    // Ads are shown unless Gold was bought, which stores a transactionId.
    public boolean isAdsEnabled() {
        return transactionId == null || transactionId.length() == 0;
    }

    // Only a finished marathon is recorded, so both read the marathon play counter.
    public boolean hasPlayedMarathon() {
        return marTotalPlays > 0;
    }

    public boolean hasFinishedMarathon() {
        return hasPlayedMarathon();
    }

    /**
     * Sends the lifetime count matching the achievement's type string with its target value and
     * percentage flag; non-incremental achievements and unmatched types send nothing, and counts
     * are narrowed to int.
     */
    private void reportIncrementalAchievement(Achievement achievement) {
        if (!achievement.isIncremental()) {
            return;
        }
        switch (achievement.getType()) {
            case "toids":
                AchievementsFacade.getInstance().incrementAchievement(achievement.getId(), (int) totalToids, (long) achievement.getValue(), achievement.isPercentage());
                break;
            case "red":
                AchievementsFacade.getInstance().incrementAchievement(achievement.getId(), (int) redToids, (long) achievement.getValue(), achievement.isPercentage());
                break;
            case "yellow":
                AchievementsFacade.getInstance().incrementAchievement(achievement.getId(), (int) yellowToids, (long) achievement.getValue(), achievement.isPercentage());
                break;
            case "orange":
                AchievementsFacade.getInstance().incrementAchievement(achievement.getId(), (int) orangeToids, (long) achievement.getValue(), achievement.isPercentage());
                break;
            case "blue":
                AchievementsFacade.getInstance().incrementAchievement(achievement.getId(), (int) blueToids, (long) achievement.getValue(), achievement.isPercentage());
                break;
            case "green":
                AchievementsFacade.getInstance().incrementAchievement(achievement.getId(), (int) greenToids, (long) achievement.getValue(), achievement.isPercentage());
                break;
        }
    }

    public void addCreditsFromPoints(long points) {
        // Floating-point division keeps fractions, e.g. 250 points add 2.5 credits and 50 points
        // add 0.5.
        credits += points / 100.0f;
    }


    public void setGplus(String gplus) {
        this.gplus = gplus;
    }

    public long getBlueToids() {
        return blueToids;
    }

    public String getGplus() {
        return gplus;
    }

    public long getGreenToids() {
        return greenToids;
    }

    /**
     * Replaces the map wholesale; "a:true|b:false" gives {a=true, b=false} and "" splits to one
     * empty entry that is skipped, leaving an empty map.
     */
    private void parseAchievements(String achievementsText) {
        achievements = new HashMap<String, Boolean>();
        // The bar is in a character class because a bare "|" is regex alternation and would split
        // between every character.
        String[] pairs = achievementsText.split("[|]");
        for (String pair : pairs) {
            if (pair.isEmpty()) {
                continue;
            }
            String[] parts = pair.split(":");
            // Boolean.valueOf gives false for anything other than "true" in any case; a pair
            // without ":" throws ArrayIndexOutOfBoundsException, which fromBytes catches but load
            // does not.
            achievements.put(parts[0], Boolean.valueOf(parts[1]));
        }
    }

    public void addCredits(float credits) {
        this.credits += credits;
    }

    public void setHigherGraphics(boolean higherGraphics) {
        this.higherGraphics = higherGraphics;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void markTweeted(Achievement achievement) {
        // The marker lives in the achievements map, so it is saved with it, skipped by the
        // underscore checks and counted in the checksum through isTweeted.
        achievements.put(achievement.getId() + "_tweeted", true);
    }

    /**
     * Truncates to whole seconds and picks a format by size: 45000 gives "45 seconds", 90000 gives
     * "1m 30s", 3725000 gives "1h2m5s".
     */
    private String formatDuration(long millis) {
        long seconds = millis / 1000;
        if (seconds < 60) { // less than one minute
            return Long.toString(seconds) + " seconds";
        } else if (seconds < 60 * 60) { // less than one hour
            return Long.toString(seconds / 60) + "m " + Long.toString(seconds % 60) + "s";
        } else {
            return Long.toString(seconds / (60 * 60)) + "h" + Long.toString((seconds % (60 * 60)) / 60) + "m" + Long.toString(seconds % 60) + "s";
        }
    }

    public void setFacebook(boolean facebook) {
        this.facebook = facebook;
    }

    /**
     * extraToids holds this play's red, yellow, orange, blue and green counts at indexes 0 to 4
     * and needs at least five entries; e.g. {2, 0, 1, 0, 3} adds 6 to totalToids.
     */
    public void recordTimedPlay(long score, long level, float playtimeSeconds, int[] extraToids, int maxChain) {
        this.redToids += extraToids[0];
        this.totalToids += extraToids[0];
        this.yellowToids += extraToids[1];
        this.totalToids += extraToids[1];
        this.orangeToids += extraToids[2];
        this.totalToids += extraToids[2];
        this.blueToids += extraToids[3];
        this.totalToids += extraToids[3];
        this.greenToids += extraToids[4];
        this.totalToids += extraToids[4];

        this.timedTotalPlays += 1;
        // The float product is narrowed to long by the compound assignment, so 12.75 seconds adds
        // 12750 ms and sub-millisecond parts are dropped.
        this.timedTotalTime += playtimeSeconds * 1000;
        if (score > this.timedBestScore) {
            this.timedBestScore = score;
        }
        if (level > this.timedBestLevel) {
            this.timedBestLevel = level;
        }

        // Every listed achievement is cast to ToidAchievement, so the list may hold only that
        // type; incremental progress is reported before the earned check and is therefore sent on
        // every play, even after unlocking.
        for (Achievement ach : GameServices.getAchievements().getAchievements()) {
            ToidAchievement tach = (ToidAchievement) ach;
            reportIncrementalAchievement(ach);
            if (isEarned(ach)) {
                continue;
            }
            // The test gets this mode's best score and level with lifetime toid counts, but
            // maxChain only from the play just recorded.
            if (tach.test((int) timedBestScore, (int) timedBestLevel, (int) totalToids, maxChain, redToids, yellowToids, orangeToids, blueToids, greenToids)) {
                achievements.put(ach.getId(), true);
                AchievementsFacade.getInstance().unlockAchievement(ach.getId());
            }
        }

        // Boards are matched by stat name, and each submits the updated best or accumulated total
        // rather than this play's values.
        for (Leaderboard lb : GameServices.getSocialClient().getLeaderboards()) {
            if (lb.getStatName().equals("timedBestScore")) {
                AchievementsFacade.getInstance().submitScore(lb.getId(), this.timedBestScore);
            }
            if (lb.getStatName().equals("timedTotalTime")) {
                AchievementsFacade.getInstance().submitScore(lb.getId(), this.timedTotalTime);
            }
        }
    }

    public void setOnScreenControls(QualityLevel state) {
        onScreenControls = state;
    }

    /**
     * Missing keys fall back to fresh-install values; profile_id_v falls back to 0, which
     * isProfileValid rejects unless the empty-profile branch below restamps it.
     */
    public void load(Preferences preferences) {
        profileIdVersion = preferences.getLong("profile_id_v", 0);
        soundOn = preferences.getBoolean("soundOn", true);
        musicOn = preferences.getBoolean("musicOn", true);

        marTotalPlays = preferences.getLong("marTotalPlays", 0);
        marTotalTime = preferences.getLong("marTotalTime", 0);
        marBestLevel = preferences.getLong("marBestLevel", 0);
        marBestScore = preferences.getLong("marBestScore", 0);

        timedTotalPlays = preferences.getLong("timedTotalPlays", 0);
        timedTotalTime = preferences.getLong("timedTotalTime", 0);
        timedBestLevel = preferences.getLong("timedBestLevel", 0);
        timedBestScore = preferences.getLong("timedBestScore", 0);

        minerTotalPlays = preferences.getLong("minerTotalPlays", 0);
        minerTotalTime = preferences.getLong("minerTotalTime", 0);
        minerBestLevel = preferences.getLong("minerBestLevel", 0);
        minerBestScore = preferences.getLong("minerBestScore", 0);

        totalToids = preferences.getLong("totalToids", 0);
        redToids = preferences.getLong("redToids", 0);
        yellowToids = preferences.getLong("yellowToids", 0);
        orangeToids = preferences.getLong("orangeToids", 0);
        blueToids = preferences.getLong("blueToids", 0);
        greenToids = preferences.getLong("greenToids", 0);

        timedModeUnlocked = preferences.getBoolean("timedModeUnlocked", false);
        minerModeUnlocked = preferences.getBoolean("minerModeUnlocked", false);
        transactionId = preferences.getString("transactionId", "");
        ratingsAsked = preferences.getBoolean("ratingsAsked", false);
        rewardsOn = preferences.getBoolean("rewardsOn", true);
        credits = preferences.getFloat("credits", 0);
        gplus = preferences.getString("gplus", "");
        facebook = preferences.getBoolean("facebook", false);
        facebookAuto = preferences.getBoolean("facebookAuto", true);
        // Enum valueOf throws IllegalArgumentException for a stored name that is not an AdStatus
        // constant; the same holds for onScreenControls below.
        adsConsent = AdManager.AdStatus.valueOf(preferences.getString("adsConsent", "NO"));
        profileId = preferences.getString("profile_id", null);
        if (!preferences.contains("onScreenControls")) {
            onScreenControls = QualityLevel.NONE;
        } else {
            onScreenControls = QualityLevel.valueOf(preferences.getString("onScreenControls"));
        }
        higherGraphics = preferences.getBoolean("higherGraphics", false);
        parseAchievements(preferences.getString("achievements", ""));

        // When the mar and timed counters are all zero the checksum is regenerated from the values
        // just read, so the validity check below passes for them, e.g. on a first run with no
        // stored profile_id.
        if (marTotalPlays == 0 && marTotalTime == 0 && timedTotalPlays == 0 && timedTotalTime == 0) {
            // Ignore checksum when nothing has been recorded.
            profileId = computeChecksum();
            profileIdVersion = 1;
        }

        // A failed check resets every field to starting values and restamps the checksum; note
        // facebookAuto becomes false here although a missing key loads as true.
        if (!isProfileValid()) {
            soundOn = true;
            musicOn = true;
            marTotalPlays = 0;
            marTotalTime = 0;
            marBestLevel = 0;
            marBestScore = 0;
            timedTotalPlays = 0;
            timedTotalTime = 0;
            timedBestLevel = 0;
            timedBestScore = 0;
            minerTotalPlays = 0;
            minerTotalTime = 0;
            minerBestLevel = 0;
            minerBestScore = 0;
            totalToids = 0;
            redToids = 0;
            yellowToids = 0;
            orangeToids = 0;
            blueToids = 0;
            greenToids = 0;
            timedModeUnlocked = false;
            minerModeUnlocked = false;
            transactionId = "";
            ratingsAsked = false;
            rewardsOn = true;
            credits = 0;
            gplus = "";
            facebook = false;
            facebookAuto = false;
            onScreenControls = QualityLevel.NONE;
            higherGraphics = false;
            adsConsent = AdManager.AdStatus.NO;

            parseAchievements("");
            profileId = computeChecksum();
            profileIdVersion = 1;
        }
    }

    /**
     * Restamps the checksum before writing so the stored profile_id matches the values written
     * with it; nothing here calls flush, so persisting the Preferences is up to the caller.
     */
    public void save(Preferences preferences) {
        profileId = computeChecksum();
        profileIdVersion = 1;

        preferences.putBoolean("soundOn", soundOn);
        preferences.putBoolean("musicOn", musicOn);

        preferences.putLong("marTotalPlays", marTotalPlays);
        preferences.putLong("marTotalTime", marTotalTime);
        preferences.putLong("marBestLevel", marBestLevel);
        preferences.putLong("marBestScore", marBestScore);

        preferences.putLong("timedTotalPlays", timedTotalPlays);
        preferences.putLong("timedTotalTime", timedTotalTime);
        preferences.putLong("timedBestLevel", timedBestLevel);
        preferences.putLong("timedBestScore", timedBestScore);

        preferences.putLong("minerTotalPlays", minerTotalPlays);
        preferences.putLong("minerTotalTime", minerTotalTime);
        preferences.putLong("minerBestLevel", minerBestLevel);
        preferences.putLong("minerBestScore", minerBestScore);

        preferences.putLong("totalToids", totalToids);
        preferences.putLong("redToids", redToids);
        preferences.putLong("yellowToids", yellowToids);
        preferences.putLong("orangeToids", orangeToids);
        preferences.putLong("blueToids", blueToids);
        preferences.putLong("greenToids", greenToids);

        preferences.putBoolean("timedModeUnlocked", timedModeUnlocked);
        preferences.putBoolean("minerModeUnlocked", minerModeUnlocked);
        preferences.putString("transactionId", transactionId);
        preferences.putBoolean("ratingsAsked", ratingsAsked);
        preferences.putBoolean("rewardsOn", rewardsOn);
        preferences.putFloat("credits", credits);
        preferences.putString("gplus", gplus);
        preferences.putBoolean("facebook", facebook);
        preferences.putBoolean("facebookAuto", facebookAuto);
        // The null case is normalised in the field too, so later reads and saves agree.
        if (adsConsent == null) {
            adsConsent = AdManager.AdStatus.NO;
        }
        preferences.putString("adsConsent", adsConsent.name());
        preferences.putString("profile_id", profileId);
        preferences.putLong("profile_id_v", profileIdVersion);
        preferences.putString("onScreenControls", onScreenControls.toString());
        preferences.putBoolean("higherGraphics", higherGraphics);
        preferences.putString("achievements", achievementsToString());
    }

    public void markPosted(Achievement achievement) {
        achievements.put(achievement.getId() + "_posted", true);
    }

    public boolean isTweeted(Achievement achievement) {
        // A missing marker counts as not tweeted.
        Boolean tweeted = achievements.get(achievement.getId() + "_tweeted");
        return tweeted != null && tweeted;
    }

    /**
     * Same toid, time and best-value rules as recordTimedPlay, but only the minerBestLevel
     * leaderboard is fed.
     */
    public void recordMinerPlay(long score, long level, float playtimeSeconds, int[] extraToids, int maxChain) {
        this.redToids += extraToids[0];
        this.totalToids += extraToids[0];
        this.yellowToids += extraToids[1];
        this.totalToids += extraToids[1];
        this.orangeToids += extraToids[2];
        this.totalToids += extraToids[2];
        this.blueToids += extraToids[3];
        this.totalToids += extraToids[3];
        this.greenToids += extraToids[4];
        this.totalToids += extraToids[4];

        this.minerTotalPlays += 1;
        this.minerTotalTime += playtimeSeconds * 1000;
        if (score > this.minerBestScore) {
            this.minerBestScore = score;
        }
        if (level > this.minerBestLevel) {
            this.minerBestLevel = level;
        }

        for (Achievement ach : GameServices.getAchievements().getAchievements()) {
            ToidAchievement tach = (ToidAchievement) ach;
            reportIncrementalAchievement(ach);
            // The earned check and the test share one condition here, so an already earned
            // achievement is not tested again.
            if (!isEarned(ach) && tach.test((int) minerBestScore, (int) minerBestLevel, (int) totalToids, maxChain, redToids, yellowToids, orangeToids, blueToids, greenToids)) {
                achievements.put(ach.getId(), true);
                AchievementsFacade.getInstance().unlockAchievement(ach.getId());
            }
            // "5-a-Day" gets a second test with score 0 and -1 for toids and chain. Only the colour
            // counts and level matter for it.
            if (!isEarned(ach) && tach.getName().equals("5-a-Day")) {
                if (tach.test(0, (int) minerBestLevel, -1, -1, redToids, yellowToids, orangeToids, blueToids, greenToids)) {
                    achievements.put(ach.getId(), true);
                    AchievementsFacade.getInstance().unlockAchievement(ach.getId());
                }
            }
        }
        for (Leaderboard lb : GameServices.getSocialClient().getLeaderboards()) {
            if (lb.getStatName().equals("minerBestLevel")) {
                AchievementsFacade.getInstance().submitScore(lb.getId(), this.minerBestLevel);
            }
        }
    }

    public boolean isPosted(Achievement achievement) {
        Boolean posted = achievements.get(achievement.getId() + "_posted");
        return posted != null && posted;
    }

    /**
     * Same toid, time and best-value rules as recordTimedPlay; the mar play count also drives the
     * mode unlock below.
     */
    public void recordMarPlay(long score, long level, float playtimeSeconds, int[] extraToids, int maxChain) {
        this.redToids += extraToids[0];
        this.totalToids += extraToids[0];
        this.yellowToids += extraToids[1];
        this.totalToids += extraToids[1];
        this.orangeToids += extraToids[2];
        this.totalToids += extraToids[2];
        this.blueToids += extraToids[3];
        this.totalToids += extraToids[3];
        this.greenToids += extraToids[4];
        this.totalToids += extraToids[4];

        this.marTotalPlays += 1;
        this.marTotalTime += playtimeSeconds * 1000;

        // The third recorded play unlocks both other modes, e.g. a count going from 2 to 3; every
        // later play sets the flags again.
        if (this.marTotalPlays >= 3) {
            timedModeUnlocked = true;
            minerModeUnlocked = true;
        }

        if (score > this.marBestScore) {
            this.marBestScore = score;
        }
        if (level > this.marBestLevel) {
            this.marBestLevel = level;
        }

        for (Achievement ach : GameServices.getAchievements().getAchievements()) {
            ToidAchievement tach = (ToidAchievement) ach;
            reportIncrementalAchievement(ach);
            if (isEarned(ach)) {
                continue;
            }
            if (tach.test((int) marBestScore, (int) marBestLevel, (int) totalToids, maxChain, redToids, yellowToids, orangeToids, blueToids, greenToids)) {
                achievements.put(ach.getId(), true);
                AchievementsFacade.getInstance().unlockAchievement(ach.getId());
            }
        }

        for (Leaderboard lb : GameServices.getSocialClient().getLeaderboards()) {
            if (lb.getStatName().equals("marBestScore")) {
                AchievementsFacade.getInstance().submitScore(lb.getId(), this.marBestScore);
            }
            if (lb.getStatName().equals("marTotalTime")) {
                AchievementsFacade.getInstance().submitScore(lb.getId(), this.marTotalTime);
            }
        }
    }

    public boolean isEarned(Achievement achievement) {
        // A missing entry counts as not earned.
        Boolean earned = achievements.get(achievement.getId());
        return earned != null && earned;
    }

    /**
     * For "tweets", "facebook" and "gplus" it counts earned achievements lacking that channel's
     * marker, and returns 0 when the channel is off or -1 when none are pending; e.g. {a=true,
     * a_tweeted=true, b=true} gives 1 for "tweets". Unknown types also return -1.
     */
    public int getAvailableRewards(String type) {
        int count;
        switch (type) {
            case "tweets":
                count = 0;
                for (String key : achievements.keySet()) {
                    if (key.contains("_")) {
                        continue;
                    }
                    // Unboxing get(key) requires a non-null value for every id key;
                    // parseAchievements and the put calls in this file only store non-null values.
                    if (achievements.get(key) && (!achievements.containsKey(key + "_tweeted") || !achievements.get(key + "_tweeted"))) {
                        count++;
                    }
                }
                if (count > 0) {
                    return count;
                }
                break;
            case "facebook":
                if (!facebook) {
                    return 0;
                }
                count = 0;
                for (String key : achievements.keySet()) {
                    if (key.contains("_")) {
                        continue;
                    }
                    if (achievements.get(key) && (!achievements.containsKey(key + "_posted") || !achievements.get(key + "_posted"))) {
                        count++;
                    }
                }
                if (count > 0) {
                    return count;
                }
                break;
            case "gplus":
                if (gplus == null) {
                    return 0;
                }
                count = 0;
                for (String key : achievements.keySet()) {
                    if (key.contains("_")) {
                        continue;
                    }
                    if (achievements.get(key) && (!achievements.containsKey(key + "_shared") || !achievements.get(key + "_shared"))) {
                        count++;
                    }
                }
                if (count > 0) {
                    return count;
                }
                break;
            case "social":
                // a counts unposted, b untweeted and c unshared earned achievements.
                int a = 0, b = 0, c = 0;
                for (String key : achievements.keySet()) {
                    if (key.contains("_")) {
                        continue;
                    }
                    if (achievements.get(key) && (!achievements.containsKey(key + "_posted") || !achievements.get(key + "_posted"))) {
                        a++;
                    }
                }
                for (String key : achievements.keySet()) {
                    if (key.contains("_")) {
                        continue;
                    }
                    if (achievements.get(key) && (!achievements.containsKey(key + "_tweeted") || !achievements.get(key + "_tweeted"))) {
                        b++;
                    }
                }
                for (String key : achievements.keySet()) {
                    if (key.contains("_")) {
                        continue;
                    }
                    if (achievements.get(key) && (!achievements.containsKey(key + "_shared") || !achievements.get(key + "_shared"))) {
                        c++;
                    }
                }
                // -1 only when nothing is pending and facebook is on and gplus is non-null;
                // otherwise the first positive of untweeted, unposted, unshared is returned, or c,
                // which may be 0.
                if (b <= 0 && a <= 0 && c <= 0 && facebook && gplus != null) {
                    break;
                }
                if (b > 0) {
                    return b;
                }
                if (a > 0) {
                    return a;
                }
                return c;
            case "timed":
                // These cases return 0 only when credits exceed the threshold and the item is
                // still lockable, e.g. 1500 credits with timed mode locked gives 0 while 900 gives
                // -1.
                if (credits > 1000 && !timedModeUnlocked) {
                    return 0;
                }
                break;
            case "miner":
                if (credits > 1000 && !minerModeUnlocked) {
                    return 0;
                }
                break;
            case "rewards":
                if (credits > 10000 && rewardsOn) {
                    return 0;
                }
                break;
            case "shop":
                // "shop" returns 0 if either mode could be unlocked with over 1000 credits or
                // rewards are on with over 10000.
                if (credits > 1000 && (!timedModeUnlocked || !minerModeUnlocked) || credits > 10000 && rewardsOn) {
                    return 0;
                }
                break;
        }
        return -1;
    }

    /**
     * Uses none of this instance's state: Json.fromJson builds a new profile through the
     * no-argument constructor and read, and any parse failure or checksum mismatch yields null, so
     * callers get either a verified profile or null.
     */
    public PlayerProfile fromBytes(byte[] cloudData) {
        if (cloudData == null) {
            return null;
        }
        String profileText = new String(cloudData);
        Gdx.app.debug(TAG, profileText);
        Json json = new Json();
        PlayerProfile playerProfile;
        try {
            playerProfile = json.fromJson(PlayerProfile.class, profileText);
            if (!playerProfile.isProfileValid()) {
                return null;
            }
        } catch (Exception e) {
            Gdx.app.error(TAG, "Failed to parse json profile", e);
            return null;
        }
        return playerProfile;
    }

    /**
     * If one profile is ahead or equal on every play counter, that profile is returned as-is.
     * Otherwise a new profile is built: settings come from this instance, each mode's stats come
     * from the side with more plays in that mode, toid counts and credits take the maximum, and
     * an achievement earned, tweeted or posted on either side stays so.
     */
    public PlayerProfile merge(PlayerProfile p1, PlayerProfile p2) {
        // A missing side yields the other unchanged, and null only when both are null.
        if (p1 == null) {
            return p2;
        }
        if (p2 == null) {
            return p1;
        }
        // Ties go to p1, and a returned side keeps its own settings rather than this instance's;
        // e.g. counters (5, 2, 0) against (3, 2, 0) return p1 as is.
        if (p1.marTotalPlays >= p2.marTotalPlays && p1.timedTotalPlays >= p2.timedTotalPlays && p1.minerTotalPlays >= p2.minerTotalPlays) {
            return p1;
        }
        if (p2.marTotalPlays >= p1.marTotalPlays && p2.timedTotalPlays >= p1.timedTotalPlays && p2.minerTotalPlays >= p1.minerTotalPlays) {
            return p2;
        }
        // Reached only when each side leads in some mode, e.g. (5, 0, 0) against (3, 4, 0) takes
        // mar stats from p1 and timed stats from p2.
        PlayerProfile profile = new PlayerProfile();
        profile.soundOn = soundOn;
        profile.musicOn = musicOn;
        profile.facebookAuto = facebookAuto;
        profile.facebook = facebook;
        profile.transactionId = transactionId;
        // Once asked on any copy, it stays asked.
        profile.ratingsAsked = ratingsAsked || p1.ratingsAsked || p2.ratingsAsked;
        // This instance's purchase wins, then p1's, then p2's, so a purchase made on any copy is
        // kept.
        if (profile.transactionId == null || profile.transactionId.length() == 0) {
            if (p1.transactionId != null && p1.transactionId.length() > 0) {
                profile.transactionId = p1.transactionId;
            } else if (p2.transactionId != null && p2.transactionId.length() > 0) {
                profile.transactionId = p2.transactionId;
            }
        }

        if (p1.marTotalPlays >= p2.marTotalPlays) {
            profile.marTotalPlays = p1.marTotalPlays;
            profile.marBestLevel = p1.marBestLevel;
            profile.marBestScore = p1.marBestScore;
            profile.marTotalTime = p1.marTotalTime;
        } else {
            profile.marTotalPlays = p2.marTotalPlays;
            profile.marBestLevel = p2.marBestLevel;
            profile.marBestScore = p2.marBestScore;
            profile.marTotalTime = p2.marTotalTime;
        }

        if (p1.timedTotalPlays >= p2.timedTotalPlays) {
            profile.timedTotalPlays = p1.timedTotalPlays;
            profile.timedBestLevel = p1.timedBestLevel;
            profile.timedBestScore = p1.timedBestScore;
            profile.timedTotalTime = p1.timedTotalTime;
        } else {
            profile.timedTotalPlays = p2.timedTotalPlays;
            profile.timedBestLevel = p2.timedBestLevel;
            profile.timedBestScore = p2.timedBestScore;
            profile.timedTotalTime = p2.timedTotalTime;
        }

        if (p1.minerTotalPlays >= p2.minerTotalPlays) {
            profile.minerTotalPlays = p1.minerTotalPlays;
            profile.minerBestLevel = p1.minerBestLevel;
            profile.minerBestScore = p1.minerBestScore;
            profile.minerTotalTime = p1.minerTotalTime;
        } else {
            profile.minerTotalPlays = p2.minerTotalPlays;
            profile.minerBestLevel = p2.minerBestLevel;
            profile.minerBestScore = p2.minerBestScore;
            profile.minerTotalTime = p2.minerTotalTime;
        }

        profile.totalToids = Math.max(p1.totalToids, p2.totalToids);
        profile.redToids = Math.max(p1.redToids, p2.redToids);
        profile.yellowToids = Math.max(p1.yellowToids, p2.yellowToids);
        profile.orangeToids = Math.max(p1.orangeToids, p2.orangeToids);
        profile.greenToids = Math.max(p1.greenToids, p2.greenToids);
        profile.blueToids = Math.max(p1.blueToids, p2.blueToids);
        profile.credits = Math.max(p1.credits, p2.credits);
        profile.rewardsOn = p1.rewardsOn && p2.rewardsOn;
        // Only true entries are copied, markers included, so an entry false on both sides is
        // absent from the result, which isEarned treats the same as false.
        for (PlayerProfile p : new PlayerProfile[] {p1, p2})
            for (String key : p.achievements.keySet())
                if (p.achievements.get(key))
                    profile.achievements.put(key, true);

        profile.timedModeUnlocked = p1.timedModeUnlocked || p2.timedModeUnlocked;
        // Miner unlock mirrors the merged timed flag rather than the inputs' miner flags.
        profile.minerModeUnlocked = profile.timedModeUnlocked;
        profile.onScreenControls = onScreenControls;
        profile.higherGraphics = higherGraphics;
        // p1.gplus must be non-null for isEmpty; an empty p1 value falls back to p2's.
        profile.gplus = p1.gplus.isEmpty() ? p2.gplus : p1.gplus;

        profile.profileIdVersion = 1;
        // The result is not stored, so the merged profile's profileId stays null and
        // isProfileValid fails until save or toBytes restamps it.
        profile.computeChecksum();

        return profile;
    }

    public void unlockGoldAchievement() {
        // The id comes from a text lookup under "GoldAchievement"; it is marked earned locally,
        // both modes are unlocked, and the unlock is pushed to the service.
        String achievementId = LayoutManager.getText("GoldAchievement", "");
        achievements.put(achievementId, true);
        minerModeUnlocked = true;
        timedModeUnlocked = true;
        AchievementsFacade.getInstance().unlockAchievement(achievementId);
    }
}
