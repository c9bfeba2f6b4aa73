package com.dranetro.ryder.activity;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.app.AppCompatActivity;

import com.dranetro.ryder.utils.Util;

public class ActivityReferFriendLinkHandler extends AppCompatActivity {
    private static final String TAG = "AcReferFriendLinkHandler";

    /**
     * This overload runs only for an activity declared with persistAcrossReboots; the referral is
     * handled here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        Util.referFriend(this);
    }
}
