package com.dranetro.ryder.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dranetro.ryder.utils.Util;

public class ActivityReferFriendLinkHandler extends AppCompatActivity {
    private static final String TAG = "AcReferFriendLinkHandler";

    /**
     * Runs when a /referfriend link opens the screen; the referral is handled here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.referFriend(this);
    }
}
