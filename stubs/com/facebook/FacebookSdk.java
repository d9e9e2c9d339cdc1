// Stand-in for the Facebook SDK's FacebookSdk, under the shrunk names FacebookHelper calls (a, b).
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    private static String applicationId;
    private static Context applicationContext;

    // setApplicationId
    public static void a(String id) {
        applicationId = id;
    }

    // sdkInitialize
    public static void b(Context context) {
        applicationContext = context;
    }
}
