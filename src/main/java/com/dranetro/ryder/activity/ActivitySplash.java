/*
 * Launch screen that shows the splash fragment, registers for Localytics push messages with the
 * sender id from resources, and routes on the user stored in preferences after a 700 ms delay. A
 * stored user id other than -1 goes to the main activity, while -1 goes to the login screen.
 * Either route finishes the splash so it is not left on the back stack.
 */
package com.dranetro.ryder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.dranetro.ryder.R;
import com.dranetro.ryder.activity.fragment.LoginFragment;
import com.dranetro.ryder.data.DataUser;
import com.dranetro.ryder.fragment.FragmentSplash;
import com.dranetro.ryder.utils.ActivityController;
import com.localytics.android.Localytics;

public class ActivitySplash extends MyActivityFragmentHolder {

    private FragmentSplash mFragmentSplash = new FragmentSplash();
    private int SPLASH_DELAY = 700;
    /**
     * Set once the login screen has been started, so logScreen starts it at most once per
     * instance.
     */
    boolean mLaunched = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        switchContent(mFragmentSplash);


       /* REGISTER YOUR PUSH MESSAGE CHANNEL */
        showProgress(false);
        Localytics.registerPush(getString(R.string.locallytics_sender_id));

        // Read before the delay is posted, so the routing decision uses the user as stored when
        // the activity was created.
        final DataUser dataUser = DataUser.getUserDetailsFromPref();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (dataUser.getUser_id() != -1) {
                                        launchMainActivity();
                                    } else {
                                        logScreen();
                                    }
                                }
                            }
                , SPLASH_DELAY);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
    }

    private void helpActivity() {
        ActivityController.launchActivity(this, ActivityHelp.class);
        finish();
    }

    private void launchMainActivity() {
        ActivityController.launchActivity(this, ActivityMain.class);
        finish();
    }

    private void logScreen() {
        if (!mLaunched) {
            Intent intent = new Intent(this, LoginFragment.class);
            // Clear-task together with new-task makes the login screen the root of a fresh task,
            // so back from it does not return to earlier screens.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            mLaunched = true;
            finish();
        }
    }
}
