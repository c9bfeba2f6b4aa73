/*
 * Shows a screen where the user enters a one-time SMS code for a phone number, checks it with the
 * server and returns the outcome to the calling activity through setResult. handleIntent reads the
 * number, country code and options from the starting intent, both on create and when a new intent
 * arrives. It can also ask the server to send a code right away. A code typed and confirmed with
 * OK, or one delivered by a local broadcast, goes through handleNextButtonSubmit, then
 * validateData, then postVerifyOTP. Response-code callbacks are passed to a Handler on the main
 * looper before toasting, setting the result or finishing.
 */
package com.dranetro.ryder.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dranetro.ryder.MyNetUtil;
import com.dranetro.ryder.R;
import com.dranetro.ryder.data.DataUser;
import com.dranetro.ryder.data.ErrorResponseData;
import com.dranetro.ryder.netdata.NetDataCompleteOTPVerification;
import com.dranetro.ryder.netdata.NetDataRequestMobileOTP;
import com.dranetro.ryder.utils.Log;
import com.dranetro.ryder.utils.Util;
import com.dranetro.ryder.utils.Utility;

public class ActivityOTPVerify extends BaseActivity {
    /**
     * handleIntent reads KEY_PHONE, KEY_PHONE_COUNTRY_CODE, KEY_OTP_REQUEST_ON_CREATE and
     * KEY_HIDE_EDIT_NO_VIEW. KEY_KEEP_PARENT, KEY_OTP_REQUEST_ONCREATE and KEY_EDIT_FRAGMENT are
     * only written into the result intent when the user taps the edit-number view.
     */
    public static final String KEY_HIDE_EDIT_NO_VIEW = "KEY_HIDE_EDIT_NO_VIEW";
    public static final String KEY_KEEP_PARENT = "KEY_KEEP_PARENT";
    public static final String KEY_OTP_REQUEST_ONCREATE = "KEY_OTP_REQUEST_ONCREATE";
    public static final String KEY_EDIT_FRAGMENT = "KEY_EDIT_FRAGMENT";
    public static final String KEY_PHONE_COUNTRY_CODE = "KEY_PHONE_COUNTRY_CODE";
    public static final String KEY_PHONE = "KEY_PHONE";
    public static final String KEY_OTP_REQUEST_ON_CREATE = "KEY_OTP_REQUEST_ON_CREATE";
    public static final int REQUEST_CODE = 12;
    Activity mActivity;
    private static final String TAG = "RYA:" + ActivityOTPVerify.class.getSimpleName();
    //views
    private View mResendOTP;
    private EditText mEditTextOTP;
    private Button mButtonOK;
    private TextView mTitle;
    private TextView mEditPhoneNo;
    /**
     * Set by handleIntent and used for the title, the code request and, after a successful
     * verification, for DataUser.
     */
    private String mPhoneNumber;
    private String mPhoneCountryCode;
    private boolean mOTPRequestAgainOnCreate;
    private MyNetUtil mMyNetUtil = new MyNetUtil();
    private boolean mHideEditNumberView = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context must be set here, before onStart registers the receiver with it;
        // toasts and error strings also use it.
        mContext = getApplication();
        mActivity = this;
        getSupportActionBar().hide();

        setContentView(R.layout.activity_otp_verify);
        // Views must exist before handleIntent, which writes the phone number into mTitle.
        initViews();
        findViewById(android.R.id.content).setBackgroundColor(getResources().getColor(R.color.color_tint));
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance picks up the new number and options instead of keeping the old ones.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        //Intent params
        mPhoneNumber = intent.getStringExtra(KEY_PHONE);
        mPhoneCountryCode = intent.getStringExtra(KEY_PHONE_COUNTRY_CODE);
        mOTPRequestAgainOnCreate = intent.getBooleanExtra(KEY_OTP_REQUEST_ON_CREATE, false);
        mHideEditNumberView = intent.getBooleanExtra(KEY_HIDE_EDIT_NO_VIEW, false);

        Log.d(TAG, "Inside HandleInten " + mPhoneNumber);

