/*
 * Two-state toggle built from a small inflated layout with an image and a text on a holder view.
 * Each state has its own text, image resource and background resource, taken from XML attributes
 * or setters, and updateViews shows the set that matches isSelected. A tap on the holder flips the
 * state, notifies an outside listener registered through the overridden setOnClickListener, then
 * redraws; setSelected changes the state without notifying anyone.
 */
package com.dranetro.ryder.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranetro.ryder.R;

public class MyToggleView extends LinearLayout {
    private static final String TAG = "RYA:MyToggleView";
    /**
     * Own toggle state, read and written by the overridden isSelected and setSelected.
     */
    private boolean isSelected;
    private String selectedText = "", unSelectedText = "";
    /**
     * Resource ids where 0 means none; setImageResource(0) and setBackgroundResource(0) clear the
     * image or background.
     */
    private int unSelectedDrawableRes = 0, selectedDrawableRes = 0, selectedBackground = 0, unSelectedBackground = 0;
    private ImageView imageView;
    private TextView textView;
    private View viewHolder;
    private View.OnClickListener mParentOnClickListener;
    /**
     * Whether the text is shown in both states; changed only through showName.
     */
    private boolean showName = true;

    public MyToggleView(Context context) {
        // No attributes here, so all state keeps field defaults: empty texts, zero resources and
        // the regular layout.
        super(context, null);
        this.context = context;
        inflateXML();
    }

    private Context context;

    public MyToggleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Attributes must be read before inflateXML because smallImage decides which layout is
        // inflated.
        applyAttributeSet(attrs);
        inflateXML();
    }

    public MyToggleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        applyAttributeSet(attrs);
        inflateXML();
    }

    private void applyAttributeSet(AttributeSet attrs) {
        if (attrs != null) {
            // Index map, which must match the MyToggleView styleable order: 0 small-image flag, 1
            // and 2 selected and unselected image, 3 and 4 texts, 5 and 6 backgrounds.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyToggleView, 0, 0);

            selectedText = typedArray.getString(3);
            unSelectedText = typedArray.getString(4);

            selectedBackground = typedArray.getResourceId(5, 0);
            unSelectedBackground = typedArray.getResourceId(6, 0);

            selectedDrawableRes = typedArray.getResourceId(1, 0);
            unSelectedDrawableRes = typedArray.getResourceId(2, 0);

            smallImage = typedArray.getBoolean(0, false);

            // A value missing on one side copies the other side: with only a selected background
            // given, both states use it; with both missing, both stay empty or zero. isEmpty also
            // treats null as empty.
            if (TextUtils.isEmpty(selectedText)) {
                selectedText = unSelectedText;
            } else if (TextUtils.isEmpty(unSelectedText)) {
                unSelectedText = selectedText;
            }

            if (selectedBackground == 0) {
                selectedBackground = unSelectedBackground;
            } else if (unSelectedBackground == 0) {
                unSelectedBackground = selectedBackground;
            }

            if (selectedDrawableRes == 0) {
                selectedDrawableRes = unSelectedDrawableRes;
            } else if (unSelectedDrawableRes == 0) {
                unSelectedDrawableRes = selectedDrawableRes;
            }
            typedArray.recycle();

        }
    }

    /**
     * Field initializers run before the constructor body, so this default does not overwrite the
     * value set in applyAttributeSet.
     */
    boolean smallImage = false;

    private void inflateXML() {
        if (smallImage)
            inflate(getContext(), R.layout.view_my_toggle_small_image, this);
        else
            inflate(getContext(), R.layout.view_my_toggle, this);
        imageView = (ImageView) findViewById(R.id.image);
        textView = (TextView) findViewById(R.id.text);
        viewHolder = findViewById(R.id.holder);

        // mOnClickListener is a field initializer, so it is already assigned here.
        viewHolder.setOnClickListener(mOnClickListener);
        // Draws the starting unselected state.
        updateViews();
    }

    private void updateViews() {
        if (isSelected) {
            imageView.setImageResource(selectedDrawableRes);
            textView.setText(selectedText);
            viewHolder.setBackgroundResource(selectedBackground);
        } else {
            imageView.setImageResource(unSelectedDrawableRes);
            textView.setText(unSelectedText);
            viewHolder.setBackgroundResource(unSelectedBackground);
        }

        textView.setVisibility(showName ? VISIBLE : GONE);
    }

    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The flag flips before the listener runs, so a listener that calls isSelected sees
            // the new state; the views redraw after it returns.
            isSelected = !isSelected;

            if (mParentOnClickListener != null)
                mParentOnClickListener.onClick(MyToggleView.this);
            updateViews();
        }
    };

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Before inflation only the listener is stored; inflateXML then attaches the internal
        // listener to the holder.
        if (viewHolder == null) {
            mParentOnClickListener = l;
            return;
        }
        // A null listener detaches the holder, so taps no longer toggle the state.
        if (l == null) {
            viewHolder.setOnClickListener(null);
            mParentOnClickListener = null;
        } else {
            viewHolder.setOnClickListener(mOnClickListener);
            mParentOnClickListener = l;
        }
    }

    @Override
    public void setSelected(boolean selected) {
        isSelected = selected;
        updateViews();
    }

    public void setUnSelectedText(String unSelectedText) {
        this.unSelectedText = unSelectedText;
        updateViews();
    }

    public void setUnSelectedDrawableRes(int unSelectedDrawableRes) {
        this.unSelectedDrawableRes = unSelectedDrawableRes;
        updateViews();
    }

    public void setSelectedDrawableRes(int selectedDrawableRes) {
        this.selectedDrawableRes = selectedDrawableRes;
        updateViews();
    }

    public void setSelectedText(String selectedText) {
        this.selectedText = selectedText;
        updateViews();
    }

    public void setSelectedBackground(int selectedBackground) {
        this.selectedBackground = selectedBackground;
        updateViews();
    }

    public void setUnSelectedBackground(int unSelectedBackground) {
        this.unSelectedBackground = unSelectedBackground;
        updateViews();
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    public String getSelectedText() {
        return selectedText;
    }

    public String getUnSelectedText() {
        return unSelectedText;
    }

    public int getUnSelectedDrawableRes() {
        return unSelectedDrawableRes;
    }

    public int getSelectedDrawableRes() {
        return selectedDrawableRes;
    }

    public int getSelectedBackground() {
        return selectedBackground;
    }

    public int getUnSelectedBackground() {
        return unSelectedBackground;
    }

    /**
     * When false the text is hidden in both states; the image and background still follow the
     * state.
     */
    public void showName(boolean b) {
        this.showName = b;
        updateViews();
    }
}
