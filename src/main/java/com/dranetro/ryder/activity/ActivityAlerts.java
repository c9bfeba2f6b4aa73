package com.dranetro.ryder.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.dranetro.ryder.R;
import com.dranetro.ryder.fragment.FragmentAlertFindBusStops;
import com.dranetro.ryder.fragment.FragmentAlertSave;
import com.dranetro.ryder.fragment.FragmentAlertSelectRoute;
import com.dranetro.ryder.fragment.FragmentAlertsList;
import com.dranetro.ryder.netdata.NetDataAlerts;

/**
 * Departure alerts: the list, and the steps that build a new alert (stop, route and time, save).
 * The steps share one NetDataAlerts, which FragmentAlertSave clears after a successful save.
 */
public class ActivityAlerts extends MyActivityFragmentHolder {

    public enum FragmentEnum {ENUM_MAIN, ENUM_BUS_STOP, ENUM_BUS_NUMBER, ENUM_SAVE_ALERT}

    /**
     * FragmentAlertSave sets isBusSelected on this instance before switching to it.
     */
    public FragmentAlertSelectRoute mFragmentAlertSelectRoute = new FragmentAlertSelectRoute();
    private NetDataAlerts mNetDataAlerts = new NetDataAlerts();
    private FragmentEnum mShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setLayout(R.layout.activity_alerts);
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        switchFragment(FragmentEnum.ENUM_MAIN);
    }

    public NetDataAlerts getNetDataAlerts() {
        return mNetDataAlerts;
    }

    public void switchFragment(FragmentEnum which) {
        Fragment fragment;
        int title;
        switch (which) {
            case ENUM_BUS_STOP:
                // a new stop gets a fresh route step: none of the last stop's routes, nothing chosen
                mFragmentAlertSelectRoute = new FragmentAlertSelectRoute();
                fragment = new FragmentAlertFindBusStops();
                title = R.string.find_bus_stop;
                break;
            case ENUM_BUS_NUMBER:
                fragment = mFragmentAlertSelectRoute;
                title = R.string.select_route;
                break;
            case ENUM_SAVE_ALERT:
                fragment = new FragmentAlertSave();
                title = R.string.new_alert;
                break;
            default:
                fragment = new FragmentAlertsList();
                title = R.string.alerts;
        }
        mShown = which;
        showProgress(false);
        setTitle(title);
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
    }

    /**
     * Back goes from a step to the save screen, from the save screen to the list, and from the
     * list out of the activity.
     */
    @Override
    public void onBackPressed() {
        if (mShown == FragmentEnum.ENUM_MAIN) {
            super.onBackPressed();
        } else {
            switchFragment(mShown == FragmentEnum.ENUM_SAVE_ALERT ? FragmentEnum.ENUM_MAIN : FragmentEnum.ENUM_SAVE_ALERT);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
