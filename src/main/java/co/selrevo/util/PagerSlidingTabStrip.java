package co.selrevo.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tab strip of the wallet screen: the com.astuetz widget under the name the SDK uses for its indicator colour.
 */
public class PagerSlidingTabStrip extends com.astuetz.PagerSlidingTabStrip {

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTabIndicatorColor(int color) {
        setIndicatorColor(color);
    }
}
