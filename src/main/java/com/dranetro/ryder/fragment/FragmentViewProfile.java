/*
 * Shows the user details stored in preferences as a read-only profile and offers edit,
 * change-password, delete-account and sign-out actions. initView reloads the user and rebinds
 * every view and click listener; it runs from both onActivityCreated and onResume, so the screen
 * is refreshed each time it comes back. Edit, sign-out and a confirmed delete are passed to the
 * ProfileActivityCallback set by the host, while the password and delete dialogs are built here. A
 * password change posts a NetDataChangeUserPassword through MyNetUtil and reports the outcome on
 * the main thread. Results from the OTP screen make the host ActivityProfile switch between its
 * edit and view fragments.
 */
package com.dranetro.ryder.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.devspark.robototextview.widget.RobotoButton;
import com.dranetro.ryder.MyNetUtil;
import com.dranetro.ryder.R;
import com.dranetro.ryder.activity.ActivityOTPVerify;
import com.dranetro.ryder.activity.ActivityProfile;
import com.dranetro.ryder.data.DataUser;
import com.dranetro.ryder.data.ErrorResponseData;
import com.dranetro.ryder.netdata.NetDataChangeUserPassword;
import com.dranetro.ryder.utils.Log;
import com.dranetro.ryder.utils.Util;
import com.dranetro.ryder.utils.Utility;
import com.dranetro.ryder.widget.MyRoundedImageView;

/**
 * This fragment is used to show the user profile
 */

public class FragmentViewProfile extends MyFragment {
    private static final String TAG = "RYA:FragmentViewProfile";
    /**
     * Static, so every instance shares it; it holds the edit button from whichever view initView
     * bound last.
     */
    private static ImageButton mEdit;
    private TextView mName;
    private TextView mEmail;
    private TextView mMobile;
    private TextView mSex;
    private MyRoundedImageView mInnerImage;
    private ImageView mOuterImage;
    private RobotoButton mChangePassword;
    private RobotoButton mSignOut;
    private View mDeleteAcc;
    private DataUser mDataUser;
    private MyNetUtil mMyNetUtil = new MyNetUtil();
    /**
     * Receives edit, sign-out and delete-account requests; while it is null those actions do
     * nothing.
     */
    private ActivityProfile.ProfileActivityCallback mProfileActivityCallback;

    /**
     * Any user passed here is replaced when initView next runs, because initView reloads mDataUser
     * from preferences.
     */
    public void setDataUser(DataUser dataUser) {
        this.mDataUser = dataUser;
    }

    public void setProfileActivityCallback(ActivityProfile.ProfileActivityCallback profileActivityCallback) {
        this.mProfileActivityCallback = profileActivityCallback;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout attributes are not resolved
        // against the container.
        return inflater.inflate(R.layout.fragment_view_profile, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setActionBarTitle(R.string.profile);
        initView(getView());
        Log.d(TAG, "inside onActivityCreated");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "inside onResume");
        // Rebinds on every resume so that profile data saved to preferences while away shows on
        // return; on first start this repeats the binding done in onActivityCreated.
        initView(getView());
    }

