// Stand-in for the Facebook SDK's FacebookSdk: keeps the application id and context.
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    private static String applicationId;
    private static Context applicationContext;

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context;
    }
}
