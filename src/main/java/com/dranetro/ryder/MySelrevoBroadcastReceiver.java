/*
 * Broadcast receiver whose constructor and onReceive are both empty, so any intent delivered to it
 * is ignored.
 */
package com.dranetro.ryder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MySelrevoBroadcastReceiver extends BroadcastReceiver {
    public MySelrevoBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
