/*
 * Declares an activity that adds only a log tag to BaseActivity.
 */
package com.dranetro.ryder.activity;

public class ActivityValidatePhoneNumber extends BaseActivity {

    private static final String TAG = "RYA:AcValidatePhoneNo";


}
