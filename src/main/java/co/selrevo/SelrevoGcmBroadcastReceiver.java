/*
 * Forwards each received push broadcast to SelrevoGcmMessageHandler by retargeting the same intent
 * at that service in this package. It then reports RESULT_OK to the ordered broadcast.
 */
package co.selrevo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class SelrevoGcmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        context.startService(intent.setComponent(new ComponentName(context.getPackageName(), SelrevoGcmMessageHandler.class.getName())));
        setResultCode(Activity.RESULT_OK);
    }

}
