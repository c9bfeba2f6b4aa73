/*
 * Runs a single screen that switches between email registration and email sign-in, based on an
 * intent extra, and also offers Google and Facebook sign-in. Email sign-in posts the credentials
 * through MyNetUtil; on success it stores the returned user, logs analytics and opens
 * ActivityMain. Email registration stores the new user, then hands off to ActivityGetMobileNumber.
 * Google and Facebook sign-in fill a NetDataGPlusFBSignUp with the provider's profile and token
 * and hand it to the same mobile-number screen. onCreate must create the Facebook callback manager
 * and the GoogleApiClient before onStart and onActivityResult use them.
 */
package com.dranetro.ryder.activity.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import co.selrevo.Selrevo;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.dranetro.ryder.MyNetUtil;
import com.dranetro.ryder.R;
import com.dranetro.ryder.activity.ActivityCountryCode;
import com.dranetro.ryder.activity.ActivityForgotPassword;
import com.dranetro.ryder.activity.ActivityGetMobileNumber;
import com.dranetro.ryder.activity.ActivityMain;
import com.dranetro.ryder.activity.BaseActivity;
import com.dranetro.ryder.data.DataUser;
import com.dranetro.ryder.data.ErrorResponseData;
import com.dranetro.ryder.netdata.NetDataGPlusFBSignUp;
import com.dranetro.ryder.netdata.NetDataUserSignIn;
import com.dranetro.ryder.netdata.NetDataUserSignUp;
import com.dranetro.ryder.service.ServiceDownloadImage;
import com.dranetro.ryder.utils.ActivityController;
import com.dranetro.ryder.utils.Analytics;
import com.dranetro.ryder.utils.Log;
import com.dranetro.ryder.utils.Util;
import com.dranetro.ryder.utils.Utility;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that holds both login flows. It implements the Google connection callbacks registered
 * through enableAutoManage, and the people-load callback used in onConnected.
 */
public class LoginFragment extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks, ResultCallback<People.LoadPeopleResult> {

    /**
     * Intent extra that handleIntent reads to choose the mode; when the extra is absent, the mode
     * defaults to LAUNCH_MODE_REGISTER.
     */
    public static final String KEY_LAUNCH_MODE = "KEY_LAUNCH_MODE";

    private static final int ACTIVITY_RESULT_VERIFY_MOBILE = 10000;
    /**
     * Request code for the READ_PHONE_STATE prompt; onRequestPermissionsResult only reacts to this
     * code.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 101;

    /**
     * Flipped on every tap of the show-password control and passed to Util.showPassword; it starts
     * as false.
     */
    private boolean mShowPasswordState = false;

    /**
     * Mode values carried in KEY_LAUNCH_MODE; the click handler and handleIntent compare
     * mLaunchMode against these two constants.
     */
    public static final int LAUNCH_MODE_REGISTER = 1;
    public static final int LAUNCH_MODE_SIGNIN = 2;

    private final static String KEY_VERIFY_MOBILE = "KEY_VERIFY_MOBILE";
    private static final String TAG = "RYA:LoginFragment";
    private static final int VALUE_VERIFY_MOBILE = 100;
    /**
     * Request code for the interactive Google sign-in intent, matched in onActivityResult.
     */
    private static final int RC_SIGN_IN = 9001;

    /**
     * Current mode, set by handleIntent; the submit button and the "have an account" link both
     * branch on it.
     */
    private int mLaunchMode;

