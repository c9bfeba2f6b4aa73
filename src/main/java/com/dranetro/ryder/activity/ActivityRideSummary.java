/*
 * Shows the end-of-trip screens for a ride. Each incoming intent supplies a ride summary and a
 * trip request, which handleIntent stores before showing a summary page. switchFragment picks the
 * page: the ride summary fragment for the "p2p" or "airport" fare classes, the package summary
 * fragment for any other class, or the rate-driver fragment when that code is passed. The three
 * fragment instances are created once with the activity and reused, getting fresh data before each
 * switch. Back presses never leave the screen and only show a toast.
 */
package com.dranetro.ryder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.dranetro.ryder.R;
import com.dranetro.ryder.data.DataFirebaseInitiatorTripRequest;
import com.dranetro.ryder.data.DataRideSummary;
import com.dranetro.ryder.fragment.FragmentPackageSummary;
import com.dranetro.ryder.fragment.FragmentRateDriver;
import com.dranetro.ryder.fragment.FragmentRideSummary;
import com.dranetro.ryder.utils.Log;
import com.dranetro.ryder.utils.Util;

public class ActivityRideSummary extends MyActivityFragmentHolder {

    private final static String TAG = "RYA: AcRideSummary";
    public final static String KEY_FIREBASE_TRIP_REQUEST = "KEY_FIREBASE_TRIP_REQUEST";
    private FragmentRateDriver mFragmentRateDriver = new FragmentRateDriver();
    private FragmentRideSummary mFragmentRideSummary = new FragmentRideSummary();
    private DataRideSummary mDataRideSummary;
    private DataFirebaseInitiatorTripRequest mDataFirebaseInitiatorTripRequest;
    private FragmentPackageSummary mFragmentPackageSummary = new FragmentPackageSummary();

    /**
     * Codes accepted by switchFragment; any other value only writes the log line and changes
     * nothing on screen.
     */
    public static final int FRAGMENT_RATE_DRIVER = 1;
    public static final int FRAGMENT_RIDE_SUMMARY = 2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Called from both onCreate and onNewIntent, so a repeated launch with new extras replaces the
     * stored data and returns the screen to the summary page.
     */
    private void handleIntent(Intent intent) {
        // do initial intent things here
        Util.printBundle(intent.getExtras(), TAG);
        mDataRideSummary = DataRideSummary.getDataFromBundle(intent.getExtras());
        // getSerializableExtra gives null when the extra is absent, and that value is passed on
        // unchanged to whichever summary fragment is chosen.
        mDataFirebaseInitiatorTripRequest = (DataFirebaseInitiatorTripRequest) intent.getSerializableExtra(KEY_FIREBASE_TRIP_REQUEST);
        switchFragment(FRAGMENT_RIDE_SUMMARY);
    }

    public void switchFragment(int fragment) {
        Log.d(TAG, "mDataRideSummary.getFareChartClassificationName() " + mDataRideSummary.getFareChartClassificationName());
        switch (fragment) {
            case FRAGMENT_RATE_DRIVER:
                // Data is handed over before switchContent, so the fragment already holds it when
                // it is shown.
                mFragmentRateDriver.setRideSummary(mDataRideSummary);
                switchContent(mFragmentRateDriver, R.string.rate_driver);
                break;

            case FRAGMENT_RIDE_SUMMARY:
                // The match ignores case, so "P2P" or "Airport" also pick the ride summary; any
                // other name, such as a package class, goes to the else branch.
                if (mDataRideSummary.getFareChartClassificationName().equalsIgnoreCase("p2p")
                        || mDataRideSummary.getFareChartClassificationName().equalsIgnoreCase("airport")) {
                    mFragmentRideSummary.setData(mDataRideSummary, mDataFirebaseInitiatorTripRequest);
                    switchContent(mFragmentRideSummary, R.string.trip_summary);
                } else {
                    mFragmentPackageSummary.setData(mDataRideSummary, mDataFirebaseInitiatorTripRequest);
                    switchContent(mFragmentPackageSummary, R.string.trip_summary);
                }
                break;
        }
    }

    //Cancel options for Back arrow
    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back neither closes the activity nor pops a
        // fragment; the user is told to pay on either summary page or to rate on the rating page,
        // and any other fragment gets no response.
        if (getAttachedFragment() instanceof FragmentRideSummary || getAttachedFragment() instanceof FragmentPackageSummary) {
            Util.toast(R.string.please_make_payment);

        } else if (getAttachedFragment() instanceof FragmentRateDriver) {
            Util.toast(R.string.please_rate_your_experience);
        }
    }

    public interface CallBack {
    }
}
