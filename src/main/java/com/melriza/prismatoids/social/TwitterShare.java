package com.melriza.prismatoids.social;

import com.badlogic.gdx.Gdx;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TwitterShare {
    private static final String TAG = TwitterShare.class.toString();
    private static TweetHandler handler = null;

    // Add a handler to take care of composing and launching the tweet.
    public static void setHandler(TwitterShare.TweetHandler newHandler) {
        handler = newHandler;
    }


    public static void shareScore(String score, String link) {
        // Both values are URL-encoded, so characters such as & or spaces cannot break the query
        // string.
        String url = "https://twitter.com/intent/tweet?text=" + encode(score) + "&url=" + encode(link);
        // With no handler set, the intent URL is opened through the platform's browser.
        if (handler == null)
            Gdx.net.openURI(url);
        else
            handler.handle(url);
    }

    /**
     * Receives the tweet intent URL instead of it being opened through Gdx.net.
     */
    public interface TweetHandler {
        void handle(String data);
    }

    /**
     * The Java platform requires UTF-8, so the catch branch is not expected to run. It rethrows
     * unchecked so callers need no try block.
     */
    static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Gdx.app.error(TAG, "UTF-8 should always be supported", e);
            throw new RuntimeException("URLEncoder.encode() failed for " + s);
        }
    }
}
