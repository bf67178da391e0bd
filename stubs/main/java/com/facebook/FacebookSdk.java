/*
 * Stand-in for the Facebook SDK's start-up (the real SDK and its servers are not available here):
 * it keeps the application id, and sdkInitialize fails, as the app's comment says, when it runs
 * before an id was set. It contacts nothing.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static volatile String sApplicationId;

    private FacebookSdk() {
    }

    public static void setApplicationId(String applicationId) {
        sApplicationId = applicationId;
    }

    public static synchronized void sdkInitialize(Context applicationContext) {
        // The real SDK also reads the id from manifest metadata, and throws FacebookException when
        // it is missing.
        if (sApplicationId == null || sApplicationId.isEmpty()) {
            throw new IllegalStateException("A Facebook application id must be set before sdkInitialize");
        }
    }
}
