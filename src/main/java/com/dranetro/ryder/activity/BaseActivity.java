/*
 * Gives subclasses shared screen helpers: a progress wheel, one message line used for both info
 * and error text, action-bar titles, toasts, soft-keyboard control and closing on the Up button.
 * The views are looked up only in initBaseActivityViews, which a subclass calls after
 * setContentView. Until then, every helper that touches those views does nothing because of its
 * null check. requestSent and responseGot keep a count of outstanding requests, and updateProgress
 * shows the wheel while that count is not zero.
 */
package com.dranetro.ryder.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.dranetro.ryder.R;
import com.dranetro.ryder.utils.Util;

public class BaseActivity extends AppCompatActivity {

    /**
     * The application context, set in onCreate, which subclasses use for things like DataSource
     * and toasts.
     */
    public Context mContext;

    private TextView mProgressViewMessage;

    private TextView mTextViewErrorMessage;

    private View mProgressView;


    /**
     * This count has no lower bound, so any non-zero value, negative included, shows the wheel.
     */
    int mRequestCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplication();
    }

    /**
     * Must run after setContentView, because findViewById searches only the layout already set;
     * any id missing from that layout leaves its field null.
     */
    public void initBaseActivityViews() {
        mProgressViewMessage = (TextView) findViewById(R.id.progress_message);

        mTextViewErrorMessage = (TextView) findViewById(R.id.error_message);

        mProgressView = findViewById(R.id.progress_wheel);
    }

    @Override
    public void setTitle(int titleId) {
        // Screens without an action bar ignore the title.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(titleId);
        }
    }

    public void setTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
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

    /**
     * Info and error text share one TextView and differ only in colour, so each call replaces the
     * previous message.
     */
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

    /**
     * Showing the wheel hides the message line, but hiding the wheel does not bring the message
     * back.
     */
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
            // The Up arrow closes this activity instead of moving to a parent screen.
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
     * For example, two requestSent calls followed by one responseGot leave the count at 1, so the
     * wheel stays visible.
     */
    public void updateProgress() {
        if ( mRequestCount == 0 ) {
            showProgress(false);
        } else {
            showProgress(true);
        }
    }

    public void toast(String message) {
        showToastView(message);
    }

    public void showToastView(String toastMsg) {
        // Null or empty messages are dropped without showing a toast.
        if (!TextUtils.isEmpty(toastMsg)) {
            Util.toast(toastMsg);
        }
    }

    protected void hideKeyboard(View view) {
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        if (inputManager != null) {
            // Uses the view's window token with no flags, so the keyboard is hidden whatever way
            // it was opened.
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    protected void enableKeyboard(View view) {
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        if (inputManager != null) {
            // SHOW_IMPLICIT asks for the keyboard as an implicit request rather than one forced by
            // the user.
            inputManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
