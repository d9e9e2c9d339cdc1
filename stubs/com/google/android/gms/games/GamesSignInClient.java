// Stand-in for Google Play Games' sign-in client: the player account on the device is whatever a test sets (null: none); no network.
package com.google.android.gms.games;

import android.content.Intent;

public class GamesSignInClient {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.games.SIGN_IN";

    private static String player;

    // Only tests call this: the account that Play Games knows on the device.
    public static void setPlayer(String playerId) {
        player = playerId;
    }

    public boolean isAuthenticated() {
        return player != null;
    }

    public String getPlayerId() {
        return player;
    }

    // The sign-in screen; it ends with RESULT_OK once the player has picked an account.
    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    public void signOut() {
        player = null;
    }
}
