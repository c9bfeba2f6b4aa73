/*
 * Receives the install referrer broadcast and turns its URL-encoded query string into a flat JSON
 * object. The JSON text is stored in SharedPrefs as the ip record, which Selrevo.handleTransition
 * reads after a successful user setup to report a referral event.
 */
package co.selrevo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.selrevo.persist.SharedPrefs;

import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // When anything here throws, the exception text is stored in the same preference slot
            // instead, so the slot always records what happened. This includes a missing referrer,
            // which makes parseReferrer return null.
            SharedPrefs.setIpRecord(parseReferrer(intent.getStringExtra("referrer")).toString());
        } catch (Exception e) {
            SharedPrefs.setIpRecord("InstallReferrerReceiver exception: " + e);
        }
    }

    /**
     * Decodes once and then splits on & and =. "a=1&b=2" gives {"a":"1","b":"2"}, while "c" or
     * "d=1=2" are skipped because they do not split into exactly two parts. A repeated key keeps
     * its last value. If UTF-8 decoding fails, the raw string is split as is.
     */
    private JsonObject parseReferrer(String referrer) {
        if (referrer == null) {
            return null;
        }
        String decodedReferrer = referrer;
        try {
            decodedReferrer = URLDecoder.decode(referrer, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        JsonObject result = new JsonObject();
        String[] array = decodedReferrer.split("&");
        for (String s : array) {
            String[] tuple = s.split("=");
            if (tuple.length == 2) {
                result.addProperty(tuple[0], tuple[1]);
            }
        }
        return result;
    }

}
