/*
 * A MaterialEditText that applies the Roboto typeface from XML attributes through
 * RobotoTypefaceUtils when built with an AttributeSet, skipping it in layout editor preview mode;
 * the context-only constructor sets no typeface.
 */
package com.dranetro.ryder.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.devspark.robototextview.util.RobotoTypefaceUtils;
import com.rengwuxian.materialedittext.MaterialEditText;

public class MyEditText extends MaterialEditText {

    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!this.isInEditMode())
            RobotoTypefaceUtils.initView(this, context, attrs);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!this.isInEditMode())
            RobotoTypefaceUtils.initView(this, context, attrs);
    }

}
