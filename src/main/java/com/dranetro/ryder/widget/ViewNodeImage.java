/*
 * Draws one stop of a stop list as a connector image beside a stop name, with an extra sub text
 * shown only on the last stop. The position field chooses the START, MIDDLE or END image and the
 * text style, and updateViews applies it together with the text. Position and text can come from
 * XML attributes or from setPosition and the setData overloads, and each of these calls
 * updateViews.
 */
package com.dranetro.ryder.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranetro.ryder.R;

public class ViewNodeImage extends LinearLayout {

    /**
     * Values expected in the position field; the switch in updateViews handles only these three.
     */
    public static final int START = 0;
    public static final int MIDDLE = 1;
    public static final int END = 2;

    private static final String TAG = "RYA:ViewNodeImage";

    private String text;
    private String subText;
    private int position;

    private ImageView imageView;
    private TextView textView;
    private TextView subTextView;

    private Context context;

    public ViewNodeImage(Context context) {
        super(context, null);
        this.context = context;
        inflateXML();
    }

    public ViewNodeImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        applyAttributeSet(attrs);
        inflateXML();
    }

    public ViewNodeImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        applyAttributeSet(attrs);
        inflateXML();
    }

    /**
     * Index 0 of R.styleable.ViewNodeImage gives the position, defaulting to START, and index 1
     * the stop name. If reading fails the exception is logged and any value already read is kept.
     * The finally block recycles the array in every case.
     */
    private void applyAttributeSet(AttributeSet attrs) {
        if(attrs != null){
            final TypedArray styledAttributes = context.getTheme()
                    .obtainStyledAttributes(attrs, R.styleable.ViewNodeImage, 0, 0);
            try{
                position = styledAttributes.getInt(0, 0);
                text = styledAttributes.getString(1);
            }catch (Exception e){
                Log.d(TAG, "Exception", e);
            }finally{
                styledAttributes.recycle();
            }
        }
    }

    private void inflateXML() {
        inflate(getContext(), R.layout.view_node_image, this);
        imageView = (ImageView) findViewById(R.id.image);
        textView = (TextView) findViewById(R.id.text);
        subTextView = (TextView) findViewById(R.id.sub_text);
        updateViews();
    }

    private void updateViews() {
        Log.d("Mass", " text " + text);
        textView.setText(text);
        // A position outside 0 to 2 matches no case, so the image, typeface and sub text keep
        // whatever an earlier call set.
        switch (position) {
            // The first and last stops get bold text and their own end-cap image, and middle stops
            // get regular text.
            case START:
                imageView.setImageResource(R.drawable.ic_stop_list_item_first);
                subTextView.setVisibility(GONE);
                textView.setTypeface(Typeface.DEFAULT_BOLD);
                break;
            case MIDDLE:
                textView.setTypeface(Typeface.DEFAULT);
                imageView.setImageResource(R.drawable.ic_stop_list_item_middle);
                subTextView.setVisibility(GONE);
                break;
            case END:
                imageView.setImageResource(R.drawable.ic_stop_list_item_last);
                textView.setTypeface(Typeface.DEFAULT_BOLD);
                // Only END writes and shows the sub text; START and MIDDLE hide it.
                subTextView.setText(subText);
                Log.d(TAG, "Setting text "+subText);
                subTextView.setVisibility(VISIBLE);
                Log.d(TAG, "Setting visibility "+subTextView.getVisibility());
                break;

        }
    }

    public void setPosition(int position){
        this.position = position;
        updateViews();
    }

    /**
     * This overload leaves subText unchanged, so a sub text from an earlier three-argument call
     * shows again if the position becomes END.
     */
    public void setData(int position, String text){
        this.position = position;
        this.text = text;
        updateViews();
    }

    public void setData(int position, String text, String subText){
        this.position = position;
        this.text = text;
        this.subText = subText;
        updateViews();
    }
}