    private void initView(View view) {
        // getView is null before onCreateView and after the view is destroyed; in that case
        // nothing is bound.
        if (view != null) {
            Log.d(TAG, "inside initView");
            // Reads fresh details from preferences each time, overriding anything given through
            // setDataUser.
            mDataUser = DataUser.getUserDetailsFromPref();
            mName = (TextView) view.findViewById(R.id.contact_name);
            mEmail = (TextView) view.findViewById(R.id.contact_email);
            mMobile = (TextView) view.findViewById(R.id.contact_mobile);
            mSex = (TextView) view.findViewById(R.id.contact_gender);

            mName.setText(mDataUser.getName());
            mEmail.setText(mDataUser.getEmail());
            String countryCode = mDataUser.getPhone_country_code();
            // Example: a stored code of 91 with number 9876543210 is shown as +91-9876543210, and
            // a code that already starts with + is kept as it is. countryCode must not be null,
            // since startsWith is called on it.
            if (!countryCode.startsWith("+")) {
                countryCode = "+" + countryCode;
            }
            mMobile.setText(countryCode + "-" + mDataUser.getMobile_number());
            mSex.setText(mDataUser.getGender());
            ((TextView) view.findViewById(R.id.version)).setText(mContext.getString(R.string.version, Util.getVersionName(mContext)));

            // The fields are made non-focusable and disabled to keep this screen read-only;
            // changes go through the edit button and its callback.
            mName.setFocusableInTouchMode(false);
            mEmail.setFocusableInTouchMode(false);
            mMobile.setFocusableInTouchMode(false);
            mSex.setFocusableInTouchMode(false);

            mName.setEnabled(false);
            mEmail.setEnabled(false);
            mMobile.setEnabled(false);
            mSex.setEnabled(false);

            mChangePassword = (RobotoButton) view.findViewById(R.id.change_password);
            mSignOut = (RobotoButton) view.findViewById(R.id.sign_out);
            mDeleteAcc = view.findViewById(R.id.delete_acc);

            mEdit = (ImageButton) view.findViewById(R.id.edit_button);

            mInnerImage = (MyRoundedImageView) view.findViewById(R.id.inside_imageview);
            mOuterImage = (ImageView) view.findViewById(R.id.outside_imageview);

            // The placeholder is set first so it shows when no profile bitmap is stored; a stored
            // bitmap replaces it below.
            mOuterImage.setBackgroundResource(R.drawable.profile_no_dp);
            mInnerImage.setImageResource(R.drawable.profile_no_dp);

            // All four views share mOnClickListener, which dispatches on the view id.
            mEdit.setOnClickListener(mOnClickListener);
            mChangePassword.setOnClickListener(mOnClickListener);
            mDeleteAcc.setOnClickListener(mOnClickListener);
            mSignOut.setOnClickListener(mOnClickListener);

            final Bitmap bitmap = Util.getProfileBitmap();
            if (bitmap != null) {
                mInnerImage.setImageBitmap(bitmap);

                // Clears the image resource before the bitmap is set; the placeholder set as
                // background stays behind it.
                mOuterImage.setImageResource(0);
                mOuterImage.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Builds a title-less confirmation dialog. OK dismisses it and forwards to deleteAccount on
     * the callback; Cancel only dismisses.
     */
    private void launchDeleteDialogue() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_delete_account);
        // Copies the window's current attributes and widens only the width to MATCH_PARENT, so the
        // dialog spans the screen horizontally.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);

        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears any error message on the host before acting on either button.
                showErrorMessage(false);
                switch (v.getId()) {
                    case R.id.dialogue_btn_cancel:
                        dialog.dismiss();
                        break;
                    case R.id.dialogue_btn_ok:
                        dialog.dismiss();
                        if (mProfileActivityCallback != null) {
                            mProfileActivityCallback.deleteAccount();
                        }
                        break;
                }
            }
        };

