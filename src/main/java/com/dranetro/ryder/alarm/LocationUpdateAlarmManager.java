/*
 * Stores a Context but looks up the system AlarmManager through BaseApplication's application
 * instance instead.
 */
package com.dranetro.ryder.alarm;

import android.app.AlarmManager;
import android.content.Context;

import com.dranetro.ryder.BaseApplication;

public class LocationUpdateAlarmManager {

    private static final String TAG = LocationUpdateAlarmManager.class.getSimpleName();
    private Context mContext;

    public LocationUpdateAlarmManager(Context context)
    {
        mContext = context;
    }

    /**
     * Uses BaseApplication.getApplication(), not mContext, so the lookup does not depend on which
     * Context built this object.
     */
    private AlarmManager getAlarmManager()
    {
        AlarmManager alarmManager = (AlarmManager) BaseApplication.getApplication().getSystemService(Context.ALARM_SERVICE);
        return alarmManager;
    }
}
