/*
 * Input field with an edit text between two optional images, built by inflating a layout into this
 * LinearLayout. initMyView, shared by all three constructors, reads the images, initial text and
 * hint from XML attributes and hides any image that has no drawable. Setters then change the
 * images, their visibility, the text and the hint, and clicks on either image are passed to a
 * MyEditTextWithImageClickListener registered through the method of that name.
 */
package com.dranetro.ryder.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dranetro.ryder.R;

public class MyEditTextWithImage extends LinearLayout {
    private Context mContext;
    private ImageView mImageViewLeft, mImageViewRight;
    private MyEditText mMyEditText;
    private MyEditTextWithImageClickListener mMyViewItemClickListener;


    public MyEditTextWithImage(Context context) {
        super(context);
        this.initMyView(context, null, 0);
    }

    public MyEditTextWithImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initMyView(context, attrs, 0);
    }

    public MyEditTextWithImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initMyView(context, attrs, defStyle);
    }

    private void initMyView(Context context, AttributeSet attrs, int defStyle) {
        mContext = context;
        String label = "", hintText = "";
        Drawable leftDrawable = null, rightDrawable = null;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this as root and attach set to true, the layout's children are added inside this
        // view and the returned view is this view.
        View view = inflater.inflate(R.layout.widget_edittext_with_image, this, true);

        mImageViewLeft = (ImageView) view.findViewById(R.id.left_image);
        mImageViewRight = (ImageView) view.findViewById(R.id.right_image);
        mMyEditText = (MyEditText) view.findViewById(R.id.my_edit_text);


        // Both images share one listener that tells them apart by view id.
        mImageViewRight.setOnClickListener(mOnClickListener);
        mImageViewLeft.setOnClickListener(mOnClickListener);


        // Without attributes, as from the context-only constructor, the text, hint and images keep
        // the layout's values and both images stay visible.
        if (attrs != null) {
            // Indices 0 to 3 must match the attribute order of the MyEditTextWithImage styleable:
            // left drawable, right drawable, text, hint.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyEditTextWithImage, 0, 0);
            leftDrawable = typedArray.getDrawable(0);
            rightDrawable = typedArray.getDrawable(1);
            label = typedArray.getString(2);
            hintText = typedArray.getString(3);

            // The label attribute becomes the field's starting text, while the hint attribute
            // feeds both the floating label and the plain hint; an attribute that is not set reads
            // as null.
            mMyEditText.setText(label);
            mMyEditText.setFloatingLabelText(hintText);
            mMyEditText.setHint(hintText);

            // hide an image when no drawable was given for it
            if (leftDrawable != null) {
                mImageViewLeft.setImageDrawable(leftDrawable);
            } else {
                mImageViewLeft.setVisibility(GONE);
            }

            if (rightDrawable != null) {
                mImageViewRight.setImageDrawable(rightDrawable);
            } else {
                mImageViewRight.setVisibility(GONE);
            }
            // Recycled only after all reads, since a TypedArray must not be used once recycled.
            typedArray.recycle();
        }
    }

    /**
     * Acts as the click listener setter; passing null makes image clicks do nothing.
     */
    public void MyEditTextWithImageClickListener(MyEditTextWithImageClickListener myViewItemClickListener) {
        this.mMyViewItemClickListener = myViewItemClickListener;
    }

    /**
     * A new drawable does not change visibility, so an image hidden at inflation stays hidden
     * until setRightImageVisibility(true).
     */
    public void setRightImageView(Drawable drawable) {
        mImageViewRight.setImageDrawable(drawable);
        this.invalidate();
    }

    public void setLeftImageView(Drawable drawable) {
        mImageViewLeft.setImageDrawable(drawable);
        this.invalidate();
        this.invalidate();
    }

    public void setLeftImageVisibility(boolean b) {
        mImageViewLeft.setVisibility(b ? VISIBLE : GONE);
        this.invalidate();
    }

    public void setRightImageVisibility(boolean b) {
        mImageViewRight.setVisibility(b ? VISIBLE : GONE);
        this.invalidate();
    }

    /**
     * Reads the current contents of the inner edit text as a String.
     */
    public String getText() {
        return mMyEditText.getText().toString();
    }

    public void setText(String s) {
        mMyEditText.setText(s);
        this.invalidate();
    }

    /**
     * res is a string resource id, resolved through the context saved in initMyView.
     */
    public void setText(int res) {
        setText(mContext.getString(res));
    }

    /**
     * The hint and the floating label are always set to the same text.
     */
    public void setHint(String hint) {
        mMyEditText.setHint(hint);
        mMyEditText.setFloatingLabelText(hint);
        this.invalidate();
    }

    public void setHint(int res) {
        setHint(mContext.getString(res));
    }

    View.OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the two images carry this listener, so other ids do not reach this switch.
            switch (v.getId()) {
                case R.id.left_image:
                    if (mMyViewItemClickListener != null) {
                        mMyViewItemClickListener.leftImageClick();
                    }
                    break;
                case R.id.right_image:
                    if (mMyViewItemClickListener != null) {
                        mMyViewItemClickListener.rightImageClick();
                    }
                    break;
            }

        }
    };


    public interface MyEditTextWithImageClickListener {
        void leftImageClick();

        void rightImageClick();
    }
}
