package com.melriza.prismatoids.android.base;

import android.content.Intent;
import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.SnapshotsClient;

/**
 * Base class for a game Activity.
 * Extends the LibGDX launcher and adds Google Play Games integration.
 */

public abstract class GameActivityBase extends AndroidApplication implements PlayGamesHelper.Listener
{
    /**
     * Handed to PlayGamesHelper only when the helper is created, so set it through the
     * constructor. Later changes do not reach an existing helper.
     */
    protected int mode = 1;
    protected PlayGamesHelper gameHelper;
    protected boolean enabled = false;

    protected GameActivityBase() {
        super();
    }

    protected GameActivityBase(int mode) {
        super();
        this.mode = mode;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every activity result goes to the helper after the base class has handled it.
        gameHelper.onActivityResult(requestCode, resultCode);
    }

    @Override
    protected void onCreate(Bundle onSaved)
    {
        super.onCreate(onSaved);

        // A subclass may already have created the helper through getGameHelper. Setup must run
        // here, before onStart uses the helper.
        if(this.gameHelper == null)
            getGameHelper();

        gameHelper.setup(this);
    }

    /**
     * Helper method to retrieve the {@link AchievementsClient} used to manage achievements.
     */
    protected AchievementsClient getAchievements()
    {
        return gameHelper.getAchievementsClient();
    }

    /**
     * Helper method to retrieve the {@link LeaderboardsClient} used to manage leaderboards.
     */
    protected LeaderboardsClient getLeaderboards()
    {
        return gameHelper.getLeaderboardsClient();
    }

    protected SnapshotsClient getSnapshots()
    {
        return gameHelper.getSnapshotsClient();
    }

    /**
     * Check to see if the user is signed in or not.
     */
    protected boolean isSignedIn()
    {
        return gameHelper.isSignedIn();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        gameHelper.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public PlayGamesHelper getGameHelper() {

        if(gameHelper == null)
        {
            gameHelper = new PlayGamesHelper(this, mode);
            // This copies enabled only once, so changing the field later does not affect the
            // helper.
            gameHelper.enabled = enabled;
        }

        return gameHelper;
    }
}
