/*
 * Holder activity whose only job is to show the login and sign-up button fragment once the base
 * class has been set up in onCreate.
 */
package com.dranetro.ryder.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.dranetro.ryder.fragment.FragmentLoginSignUpButton;

public class ActivitySigninSignUpButton extends MyActivityFragmentHolder {

    private FragmentLoginSignUpButton mFragmentLoginSignUpButton = new FragmentLoginSignUpButton();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        switchContent(mFragmentLoginSignUpButton);
    }
}
