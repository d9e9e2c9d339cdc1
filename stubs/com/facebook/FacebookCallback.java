// Stand-in for the Facebook SDK's FacebookCallback (used raw by FacebookHelper).
package com.facebook;

public interface FacebookCallback {

    void onSuccess(Object result);

    void onCancel();

    void onError(FacebookException error);
}
