// Stand-in for the Facebook SDK (FacebookSdk): the stand-in SDK keeps no global setup.
package com.facebook;

import android.content.Context;

/**
 * Initialization does nothing here, unlike the Facebook SDK, which loads app settings.
 */
public final class FacebookSdk {
    private FacebookSdk() {
    }

    /** Nothing to set up: login results come back in the caller's result Intent. */
    public static void sdkInitialize(Context applicationContext) {
    }
}
