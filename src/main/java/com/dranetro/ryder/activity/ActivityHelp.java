/*
 * Shows a swipeable help pager with a circle indicator, then replaces the task with the login
 * screen once the last page has been shown for a while or skip is tapped. Each page is a new
 * FragmentHelpImageHolder. The page count comes from the static mResources array shared by the
 * activity and its adapter. logScreen is the single exit, and mLaunched ensures the delayed
 * last-page callback and the skip button start the next screen only once.
 */
package com.dranetro.ryder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dranetro.ryder.R;
import com.dranetro.ryder.activity.fragment.LoginFragment;
import com.dranetro.ryder.fragment.FragmentHelpImageHolder;
import com.dranetro.ryder.utils.Analytics;
import com.viewpagerindicator.CirclePageIndicator;

public class ActivityHelp extends BaseActivity {
    private static final String TAG = "RYA:ActivityHelp";

    /**
     * Delay in milliseconds between selecting the last page and leaving; 3000 keeps the final page
     * visible for three seconds.
     */
    private int LAST_PAGE_WAIT = 3000;

    private ViewPager mPager;
    private MyAdapter mAdapter;
    private CirclePageIndicator mCirclePageIndicator;
    private View mViewSkip;

    /**
     * Shared with the static adapter: its length is the page count, and its length minus one is
     * the index treated as the last page.
     */
    private static int[] mResources = new int[]{};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_help_activity);

        Analytics.trackScreenView("ActivityHelp");

        getSupportActionBar().hide();
        mAdapter = new MyAdapter(getSupportFragmentManager());
        mPager = (ViewPager) findViewById(R.id.viewpager);
        mCirclePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mPager.setAdapter(mAdapter);
        mCirclePageIndicator.setViewPager(mPager);

        mCirclePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The delayed runnable is never cancelled, so it can still fire after skip was
                // tapped; mLaunched stops it from launching a second time.
                if (position == mResources.length - 1) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            logScreen();
                        }
                    }, LAST_PAGE_WAIT);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mViewSkip = findViewById(R.id.skip_all);
        mViewSkip.setOnClickListener(mOnClickListener);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            logScreen();
        }
    };

    /**
     * Set after the first launch, so whichever of the skip tap or the delayed runnable comes
     * second does nothing.
     */
    boolean mLaunched = false;

    private void logScreen() {
        if (!mLaunched) {
            Intent intent = new Intent(ActivityHelp.this, LoginFragment.class);
            // NEW_TASK with CLEAR_TASK makes the started screen the only one in its task, so back
            // does not return to this help screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ActivityHelp.this.startActivity(intent);
            mLaunched = true;
            finish();
        }
    }


    public static class MyAdapter extends FragmentStatePagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mResources.length;
        }

        /**
         * The position is ignored: every page gets a fresh FragmentHelpImageHolder with no
         * arguments, which FragmentStatePagerAdapter may destroy and recreate as pages scroll.
         */
        @Override
        public Fragment getItem(int position) {
            FragmentHelpImageHolder fragmentHelpImageHolder = new FragmentHelpImageHolder();
            return fragmentHelpImageHolder;
        }
    }

}
