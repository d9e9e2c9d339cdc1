/*
 * Singleton front for an achievements and leaderboards backend that the platform supplies through
 * init. Most calls pass straight to the backend. The two show methods fall back to in-game dialogs
 * when the player is signed out or the backend cannot show its own screens. unlockAchievement
 * plays an in-game animation instead when signed out. The backend is static and must be set by
 * init before any instance method is used.
 */
package com.melriza.prismatoids.social;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.ArrayMap;
import com.melriza.prismatoids.ui.AchievementsDialog;
import com.melriza.prismatoids.ui.StatsScreen;
import app.board.BoardRenderer;
import app.core.AppScreen;

public class AchievementsFacade {
    private static AchievementsBackend backend;

    private static AchievementsFacade instance;

    private AchievementsFacade() {

    }

    /**
     * Creates the instance if needed and then sets the backend, so a later call swaps backends
     * behind the same instance.
     */
    public static void init(AchievementsBackend backend) {
        getInstance();

        AchievementsFacade.backend = backend;
    }

    public static AchievementsFacade getInstance() {
        if (instance == null) {
            instance = new AchievementsFacade();
        }

        return instance;
    }

    public String getUserId() {
        return backend.getUserId();
    }

    /**
     * Returns null when signed out, so callers must check before reading it.
     */
    public ArrayMap<String, Boolean> getAchievementsMap() {
        if (isSignedIn()) {
            return backend.getAchievementsMap();
        } else {
            return null;
        }
    }

    public void signOut() {
        backend.signOut();
    }

    /**
     * Either failed check sends the player to the in-game stats screen, opened from the main menu,
     * so the button always shows something.
     */
    public void showLeaderboards(Stage stage) {
        if (!isSignedIn() || !backend.canShowLeaderboards()) {
            new StatsScreen(AppScreen.getInstance().mainMenuScreen.getMenu()).show(stage);
        } else {
            backend.showLeaderboards(stage);
        }
    }
    public boolean isSignedIn() {
        return backend.isSignedIn();
    }
    public void submitScore(String id, long score) {
        backend.submitScore(id, score);
    }

    /**
     * When signed out nothing is sent to the backend; only an animation for the id is queued on
     * the board's stage, using the shared skin.
     */
    public void unlockAchievement(String id) {
        if (backend.isSignedIn()) {
            backend.unlockAchievement(id);
        }
        else{
            BoardRenderer.getInstance().addAnimation(new com.melriza.prismatoids.game.animations.Achievement(id, BoardRenderer.getInstance().getScreen().getStage(), AppScreen.getInstance().skin));
        }
    }

    public void showAchievements(Stage stage) {
        if (!isSignedIn() || !backend.canShowAchievements()) {
            new AchievementsDialog(AppScreen.getInstance().mainMenuScreen.getMenu()).show(stage);
        } else {
            backend.showAchievements(stage);
        }
    }

    /**
     * Forwarded without a sign-in check, unlike unlockAchievement, so the backend decides what
     * happens when signed out.
     */
    public void incrementAchievement(String id, long step, long total, boolean sync) {
        backend.incrementAchievement(id, step, total, sync);
    }

    /**
     * Implemented by the platform; the can-show methods decide whether the facade uses the
     * backend's screens or the in-game ones.
     */
    public interface AchievementsBackend {
        void showLeaderboards(Stage stage);

        void submitScore(String id, long score);

        void incrementAchievement(String id, long step, long total, boolean sync);

        void showAchievements(Stage stage);

        void unlockAchievement(String id);

        ArrayMap<String, Boolean> getAchievementsMap();

        boolean canShowAchievements();

        boolean canShowLeaderboards();

        String getUserId();

        boolean isSignedIn();

        void signOut();
    }
}
