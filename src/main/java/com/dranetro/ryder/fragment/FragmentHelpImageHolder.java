/*
 * Inflates a fixed layout and adds no logic. attachToRoot is false because the fragment's
 * container attaches the returned view.
 */
package com.dranetro.ryder.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranetro.ryder.R;

/**
 * One page of the help pager: a single full-screen help image.
 */
public class FragmentHelpImageHolder extends MyFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_help_image_holder, container, false);
    }
}
