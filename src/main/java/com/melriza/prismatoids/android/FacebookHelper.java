/*
 * Wraps the Facebook SDK for the Android launcher: login, link sharing and event logging. The
 * constructor sets the app id, starts the SDK, and registers this object as the login callback and
 * a separate callback on the share dialog, both through the launcher's callback manager. shareLink
 * starts a read-permission login when no unexpired token is held, then shows the share dialog if
 * it can. A successful read login in onSuccess then asks for publish permission, and that login's
 * success replaces the stored token.
 */
package com.melriza.prismatoids.android;

import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.melriza.prismatoids.social.ServicesBridge;

import java.util.Arrays;
import java.util.Collections;

public class FacebookHelper implements ServicesBridge, FacebookCallback {

    private final AndroidLauncher launcher;
    private ShareDialog shareDialog;
    private AppEventsLogger eventsLogger;
    /**
     * Assigned only in onSuccess, so it is null until the first successful login, and each later
     * success overwrites it.
     */
    private AccessToken token;

    public FacebookHelper(AndroidLauncher launcher) {
        this.launcher = launcher;

        // Initialize facebook API
        FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");
        FacebookSdk.sdkInitialize(launcher.getApplicationContext());
        LoginManager.getInstance().registerCallback(launcher.getCallbackManager(), this);

        shareDialog = new ShareDialog(launcher);
        shareDialog.registerCallback(launcher.getCallbackManager(), new FacebookCallback() {
            @Override
            public void onSuccess(Object o) {
                Sharer.Result result = (Sharer.Result) o;
            }

            @Override
            public void onError(FacebookException error) {

            }

            @Override
            public void onCancel() {

            }
        });
        eventsLogger = AppEventsLogger.newLogger(launcher.getApplicationContext());
    }

    /**
     * Logs a named event with no parameters through the logger created in the constructor.
     */
    public void logEvent(String eventName) {
        eventsLogger.logEvent(eventName, null);
    }

    public boolean isLoggedIn() {
        return this.token != null && !this.token.isExpired();
    }

    @Override
    public void onSuccess(Object loginResult) {
        // isLoggedIn and shareLink both read this token, which stays null until a login succeeds.
        // The read login's success asks for the publish permission, once the read login is done.
        boolean readLogin = !isLoggedIn();
        this.token = ((LoginResult)loginResult).getAccessToken();
        token.getToken();
        if (readLogin) {
            // readLogin was computed before the new token was stored, so this runs only when no
            // valid token was held before this success; the publish login's own success therefore
            // does not request publish permission again.
            LoginManager.getInstance().logInWithPublishPermissions(launcher, Collections.singletonList("publish_actions"));
            eventsLogger.logEvent("Logged In", null);
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onError(FacebookException error) {
        launcher.log("Facebook", "Failed to login", error);
    }

    public void shareLink(String title, String url) {
        // Same test as isLoggedIn. The login runs in its own activity, so the dialog below is
        // still shown during this same call, whether or not the login has finished.
        boolean loggedIn = this.token != null && !this.token.isExpired();
        if( !loggedIn) {
            LoginManager.getInstance().logInWithReadPermissions(launcher, Arrays.asList("public_profile", "user_friends"));
        }

        // When the dialog cannot present link content, nothing is shared and nothing is reported
        // to the caller.
        if(ShareDialog.canShow(ShareLinkContent.class))
        {
            ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
            builder.setContentTitle(title);
            builder.setContentUrl(Uri.parse(url));
            ShareLinkContent shareLinkContent = builder.build();
            shareDialog.show(shareLinkContent);
        }
    }
}
