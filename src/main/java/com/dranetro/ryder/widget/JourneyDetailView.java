/*
 * Shows one public-transport journey as a card: fare, start and end times with duration, the first
 * non-walk leg, the first stop, and a horizontal strip with one inflated item per leg. The
 * constructor inflates the layout and wires the clickable children to one internal listener, and
 * setDataPublicTransport stores the journey and rebuilds all text and the leg strip through
 * updateView. Clicks go to a single outside listener registered through the overridden
 * setOnClickListener, with the delete button reported apart from the rest of the card.
 */
package com.dranetro.ryder.widget;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranetro.ryder.R;
import com.dranetro.ryder.data.DataPublicTransport;
import com.dranetro.ryder.utils.DateUtil;
import com.dranetro.ryder.utils.Util;

public class JourneyDetailView extends LinearLayout {
    private static final String TAG = "RYA:JourneyDetailsView";
    /**
     * Parent row of the per-leg item views; it is clickable too, and is cleared and refilled on
     * each updateView.
     */
    LinearLayout mHorizontalContentHolderLinerLayout;

    Context mContext;

    TextView tv_totaltime, tv_totalcost, tv_source_dest, tv_bus_details;
    View delete;
    private DataPublicTransport dataPublicTransport;

    public JourneyDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_journeydetail, this);

        tv_totaltime = (TextView) findViewById(R.id.tv_totaltime);
        tv_totalcost = (TextView) findViewById(R.id.tv_totalcost);
        tv_source_dest = (TextView) findViewById(R.id.tv_source_dest);
        tv_bus_details = (TextView) findViewById(R.id.tv_bus_details);
        delete = findViewById(R.id.delete);
        mHorizontalContentHolderLinerLayout = (LinearLayout) findViewById(R.id.mainLinear);

        // mThisViewClickListener is a field initializer, so it is already assigned when the
        // constructor body reaches these calls.
        mHorizontalContentHolderLinerLayout.setOnClickListener(mThisViewClickListener);
        tv_totaltime.setOnClickListener(mThisViewClickListener);
        tv_totalcost.setOnClickListener(mThisViewClickListener);
        findViewById(R.id.view_content_holder).setOnClickListener(mThisViewClickListener);
        delete.setOnClickListener(mThisViewClickListener);
        // No journey is set yet, so this call stops at its null check and the layout keeps its
        // inflated defaults.
        updateView();


    }

    /**
     * May be called again with another journey; each call redraws the texts and rebuilds the whole
     * leg strip.
     */
    public void setDataPublicTransport(DataPublicTransport dataPublicTransport) {
        this.dataPublicTransport = dataPublicTransport;
        updateView();
    }

    /**
     * Routes child clicks by view id to mOnClickListener; nothing is reported until a listener is
     * set through setOnClickListener.
     */
    View.OnClickListener mThisViewClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.delete:
                    // the delete button is reported as itself, everything else as this whole view
                    if (mOnClickListener != null)
                        mOnClickListener.onClick(v);
                    break;
                // Every other wired child, such as the leg strip or the time and fare texts, is
                // reported as this whole card rather than as the child that was tapped.
                default:
                    if (mOnClickListener != null)
                        mOnClickListener.onClick(JourneyDetailView.this);
                    break;
            }
        }
    };

    /**
     * Set only through the overridden setOnClickListener; while it is null, clicks are dropped.
     */
    private OnClickListener mOnClickListener;

    private void updateView() {
        // Runs from the constructor before any journey exists; the tv_totaltime check also covers
        // a call before the child views are found.
        if (tv_totaltime == null || dataPublicTransport == null)
            return;
        tv_totalcost.setText(Util.priceFormat(dataPublicTransport.getFare()));
        // Builds "start - end | duration" from the journey's start time, end time and duration.
        tv_totaltime.setText(DateUtil.getTimeFormatStringFromMilliSecs(dataPublicTransport.getStartTime()) + " - " + DateUtil.getTimeFormatStringFromMilliSecs(dataPublicTransport.getEndTime()) + " | " + DateUtil.getTimeDurationStringFromSeconds(dataPublicTransport.getDuration()));
        // The delete button shows only for a positive id; an id of zero or less hides it.
        delete.setVisibility(dataPublicTransport.getId() > 0 ? VISIBLE : GONE);

        String busDetails = "<font color=#000> Bus </font>";
        if (dataPublicTransport.getFirstNonWalkLeg() != null) {
            // With route 42, a BUS leg turns the label into "Bus 42" and a SUBWAY leg into "Train
            // 42"; any other mode keeps the plain "Bus" label. The mode must be non-null whenever
            // a first non-walk leg exists, or equalsIgnoreCase throws.
            if (dataPublicTransport.getFirstNonWalkLegMode().equalsIgnoreCase("BUS")) {
                busDetails = busDetails.replace("Bus", "Bus " + dataPublicTransport.getFirstNonWalkLeg().getRoute());
            } else if (dataPublicTransport.getFirstNonWalkLegMode().equalsIgnoreCase("SUBWAY")) {
                busDetails = busDetails.replace("Bus", "Train " + dataPublicTransport.getFirstNonWalkLeg().getRoute());
            }
            // Appends the first non-walk leg's start time; the whole string is then parsed as HTML
            // so the font tags colour those parts.
            busDetails += " at <font color=#000> " + DateUtil.getTimeFormatStringFromMilliSecs(dataPublicTransport.getFirstNonWalkLeg().getStartTime()) + " </font>";
            tv_bus_details.setText(Html.fromHtml(busDetails));
            tv_bus_details.setVisibility(VISIBLE);
        } else {
            tv_bus_details.setVisibility(GONE);
        }

        // The From line is hidden whenever Util.isNullString accepts the first stop.
        if (Util.isNullString(dataPublicTransport.getFirstStop())) {
            tv_source_dest.setVisibility(GONE);
        } else {
            String fromTo = "From <font color=#000>" + dataPublicTransport.getFirstStop() + "</font>";

            tv_source_dest.setText(Html.fromHtml(fromTo));
            tv_source_dest.setVisibility(VISIBLE);
        }

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        View tempview;
        // Starts at 1 so it equals the list size on the last leg: with 3 legs it runs 1, 2, 3 and
        // only the third item gets lastLeg true; an empty list adds no items.
        int index = 1;

        // Clearing first keeps repeated updates from stacking old leg items under new ones.
        mHorizontalContentHolderLinerLayout.removeAllViews();
        for (DataPublicTransport.Leg leg : dataPublicTransport.getLegs()) {
            // Inflated without a parent; addView below attaches it to the strip.
            tempview = inflater.inflate(R.layout.journey_detail_item, null, false);
            initHorizontalViews(tempview, leg, index == dataPublicTransport.getLegs().size());
            index++;
            mHorizontalContentHolderLinerLayout.addView(tempview);
        }
    }


    /**
     * Fills one leg item: a walk leg shows only its duration, any other mode is handed to
     * ViewBusDetails, and a trailing arrow matching the mode is shown unless the leg is the last.
     */
    private void initHorizontalViews(View view, DataPublicTransport.Leg leg, boolean lastLeg) {

        View rl_walk_holder = view.findViewById(R.id.rl_walk_holder);
        // Mode comparison ignores case, so "walk" and "WALK" both count as walking.
        if (leg.getMode().equalsIgnoreCase("WALK")) {
            ((TextView) rl_walk_holder.findViewById(R.id.tv_walk)).setText(DateUtil.getTimeDurationStringFromSeconds(leg.getDuration()));
            rl_walk_holder.setVisibility(VISIBLE);
            view.findViewById(R.id.view_bus_details).setVisibility(GONE);
        } else {
            rl_walk_holder.setVisibility(GONE);
            ViewBusDetails viewBusDetails = (ViewBusDetails) view.findViewById(R.id.view_bus_details);
            viewBusDetails.setLeg(leg);
            viewBusDetails.setVisibility(VISIBLE);
        }

        // Both arrows start hidden so at most one shows, and none on the last leg.
        view.findViewById(R.id.arrow_bus).setVisibility(GONE);
        view.findViewById(R.id.arrow_walk).setVisibility(GONE);

        if (!lastLeg) {

            if (leg.getMode().equalsIgnoreCase("WALK")) {
                view.findViewById(R.id.arrow_walk).setVisibility(VISIBLE);
            } else
                view.findViewById(R.id.arrow_bus).setVisibility(VISIBLE);

        }


    }


    /**
     * Stores the listener instead of registering it on this view itself, so only clicks on the
     * children wired in the constructor reach it.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        this.mOnClickListener = l;
    }


}