    private View mViewNameAndPhoneHolder;
    private TextView mTitle;
    private View mViewForgotPassword;
    private View mViewShowPassword;
    private View mViewHaveAnAccount;
    private Button mButtonSubmit;
    private ImageButton mButtonFacebook;
    private ImageButton mButtonGPlus;
    private TextView mDividerLabelOne;
    private EditText mEditTextName;
    private EditText mEditTextEmail;
    private EditText mEditTextPhone;
    private EditText mEditTextPassword;
    /**
     * Starts as an empty DataUser and is replaced by the user parsed from a successful server
     * response before it is saved to preferences.
     */
    private DataUser mDataUser;
    private TextView mStatusTextView;
    private GoogleApiClient mGoogleApiClient;
    private CallbackManager callbackManager;
    /**
     * Created in fbInit and fed every activity result in onActivityResult, which is how the
     * Facebook LoginManager callback receives its result.
     */
    private CallbackManager mCallbackManager;
    private View mViewCountryCodeHolder;
    private TextView mTextViewCountyCode;
    /**
     * One network helper shared by the sign-in and sign-up requests.
     */
    private MyNetUtil mMyNetUtil = new MyNetUtil();
    /**
     * Prefix for the phone number on sign-up; it starts from Util.initCountryCode and is replaced
     * when ActivityCountryCode returns a code.
     */
    private String mCountryCode = Util.initCountryCode();

