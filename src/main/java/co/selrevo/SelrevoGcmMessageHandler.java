/*
 * IntentService that receives the push intents forwarded by SelrevoGcmBroadcastReceiver. On its
 * worker thread it passes the sender and extras to Selrevo.onMessageReceived, which decides
 * whether to notify. It also defines MessageType, whose ordinals are the numeric message types
 * carried in the payload.
 */
package co.selrevo;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import co.selrevo.util.SelrevoUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class SelrevoGcmMessageHandler extends IntentService {

    private Handler handler;

    public SelrevoGcmMessageHandler() {
        super("SelrevoGcmMessageHandler");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

        String messageType = gcm.getMessageType(intent);
        logMessage("messageType " + messageType);
        for (String key : extras.keySet()) {
            logMessage("param " + key + ": " + extras.get(key));
        }

        // All filtering, deduplication and notification happen in Selrevo. This service only logs
        // the extras and forwards them.
        Selrevo.onMessageReceived(extras.getString("from"), extras);
    }


    public enum MessageType {
        UNKNOWN,
        REFERRAL_PAYOUT;

        private static MessageType[] cachedValues = MessageType.values();

        /**
         * Maps an ordinal to its constant: 0 gives UNKNOWN, 1 gives REFERRAL_PAYOUT and anything
         * else gives null. Callers therefore compare the result rather than switch on it.
         */
        public static MessageType fromIndex(int index) {
            if (index >= 0 && index < cachedValues.length) {
                return cachedValues[index];
            }
            return null;
        }
    }


    public static void logMessage(String message) {
        SelrevoUtils.doNothing("[SelrevoGcmMessageHandler] - " + message);
    }
}
