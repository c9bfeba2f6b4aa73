/*
 * Hosts one fragment at a time in the container view. It offers the same progress, message, title
 * and request-count helpers as BaseActivity, but extends AppCompatActivity directly and looks up
 * its views itself in onCreate. The layout is the default holder layout unless setLayout was
 * called before onCreate runs. Each switchContent variant hides the wheel, records the new
 * fragment for getAttachedFragment, sets the title and replaces whatever the container holds.
 * Localytics gets each launching or newly delivered intent so that push notifications that were
 * opened are handled.
 */
package com.dranetro.ryder.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dranetro.ryder.R;
import com.localytics.android.Localytics;

public class MyActivityFragmentHolder extends AppCompatActivity {

    public Context mContext;

    /**
     * The fragment most recently passed to switchContent, or null if none was.
     */
    private Fragment mContent;

    private View mProgressView;

    int mRequestCount = 0;

    /**
     * -1 means no custom layout was set, and the default holder layout is used.
     */
    private int mLayout = -1;

    private TextView mProgressViewMessage;

    private TextView mTextViewErrorMessage;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getApplicationContext();

        // setLayout takes effect only if it is called before this point, for example by a subclass
        // before super.onCreate; later calls do not change the layout already set.
        if (mLayout == -1) {
            setContentView(R.layout.activity_fragment_holder);
        } else {
            setContentView(mLayout);
        }

        // These ids must exist in whichever layout was chosen; if one is missing, the helpers that
        // use it do nothing.
        mProgressViewMessage = (TextView) findViewById(R.id.progress_message);

        mTextViewErrorMessage = (TextView) findViewById(R.id.error_message);

        mProgressView = findViewById(R.id.progress_wheel);

        // The wheel starts hidden until a request or caller shows it.
        showProgress(false);
    }

    public Fragment getAttachedFragment() {
        return mContent;
    }

    @Override
    public void setTitle(int titleId) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(titleId);
        }
    }

    public void setTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * The title is set before the transaction, and commit only schedules the replace. No
     * back-stack entry is added, so Back does not return to the previous fragment.
     */
    public void switchContent(Fragment fragment, int titleId) {
        showProgress(false);
        mContent = fragment;

        setTitle(titleId);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, mContent)
                .commit();
    }

    public void switchContent(Fragment fragment, String title) {
        showProgress(false);
        mContent = fragment;

        setTitle(title);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, mContent)
                .commit();
    }

    public void switchContent(Fragment fragment) {
        showProgress(false);
        mContent = fragment;

        // The app name is used as the title when none is given.
        setTitle(R.string.app_name);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, mContent)
                .commit();
    }

    public void setProgressViewMessage(String message) {
        if (mProgressViewMessage != null) {
            mProgressViewMessage.setText(message);
        }
    }

    public void setProgressViewMessage(int messageId) {
        if (mProgressViewMessage != null) {
            mProgressViewMessage.setText(messageId);
        }
    }

    public void setInfoMessage(int messageId) {
        if (mTextViewErrorMessage != null) {
            mTextViewErrorMessage.setTextColor(getResources().getColor(R.color.color_info_message));
            mTextViewErrorMessage.setText(messageId);
            mTextViewErrorMessage.setVisibility(View.VISIBLE);
        }
    }

    public void setInfoMessage(String message) {
        if (mTextViewErrorMessage != null) {
            mTextViewErrorMessage.setTextColor(getResources().getColor(R.color.color_info_message));
            mTextViewErrorMessage.setText(message);
            mTextViewErrorMessage.setVisibility(View.VISIBLE);
        }
    }

    public void setErrorMessage(int messageId) {
        if (mTextViewErrorMessage != null) {
            mTextViewErrorMessage.setTextColor(getResources().getColor(R.color.error_message));
            mTextViewErrorMessage.setText(messageId);
            mTextViewErrorMessage.setVisibility(View.VISIBLE);
        }
    }

    public void setErrorMessage(String message) {
        if (mTextViewErrorMessage != null) {
            mTextViewErrorMessage.setTextColor(getResources().getColor(R.color.error_message));
            mTextViewErrorMessage.setText(message);
            mTextViewErrorMessage.setVisibility(View.VISIBLE);
        }
    }

    public void showMessage(boolean show) {
        if (mTextViewErrorMessage != null) {
            mTextViewErrorMessage.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void clearMessage() {
        if (mTextViewErrorMessage != null) {
            mTextViewErrorMessage.setText("");
            mTextViewErrorMessage.setVisibility(View.GONE);
        }
    }

    public void showProgress(boolean show) {
        if (mProgressView != null) {
            if ( show ) {
                showMessage(false);
            }
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Behaves the same as showMessage.
     */
    public void showErrorMessage(boolean show) {
        if (mTextViewErrorMessage != null) {
            mTextViewErrorMessage.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void requestSent() {
        mRequestCount++;
        updateProgress();
    }

    public void responseGot() {
        mRequestCount--;
        updateProgress();
    }

    /**
     * Same counting rule as in BaseActivity: only a count of exactly zero hides the wheel.
     */
    public void updateProgress() {
        if ( mRequestCount == 0 ) {
            showProgress(false);
        } else {
            showProgress(true);
        }
    }

    public void setLayout(int resId) {
        this.mLayout = resId;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume with the intent that started the activity, so the same intent can
        // be handed to Localytics more than once.
        Localytics.handlePushNotificationOpened(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // getIntent still returns the original intent here, so the newly delivered one is passed
        // on explicitly.
        Localytics.onNewIntent(this, intent);
        Localytics.handlePushNotificationOpened(intent);
    }
}
