package com.melriza.prismatoids.social;

import com.badlogic.gdx.Gdx;

public class EmailShare {
    // Opens a mailto: URI through the platform, as TwitterShare does for tweets.
    public static void send(String to, String subject, String body) {
        // to is inserted unencoded, so it must already be valid inside the URI.
        Gdx.net.openURI("mailto:" + to + "?subject=" + encode(subject) + "&body=" + encode(body));
    }

    // TwitterShare's encoding writes spaces as '+', which mail clients do not decode in mailto: URIs.
    private static String encode(String s) {
        // For example, "Top score" becomes "Top+score" and then "Top%20score".
        return TwitterShare.encode(s).replace("+", "%20");
    }
}
