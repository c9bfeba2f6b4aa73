/*
 * Builds the same route row as ViewBusDetails from the view_bus_details_green layout, with the
 * same fields, setters and data-filling methods. Every setter stores a field and calls
 * updateViews, which redraws the child views from all fields. Real-time status only shows or hides
 * the live marker here; the route text colour is left to the layout. Attributes are read from the
 * R.styleable.ViewBusDetails set before inflation, so the first updateViews already reflects them.
 */
package com.dranetro.ryder.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranetro.ryder.R;
import com.dranetro.ryder.data.DataAlert;
import com.dranetro.ryder.data.DataBusRouteDetails;
import com.dranetro.ryder.data.DataPublicTransport;
import com.dranetro.ryder.utils.DateUtil;
import com.dranetro.ryder.utils.Log;

public class ViewBusDetailsGreen extends LinearLayout {

    private static final String TAG = "RYA:ViewBusDetails";

    private boolean isLuxuryServiceAvailable = false;
    private String text = "";
    /**
     * When this is non-null it takes precedence over text, and a later setText(String) has no
     * visible effect until this is cleared.
     */
    private Spanned spannedText = null;
    private int drawableRes = 0;
    private int drawableResService = 0;

    private ImageView imageView;
    private ImageView imageViewService;
    private TextView textView;
    private Context context;
    private boolean realData;
    private boolean hideBusIcon = false;
    private boolean hideName = false;


    public ViewBusDetailsGreen(Context context) {
        super(context, null);
        this.context = context;
        inflateXML();
    }

    public ViewBusDetailsGreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        applyAttributeSet(attrs);
        inflateXML();
    }

    public ViewBusDetailsGreen(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        applyAttributeSet(attrs);
        inflateXML();
    }

    public boolean isRealData() {
        return realData;
    }

    public void setRealData(boolean realData) {
        this.realData = realData;
        updateViews();
    }

    /**
     * The child lookups here must happen before any setter runs, because updateViews uses them
     * without checks.
     */
    private void inflateXML() {
        inflate(getContext(), R.layout.view_bus_details_green, this);
        imageView = (ImageView) findViewById(R.id.image);
        imageViewService = (ImageView) findViewById(R.id.service);
        textView = (TextView) findViewById(R.id.text);
        updateViews();
    }

    private void updateViews() {
        Log.d(TAG, "drawableRes " + drawableRes);
        Log.d(TAG, "text " + text);

        imageView.setImageResource(drawableRes);
        if (spannedText != null) {
            textView.setText(spannedText);
        } else {
            textView.setText(text);
        }

        if(this.isLuxuryServiceAvailable) {
            imageViewService.setImageResource(R.drawable.ic_ac);
            imageViewService.setVisibility(VISIBLE);
        } else {
            imageViewService.setVisibility(GONE);
        }

        // The marker is made INVISIBLE rather than GONE, so toggling real-time status does not
        // move the neighbouring views. Unlike the gray layout, text colour is not changed here.
        if(realData){
            findViewById(R.id.live_data_image).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.live_data_image).setVisibility(View.INVISIBLE);
        }

        imageView.setVisibility(hideBusIcon ? View.GONE : View.VISIBLE);
        textView.setVisibility(hideName ? View.GONE : View.VISIBLE);
    }

    private void applyAttributeSet(AttributeSet attrs) {
        if(attrs != null){
            // Index 0 is the icon, 1 the text, 2 the service icon and 3 the air-conditioning flag.
            // A missing text attribute leaves text null.
            final TypedArray styledAttributes = context.obtainStyledAttributes(
                    attrs, R.styleable.ViewBusDetails, 0, 0);

            text = styledAttributes.getString(1);
            drawableRes = styledAttributes.getResourceId(0, 0);
            drawableResService = styledAttributes.getResourceId(2, 0);
            isLuxuryServiceAvailable = styledAttributes.getBoolean(3, false);

            styledAttributes.recycle();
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

    public boolean isLuxuryServiceAvailable() {
        return isLuxuryServiceAvailable;
    }

    public String getText() {
        return text;
    }

    public int getDrawableRes() {
        return drawableRes;
    }

    public int getDrawableResService() {
        return drawableResService;
    }

    public void setLeg(DataPublicTransport.Leg leg) {
        if (leg == null)
            return;
        setRealData(leg.isRealTime());
        setText(leg.getRouteId());
        // The match ignores case, so "Subway" gets the train icon; every other mode string gets
        // the bus icon.
        if (leg.getMode().equalsIgnoreCase("SUBWAY")) {
            setDrawableRes(R.drawable.ic_train_gray);
        } else {
            setDrawableRes(R.drawable.ic_bus_gray);
        }
        setIsLuxuryServiceAvailable(leg.isAc());

        // hideName is read now, so a later setHideName does not rebuild this line. Example: with
        // hideName true the line shows the leg duration in black, and a real-time leg otherwise
        // shows its start time plus a green "Live".
        String cnrTime;
        if(hideName) {
            cnrTime = "<font color=#000>" +  DateUtil.getTimeDurationStringFromSeconds(leg.getDuration()) + "</font>";
        } else if (leg.isRealTime()) {
            cnrTime = DateUtil.getTimeFormatStringFromMilliSecs(leg.getStartTime()) + " <font color=#4baf4f>Live</font>";
        } else {
            cnrTime = DateUtil.getTimeFormatStringFromMilliSecs(leg.getStartTime());
        }
        // The live_data_text line is handled outside updateViews, so it is written and shown
        // directly after the redraw.
        updateViews();
        ((TextView) findViewById(R.id.live_data_text)).setText(Html.fromHtml(cnrTime));
        findViewById(R.id.live_data_text).setVisibility(View.VISIBLE);
    }

    public boolean isHideBusIcon() {
        return hideBusIcon;
    }

    public void setHideBusIcon(boolean hideBusIcon) {
        this.hideBusIcon = hideBusIcon;
        updateViews();
    }

    public boolean isHideName() {
        return hideName;
    }

    public void setHideName(boolean hideName) {
        this.hideName = hideName;
        updateViews();
    }

    /**
     * A route record has no timing, so real-time is cleared and the time line is hidden with GONE.
     * The icon and badge are left as they were.
     */
    public void setBusRouteDetails(DataBusRouteDetails dataBusRouteDetails) {
        if(dataBusRouteDetails != null) {
            setRealData(false);
            setText(dataBusRouteDetails.getShortName());
            updateViews();
            findViewById(R.id.live_data_text).setVisibility(View.GONE);
        }
    }

    public void setBusRouteDetails(DataAlert dataAlert) {
        if(dataAlert != null) {
            setRealData(false);
            setText(dataAlert.getRoute().getShortName());
            updateViews();
            findViewById(R.id.live_data_text).setVisibility(View.GONE);
        }

    }


}
