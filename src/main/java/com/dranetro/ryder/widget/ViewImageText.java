/*
 * Shows an optional icon, a text and an optional air-conditioning badge in one inflated layout.
 * Each setter stores a field and calls updateViews, which redraws all three children from the
 * fields. No XML attributes are read, so every constructor starts with no icon, empty text and no
 * badge.
 */
package com.dranetro.ryder.widget;

import android.content.Context;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranetro.ryder.R;
import com.dranetro.ryder.utils.Log;

public class ViewImageText extends LinearLayout {

    private static final String TAG = "RYA:ViewImageText";

    private boolean isLuxuryServiceAvailable = false;
    private String text = "";
    private Spanned spannedText = null;
    private int drawableRes = 0;
    private int drawableResService = 0;

    private ImageView imageView;
    private ImageView imageViewService;
    private TextView textView;
    private Context context;


    public ViewImageText(Context context) {
        super(context, null);
        this.context = context;
        inflateXML();
    }

    /**
     * The attribute set only reaches the LinearLayout superclass; this view takes none of its own
     * values from it.
     */
    public ViewImageText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateXML();
    }

    public ViewImageText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflateXML();
    }

    private void inflateXML() {
        inflate(getContext(), R.layout.view_image_text, this);
        imageView = (ImageView) findViewById(R.id.image);
        imageViewService = (ImageView) findViewById(R.id.service);
        textView = (TextView) findViewById(R.id.text);
        updateViews();
    }

    private void updateViews() {
        Log.d(TAG, "drawableRes " + drawableRes);
        Log.d(TAG, "text " + text);

        // A resource id of 0, the default, means no icon, so the image is removed from layout with
        // GONE instead of loading resource 0.
        if(drawableRes == 0) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(drawableRes);
        }
        // Once a Spanned text is set it is always shown in place of the plain text.
        if (spannedText != null) {
            textView.setText(spannedText);
        } else {
            textView.setText(text);
        }

        // The badge always uses the ic_ac drawable when shown; when the flag is false it is
        // removed with GONE.
        if(this.isLuxuryServiceAvailable) {
            imageViewService.setImageResource(R.drawable.ic_ac);
            imageViewService.setVisibility(VISIBLE);
        } else {
            imageViewService.setVisibility(GONE);
        }
    }

    public void setIsLuxuryServiceAvailable(boolean isLuxuryServiceAvailable) {
        this.isLuxuryServiceAvailable = isLuxuryServiceAvailable;
        updateViews();
    }

    public void setText(Spanned spannedText){
        this.spannedText = spannedText;
        updateViews();
    }


    public void setText(String text) {
        this.text = text;
        updateViews();
    }

    public void setDrawableRes(int drawableRes) {
        this.drawableRes = drawableRes;
        updateViews();
    }

    public void setDrawableResService(int drawableResService) {
        this.drawableResService = drawableResService;
        updateViews();
    }


}
