/*
 * Entry screen that hides the action bar, shows the app version and offers three buttons. Sign in
 * and register both call Util.launchSigninSignUp and then close the current activity; the third
 * button only opens a web page.
 */
package com.dranetro.ryder.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dranetro.ryder.R;
import com.dranetro.ryder.activity.ActivityMain;
import com.dranetro.ryder.activity.MyActivityFragmentHolder;
import com.dranetro.ryder.utils.ActivityController;
import com.dranetro.ryder.utils.Util;

public class FragmentLoginSignUpButton extends MyFragment {
    private Button mSignIn;
    private Button mRegister;
    private Button mSignUpLater;
    private TextView mVersion;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_signup_button, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MyActivityFragmentHolder) getActivity()).getSupportActionBar().hide();
        initViews(getView());
    }

    private void initViews(View view) {
        mSignIn = (Button) view.findViewById(R.id.signin_btn);
        mRegister = (Button) view.findViewById(R.id.signup_btn);
        mSignUpLater = (Button) view.findViewById(R.id.signup_later);
        mVersion = (TextView) view.findViewById(R.id.version);

        // The version name fills the R.string.version format string.
        mVersion.setText(mContext.getString(R.string.version, Util.getVersionName(mContext)));

        mSignIn.setOnClickListener(mOnClickListener);
        mRegister.setOnClickListener(mOnClickListener);
        mSignUpLater.setOnClickListener(mOnClickListener);
    }

    /**
     * One listener serves all three buttons and switches on the clicked view's id.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.signin_btn:
                    // Sign in passes mode 2 and register passes mode 1; finishing afterwards
                    // removes this screen from the back stack.
                    Util.launchSigninSignUp(getActivity(), 2);
                    getActivity().finish();
                    break;
                case R.id.signup_btn:
                    Util.launchSigninSignUp(getActivity(), 1);
                    getActivity().finish();
                    break;
                case R.id.signup_later:
                    // Opens a fixed web page and leaves this activity open, unlike the other two
                    // buttons.
                    Util.openURL(getActivity(), "http://www.company.example/terms-of-service");
                    break;
                default:
                    break;
            }
        }
    };

    private void launchMainActivity() {
        ActivityController.launchActivity(getActivity(), ActivityMain.class);
        finishActivity();
    }
}
