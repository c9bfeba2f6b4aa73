/*
 * Handles incoming push messages. Each one is forwarded to the Selrevo SDK and Localytics, and an
 * "alert" intent carrying the payload's obj_id is broadcast. When a message text is present, a
 * notification is posted that opens ActivityMain with the raw data payload. getRequestCode
 * supplies both the notification id and the PendingIntent request code, so pushes with the same
 * code replace each other.
 */
package com.dranetro.ryder;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import co.selrevo.Selrevo;

import com.dranetro.ryder.activity.ActivityMain;
import com.google.android.gms.gcm.GcmListenerService;
import com.localytics.android.Localytics;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGcmListenerService extends GcmListenerService {
    @Override
    public void onMessageReceived(String from, Bundle data) {
        Selrevo.onMessageReceived(from, data);
        Localytics.handlePushNotificationReceived(data);
        String message = data.getString("message");
        try {
            // A missing or malformed data payload or obj_id is caught and only skips the alert
            // broadcast; the notification below still goes ahead.
            JSONObject jObject = new JSONObject(data.getString("data"));
            Intent intent = new Intent("alert");
            intent.putExtra("id", Integer.toString(jObject.getInt("obj_id")));
            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(message)) {
            Intent trackingIntent = new Intent(this, ActivityMain.class);
            trackingIntent.putExtra("data", data.getString("data"));
            int code = getRequestCode(data);
            // FLAG_UPDATE_CURRENT with a repeated code makes a newer push overwrite the data extra
            // of the earlier pending intent.
            PendingIntent contentIntent = PendingIntent.getActivity(this, code, trackingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // setDefaults(-1) enables every default (sound, vibration and lights), and auto-cancel
            // removes the notification once it is tapped.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.yoride_logo_white).setContentTitle(getString(R.string.app_name)).setContentText(message).setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setContentIntent(contentIntent).setDefaults(-1).setAutoCancel(true);
            NotificationManager mNotificationManager = (NotificationManager) getSystemService("notification");
            mNotificationManager.notify(code, mBuilder.build());
        }
    }

    /**
     * Starts at 1, then takes ca from the JSON in ll, then collapse_key if it parses as an
     * integer; the later source wins and unparsable values are ignored. For example, ll {"ca":7}
     * with collapse_key "12" gives 12, and with collapse_key "news" gives 7.
     */
    private int getRequestCode(Bundle data) {
        int code = 1;
        JSONObject jsonObject = null;
        String id = null;
        if (data != null && data.containsKey("ll")) {
            try {
                jsonObject = new JSONObject(data.getString("ll"));
                code = jsonObject.getInt("ca");
            } catch (JSONException e) {
            }
        }
        if (data != null && data.containsKey("collapse_key")) {
            try {
                id = data.getString("collapse_key");
                code = Integer.parseInt(id);
            } catch (Exception e) {
            }
        }
        return code;
    }
}
