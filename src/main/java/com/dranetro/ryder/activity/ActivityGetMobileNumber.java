/*
 * Sends a phone number to OTP verification, either straight away or after finishing a Google
 * Plus/Facebook sign-up. handleIntent reads the launch extras in both onCreate and onNewIntent.
 * With KEY_FOR_GPLUS_FB_SIGNUP set, it builds a NetDataGPlusFBSignUp from the extras and waits for
 * submit; otherwise it forwards the intent's phone, or the one saved in preferences, to
 * ActivityOTPVerify. The sign-up response saves the user, tracks analytics, starts an image
 * download, then either opens the main screen or sends the typed number to OTP verification.
 * onActivityResult handles both the country-code picker and the OTP screen, sharing
 * mStringCountryCode and mOTPRequestAgainOnCreate between these steps.
 */
package com.dranetro.ryder.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import co.selrevo.Selrevo;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.dranetro.ryder.MyNetUtil;
import com.dranetro.ryder.R;
import com.dranetro.ryder.data.DataUser;
import com.dranetro.ryder.data.ErrorResponseData;
import com.dranetro.ryder.helper.DialogueHelper;
import com.dranetro.ryder.netdata.NetDataGPlusFBSignUp;
import com.dranetro.ryder.service.ServiceDownloadImage;
import com.dranetro.ryder.utils.ActivityController;
import com.dranetro.ryder.utils.Analytics;
import com.dranetro.ryder.utils.Log;
import com.dranetro.ryder.utils.Util;
import com.dranetro.ryder.utils.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityGetMobileNumber extends BaseActivity {

    private static final String TAG = "RYA:AcGetMobNumber";

    /**
     * Request code for ActivityOTPVerify. In onActivityResult, any request code other than the
     * country-code one is handled as an OTP result.
     */
    public static final int ACR_VERIFY_MOBILE = 1000;

    public static final String KEY_ = "";

    /**
     * Extra keys read by this activity's handleIntent and also sent to ActivityOTPVerify, so
     * callers and the OTP screen use the same names.
     */
    public static final String KEY_PHONE = "KEY_PHONE";

    public static final String KEY_PHONE_COUNTRY_CODE = "KEY_PHONE_COUNTRY_CODE";

    public static final String KEY_OTP_REQUEST_ON_CREATE = "KEY_OTP_REQUEST_ON_CREATE";

    public static final String KEY_PROVIDER = "";

    /**
     * When true in the launch intent, the other extras are parsed as sign-up data and submit
     * performs the social sign-up instead of going straight to OTP.
     */
    public static final String KEY_FOR_GPLUS_FB_SIGNUP = "KEY_FOR_GPLUS_FB_SIGNUP";

    /**
     * Decides what submit does. It is cleared once sign-up succeeds and whenever the OTP screen
     * returns, so any later submit only re-sends the number to OTP.
     */
    private boolean mFromGPlusFBSignUp = false;

    private TextView mTextViewCountryCode;
    private View mViewCountryCodeHolder;
    private EditText mMobileNubmer;
    private Button mButtonSubmit;

    /**
     * Starts from Util.initCountryCode() and is replaced by a non-empty intent extra or by the
     * picker's result. It is prefixed to the sign-up mobile number and sent to ActivityOTPVerify.
     */
    private String mStringCountryCode = Util.initCountryCode();

    private NetDataGPlusFBSignUp mNetDataGPlusFBSignUp;

    /**
     * Set only from the sign-up response's email_verified. launchMainActivity reads it to decide
     * on the verify-email dialog, so on the plain OTP path it stays false and the dialog is shown.
     */
    private boolean isEmailVerified;

    /**
     * Forwarded to ActivityOTPVerify as KEY_OTP_REQUEST_ON_CREATE. An OK result carrying
     * KEY_KEEP_PARENT true sets it to true, so the next verification passes that on.
     */
    private boolean mOTPRequestAgainOnCreate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_mobile_number);
        handleIntent(getIntent());
        askPermission();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Calls initViews each time, so views and click listeners are looked up again on onNewIntent
     * too. The country code is overwritten only when the extra is non-empty; otherwise the current
     * value remains. Without the sign-up flag, a missing or empty KEY_PHONE falls back to
     * DataUser.getPhoneFromPref(), and verifyMobile opens the OTP screen at once if that number is
     * non-empty.
     */
    private void handleIntent(Intent intent) {
        initViews();
        mFromGPlusFBSignUp = intent.getBooleanExtra(KEY_FOR_GPLUS_FB_SIGNUP, false);
        mOTPRequestAgainOnCreate = intent.getBooleanExtra(KEY_OTP_REQUEST_ON_CREATE, false);
        String phoneNumber = "";
        Log.d(TAG, "Inside HandleInten " + phoneNumber);
        phoneNumber = intent.getStringExtra(KEY_PHONE);
        if(!TextUtils.isEmpty(intent.getStringExtra(KEY_PHONE_COUNTRY_CODE))){
            mStringCountryCode = intent.getStringExtra(KEY_PHONE_COUNTRY_CODE);
        }
        mTextViewCountryCode.setText(mStringCountryCode);
        if (mFromGPlusFBSignUp) {
            mNetDataGPlusFBSignUp = new NetDataGPlusFBSignUp();
            mNetDataGPlusFBSignUp.getObjectFromBundle(intent.getExtras());
            Log.d(TAG, " handleIntent mNetDataGPlusFBSignUp is " + mNetDataGPlusFBSignUp);
        } else if (TextUtils.isEmpty(phoneNumber)) {
            phoneNumber = DataUser.getPhoneFromPref();
            verifyMobile(phoneNumber);
        } else {
            verifyMobile(phoneNumber);
        }
    }

    private void initViews() {
        initBaseActivityViews();
        showProgress(false);
        getSupportActionBar().hide();
        mViewCountryCodeHolder = findViewById(R.id.holder_country_code);
        mTextViewCountryCode = (TextView) mViewCountryCodeHolder.findViewById(R.id.country_code);
        mMobileNubmer = (EditText) findViewById(R.id.mobile_number);
        mButtonSubmit = (Button) findViewById(R.id.submit_btn);


        mButtonSubmit.setOnClickListener(mOnClickListener);
        mViewCountryCodeHolder.setOnClickListener(mOnClickListener);
    }

    /**
     * One listener for both the submit button and the country-code holder, dispatched by view id;
     * submit's action depends on mFromGPlusFBSignUp at click time.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.submit_btn:
                    if (mFromGPlusFBSignUp) {
                        signUpGPlusFB();
                    } else {
                        getEditTextValueAndVerifyMobile();
                    }
                    break;
                case R.id.holder_country_code:
                    launchCountryCodeReader();
                    break;
            }
        }
    };

    /**
     * Request code for ActivityCountryCode. onActivityResult tests for it before falling into the
     * OTP branch, so it must differ from ACR_VERIFY_MOBILE.
     */
    private int ACTIVITY_RESULT_GET_COUNTRY_CODE = 111;

    private void launchCountryCodeReader() {
        Intent intent = new Intent(ActivityGetMobileNumber.this, ActivityCountryCode.class);
        startActivityForResult(intent, ACTIVITY_RESULT_GET_COUNTRY_CODE);
    }

    /**
     * Proceeds only when Util.isEmpty(mContext, mMobileNubmer) returns true. The mobile number
     * sent is the country code joined to the typed text, so code "+44" and text "7000000000" give
     * "+447000000000"; the code is also sent on its own.
     */
    private void signUpGPlusFB() {
        if (Util.isEmpty(mContext, mMobileNubmer)) {
            showProgress(true);
            mNetDataGPlusFBSignUp.setMobileNumber(mStringCountryCode + Utility.getStringFromEditText(mMobileNubmer));
            mNetDataGPlusFBSignUp.setMobileCountryCode(mStringCountryCode);
            new MyNetUtil().request(mNetDataGPlusFBSignUp, new MyNetUtil.MyNetCallbacks() {
                @Override
                public void onResponse(String response) {
                    showProgress(false);
                    // A body that Util.getJSONFromString cannot turn into an object shows the
                    // server-error message and skips every later step, including navigation.
                    JSONObject jsonObject = Util.getJSONFromString(response);
                    if (jsonObject == null) {
                        setErrorMessage(R.string.server_error);
                    } else {
                        Log.d(TAG, "jsonResponse " + jsonObject);
                        DataUser dataUser = DataUser.getUserData(jsonObject);
                        // launchMainActivity later reads the user back from preferences through
                        // getUserDetailsFromPref, after this save.
                        DataUser.saveUserToPref(dataUser);

                        // getBoolean throws if a key is missing or not boolean. If email_verified
                        // fails, new_regn and Selrevo.setupUser are skipped and isEmailVerified
                        // keeps its previous value.
                        try {
                            isEmailVerified = jsonObject.getBoolean("email_verified");
                            boolean newRegn = jsonObject.getBoolean("new_regn");
                            Selrevo.setupUser(DataUser.getSelrevoUserIdFromPref(), newRegn);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The category is User Registered when is_new() is true. The login type is
                        // Facebook if connected there, else Google Plus, else Email, and the same
                        // pair goes to both trackEvent and trackLocalytics.
                        String categorySignIn = "User Signed In";
                        if (dataUser.is_new())
                            categorySignIn = "User Registered";
                        if (dataUser.isFacebook_connected()) {
                            Map<String, String> loginAttributes = new HashMap<String, String>();
                            loginAttributes.put("Login Type", "Facebook");
                            Analytics.trackEvent(categorySignIn, "Facebook");
                            Analytics.trackLocalytics(categorySignIn, loginAttributes);
                        } else if (dataUser.isGoogle_connected()) {
                            Map<String, String> loginAttributes = new HashMap<String, String>();
                            loginAttributes.put("Login Type", "Google Plus");
                            Analytics.trackEvent(categorySignIn, "Google Plus");
                            Analytics.trackLocalytics(categorySignIn, loginAttributes);
                        } else {
                            Map<String, String> loginAttributes = new HashMap<String, String>();
                            loginAttributes.put("Login Type", "Email");
                            Analytics.trackEvent(categorySignIn, "Email");
                            Analytics.trackLocalytics(categorySignIn, loginAttributes);
                        }

                        // Service Call for Download Image
                        Intent intent = new Intent(mContext, ServiceDownloadImage.class);
                        intent.putExtra("BUNDLE_KEY_IMAGE_PATH_NAME", dataUser.getImage_url());
                        Log.d(TAG, "Image URL https://api.service.example" + dataUser.getImage_url());
                        mContext.startService(intent);
                        // Cleared before branching, so if the number still needs verifying, a
                        // later submit takes the OTP path rather than signing up again.
                        mFromGPlusFBSignUp = false;
                        // Launch acordingly
                        if (dataUser.isMobile_verified()) {
                            launchMainActivity();
                        } else {
                            // Re-reads the typed text rather than the prefixed number just sent,
                            // so the OTP screen gets the number without the country code, which
                            // travels as a separate extra.
                            getEditTextValueAndVerifyMobile();
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // With no response or no body, a network error is shown. Otherwise the body is
                    // parsed by ErrorResponseData.getResponseData and its content shown; if that
                    // parse returns null, no message appears.
                    showProgress(false);
                    VolleyLog.d(TAG, "Error: " + error.getMessage());
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse == null || networkResponse.data == null) {
                        setErrorMessage(R.string.network_error);
                        return;
                    }
                    String errorResponse = new String(error.networkResponse.data);
                    Log.d(TAG, " ErrorResponse : " + errorResponse);
                    // convert to objects
                    ErrorResponseData errorResponseData = ErrorResponseData.getResponseData(errorResponse);
                    if (errorResponseData != null) {
                        Log.d(TAG, " errorResponseData " + errorResponseData);
                        setErrorMessage(errorResponseData.getContent());
                    }
                }

                @Override
                public void onErrorResponseData(ErrorResponseData error) {
                    // Only hides the progress indicator; this path shows no message.
                    showProgress(false);
                }

                @Override
                public void onResponseCode(int code) {
                    // Posts to the main looper, so the progress view is updated on the UI thread
                    // whichever thread delivers this callback.
                    Handler mainHandler = new Handler(getMainLooper());
                    Log.d(TAG, " onResponseCode code " + code);
                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            showProgress(false);
                        }
                    };
                    mainHandler.post(myRunnable);
                }
            });
        }
    }

    private void launchMainActivity() {
        // The dialog choice rests on isEmailVerified, not on the stored user's flag, which is only
        // logged. An unverified email shows a non-cancelable dialog whose OK button opens
        // ActivityMain and finishes this activity; otherwise that happens at once.
        final DataUser dataUser = DataUser.getUserDetailsFromPref();
        Log.i("RYA:AcGetMobNumberemail", "" + dataUser.isEmail_verified());
        if (!isEmailVerified) {
            final Dialog dialog = DialogueHelper.simpleDialogue(ActivityGetMobileNumber.this, getString(R.string.registration_successful), getString(R.string.email_verify_message, ""));
            dialog.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    ActivityController.launchActivity(ActivityGetMobileNumber.this, ActivityMain.class);
                    myCustomFinish();
                }
            });
            dialog.setCancelable(false);
            dialog.show();
        } else {
            ActivityController.launchActivity(ActivityGetMobileNumber.this, ActivityMain.class);
            myCustomFinish();
        }
    }

    /**
     * Does nothing unless Util.isEmpty(mContext, mMobileNubmer) returns true, the same check that
     * gates signUpGPlusFB.
     */
    private void getEditTextValueAndVerifyMobile() {
        if (Util.isEmpty(mContext, mMobileNubmer)) {
            String mobileNumber = Utility.getStringFromEditText(mMobileNubmer);
            verifyMobile(mobileNumber);
        }
    }

    /**
     * Null or empty numbers are ignored. The number is first written into the field, so it is
     * shown when the user comes back. It is then sent with the current country code and OTP flag,
     * under the same keys handleIntent reads.
     */
    private void verifyMobile(String phoneNumber) {
        if (!TextUtils.isEmpty(phoneNumber)) {
            mMobileNubmer.setText(phoneNumber);
            Intent intent = new Intent(ActivityGetMobileNumber.this, ActivityOTPVerify.class);
            intent.putExtra(KEY_PHONE, phoneNumber);
            intent.putExtra(KEY_PHONE_COUNTRY_CODE, mStringCountryCode);
            intent.putExtra(KEY_OTP_REQUEST_ON_CREATE, mOTPRequestAgainOnCreate);
            startActivityForResult(intent, ACR_VERIFY_MOBILE);
        }
    }

    /**
     * A country-code result without RESULT_OK or without data leaves the code unchanged. In the
     * OTP branch: RESULT_OK with KEY_KEEP_PARENT true stays here and records that flag; any other
     * RESULT_OK opens the main screen; a failed result with data shows its ACR_MESSAGE; a failed
     * result without data finishes this activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, " inside onActivityResult requestCode " + requestCode + " resultCode " + resultCode);
        if (requestCode == ACR_VERIFY_MOBILE) {
            // Whatever the result code, sign-up counts as done once the OTP screen returns, so
            // submit then only re-runs OTP verification.
            mFromGPlusFBSignUp = false;
        }
        if (requestCode == ACTIVITY_RESULT_GET_COUNTRY_CODE) {
            if (resultCode == RESULT_OK && data != null) {
                // The picker's KEY_COUNTRY_CODE replaces both the stored code and its label, and
                // is used by the next sign-up or OTP request.
                mStringCountryCode = data.getStringExtra("KEY_COUNTRY_CODE");
                mTextViewCountryCode.setText(mStringCountryCode);
            }
        } else {
            if (resultCode == RESULT_OK) {
                if (data != null && data.getBooleanExtra("KEY_KEEP_PARENT", false)) {
                    mOTPRequestAgainOnCreate = data.getBooleanExtra("KEY_KEEP_PARENT", false);
                } else {
                    launchMainActivity();
                }
            } else {
                if (data != null) {
                    String message = data.getStringExtra("ACR_MESSAGE");
                    setErrorMessage(message);
                } else {
                    myCustomFinish();
                }
            }
        }
    }

    private void myCustomFinish() {
        Log.d(TAG, " inside myCustomFinish");
        finish();
    }

    private final static int REQUEST_READ_SMS = 10;

    /**
     * Called from onCreate after handleIntent, which may already have started ActivityOTPVerify.
     * READ_SMS is requested only when it is not already granted.
     */
    private void askPermission() {
        boolean permissionGranted = false;

        if (ContextCompat.checkSelfPermission(ActivityGetMobileNumber.this,
                Manifest.permission.READ_SMS)
                == PackageManager.PERMISSION_GRANTED) {
            permissionGranted = true;
        }
        if (!permissionGranted) {
            ActivityCompat.requestPermissions(ActivityGetMobileNumber.this,
                    new String[]{Manifest.permission.READ_SMS},
                    REQUEST_READ_SMS);
        }
    }

}
