/*
 * Hosts the saved-routes screen: the fragment is built in the constructor and shown in onCreate
 * after the base setup, and the action bar gets an up arrow and the saved routes title.
 */
package com.dranetro.ryder.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.dranetro.ryder.R;
import com.dranetro.ryder.fragment.FragmentSavedPublicTransport;

public class ActivitySavedPublicTransport extends MyActivityFragmentHolder {
    FragmentSavedPublicTransport mFragmentSavedPublicTransport;

    public ActivitySavedPublicTransport() {
        mFragmentSavedPublicTransport = new FragmentSavedPublicTransport();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        switchContent(mFragmentSavedPublicTransport);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.saved_routes);
    }
}
