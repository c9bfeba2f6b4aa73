/*
 * Shows the signed-in user's profile and lets them edit it, sign out or delete the account. Two
 * fragments are swapped into the holder by switchFragment, and both get one shared callback object
 * whose methods send requests through MyNetUtil. Each response code is posted to the main looper.
 * On 204 the stored user is cleared, a result status is set and the screen finishes. A Google
 * account first goes through a Google sign-out, and that callback reads mEnumActivityResult to
 * choose between deletion and sign-out, so the field must be set before doGPlusSignOut is called.
 */
package com.dranetro.ryder.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.dranetro.ryder.MyNetUtil;
import com.dranetro.ryder.R;
import com.dranetro.ryder.data.DataUser;
import com.dranetro.ryder.data.EnumActivityResult;
import com.dranetro.ryder.data.ErrorResponseData;
import com.dranetro.ryder.fragment.FragmentEditProfile;
import com.dranetro.ryder.fragment.FragmentViewProfile;
import com.dranetro.ryder.netdata.NetDataDeleteUser;
import com.dranetro.ryder.netdata.NetDataRequest;
import com.dranetro.ryder.utils.Analytics;
import com.dranetro.ryder.utils.Log;
import com.dranetro.ryder.utils.Util;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class ActivityProfile extends MyActivityFragmentHolder implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{
    private static final String TAG = "RYA:ActivityProfile";
    private MyNetUtil mMyNetUtil = new MyNetUtil();

    /**
     * Chooses the finish path that the Google sign-out callback takes. It stays RESULT_NO_ACTION
     * unless a successful deletion sets RESULT_PROFILE_DELETED, and only that value makes the
     * callback delete instead of sign out.
     */
    private EnumActivityResult mEnumActivityResult = EnumActivityResult.RESULT_NO_ACTION;

    /**
     * Loaded from preferences in onCreate and handed to whichever fragment is shown. Its Facebook
     * and Google flags choose the provider logout and the analytics label.
     */
    private DataUser mDataUser;
    /**
     * Both fragments are created once and reused, so switching back and forth re-attaches the same
     * instances.
     */
    private FragmentViewProfile mFragmentViewProfile = new FragmentViewProfile();
    private FragmentEditProfile mFragmentEditProfile = new FragmentEditProfile();

    public static final int VIEW_PROFILE_FRAGMENT = 1;
    public static final int EDIT_PROFILE_FRAGMENT = 2;
    /**
     * Matched in onRequestPermissionsResult against the storage and camera request made by
     * askPermission.
     */
    private static final int REQUEST_WRITE_STORAGE = 10;
    boolean mSignInClicked;
    GoogleApiClient mGoogleApiClient;

    /**
     * Replaces the user held here; a fragment sees the new value only on its next switchFragment
     * call.
     */
    public void setDataUser(DataUser dataUser) {
        mDataUser = dataUser;
    }

    /**
     * Logs one provider label, checking Facebook before Google and using Email when neither flag
     * is set. It then calls DataUser.deleteUserFromPref and returns RESULT_OK with the deleted
     * status number under KEY_ACTIVITY_RESULT_STATUS.
     */
    private void deleteUserFromPresAndFinish() {
        if (mDataUser.isFacebook_connected()) {
            Analytics.trackEvent("Account Deleted", "Facebook");
            Analytics.trackLocalytics("Account Deleted", "Facebook");
        } else if (mDataUser.isGoogle_connected()) {
            Analytics.trackEvent("Account Deleted", "Google Plus");
            Analytics.trackLocalytics("Account Deleted", "Google Plus");
        } else {
            Analytics.trackEvent("Account Deleted", "Email");
            Analytics.trackLocalytics("Account Deleted", "Email");
        }
        DataUser.deleteUserFromPref();
        Intent intent = new Intent();
        intent.putExtra("KEY_ACTIVITY_RESULT_STATUS", EnumActivityResult.RESULT_PROFILE_DELETED.getNumVal());
        // setResult has to come before finish so that the caller receives the status.
        setResult(Activity.RESULT_OK, intent);
        Toast.makeText(mContext, R.string.alert__lbl__your_account_was_deleted_successfully,Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Same shape as deletion, except that the Localytics event carries a Login Type attribute map
     * and the result status is the signed-out number.
     */
    private void signOutUserFromPresAndFinish() {
        if (mDataUser.isFacebook_connected()) {
            Map<String, String> attributes = new HashMap<>();
            attributes.put("Login Type", "Facebook");
            Analytics.trackEvent("User Signed Out", "Facebook");
            Analytics.trackLocalytics("User Signed Out", attributes);
        } else if (mDataUser.isGoogle_connected()) {
            Map<String, String> attributes = new HashMap<>();
            attributes.put("Login Type", "Google Plus");
            Analytics.trackEvent("User Signed Out", "Google Plus");
            Analytics.trackLocalytics("User Signed Out", attributes);
        } else {
            Map<String, String> attributes = new HashMap<>();
            attributes.put("Login Type", "Email");
            Analytics.trackEvent("User Signed Out", "Email");
            Analytics.trackLocalytics("User Signed Out", attributes);
        }
        DataUser.signOutUserFromPref();
        Toast.makeText(mContext, R.string.alert__lbl__your_account_was_signed_out_successfully, Toast.LENGTH_SHORT).show();
        Intent intent = new Intent();
        intent.putExtra("KEY_ACTIVITY_RESULT_STATUS", EnumActivityResult.RESULT_PROFILE_SIGNED_OUT.getNumVal());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Facebook SDK is initialised here so that later LoginManager logouts in this activity
        // have it ready.
        FacebookSdk.sdkInitialize(getApplicationContext());
        handleIntent(getIntent());
        // Requests an ID token for the server client id plus email and profile. In this class the
        // client is used only for the sign-out call.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id))
                .requestEmail()
                .requestProfile()
                .build();
        // enableAutoManage ties the client to this activity and reports connection failures to
        // onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this /* FragmentActivity */, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The user is loaded before switchFragment so that the view fragment receives it.
        mDataUser = DataUser.getUserDetailsFromPref();
        switchFragment(VIEW_PROFILE_FRAGMENT);
        askPermission();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {

    }

    public void switchFragment(int whichFragment, int message) {
        switchFragment(whichFragment);
        setInfoMessage(message);
    }

    public void switchFragment(int whichFragment, String message) {
        switchFragment(whichFragment);
        setInfoMessage(message);
    }

    /**
     * Accepts VIEW_PROFILE_FRAGMENT or EDIT_PROFILE_FRAGMENT, and any other number does nothing.
     * Callback and user are set again on every switch, so the fragment gets the current mDataUser.
     */
    public void switchFragment(int whichFragment) {
        switch (whichFragment) {
            case VIEW_PROFILE_FRAGMENT:
                mFragmentViewProfile.setProfileActivityCallback(mProfileActivityCallback);
                mFragmentViewProfile.setDataUser(mDataUser);
                switchContent(mFragmentViewProfile);
                break;
            case EDIT_PROFILE_FRAGMENT:
                mFragmentEditProfile.setProfileActivityCallback(mProfileActivityCallback);
                mFragmentEditProfile.setDataUser(mDataUser);
                switchContent(mFragmentEditProfile);
                break;
        }
    }

    /**
     * Runs on the main thread with the delete request's HTTP status, and only 204 counts as
     * success. A Google user is signed out of Google and finishing happens in that callback. A
     * Facebook user is logged out of Facebook first. Any other code, e.g. 200, shows a server
     * error and keeps the screen open.
     */
    private void onUserDeleteResult(int code) {
        Log.d(TAG, "onResponseCode " + code);
        if (code == HttpURLConnection.HTTP_NO_CONTENT) {
            Log.d(TAG, "FINISH --------- " + code);

            if (mDataUser.isGoogle_connected()) {
                // the Google sign-out callback finishes as a deletion only when this is set
                mEnumActivityResult = EnumActivityResult.RESULT_PROFILE_DELETED;
                doGPlusSignOut();
            } else {
                if (mDataUser.isFacebook_connected()) {
                    LoginManager.getInstance().logOut();
                }
                deleteUserFromPresAndFinish();
            }
        } else {
            setErrorMessage(R.string.server_error);
        }
    }

    /**
     * One instance shared by both fragments, which call it to sign out, delete the account or open
     * the edit screen.
     */
    ProfileActivityCallback mProfileActivityCallback = new ProfileActivityCallback() {
        @Override
        public void signOut() {
            // With no connection the error is shown and no request is sent.
            if (!Util.isInternetConnected(mContext)) {
                setErrorMessage(R.string.no_internet);
            } else {
                // The session is dropped locally only after the server answers this DELETE with
                // 204.
                final NetDataRequest netDataRequest = new NetDataRequest("https://api.transit.example/users/sign_out.json");
                netDataRequest.setRequestMethod(Request.Method.DELETE);
                showProgress(true);
                mMyNetUtil.request(netDataRequest, new MyNetUtil.MyNetCallbacks() {
                    @Override
                    public void onResponse(String response) {
                        // The outcome is decided in onResponseCode from the status; here only the
                        // progress indicator is hidden.
                        showProgress(false);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        setErrorMessage(R.string.server_error);
                        showProgress(false);
                    }

                    @Override
                    public void onErrorResponseData(ErrorResponseData error) {
                        setErrorMessage(R.string.server_error);
                        showProgress(false);
                    }

                    @Override
                    public void onResponseCode(int code) {
                        // The status is handed to the main looper because the work below shows
                        // toasts, sets the result and finishes the activity.
                        final Handler mainHandler = new Handler(getMainLooper());
                        final int statusCode = code;

                        Runnable myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if (statusCode == HttpURLConnection.HTTP_NO_CONTENT) {
                                    // For Google the finish happens in the sign-out callback.
                                    // mEnumActivityResult is not changed here, so that callback
                                    // takes the sign-out path unless a deletion already set it.
                                    if (mDataUser.isGoogle_connected()) {
                                        doGPlusSignOut();
                                        showProgress(false);
                                        return;
                                    } else if (mDataUser.isFacebook_connected()) {
                                        LoginManager.getInstance().logOut();
                                    }
                                    mEnumActivityResult = EnumActivityResult.RESULT_PROFILE_SIGNED_OUT;
                                    signOutUserFromPresAndFinish();
                                } else {
                                    // Any status other than 204, for example 401, only asks the
                                    // user to try again, and the stored user is left as it was.
                                    Util.toast(R.string.please_try_again);
                                }
                                showProgress(false);
                            }
                        };
                        mainHandler.post(myRunnable);
                    }
                });
            }
        }

        @Override
        public void deleteAccount() {
            showProgress(true);
            final NetDataDeleteUser netDataDeleteUser = new NetDataDeleteUser();
            Log.d(TAG , "inside delet Acc "+netDataDeleteUser+" url "+netDataDeleteUser.getUrl());

            // The status code is posted to the main looper and judged by onUserDeleteResult, while
            // both error callbacks show a server error.
            mMyNetUtil.request(netDataDeleteUser, new MyNetUtil.MyNetCallbacks() {
                @Override
                public void onResponse(String response) {
                    showProgress(false);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    showProgress(false);
                    setErrorMessage(R.string.server_error);
                }

                @Override
                public void onErrorResponseData(ErrorResponseData error) {
                    showProgress(false);
                    setErrorMessage(R.string.server_error);
                }

                @Override
                public void onResponseCode(int code) {
                    final Handler mainHandler = new Handler(getMainLooper());
                    Log.d(TAG , " onResponseCode code "+code + String.valueOf(netDataDeleteUser));
                    final int statusCode = code;
                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            onUserDeleteResult(statusCode);
                        }
                    };
                    mainHandler.post(myRunnable);
                }
            });
        }

        @Override
        public void editProfile() {
            switchFragment(EDIT_PROFILE_FRAGMENT);
        }
    };

    /**
     * Implemented by mProfileActivityCallback and passed to both profile fragments through
     * setProfileActivityCallback.
     */
    public interface ProfileActivityCallback {
        void signOut();
        void deleteAccount();
        void editProfile();
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, " inside onBackPressed");
        // Back on the edit screen returns to the view screen instead of leaving the activity.
        if (getAttachedFragment() instanceof FragmentEditProfile) {
            switchFragment(VIEW_PROFILE_FRAGMENT);
            Log.d(TAG, " inside consume back");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        // The up arrow acts like back on the edit screen, and everywhere else the parent class
        // decides.
        if (item.getItemId() == android.R.id.home && getAttachedFragment() instanceof FragmentEditProfile) {
            switchFragment(VIEW_PROFILE_FRAGMENT);
            consumed = true;
        } else {
            consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
            @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                }
                return;
            }
        }
    }

    /**
     * Asks for write storage, read storage and camera together when either storage permission is
     * missing. If only camera is missing, no request is made.
     */
    private void askPermission() {
        int hasWriteStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int hasReadStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Request storage and camera permissions when storage access is missing.
        boolean flag = hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED && hasReadStoragePermission == PackageManager.PERMISSION_GRANTED;
        if (!flag) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, REQUEST_WRITE_STORAGE);
        }
    }

    private void killActivity() {
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connects only when not already connected, because onStop disconnects the client.
        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG,"inActivity onActivityResult "+data);
        // Only the OTP screen's request code is handled. A RESULT_OK with KEY_EDIT_FRAGMENT set to
        // true reopens the edit screen; otherwise the view screen is shown.
        if (requestCode == ActivityOTPVerify.REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK&& data != null) {
                if(data.getBooleanExtra("KEY_EDIT_FRAGMENT",false)){
                    switchFragment(EDIT_PROFILE_FRAGMENT);
                }else {
                    switchFragment(VIEW_PROFILE_FRAGMENT);
                }
            }
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        mSignInClicked = false;
    }

    @Override
    public void onConnectionSuspended(int il) {
        // A suspended connection is reconnected at once.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * On a successful Google sign-out, finishes as deletion or as sign-out according to
     * mEnumActivityResult. On failure it shows an error and the screen stays open.
     */
    private void doGPlusSignOut() {
        if (mGoogleApiClient == null || mGoogleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
                        @Override
                        public void onResult(@NonNull Status status) {
                            if (!status.isSuccess()) {
                                setErrorMessage(R.string.please_try_again);
                            } else if (mEnumActivityResult == EnumActivityResult.RESULT_PROFILE_DELETED) {
                                deleteUserFromPresAndFinish();
                            } else {
                                signOutUserFromPresAndFinish();
                            }
                        }
                    });
        }
    }
}