        Button button;
        button = (Button) dialog.findViewById(R.id.dialogue_btn_cancel);
        button.setOnClickListener(onClickListener);
        button = (Button) dialog.findViewById(R.id.dialogue_btn_ok);
        button.setOnClickListener(onClickListener);
        //now that the dialog is set up, it's time to show it
        dialog.show();
    }

    /**
     * Shows new-password and confirm fields. OK sends the request only when the new password
     * passes Util.isPassword and both fields match; otherwise the dialog stays open for
     * correction.
     */
    private void launchChangePassword() {
        final Dialog dialog = new Dialog(getActivity());
        Log.d(TAG, "dialog " + dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_reset_password);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);

        final EditText editTextNewPasswordT = (EditText) dialog.findViewById(R.id.new_password);
        final EditText editTextPasswordReType = (EditText) dialog.findViewById(R.id.confirm_password);
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.dialogue_btn_cancel:
                        dialog.dismiss();
                        break;
                    case R.id.dialogue_btn_ok:
                        // The && short-circuits, so the match check with its password_missmatch
                        // message only runs once the new password is valid.
                        if (Util.isPassword(mContext, editTextNewPasswordT) &&
                                Util.areEditTextEqual(mContext, editTextNewPasswordT, editTextPasswordReType, R.string.password_missmatch)) {
                            String password = Utility.getStringFromEditText(editTextNewPasswordT);
                            String passwordConfirmation = Utility.getStringFromEditText(editTextPasswordReType);
                            // The request is started before the dialog is dismissed; its outcome
                            // is reported by the fragment, not the dialog.
                            postChangePassword(password, passwordConfirmation);
                            dialog.dismiss();
                        }
                        break;
                }
            }
        };

        Button button;
        button = (Button) dialog.findViewById(R.id.dialogue_btn_cancel);
        button.setOnClickListener(onClickListener);
        button = (Button) dialog.findViewById(R.id.dialogue_btn_ok);
        button.setOnClickListener(onClickListener);
        //now that the dialog is set up, it's time to show it
        dialog.show();
    }

    /**
     * With no connection it only sets the no_internet error on the host. Otherwise it shows
     * progress, sends the request, and each callback below hides progress again.
     */
    private void postChangePassword(String password, String passwordConfirmation) {
        if (!Util.isInternetConnected(mContext)) {
            setErrorMessage(R.string.no_internet);
        } else {
            showProgress(true);
            // Final so the onResponseCode runnable can read its success state after the request
            // finishes.
            final NetDataChangeUserPassword netDataChangeUserPassword = new NetDataChangeUserPassword(password, passwordConfirmation);
            mMyNetUtil.request(netDataChangeUserPassword, new MyNetUtil.MyNetCallbacks() {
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
                    showProgress(false);
                }

                // Success is decided here from netDataChangeUserPassword.isSuccess(), not in
                // onResponse. The work is posted to the main looper so the UI and toast calls run
                // on the main thread, whichever thread delivers this callback.
                @Override
                public void onResponseCode(int code) {
                    Log.d(TAG, " onResponseCode code " + code);
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            showProgress(false);
                            if (netDataChangeUserPassword.isSuccess()) {
                                setInfoMessage(R.string.password_changed_successfully);
                                Util.toast(R.string.password_changed_successfully);
                            } else {
                                Util.toast(R.string.please_try_again);
                            }
                        }
                    };
                    mainHandler.post(myRunnable);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "inFragment onActivityResult " + data);
        // Only results for the OTP screen's request code with RESULT_OK and non-null data are
        // handled. A true KEY_EDIT_FRAGMENT extra switches to the edit screen; false or missing to
        // the view screen.
        if (requestCode == ActivityOTPVerify.REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // The fragment switch needs the host to be an ActivityProfile; under any other
                    // activity the result is dropped.
                    if (getActivity() != null && getActivity() instanceof ActivityProfile) {
                        final boolean newprofile = data.getBooleanExtra("KEY_EDIT_FRAGMENT", false);
                        if (newprofile) {
                            ((ActivityProfile) getActivity()).switchFragment(ActivityProfile.EDIT_PROFILE_FRAGMENT);
                        } else {
                            ((ActivityProfile) getActivity()).switchFragment(ActivityProfile.VIEW_PROFILE_FRAGMENT);
                        }
                    }
                }
            }
        }
    }

    /**
     * Shared by the edit, change-password, sign-out and delete views. It clears the host's error
     * message first, then dispatches by id; edit and sign-out do nothing when no callback has been
     * set.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showErrorMessage(false);
            switch (v.getId()) {
                case R.id.edit_button:
                    if (mProfileActivityCallback != null) {
                        mProfileActivityCallback.editProfile();
                    }
                    break;
                case R.id.change_password:
                    launchChangePassword();
                    break;
                case R.id.sign_out:
                    if (mProfileActivityCallback != null) {
                        mProfileActivityCallback.signOut();
                    }
                    break;
                case R.id.delete_acc:
                    launchDeleteDialogue();
                    break;
            }
        }
    };
}
