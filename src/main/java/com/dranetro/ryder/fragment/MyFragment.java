/*
 * Base fragment that forwards progress, titles and error, info and progress messages to a host
 * activity implementing MyActivityFragmentHolder, and keeps the Context from onAttach in mContext
 * for subclasses. Each forwarding method checks that an activity exists and implements the holder,
 * so calls made while detached or under another host do nothing. requestSent and responseGot keep
 * a count of pending requests, and updateProgress turns that count into showing or hiding
 * progress.
 */
package com.dranetro.ryder.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dranetro.ryder.R;
import com.dranetro.ryder.activity.MyActivityFragmentHolder;
import com.dranetro.ryder.utils.Util;

public class MyFragment extends Fragment {
    protected Context mContext;
    /**
     * Incremented by requestSent and decremented by responseGot; each request needs one of each so
     * the count returns to zero.
     */
    private int mRequestCount;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for subclasses and left set after detach, since nothing here clears it.
        mContext = context;
    }

    public void finishActivity() {
        if (!isNullActivity()) {
            getActivity().finish();
        }
    }

    public boolean isNullActivity() {
        return getActivity() == null;
    }

    /**
     * Also hides the soft keyboard whenever an activity exists, even if it is not a holder, so
     * starting or stopping progress dismisses typing.
     */
    public void showProgress(boolean b) {
        if (!isNullActivity()) {
            if (getActivity() instanceof MyActivityFragmentHolder) {
                ((MyActivityFragmentHolder) getActivity()).showProgress(b);
            }
            Util.hideKeyBoard(mContext, getView());
        }
    }

    public void setActionBarTitle(int title) {
        if (!isNullActivity() && getActivity() instanceof MyActivityFragmentHolder) {
            ((MyActivityFragmentHolder) getActivity()).setTitle(title);
        }
    }

    public void setActionBarTitle(String title) {
        if (!isNullActivity() && getActivity() instanceof MyActivityFragmentHolder) {
            ((MyActivityFragmentHolder) getActivity()).setTitle(title);
        }
    }

    public void setErrorMessage(int errorMessage) {
        if (!isNullActivity() && getActivity() instanceof MyActivityFragmentHolder) {
            ((MyActivityFragmentHolder) getActivity()).setErrorMessage(errorMessage);
        }
    }

    public void setErrorMessage(String errorMessage) {
        if (!isNullActivity() && getActivity() instanceof MyActivityFragmentHolder) {
            ((MyActivityFragmentHolder) getActivity()).setErrorMessage(errorMessage);
        }
    }

    public void setInfoMessage(int errorMessage) {
        if (!isNullActivity() && getActivity() instanceof MyActivityFragmentHolder) {
            ((MyActivityFragmentHolder) getActivity()).setInfoMessage(errorMessage);
        }
    }

    public void setInfoMessage(String errorMessage) {
        if (!isNullActivity() && getActivity() instanceof MyActivityFragmentHolder) {
            ((MyActivityFragmentHolder) getActivity()).setInfoMessage(errorMessage);
        }
    }

    public void showErrorMessage(boolean errorMessage) {
        if (!isNullActivity() && getActivity() instanceof MyActivityFragmentHolder) {
            ((MyActivityFragmentHolder) getActivity()).showErrorMessage(errorMessage);
        }
    }

    public void setProgressMessage(String progressMessage) {
        if (!isNullActivity() && getActivity() instanceof MyActivityFragmentHolder) {
            ((MyActivityFragmentHolder) getActivity()).setProgressViewMessage(progressMessage);
        }
    }

    public void setProgressMessage(int progressMessage) {
        if (!isNullActivity() && getActivity() instanceof MyActivityFragmentHolder) {
            ((MyActivityFragmentHolder) getActivity()).setProgressViewMessage(progressMessage);
        }
    }

    /**
     * Uses network_error, a different string from the no_internet message that FragmentViewProfile
     * sets.
     */
    public void showNoInternetErrorMessage() {
        setErrorMessage(R.string.network_error);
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
     * Example: two requestSent calls and one responseGot leave a count of 1, so progress stays
     * shown; the second responseGot brings it to 0 and hides it. This casts without an instanceof
     * check, so the host must be a MyActivityFragmentHolder.
     */
    public void updateProgress() {
        if (getActivity() != null) {
            if (mRequestCount == 0) {
                ((MyActivityFragmentHolder) getActivity()).showProgress(false);
            } else {
                ((MyActivityFragmentHolder) getActivity()).showProgress(true);
            }
        }
    }

    /**
     * getActivity must be non-null here; the given view supplies the window token.
     */
    protected void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    protected void enableKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT asks for the keyboard without forcing it open.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

}
