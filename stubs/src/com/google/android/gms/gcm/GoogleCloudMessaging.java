// Stand-in for Google Play services (GoogleCloudMessaging): the token scope and the type of a received push Intent.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

public final class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
    private static final GoogleCloudMessaging INSTANCE = new GoogleCloudMessaging();

    private GoogleCloudMessaging() {
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return INSTANCE;
    }

    /** "message_type" of a push Intent ("gcm", a plain message, when absent); null for other Intents. */
    public String getMessageType(Intent intent) {
        if (!GcmListenerService.ACTION_RECEIVE.equals(intent.getAction())) return null;
        String type = intent.getStringExtra("message_type");
        return type != null ? type : "gcm";
    }
}
