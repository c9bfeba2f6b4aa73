package com.dranetro.ryder.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranetro.ryder.R;
import com.dranetro.ryder.fragment.MyFragment;

/**
 * For testing: a placeholder page for TestMyActivity.
 */
public class TestActivityTravelTo extends MyFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_test_travel_to, container, false);
    }
}
