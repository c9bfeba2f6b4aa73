/*
 * Test screen for the occupancy widgets. One ViewOccupancy steps through occupancy values each
 * time a button is pressed, and four ViewOccupancyCheckIn views each show one fixed occupancy. A
 * second button toggles whether those four views carry a click listener. initViews runs once from
 * onActivityCreated and stores the views in fields that the button listeners read later.
 */
package com.dranetro.ryder.fragment;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dranetro.ryder.R;
import com.dranetro.ryder.data.EnumOccupancy;
import com.dranetro.ryder.utils.Util;
import com.dranetro.ryder.widget.ViewOccupancy;
import com.dranetro.ryder.widget.ViewOccupancyCheckIn;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

/**
 * For testing
 */

public class TestFragment extends MyFragment {
    private static final String TAG = "RYA:TestFragment";
    ViewOccupancy mViewOccupancy;
    ViewOccupancyCheckIn mViewOccupancyCheckManySeats;
    ViewOccupancyCheckIn mViewOccupancyCheckFewSeats;
    ViewOccupancyCheckIn mViewOccupancyCheckStanding;
    ViewOccupancyCheckIn mViewOccupancyCheckNoSpace;
    Button mButton;
    /**
     * Index passed to EnumOccupancy.getEnum; the change button keeps it between 0 and 5.
     */
    int item = 0;
    /**
     * Starts false, so the first toggle press attaches the listeners.
     */
    boolean isEnabled;
    private FloatingActionButton mFloatingActionButtonMoreFlilter;
    private FloatingActionButton mFloatingActionButtonSortByCost;
    private FloatingActionButton mFloatingActionButtonSortByETA;
    private FloatingActionMenu mFloatingActionMenu;
    /**
     * Has no action; the toggle only changes whether it is attached.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_test, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews(getView());
    }


    /**
     * view must be non-null; it comes from getView after onCreateView has inflated the layout.
     */
    private void initViews(View view) {


        mViewOccupancy = (ViewOccupancy) view.findViewById(R.id.view_occupancy);
        // Starts on STANDING_ONLY; the change button then picks values by index from item, not
        // from this starting value.
        mViewOccupancy.setEnumOccupancy(EnumOccupancy.STANDING_ONLY);
        mButton = (Button) view.findViewById(R.id.button_change);

        mViewOccupancyCheckManySeats = (ViewOccupancyCheckIn) view.findViewById(R.id.view_occupancy_check_in_many_seats);
        mViewOccupancyCheckFewSeats = (ViewOccupancyCheckIn) view.findViewById(R.id.view_occupancy_check_in_few_seats);
        mViewOccupancyCheckStanding = (ViewOccupancyCheckIn) view.findViewById(R.id.view_occupancy_check_in_standing);
        mViewOccupancyCheckNoSpace = (ViewOccupancyCheckIn) view.findViewById(R.id.view_occupancy_check_no_space);
        mViewOccupancyCheckManySeats.setEnumOccupancy(EnumOccupancy.MANY_SEATS);
        mViewOccupancyCheckFewSeats.setEnumOccupancy(EnumOccupancy.FEW_SEATS);
        mViewOccupancyCheckStanding.setEnumOccupancy(EnumOccupancy.STANDING_ONLY);
        mViewOccupancyCheckNoSpace.setEnumOccupancy(EnumOccupancy.NO_SPACE);

        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Increment then modulo 6: starting from 0, presses give 1, 2, 3, 4, 5, then 0
                // again, so item stays in 0 to 5.
                item++;
                item = item % 6;
                mViewOccupancy.setEnumOccupancy(EnumOccupancy.getEnum(item));
            }
        });

        view.findViewById(R.id.button_change_enabled).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each press flips the flag: the first attaches mOnClickListener to all four
                // views, the next sets null on all four, and so on.
                isEnabled = !isEnabled;

                if (isEnabled) {
                    mViewOccupancyCheckManySeats.setOnClickListener(mOnClickListener);
                    mViewOccupancyCheckFewSeats.setOnClickListener(mOnClickListener);
                    mViewOccupancyCheckStanding.setOnClickListener(mOnClickListener);
                    mViewOccupancyCheckNoSpace.setOnClickListener(mOnClickListener);
                } else {
                    mViewOccupancyCheckManySeats.setOnClickListener(null);
                    mViewOccupancyCheckFewSeats.setOnClickListener(null);
                    mViewOccupancyCheckStanding.setOnClickListener(null);
                    mViewOccupancyCheckNoSpace.setOnClickListener(null);
                }

            }
        });

    }

    private void setBackgroundImage(View view, Drawable drawable) {
        // setBackground only exists from JELLY_BEAN (API 16), so older devices use
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }

    }

    /**
     * Shows a toast naming which of the three floating action buttons was clicked, matched by id;
     * other ids do nothing.
     */
    View.OnClickListener mFabMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.fab_more_filter:
                    Util.toast(" fab_more_filter");
                    break;
                case R.id.fab_sort_by_eta:
                    Util.toast(" fab_sort_by_eta");
                    break;
                case R.id.fab_sort_by_cost:
                    Util.toast(" COST");
                    break;
            }
        }
    };


}
