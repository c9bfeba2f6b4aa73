/*
 * A test activity on top of MyActivityFragmentHolder that creates one instance of several
 * fragments when the activity is constructed and logs whatever a started activity sends back.
 * onCreate only enables the action bar home button after the base setup. onActivityResult logs
 * LATITUDE and LONGITUDE extras for a successful result with request code 100, and logs any
 * cancelled result.
 */
package com.dranetro.ryder.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.dranetro.ryder.fragment.FragmentLoginForAuth;
import com.dranetro.ryder.fragment.FragmentLoginSignUpButton;
import com.dranetro.ryder.fragment.FragmentRateDriver;
import com.dranetro.ryder.fragment.FragmentRegister;
import com.dranetro.ryder.fragment.FragmentRideSummary;
import com.dranetro.ryder.utils.Log;

public class TestMyActivity extends MyActivityFragmentHolder {

    private static final String TAG = "RYA:AcTest";
    private TestActivityTravelTo mTestFragment = new TestActivityTravelTo();
    private FragmentLoginSignUpButton mFragmentLoginSignUpButton = new FragmentLoginSignUpButton();
    private FragmentRegister mFragmentRegister = new FragmentRegister();
    private FragmentLoginForAuth mFragmentLoginForAuth = new FragmentLoginForAuth();
    private FragmentRateDriver mFragmentRateDriver = new FragmentRateDriver();
    private FragmentRideSummary mFragmentRideSummary = new FragmentRideSummary();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate, and the support action bar must exist by then, or this call
        // throws a NullPointerException.
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK for request code 100 is read, and missing extras log as 0.0.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            if (data != null) {
                Log.d(TAG, "LATITUDE " + data.getDoubleExtra("LATITUDE", 0));
                Log.d(TAG, "LONGITUDE " + data.getDoubleExtra("LONGITUDE", 0)
                );

            }
        }

        // A cancellation is logged whatever the request code was.
        if (resultCode == Activity.RESULT_CANCELED) {
            Log.d(TAG, "Activity.RESULT_CANCELED ");
        }

    }
}
