/*
 * Hosts two booking pages, point-to-point and hourly package, in a ViewPager linked to a
 * TabLayout. The chosen page index lives in mSelectedItem, so a caller can set it before the views
 * exist. setupViewPager applies it once the pager is built, and after that setSelectedItem moves
 * the pager at once.
 */
package com.dranetro.ryder.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranetro.ryder.R;
import com.dranetro.ryder.adapter.MyFragmentPagerAdapter;

public class FragmentBookTaxiLanding extends MyFragment {

    public static final String WHICH_FRAGMENT = "WHICH_FRAGMENT";
    /**
     * These indices match the order of the pages added in setupViewPager: 0 is point-to-point and
     * 1 is hourly package.
     */
    public static final int FRAGMENT_P2P = 0;
    public static final int FRAGMENT_HOURLY_PACKAGE = 1;
    private static String TAG = "RYA:ActivityMain";
    private boolean mClearTo = false;
    private ViewPager mViewPager;
    private int mSelectedItem = 0;
    private MyFragmentPagerAdapter mAdapter;
    private TabLayout mTabLayout;

    public int getSelectedItem() {
        return mSelectedItem;
    }

    /**
     * The value is saved even when the pager doesn't exist yet, so a choice made before
     * onViewCreated is applied when the pager is set up.
     */
    public void setSelectedItem(int selectedItem) {
        this.mSelectedItem = selectedItem;
        if (mViewPager != null) {
            mViewPager.setCurrentItem(mSelectedItem);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       return inflater.inflate(R.layout.fragment_view_page_holder, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(getView());
    }

    private void initViews(View view) {
        mViewPager = (ViewPager) view.findViewById(R.id.destination_viewpager);
        if (mViewPager != null) {
            setupViewPager(mViewPager);
        }
        mTabLayout = (TabLayout) view.findViewById(R.id.tabs);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    private void setupViewPager(ViewPager viewPager) {
        // Pages are nested in this fragment, so they use the child fragment manager, and the order
        // of the addFragment calls fixes each page's index.
        mAdapter = new MyFragmentPagerAdapter(getChildFragmentManager());
        mAdapter.addFragment(new FragmentDestinationPoint(), getString(R.string.pont_to_point_caps));
        mAdapter.addFragment(new FragmentDestinationHourly(), getString(R.string.hourly_package_caps));
        viewPager.setAdapter(mAdapter);
        // This applies any index passed to setSelectedItem before the view was created.
        viewPager.setCurrentItem(mSelectedItem);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