        // With no phone number the screen only shows a toast, and no code is requested.
        if (TextUtils.isEmpty(mPhoneNumber)) {
            Toast.makeText(mContext, R.string.invalid_phone_number, Toast.LENGTH_SHORT).show();
        } else {
            String code = mPhoneCountryCode;
            // The plus sign is added for display only, so "91" and "9876543210" give the title
            // text "+91-9876543210".
            if (!code.startsWith("+")) {
                code = "+" + code;
            }
            //set views
            mTitle.setText(getString(R.string.sit_back_and_relax, code + "-" + mPhoneNumber));
            if (mOTPRequestAgainOnCreate) {
                postRequestOTP();
            }
            showProgress(false);
        }
    }

    private void initViews() {
        initBaseActivityViews();
        mResendOTP = findViewById(R.id.view_resend_otp);
        mEditTextOTP = (EditText) findViewById(R.id.edit_text_otp);
        mButtonOK = (Button) findViewById(R.id.ok_btn);
        mTitle = (TextView) findViewById(R.id.title_with_ph_no);
        // Placeholder title with an empty number until handleIntent supplies the real one.
        mTitle.setText(getString(R.string.sit_back_and_relax, ""));
        // The font tag colours only the resend phrase; Html.fromHtml turns it into styled text for
        // the TextView.
        String resendOTP = getString(R.string.didnt_receive_otp) + " <font color=#4baf4f>" + getString(R.string.resend_otp) + "</font>";
        ((TextView) findViewById(R.id.text_resend_otp)).setText(Html.fromHtml(resendOTP));
        mEditPhoneNo = (TextView) findViewById(R.id.edit_phone_no);
        hideKeyboard(mEditTextOTP);
        mResendOTP.setOnClickListener(mOnClickListener);
        mResendOTP.setOnClickListener(mOnClickListener);
        mEditPhoneNo.setOnClickListener(mOnClickListener);
        mButtonOK.setOnClickListener(mOnClickListener);
    }

    //Complete OTP network call
    private void postVerifyOTP() {
        // Spaces are removed before sending, so "1 2 3 4" is submitted as "1234".
        String code = Utility.getStringFromTextView(mEditTextOTP).replace(" ", "");
        if (!TextUtils.isEmpty(code)) {
            showProgress(true);
            final NetDataCompleteOTPVerification netDataCompleteOTPVerification = new NetDataCompleteOTPVerification(code);
            // onResponse and the error callbacks only hide the progress indicator. The result and
            // the closing of the screen depend solely on onResponseCode.
            mMyNetUtil.request(netDataCompleteOTPVerification, new MyNetUtil.MyNetCallbacks() {
                @Override
                public void onResponse(String response) {
                    showProgress(false);
                    Log.d(TAG, response);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    showProgress(false);

                }

                @Override
                public void onErrorResponseData(ErrorResponseData error) {
                    showProgress(false);
                }

                @Override
                public void onResponseCode(int code) {
                    Log.d(TAG, " responseCode " + code);
                    handleVerifyOTPResponseCode(netDataCompleteOTPVerification);
                }
            });
        }
    }

    /**
     * Runs on the main thread and shows the server's message as a toast. It puts the same message
     * in the "ACR_MESSAGE" extra, returns RESULT_OK on success and RESULT_CANCELED otherwise, and
     * finishes in both cases.
     */
    private void handleVerifyOTPResponseCode(final NetDataCompleteOTPVerification netDataCompleteOTPVerification) {
        Handler mainHandler = new Handler(getMainLooper());

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                showProgress(false);
                Log.d(TAG, " iside handleVerifyOTPResponseCode " + netDataCompleteOTPVerification);
                Util.toast(netDataCompleteOTPVerification.getResponseCodeMessage());
                Log.d(TAG, " inside handleVerifyOTPResponseCode");
                Intent intent = new Intent();
                intent.putExtra("ACR_MESSAGE", netDataCompleteOTPVerification.getResponseCodeMessage());
                if (netDataCompleteOTPVerification.isSuccess()) {
                    // Only a verified number is stored as the user's phone and country code.
                    DataUser.updatePhoneAndCountryCode(mPhoneNumber, mPhoneCountryCode);
                    setResult(RESULT_OK, intent);
                } else {
                    setResult(RESULT_CANCELED, intent);
                }
                killActivity();
            }
        };
        mainHandler.post(myRunnable);
    }

    //Request OTP from the server for the given number
    private void postRequestOTP() {
        Log.d(TAG, " Inside postRequestOTP ");
        // The country code and number are joined without a plus, e.g. "91" + "9876543210" becomes
        // "919876543210"; the code is also set on its own.
        final NetDataRequestMobileOTP netDataRequestMobileOTP = new NetDataRequestMobileOTP(mPhoneCountryCode + mPhoneNumber);
        netDataRequestMobileOTP.setPhoneCountryCode(mPhoneCountryCode);
        showProgress(true);
        mMyNetUtil.request(netDataRequestMobileOTP, new MyNetUtil.MyNetCallbacks() {
            @Override
            public void onResponse(String response) {
                showProgress(false);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                showProgress(false);
            }

            @Override
            public void onErrorResponseData(ErrorResponseData error) {

            }

            @Override
            public void onResponseCode(int code) {
                //called in background thread
                Log.d(TAG, " onResponseCode code " + code);
                handleOTPRequestResponseCode(netDataRequestMobileOTP);

            }
        });
    }

    /**
     * Only shows the server's message; the screen stays open so the user can enter the code.
     */
    private void handleOTPRequestResponseCode(final NetDataRequestMobileOTP netDataRequestMobileOTP) {
        Handler mainHandler = new Handler(getMainLooper());
        Log.d(TAG, " inside HandleCode " + netDataRequestMobileOTP);
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                Util.toast(netDataRequestMobileOTP.getResponseCodeMessage());
            }
        };
        mainHandler.post(myRunnable);
    }

    /**
     * Acts only on the "BROAD_CAST_RECEIVER_SMS_OTP_CODE" action, matched case-insensitively. A
     * non-empty code fills the field and is submitted at once, going through the same validation
     * as the OK button.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "Inside mBroadcastReceiver onReceive");
            if (intent != null) {
                Log.d(TAG, " OTP received");
                if (!TextUtils.isEmpty(intent.getAction()) && intent.getAction().equalsIgnoreCase("BROAD_CAST_RECEIVER_SMS_OTP_CODE")) {
                    String otpCode = intent.getStringExtra("BUNDLE_KEY_SMS_OTP_CODE");
                    if (!TextUtils.isEmpty(otpCode)) {
                        mEditTextOTP.setText(otpCode);
                        handleNextButtonSubmit();
                    }
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so codes are filled in automatically only
        // while the screen is visible; LocalBroadcastManager delivers only broadcasts sent within
        // this app's process.
        IntentFilter intentFilter = new IntentFilter("BROAD_CAST_RECEIVER_SMS_OTP_CODE");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Closes the keyboard first, then sends the code only if validation passes.
     */
    private void handleNextButtonSubmit() {
        hideKeyboard(mEditTextOTP);
        if (validateData()) {
            postVerifyOTP();
        }
    }

    /**
     * An empty field gives the "please enter" message. Otherwise the trimmed text must be exactly
     * 4 characters long: "123" and "12345" fail, while " 1234 " passes. Only the length is
     * checked, not whether the characters are digits.
     */
    private boolean validateData() {
        boolean isValid = true;
        String otpNumber = Utility.getStringFromEditText(mEditTextOTP);
        if (TextUtils.isEmpty(otpNumber)) {
            setErrorMessage(mContext.getString(R.string.alert__lbl__please_enter_a_otp_code_));
            isValid = false;
        } else {
            if (otpNumber.trim().length() != 4) {
                setErrorMessage(mContext.getString(R.string.alert__lbl__the_otp_number_should_be_4_digits_long_));
                isValid = false;
            }
        }
        return isValid;
    }

    //onClick handler
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_resend_otp:
                    //resend the OTP again
                    postRequestOTP();
                    break;
                case R.id.edit_phone_no:
                    // Returns RESULT_OK without verifying anything. The caller can tell this case
                    // apart only by these extras, because this intent has no "ACR_MESSAGE".
                    Intent intent = new Intent();
                    intent.putExtra(KEY_KEEP_PARENT, true);
                    intent.putExtra(KEY_OTP_REQUEST_ONCREATE, true);
                    intent.putExtra(KEY_EDIT_FRAGMENT, true);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case R.id.ok_btn:
                    handleNextButtonSubmit();
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen; it ends only through verification
        // or the edit-number action.
        Util.toast(R.string.please_wait_we_will_verify_your_mobile_no);
    }


    /**
     * Every path that closes the screen after verification goes through here.
     */
    private void killActivity() {
        finish();
    }
}
