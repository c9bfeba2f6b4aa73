/*
 * IntentService that fetches the push token for the sender stored by init and saves it. It then
 * fires GOT_GCM_ID so that Selrevo can start user setup once the other inputs are present. Started
 * by init when Play services are available, and again on every token refresh.
 */
package co.selrevo;

import android.app.IntentService;
import android.content.Intent;

import co.selrevo.persist.SharedPrefs;
import co.selrevo.util.SelrevoUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public class SelrevoRegistrationIntentService extends IntentService {

    public SelrevoRegistrationIntentService() {
        super("SelrevoRegistrationIntentService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        String token;


        String gcmSender = SharedPrefs.getGcmSender();

        // With no sender, or when the token request fails, the literal "NULL" is stored. The
        // transition then still sees a non-null token, and setup is not held up waiting for one.
        if (gcmSender != null) {
            try {
                InstanceID instanceID = InstanceID.getInstance(this);
                token = instanceID.getToken(gcmSender,
                        GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

                logMessage("Mallory's GCM Token : " + token);
                SharedPrefs.setGcmToken(token);

                // A token received after setup has completed is sent on through a config update.
                if (Selrevo.state == Selrevo.State.OK) {
                    SelrevoService.enqueueUpdateConfig();
                }
            } catch (IOException e) {
                e.printStackTrace();
                SharedPrefs.setGcmToken("NULL");
            }
        } else {
            SharedPrefs.setGcmToken("NULL");
        }

        // Fired on every path, success or failure, so setup never waits forever on a token.
        Selrevo.handleTransition(Selrevo.Transition.GOT_GCM_ID);
    }

    public static void logMessage(String message) {
        SelrevoUtils.doNothing("[SelrevoRegistrationIntentService] - " + message);
    }
}
