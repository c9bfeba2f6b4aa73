/*
 * Swipe-to-refresh container whose check for whether its content can still scroll up can be handed
 * to a caller-supplied callback. Because SwipeRefreshLayout starts a refresh only when that check
 * is false, the callback decides when a pull begins a refresh.
 */
package co.selrevo;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

    private CanChildScrollUpCallback callback;

    public CustomSwipeRefreshLayout(Context context) {
        super(context);
    }

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void setCanChildScrollUpCallback(CanChildScrollUpCallback canChildScrollUpCallback) {
        this.callback = canChildScrollUpCallback;
    }

    public interface CanChildScrollUpCallback {
        boolean canScrollUp();
    }

    @Override
    public boolean canChildScrollUp() {
        // With no callback set, the default SwipeRefreshLayout check is used.
        if (callback != null) {
            return callback.canScrollUp();
        }

        return super.canChildScrollUp();
    }

}
