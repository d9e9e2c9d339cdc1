// Stand-in for the Facebook SDK's ShareDialog: sharing is an activity started for a result, which comes back through the CallbackManager.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    public static final int REQUEST_CODE = 0xface + 1;

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK)
                callback.onSuccess(new Sharer.Result());
            else if (resultCode == Activity.RESULT_CANCELED)
                callback.onCancel();
            else
                callback.onError(new FacebookException("Share failed: " + resultCode));
        });
    }

    /**
     * Unlike the SDK, which opens Facebook's own share screen, this starts a plain-text
     * ACTION_SEND whose result comes back under REQUEST_CODE.
     */
    public void show(ShareLinkContent content) {
        activity.startActivityForResult(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, content.getContentTitle())
                .putExtra(Intent.EXTRA_TEXT, content.getContentUrl().toString()), REQUEST_CODE);
    }
}
