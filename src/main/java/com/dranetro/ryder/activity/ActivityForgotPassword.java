/*
 * Lets a user request a password reset for an email address. Submitting checks the address with
 * Util.isEmail and then shows a confirmation dialog; confirming sends a NetDataForgotPassword
 * request through MyNetUtil. The outcome is judged in onResponseCode, which hops to the main
 * thread. On success it shows a dialog saying instructions were sent, whose OK closes the screen;
 * otherwise it shows a not-registered error.
 */
package com.dranetro.ryder.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dranetro.ryder.MyNetUtil;
import com.dranetro.ryder.R;
import com.dranetro.ryder.data.ErrorResponseData;
import com.dranetro.ryder.netdata.NetDataForgotPassword;
import com.dranetro.ryder.utils.Log;
import com.dranetro.ryder.utils.Util;
import com.dranetro.ryder.utils.Utility;

public class ActivityForgotPassword extends BaseActivity {
    private static final String TAG = "RYA:ActForgotPassword";

    private EditText mEditTextEmail;
    private Button mButtonSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        initViews();
    }

    private void initViews() {
        initBaseActivityViews();
        getSupportActionBar().hide();

        mEditTextEmail = (EditText) findViewById(R.id.email);
        mButtonSubmit = (Button) findViewById(R.id.submit_btn);
        mButtonSubmit.setOnClickListener(mOnClickListener);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.submit_btn:
                    launchResetDialogue();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only a valid email opens the dialog; if the check fails, this method does nothing further.
     * The dialog message embeds the entered address, and OK dismisses the dialog before starting
     * the request, so it is gone while progress shows.
     */
    private void launchResetDialogue() {
        if (Util.isEmail(mContext, mEditTextEmail)) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_forgot_password);
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.dialogue_btn_cancel:
                            dialog.dismiss();
                            break;
                        case R.id.dialogue_btn_ok:
                            dialog.dismiss();
                            requestPasswordReset();
                            break;
                    }
                }
            };
            ((Button) dialog.findViewById(R.id.dialogue_btn_cancel)).setOnClickListener(onClickListener);
            ((Button) dialog.findViewById(R.id.dialogue_btn_ok)).setOnClickListener(onClickListener);
            ((TextView) dialog.findViewById(R.id.forgot_password_message)).setText(mContext.
                    getString(R.string.password_reset_dialogue, Utility.getStringFromEditText(mEditTextEmail)));
            dialog.show();
        }
    }

    /**
     * Shows progress and sends the entered email. Each error callback only hides progress. Whether
     * the reset worked is decided from netDataForgotPassword.isSuccess in onResponseCode, not from
     * the response body, which is only logged.
     */
    private void requestPasswordReset() {
        showProgress(true);
        final NetDataForgotPassword netDataForgotPassword = new NetDataForgotPassword(Utility.getStringFromEditText(mEditTextEmail));
        new MyNetUtil().request(netDataForgotPassword, new MyNetUtil.MyNetCallbacks() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);
                showProgress(false);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                showProgress(false);
            }

            @Override
            public void onErrorResponseData(ErrorResponseData error) {
                Log.d(TAG, "" + error);
                showProgress(false);
            }

            @Override
            public void onResponseCode(int code) {
                Log.d(TAG, " responseCode " + code);
                // The outcome handling updates views and opens dialogs, so it is posted to the
                // main looper.
                Handler mainHandler = new Handler(getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        showProgress(false);
                        // The request object itself carries the outcome, which is read once the
                        // response code has arrived.
                        if (netDataForgotPassword.isSuccess()) {
                            showSuccessDialogue();
                        } else {
                            setErrorMessage(R.string.email_not_registered);
                        }
                    }
                };
                mainHandler.post(myRunnable);
            }
        });
    }

    /**
     * Confirms that reset instructions were sent to the entered address. Its OK button is the only
     * path in this screen that closes it.
     */
    private void showSuccessDialogue() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_instruction_sent_to_email);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.dialogue_btn_ok:
                        dialog.dismiss();
                        killActivity();
                        break;
                }
            }
        };
        ((Button) dialog.findViewById(R.id.dialogue_btn_ok)).setOnClickListener(onClickListener);
        String message = mContext.getString(R.string.password_reset_instructions_sent_to_emil, Utility.getStringFromEditText(mEditTextEmail));
        ((TextView) dialog.findViewById(R.id.dialogue_message)).setText(message);
        dialog.show();
    }

    private void killActivity() {
        finish();
    }
}
