package com.melriza.prismatoids.social;

import com.badlogic.gdx.Gdx;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EmailShare {
    private static final String TAG = EmailShare.class.toString();

    // Opens a mailto: URI through the platform, as TwitterShare does for tweets.
    public static void send(String to, String subject, String body) {
        Gdx.net.openURI("mailto:" + to + "?subject=" + encode(subject) + "&body=" + encode(body));
    }

    // URLEncoder writes spaces as '+', which mail clients do not decode in mailto: URIs.
    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            Gdx.app.error(TAG, "UTF-8 should always be supported", e);
            throw new RuntimeException("URLEncoder.encode() failed for " + s);
        }
    }
}