    //Handle all button OnClickListener here
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // Clears any earlier error before handling the tap, so a stale message does not remain
            // beside a new action.
            showErrorMessage(false);
            switch (view.getId()) {
                case R.id.have_an_account_holder:
                    Log.d(TAG, "mLaunchMode in click");
                    // The link below the form requests the opposite mode: register leads to
                    // sign-in, and any other mode leads to register.
                    if (mLaunchMode == LAUNCH_MODE_REGISTER) {
                        Util.launchSigninSignUp(LoginFragment.this, LAUNCH_MODE_SIGNIN);
                    } else {
                        Util.launchSigninSignUp(LoginFragment.this, LAUNCH_MODE_REGISTER);
                    }
                    break;
                case R.id.forgot_pwd:
                    // Each network-dependent action is gated by isInternetConnected, which also
                    // shows the no-internet message when it returns false.
                    if (isInternetConnected()) {
                        launchForgotPassword();
                    }
                    break;
                case R.id.terms_and_service:
                    Util.openURL(LoginFragment.this, "http://www.travelapp.example/terms-of-service");
                    break;
                case R.id.submit_btn:
                    if (isInternetConnected()) {
                        // The submit button registers or signs in depending on the current mode.
                        if (mLaunchMode == LAUNCH_MODE_REGISTER) {
                            doAppSignUp();
                        } else {
                            doAppSignIn();
                        }
                    }
                    break;

                case R.id.holder_country_code:
                    launchCountryCodeReader();
                    break;
                case R.id.show_password:
                    mShowPasswordState = (mShowPasswordState) ? false : true;
                    Util.showPassword(mEditTextPassword, mShowPasswordState);
                    break;
                case R.id.button_gplus_login:
                    if (isInternetConnected()) {
                        doGPlusSignIn();
                    }
                    break;
                case R.id.button_fb_login:
                    if (isInternetConnected()) {
                        doFBLogin();
                    }
                    break;
            }
        }
    };


    /**
     * Order matters here. fbInit must run before any activity result arrives, because
     * onActivityResult calls mCallbackManager unconditionally. The layout must be set before
     * initBaseActivityViews and handleIntent look up views. The Google client must exist before
     * onStart calls silentSignIn on it.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        mContext = getApplicationContext();
        // Empty placeholder so mDataUser is non-null until a server response replaces it.
        mDataUser = new DataUser(null);
        checkPermission();
        fbInit();
        setContentView(R.layout.activity_signin_signup);
        initBaseActivityViews();

        // Configure sign-in to request the user's ID, email address, ID token
        // and the Google+ scopes. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id))
                .requestEmail()
                .requestScopes(new Scope("https://www.googleapis.com/auth/plus.login"))
                .requestScopes(new Scope("https://www.googleapis.com/auth/plus.me"))
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        // Logs the digest of the app's signing certificates.
        keyHash();
        handleIntent(getIntent());
    }

    /**
     * For each signing certificate of the app package, takes a SHA digest of its bytes and logs it
     * as Base64. A missing package or algorithm only prints a stack trace, so onCreate carries on.
     */
    private void keyHash() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo("com.dranetro.ryder", PackageManager.GET_SIGNATURES);

            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("RYA:KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Rebinds every view, then reads the mode and lays out the form for it. A mode value other
     * than 1 or 2 matches neither case, so neither mode-specific setup runs and the views keep
     * their current state.
     */
    private void handleIntent(Intent intent) {
        getSupportActionBar().hide();
        initAllViews();
        mLaunchMode = intent.getIntExtra(KEY_LAUNCH_MODE, LAUNCH_MODE_REGISTER);

        Log.d(TAG,"mLaunchMode " + mLaunchMode);

        switch (mLaunchMode) {
            case LAUNCH_MODE_REGISTER:
                initRegisterView();
                break;
            case LAUNCH_MODE_SIGNIN:
                initSignInView();
                break;
        }
        showProgress(false);
    }

    /**
     * Looks up every form view, shows the current country code, and attaches the shared click
     * listener. handleIntent calls it each time, so the listeners and the country code text are
     * set again on every new intent.
     */
    private void initAllViews() {
        showProgress(false);
        mViewNameAndPhoneHolder = findViewById(R.id.name_and_phone_holder);
        mTitle = (TextView) findViewById(R.id.fragment_title);
        mViewForgotPassword = findViewById(R.id.forgot_pwd);
        mViewShowPassword = findViewById(R.id.show_password);
        mViewHaveAnAccount = findViewById(R.id.have_an_account_holder);


        mButtonSubmit = (Button) findViewById(R.id.submit_btn);
        mButtonFacebook = (ImageButton) findViewById(R.id.button_fb_login);
        mButtonGPlus = (ImageButton) findViewById(R.id.button_gplus_login);
        mDividerLabelOne = (TextView) findViewById(R.id.divider_label1);

        mEditTextName = (EditText) findViewById(R.id.full_name);
        mEditTextEmail = (EditText) findViewById(R.id.email);
        mEditTextPhone = (EditText) findViewById(R.id.mobile_number);
        mEditTextPassword = (EditText) findViewById(R.id.password);
        mViewCountryCodeHolder = findViewById(R.id.holder_country_code);
        mTextViewCountyCode = (TextView) mViewCountryCodeHolder.findViewById(R.id.country_code);
        mTextViewCountyCode.setText(mCountryCode);


        mViewForgotPassword.setOnClickListener(mOnClickListener);
        mViewShowPassword.setOnClickListener(mOnClickListener);
        mViewHaveAnAccount.setOnClickListener(mOnClickListener);
        mButtonSubmit.setOnClickListener(mOnClickListener);
        mButtonFacebook.setOnClickListener(mOnClickListener);
        mButtonGPlus.setOnClickListener(mOnClickListener);
        mViewCountryCodeHolder.setOnClickListener(mOnClickListener);
        findViewById(R.id.terms_and_service).setOnClickListener(mOnClickListener);
    }

    /**
     * Register layout: shows the name and phone fields and hides forgot-password. The divider text
     * wraps the sign-in string in a font tag, so Html.fromHtml draws only that part in the accent
     * colour.
     */
    private void initRegisterView() {
        Log.d(TAG,"inside  initRegisterView");
        mEditTextName.requestFocus();
        hideKeyboard(mEditTextName);

        mTitle.setText(R.string.register_caps);
        mViewForgotPassword.setVisibility(View.GONE);
        mButtonSubmit.setText(R.string.register_caps);

        String coloredText = getString(R.string.have_a_account) + " <font color=" + getString(R.string.string_color_accent) + ">" + getString(R.string.sign_in) + "</font>";
        mDividerLabelOne.setText(Html.fromHtml(coloredText));
        mViewNameAndPhoneHolder.setVisibility(View.VISIBLE);

        Log.d(TAG, " coloredText " + coloredText);
        Log.d(TAG, " Html.fromHtml(coloredText) " + Html.fromHtml(coloredText));
    }

    /**
     * Sign-in layout: the mirror of initRegisterView. It shows forgot-password, hides the name and
     * phone fields, and colours the "create one now" part of the divider.
     */
    private void initSignInView() {

        Log.d(TAG,"inside  initSignInView");
        mEditTextEmail.requestFocus();
        hideKeyboard(mEditTextEmail);

        mTitle.setText(R.string.sign_in_caps);
        mViewForgotPassword.setVisibility(View.VISIBLE);
        mButtonSubmit.setText(R.string.sign_in_caps);
        String coloredText = getString(R.string.dont_have_account) + " <font color=" + getString(R.string.string_color_accent) + ">" + getString(R.string.create_one_now) + "</font>";
        mDividerLabelOne.setText(Html.fromHtml(coloredText));

        Log.d(TAG, " coloredText " + coloredText);
        Log.d(TAG, " Html.fromHtml(coloredText) " + Html.fromHtml(coloredText));

        mViewNameAndPhoneHolder.setVisibility(View.GONE);
    }

    /**
     * Returns true when Util reports a connection. Otherwise it sets the no-internet error and
     * returns false, so callers only need to check the result.
     */
    private boolean isInternetConnected() {
        boolean isInternetConnected = true;
        if (!Util.isInternetConnected(mContext)) {
            setErrorMessage(R.string.no_internet);
            isInternetConnected = false;
        }
        return isInternetConnected;
    }

    /**
     * Request code for the country picker; onActivityResult only applies its result when it also
     * carries RESULT_OK and data.
     */
    private int ACTIVITY_RESULT_GET_COUNTRY_CODE = 111;

    private void launchCountryCodeReader() {
        Intent intent = new Intent(this, ActivityCountryCode.class);
        startActivityForResult(intent, ACTIVITY_RESULT_GET_COUNTRY_CODE);
    }

    private void launchForgotPassword() {
        ActivityController.launchActivity(this, ActivityForgotPassword.class);
    }


    /**
     * Posts the sign-in only when both the email and password checks pass. Because of &&, the
     * password is not checked once the email check fails.
     */
    private void doAppSignIn() {
        if (validateSignCredentials()) {
            postAppSign();
        }
    }

    private boolean validateSignCredentials() {
        return (Util.isEmail(mContext, mEditTextEmail) &&
                Util.isPassword(mContext, mEditTextPassword));
    }

    /**
     * Sends the email and password to the server with a progress indicator shown. The callbacks
     * below hide the indicator on every path; only a response that parses to JSON leads to saving
     * the user and opening the main screen.
     */
    private void postAppSign() {

        NetDataUserSignIn netDataUserSignIn = new NetDataUserSignIn(Utility.getStringFromEditText(mEditTextEmail), Utility.getStringFromEditText(mEditTextPassword));
        Log.d(TAG,"inside postAppSign " + netDataUserSignIn);

        showProgress(true);

        mMyNetUtil.request(netDataUserSignIn, new MyNetUtil.MyNetCallbacks() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, response);
                        showProgress(false);
                        JSONObject jsonObject = Util.getJSONFromString(response);
                        // A response that does not parse to JSON only hides the progress
                        // indicator; no message is shown and the screen stays open.
                        if (jsonObject != null) {
                            Log.d(TAG, "jsonResponse " + jsonObject);
                            try {
                                // getBoolean throws when new_regn is absent or not a boolean; the
                                // exception is only printed, and the user is still parsed and
                                // saved below.
                                Selrevo.setupUser(jsonObject.optString("selrevo_user_id"), jsonObject.getBoolean("new_regn"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            mDataUser = DataUser.getUserData(jsonObject);
                            Log.d(TAG, " postAppSign mDataUser " + String.valueOf(mDataUser));

                            // The analytics category and login type are chosen from the parsed
                            // user. For example, a user with is_new true and only google_connected
                            // true is tracked as "User Registered" with "Google Plus". Facebook is
                            // checked before Google, and Email is used when neither flag is set.
                            String categorySignIn = "User Signed In";
                            if(mDataUser.is_new()) categorySignIn = "User Registered";
                            if (mDataUser.isFacebook_connected()) {
                                Map<String, String> eventValue = new HashMap<String, String>();
                                eventValue.put("Login Type", "Facebook");
                                Analytics.trackEvent(categorySignIn, "Facebook");
                                Analytics.trackLocalytics(categorySignIn, eventValue);
                            }
                            else if (mDataUser.isGoogle_connected()) {
                                Map<String, String> eventValue = new HashMap<String, String>();
                                eventValue.put("Login Type", "Google Plus");
                                Analytics.trackEvent(categorySignIn, "Google Plus");
                                Analytics.trackLocalytics(categorySignIn, eventValue);
                            }
                            else {
                                Map<String, String> eventValue = new HashMap<String, String>();
                                eventValue.put("Login Type", "Email");
                                Analytics.trackEvent(categorySignIn, "Email");
                                Analytics.trackLocalytics(categorySignIn, eventValue);

                            }

                            // The user is saved before ActivityMain starts. finish removes this
                            // screen, so Back from the main screen does not return to the login
                            // form.
                            DataUser.saveUserToPref(mDataUser);
                            ActivityController.launchActivity(LoginFragment.this, ActivityMain.class);
                            finish();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d(TAG, "Error: " + error.getMessage());
                        showProgress(false);
                        // When the server sent a body, it is parsed into ErrorResponseData and its
                        // content is shown; if parsing returns null, no message appears. With no
                        // response body at all, the generic network error is shown.
                        NetworkResponse response = error.networkResponse;
                        if (response != null && response.data != null) {
                            String errorResponse = new String(response.data);
                            Log.d(TAG, " ErrorResponse : " + errorResponse);
                            ErrorResponseData errorResponseData;
                            errorResponseData = ErrorResponseData.getResponseData(errorResponse);
                            Log.d(TAG, " errorResponseData " + errorResponseData);
                            if (errorResponseData != null) {
                                setErrorMessage(errorResponseData.getContent());
                            }
                        } else {
                            setErrorMessage(R.string.network_error);
                        }
                    }

                    @Override
                    public void onErrorResponseData(ErrorResponseData error) {
                        showProgress(false);
                    }

                    // Posting through a Handler on the main looper makes showProgress run on the
                    // UI thread, whichever thread delivers the code.
                    @Override
                    public void onResponseCode(int code) {
                        Handler mainHandler = new Handler(getMainLooper());
                        Runnable myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                showProgress(false);
                            }
                        };
                        mainHandler.post(myRunnable);
                    }
                }

        );


    }


    /**
     * Posts the registration only when validateSignUpCredentials passes.
     */
    private void doAppSignUp() {
        if (validateSignUpCredentials()) {
            postAppSignUp();
        }
    }

    /**
     * The four Util checks are joined by &&, so they run in order (name, phone, email, password),
     * and the first one that returns false stops the rest.
     */
    private boolean validateSignUpCredentials() {
        return (!Util.isEditTextEmpty(mContext, mEditTextName) &&
                Util.isEmpty(mContext, mEditTextPhone) &&
                Util.isEmail(mContext, mEditTextEmail)) &&
                Util.isPassword(mContext, mEditTextPassword);
    }

    private boolean validateSignInCredentials() {
        showToast("forgot_pwd");
        return (Util.isEmail(mContext, mEditTextEmail) &&
                Util.isPassword(mContext, mEditTextPassword));
    }


    /**
     * Sends name, email, password and phone. The phone is the country code joined directly to the
     * typed number; for example, "+1" and "5550100" become "+15550100". The bare country code is
     * also set on the request.
     */
    private void postAppSignUp() {

        NetDataUserSignUp netDataUserSignUp = new NetDataUserSignUp(Utility.getStringFromEditText(mEditTextName), Utility.getStringFromEditText(mEditTextEmail),
                Utility.getStringFromEditText(mEditTextPassword), Utility.getStringFromEditText(mEditTextPassword), mCountryCode+Utility.getStringFromEditText(mEditTextPhone));

        netDataUserSignUp.setMobileCountryCode(mCountryCode);
        Log.d(TAG," inside postAppSignUp netDataUserSignUp " + netDataUserSignUp);

        showProgress(true);

        mMyNetUtil.request(netDataUserSignUp, new MyNetUtil.MyNetCallbacks() {
                    @Override
                    public void onResponse(String response) {
                        showProgress(false);
                        Log.d(TAG, response);
                        showProgress(false);
                        JSONObject jsonObject = Util.getJSONFromString(response);
                        // A response that does not parse to JSON shows the server error.
                        // Otherwise, analytics and user setup run, the user is saved, and the flow
                        // moves to the mobile-number screen.
                        if (jsonObject == null) {
                            setErrorMessage(R.string.server_error);
                        } else {
                            Analytics.trackEvent("Register", "TravelApp");
                            Analytics.trackLocalytics("Register", "TravelApp");
                            Log.d(TAG, "jsonResponse " + jsonObject);
                            try {
                                // As in sign-in, a missing or non-boolean new_regn only prints the
                                // exception, and the user is still saved.
                                Selrevo.setupUser(jsonObject.optString("selrevo_user_id"), jsonObject.getBoolean("new_regn"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            mDataUser = DataUser.getUserData(jsonObject);
                            DataUser.saveUserToPref(mDataUser);
                            // This call starts the next screen and calls finish, but finish only
                            // schedules the close, so the image download below still starts.
                            signUpThroughAppActivityTwo();

                            //after saving the user now we can download image in background
                            Log.d(TAG, " mDataUser.getImage_url() " + mDataUser.getImage_url());
                            // Starts the image download service with the saved user's image URL.
                            // It uses the application context, so the request does not depend on
                            // this activity staying open.
                            Intent intent = new Intent(mContext, ServiceDownloadImage.class);
                            intent.putExtra("BUNDLE_KEY_IMAGE_PATH_NAME", mDataUser.getImage_url());
                            Log.d(TAG, "Image URL " + mDataUser.getImage_url());
                            mContext.startService(intent);

                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d(TAG, "Error: " + error.getMessage());
                        showProgress(false);
                        // Error handling is the same as in postAppSign: show the server's error
                        // content when the body parses, and the network error when there is no
                        // body.
                        NetworkResponse response = error.networkResponse;
                        if (response != null && response.data != null) {
                            String errorResponse = new String(response.data);
                            Log.d(TAG, " ErrorResponse : " + errorResponse);
                            ErrorResponseData errorResponseData;
                            errorResponseData = ErrorResponseData.getResponseData(errorResponse);
                            if (errorResponseData != null) {
                                Log.d(TAG, " errorResponseData " + errorResponseData);
                                setErrorMessage(errorResponseData.getContent());
                            }
                        } else {
                            setErrorMessage(R.string.network_error);
                        }
                    }

                    @Override
                    public void onErrorResponseData(ErrorResponseData error) {
                        showProgress(false);
                    }

                    @Override
                    public void onResponseCode(int code) {
                        // Hides progress through the main looper, as in postAppSign.
                        Handler mainHandler = new Handler(getMainLooper());
                        Runnable myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                showProgress(false);
                            }
                        };
                        mainHandler.post(myRunnable);
                    }
                }

        );
    }

    /**
     * Opens the mobile-number screen for an email sign-up. The phone and country code come from
     * the server's user, not from the form. Both flags are false: no OTP request on create, and
     * not a social sign-up.
     */
    private void signUpThroughAppActivityTwo() {
        Intent intent = new Intent(this, ActivityGetMobileNumber.class);
        intent.putExtra("KEY_PHONE", mDataUser.getMobile_number());
        intent.putExtra("KEY_PHONE_COUNTRY_CODE", mDataUser.getPhone_country_code());
        intent.putExtra("KEY_OTP_REQUEST_ON_CREATE", false);
        intent.putExtra("KEY_FOR_GPLUS_FB_SIGNUP", false);
        startActivity(intent);
        finish();
    }

    /**
     * Opens the mobile-number screen for a Google or Facebook sign-up. The provider data travels
     * as the request's bundle, and the social flag is set to true. This screen finishes so Back
     * does not return to it.
     */
    private void signUpThroughGplusFBActivityTwo(NetDataGPlusFBSignUp dataGplusFBUser) {
        Intent intent = new Intent(this, ActivityGetMobileNumber.class);
        intent.putExtras(dataGplusFBUser.getBundle());
        intent.putExtra("KEY_FOR_GPLUS_FB_SIGNUP", true);
        intent.putExtra("KEY_OTP_REQUEST_ON_CREATE", false);
        startActivity(intent);
        finish();
    }


    private void showToast(String s) {
        Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
    }


    /**
     * finish after super makes sure this activity closes on Back.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

    }


    private void logOutAll() {

    }

    /**
     * Every result is passed to the Facebook callback manager first, so a Facebook login started
     * by doFBLogin completes here. Google results with RC_SIGN_IN go to handleSignInResult. A
     * cancelled country picker or one with no data keeps the previous code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        mCallbackManager.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Google sign-in intent
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }

        if (requestCode == ACTIVITY_RESULT_GET_COUNTRY_CODE && resultCode == RESULT_OK && data != null) {
            mCountryCode = data.getStringExtra("KEY_COUNTRY_CODE");
            mTextViewCountyCode.setText( mCountryCode);
        }


    }

    /**
     * A cancelled request delivers empty arrays and falls into the denial branch. After a denial a
     * toast is shown, and the permission is requested again only when
     * shouldShowRequestPermissionRationale returns true.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_PHONE_STATE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {

                    Toast.makeText(this, "Read Phone State Permission is essential for reward purpose!! Please grant it to proceed further", Toast.LENGTH_SHORT).show();
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                        checkPermission();
                    }
                }
                return;
            }
        }
    }

    /**
     * Disconnects the Google client when the activity stops, if it is still connected.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Tries a silent Google sign-in every time the activity starts. A cached result is handled at
     * once; otherwise the callback handles it later. A successful result sends the user straight
     * on to the mobile-number screen without a tap.
     */
    @Override
    public void onStart() {
        super.onStart();
        showProgress(true);
        OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
        if (opr.isDone()) {
            // If the user's cached credentials are valid, the OptionalPendingResult will be "done"
            // and the GoogleSignInResult will be available instantly.
            Log.d(TAG, "Got cached sign-in");
            GoogleSignInResult result = opr.get();
            handleSignInResult(result);
        } else {
            // If the user has not previously signed in on this device or the sign-in has expired,
            // this asynchronous branch will attempt to sign in the user silently.  Cross-device
            // single sign-on will occur in this branch.
            showProgress(true);
            opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(GoogleSignInResult googleSignInResult) {

                    showProgress(false);
                    handleSignInResult(googleSignInResult);

                }
            });
        }
    }


    private void updateUI(boolean isSigningIn) {
    }


    /**
     * Launches the interactive Google account chooser; the result returns to onActivityResult
     * under RC_SIGN_IN.
     */
    private void doGPlusSignIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void doGPlusSignOut() {
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {

                    }
                });
    }


    /**
     * On success, builds the social payload with provider "google" and the account's id, email,
     * display name and ID token. The ID token is available because onCreate requested it with the
     * server client id. On failure, nothing visible happens, so the form stays usable.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Log.d(TAG, "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            // Signed in successfully

            // Get account information
            GoogleSignInAccount acct = result.getSignInAccount();

            Log.d(TAG, " acct.getId() " + acct.getId());
            Log.d(TAG, " getDisplayName " + acct.getDisplayName());
            Log.d(TAG, " getEmail " + acct.getEmail());
            Log.d(TAG, " token " + acct.getGrantedScopes());

            NetDataGPlusFBSignUp dataGplusFBUser = new NetDataGPlusFBSignUp();
            dataGplusFBUser.setProvider("google");
            dataGplusFBUser.setUid(acct.getId());
            dataGplusFBUser.setEmail(acct.getEmail());
            dataGplusFBUser.setName(acct.getDisplayName());
            dataGplusFBUser.setToken(acct.getIdToken());
            signUpThroughGplusFBActivityTwo(dataGplusFBUser);
            updateUI(true);
        } else {
            // Signed out
            updateUI(false);
        }
    }

    /**
     * Only logged, so the screen stays usable for email and Facebook sign-in when Google APIs are
     * unavailable.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // An unresolvable error has occurred and Google APIs (including Sign-In) will not
        // be available.
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
    }

    /**
     * Once connected, loads visible people with this activity as the callback; the result arrives
     * in onResult.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Plus.PeopleApi.loadVisible(mGoogleApiClient, null).setResultCallback(this);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }


    /**
     * Registers one callback on the shared LoginManager through mCallbackManager. On success, the
     * access token is copied into the payload first, then a Graph "me" request fetches the
     * profile. The profile must contain an email; without one, the error message is shown and no
     * hand-off happens.
     */
    private void fbInit() {
        FacebookSdk.sdkInitialize(getApplicationContext());
        mCallbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                Log.d(TAG, "onSuccess");
                final NetDataGPlusFBSignUp netDataGPlusFBSignUp = new NetDataGPlusFBSignUp();
                netDataGPlusFBSignUp.setToken(loginResult.getAccessToken().getToken());

                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                JSONObject jsonObject = response.getJSONObject();
                                // An empty or missing email stops the flow here, so the next
                                // screen never receives a Facebook user without an email address.
                                if (TextUtils.isEmpty(Util.getStringFromJson(jsonObject, "email"))) {
                                    setErrorMessage(R.string.email_needed_to_signin);
                                } else {
                                    netDataGPlusFBSignUp.setProvider("facebook");
                                    netDataGPlusFBSignUp.setUid(Util.getStringFromJson(jsonObject, "id"));
                                    netDataGPlusFBSignUp.setName(Util.getStringFromJson(jsonObject, "name"));
                                    netDataGPlusFBSignUp.setEmail(Util.getStringFromJson(jsonObject, "email"));
                                    signUpThroughGplusFBActivityTwo(netDataGPlusFBSignUp);

                                    Log.d(TAG, response.toString());
                                }
                            }
                        });
                // Limits the Graph request to the listed profile fields; only id, name and email
                // are copied into the payload.
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,email,gender,birthday");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "onCancel");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.d(TAG, "onError");
            }
        });

    }


    /**
     * Clears any message, then starts the Facebook login with the read permissions. The outcome
     * reaches the callback in fbInit through onActivityResult and mCallbackManager.
     */
    public void doFBLogin() {
        clearMessage();
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email", "user_friends"));

    }

    @Override
    public void onResult(People.LoadPeopleResult loadPeopleResult) {

    }

    /**
     * Prompts for READ_PHONE_STATE only when it is not yet granted; the answer arrives in
     * onRequestPermissionsResult with MY_PERMISSIONS_REQUEST_READ_PHONE_STATE.
     */
    private void checkPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
        }
    }

}
