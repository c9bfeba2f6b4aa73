/*
 * Shows the sign-in layout and, once the host activity exists, hides that activity's support
 * action bar; the view setup method is left empty.
 */
package com.dranetro.ryder.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranetro.ryder.R;
import com.dranetro.ryder.activity.MyActivityFragmentHolder;

public class FragmentRegister extends MyFragment {

    private static String TAG = "RYA:FragmentRegister";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so the root element's layout params are not
        // applied.
        View view = inflater.inflate(R.layout.fragment_signin, null);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MyActivityFragmentHolder)getActivity()).getSupportActionBar().hide();
        initViews(getView());
    }

    private void initViews(View view) {
    }

}
