package com.melriza.prismatoids.android.base;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.SnapshotsClient;

/**
 * Signs in to Google Play Games and hands out its clients, as BaseGameUtils' GameHelper does: set
 * up once, signs in at onStart and reports the result to its Listener. The clients are null while
 * signed out.
 */
public class PlayGamesHelper {
    // request code of the sign-in screen
    public static final int RC_SIGN_IN = 9001;

    public interface Listener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    // debug log on or off, as GameHelper.enableDebugLog
    boolean enabled;
    private Activity activity;
    private Listener listener;
    private GamesSignInClient signInClient;
    private AchievementsClient achievementsClient;
    private LeaderboardsClient leaderboardsClient;
    private SnapshotsClient snapshotsClient;
    /**
     * Set only by signInResult() and cleared by signOut(); every client getter returns null while
     * it is false.
     */
    private boolean signedIn;

    /**
     * mode is the set of requested clients (CLIENT_GAMES = 1); one Play Games sign-in gives all
     * three clients, so it changes nothing here.
     */
    public PlayGamesHelper(Activity activity, int mode) {
        this.activity = activity;
    }

    /**
     * Must run before onStart(). The clients and the listener are set once here.
     */
    public void setup(Listener listener) {
        this.listener = listener;
        signInClient = new GamesSignInClient();
        achievementsClient = new AchievementsClient();
        leaderboardsClient = new LeaderboardsClient();
        snapshotsClient = new SnapshotsClient();
    }

    // Signs in silently with the account already on the device.
    public void onStart(Activity activity) {
        this.activity = activity;
        // Skipped once signed in, so coming back to the Activity does not report success again.
        if (!signedIn)
            signInResult(signInClient.isAuthenticated());
    }

    // The sign-in screen needs no Intent back: the sign-in client knows the account it picked.
    public void onActivityResult(int requestCode, int resultCode) {
        if (requestCode == RC_SIGN_IN)
            signInResult(resultCode == Activity.RESULT_OK && signInClient.isAuthenticated());
    }

    public void beginUserInitiatedSignIn() {
        // The result comes back through the Activity's onActivityResult, which must pass it on
        // here with RC_SIGN_IN.
        activity.startActivityForResult(signInClient.getSignInIntent(), RC_SIGN_IN);
    }

    public void signOut() {
        signInClient.signOut();
        signedIn = false;
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    public String getPlayerId() {
        return signedIn ? signInClient.getPlayerId() : null;
    }

    public AchievementsClient getAchievementsClient() {
        return signedIn ? achievementsClient : null;
    }

    public LeaderboardsClient getLeaderboardsClient() {
        return signedIn ? leaderboardsClient : null;
    }

    public SnapshotsClient getSnapshotsClient() {
        return signedIn ? snapshotsClient : null;
    }

    private void signInResult(boolean success) {
        signedIn = success;
        if (enabled)
            Log.d("PlayGamesHelper", success ? "signed in" : "sign-in failed");
        // Needs setup() to have set the listener; each result calls exactly one of its two
        // methods.
        if (success)
            listener.onSignInSucceeded();
        else
            listener.onSignInFailed();
    }
}
