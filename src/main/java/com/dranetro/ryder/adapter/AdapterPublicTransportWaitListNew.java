/*
 * Binds each leg of a public-transport route to one row of a RecyclerView that uses a single
 * layout holding both a walk panel and a bus panel. A leg whose mode is WALK shows the walk panel,
 * and every other mode shows the bus panel. Each panel's expanded or collapsed detail list follows
 * a flag stored on the leg itself, so the state survives recycling and rebinding. Navigation,
 * check-in and stop-loading taps are passed to the CallbackPublicTransport from its setter as the
 * row's adapter position. On every bind, the detail and pickup holders are emptied and refilled
 * from the leg.
 */
package com.dranetro.ryder.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranetro.ryder.R;
import com.dranetro.ryder.callbacks.CallbackBookPickupCap;
import com.dranetro.ryder.callbacks.CallbackPublicTransport;
import com.dranetro.ryder.data.DataOperator;
import com.dranetro.ryder.data.DataPublicTransport;
import com.dranetro.ryder.utils.DateUtil;
import com.dranetro.ryder.utils.Log;
import com.dranetro.ryder.utils.Util;
import com.dranetro.ryder.widget.ViewAlternativeMode;
import com.dranetro.ryder.widget.ViewBusDetails;
import com.dranetro.ryder.widget.ViewImageText;
import com.dranetro.ryder.widget.ViewNodeImage;
import com.dranetro.ryder.widget.ViewOpenClose;
import com.dranetro.ryder.widget.ViewTopImage;

import java.util.List;

public class AdapterPublicTransportWaitListNew extends
        RecyclerView.Adapter<AdapterPublicTransportWaitListNew.ViewHolder> {
    private final static String TAG = "RYA:AdPubTransportWtLstNv";
    private final Context mContext;
    /**
     * Keeps the caller's list by reference. Changes the caller makes to it show up only after the
     * RecyclerView is told that its data changed.
     */
    private List<DataPublicTransport.Leg> mLegs;

    private CallbackPublicTransport mCallbackPublicTransport;
    private CallbackBookPickupCap mCallbackBookPickupCap;

    public void setCallbackPublicTransport(CallbackPublicTransport callbackPublicTransport) {
        mCallbackPublicTransport = callbackPublicTransport;
    }

    public void setCallbackBookPickupCap(CallbackBookPickupCap callbackBookPickupCap) {
        mCallbackBookPickupCap = callbackBookPickupCap;
    }

    public AdapterPublicTransportWaitListNew(Context context, List<DataPublicTransport.Leg> dataLegs) {
        mLegs = dataLegs;
        mContext = context;
        // The list must be non-null, because size() is called on it here.
        Log.d(TAG, " mLegs size " + mLegs.size());
    }

    @Override
    public int getItemCount() {
        return mLegs.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both leg kinds share one layout, which is why binding switches the two panels instead of
        // using view types. The row is not attached here, because the RecyclerView attaches it
        // itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wait_public_transport, parent, false);
        return new ViewHolder(v);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        View retView = holder.view;
        final DataPublicTransport.Leg leg = mLegs.get(position);
        // The mode check ignores case, so "walk" also picks the walk panel. Any other mode, such
        // as SUBWAY, uses the bus panel. Both visibilities are set on every bind, because a
        // recycled holder may have shown the other kind.
        if (leg.getMode().equalsIgnoreCase("WALK")) {
            retView.findViewById(R.id.wait_bus_details).setVisibility(View.GONE);
            retView.findViewById(R.id.wait_walk_details).setVisibility(View.VISIBLE);
            initWalkView(retView.findViewById(R.id.wait_walk_details), leg, position);
        } else {
            retView.findViewById(R.id.wait_bus_details).setVisibility(View.VISIBLE);
            retView.findViewById(R.id.wait_walk_details).setVisibility(View.GONE);
            initBusView(retView.findViewById(R.id.wait_bus_details), leg, position);
        }
    }

    /*
     * Views in UI
     * dest_name -> Destination name
     * wait_for_image -> Duration and distance of walk
     * depart_at -> Depart at
     * open_close_view -> On click expand and collapse the detailed list
     * navigate -> Navigation callback
     * leg_details_holder -> Expanded or collapsed view
     * */

    private void initWalkView(final View walk, final DataPublicTransport.Leg leg, final int position) {
        // Destination name
        ((TextView) walk.findViewById(R.id.dest_name)).setText(leg.getTo().getName());
        // Duration and distance
        ViewTopImage viewTopImage = (ViewTopImage) walk.findViewById(R.id.wait_for_image);

        // Puts the duration in black on the first line and the distance on a second line. The
        // distance is cast to long before formatting, so 1234.9 m is formatted as 1234.
        String coloredText = "<font color=#000>" + DateUtil.getTimeDurationStringFromSeconds(leg.getDuration()) + "</font>"
                + "<br/>" + Util.getDisplayLengthFromMeter(((long) leg.getDistance()));

        viewTopImage.setText(Html.fromHtml(coloredText));

        // Departs at
        ((TextView) walk.findViewById(R.id.depart_at)).
                setText("Depart at " + DateUtil.getTimeFormatStringFromMilliSecs(leg.getStartTime()));
        // Set the visibility of leg details
        ((LinearLayout) walk.findViewById(R.id.leg_details_holder)).setVisibility(
                leg.isViewDetailedLegClicked() ? View.VISIBLE : View.GONE);
        ((ViewOpenClose) walk.findViewById(R.id.open_close_view)).setOpen(!leg.isViewDetailedLegClicked());
        // Distance
        ((ViewOpenClose) walk.findViewById(R.id.open_close_view)).setOpenText(
                Util.getDisplayLengthFromMeter(((long) leg.getDistance())));

        // One listener serves both the open/close control and the navigate button, and it
        // dispatches on the id of the clicked view.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {

                    case R.id.open_close_view:
                        // Expanding or collapsing needs a connection. When offline, only a toast
                        // is shown and the leg's flag stays as it was.
                        if (!Util.isInternetConnected(mContext)) {
                            Util.toast(R.string.no_internet);
                        } else {
                            // The flag on the leg flips first, then the holder and control are
                            // repainted from it, so a later rebind shows the same state. setOpen
                            // gets the inverse of the flag: it is true while the details are
                            // hidden.
                            leg.setViewDetailedLegClicked(!leg.isViewDetailedLegClicked());
                            ((LinearLayout) walk.findViewById(R.id.leg_details_holder)).setVisibility(
                                    leg.isViewDetailedLegClicked() ? View.VISIBLE : View.GONE);
                            ((ViewOpenClose) walk.findViewById(R.id.open_close_view)).setOpen(
                                    !leg.isViewDetailedLegClicked());
                        }
                        break;

                    case R.id.navigate:
                        // The position is the one captured when this row was bound.
                        mCallbackPublicTransport.navigationClick(position);
                        break;
                }
            }
        };
        walk.findViewById(R.id.open_close_view).setOnClickListener(onClickListener);
        walk.findViewById(R.id.navigate).setOnClickListener(onClickListener);

        // The walking steps fill leg_details_holder, and the alternative operators fill
        // pickup_cabs_holder. Both are rebuilt on every bind because the row may have been showing
        // another leg.
        initWalkLegs(walk, leg, position);
        initPickupCabs(walk, leg, position);
    }

    /**
     * Adds one ViewAlternativeMode per alternative operator. With a null or empty list, the holder
     * is cleared.
     */
    private void initPickupCabs(View walk, DataPublicTransport.Leg leg, int position) {
        // Three operators give five children: mode, divider, mode, divider, mode. The divider is
        // added before every item except the first.
        if (leg.getAlternativeModes() != null && leg.getAlternativeModes().size() > 0) {
            LinearLayout linearLayout = (LinearLayout) walk.findViewById(R.id.pickup_cabs_holder);
            // Cleared first so that views from the leg this row showed before don't stay.
            linearLayout.removeAllViews();
            for (int i = 0; i < leg.getAlternativeModes().size(); i++) {
                final DataOperator dataOperator = leg.getAlternativeModes().get(i);
                ViewAlternativeMode viewAlternativeMode = new ViewAlternativeMode(mContext);
                viewAlternativeMode.updateViews((dataOperator));
                Log.d(TAG, "LEG_DEBUG Adding View");
                if (i > 0) {
                    LayoutInflater vi = (LayoutInflater) mContext
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // With a null root, the divider layout's own layout_ attributes are not
                    // applied, and addView gives it the LinearLayout defaults.
                    View view = vi.inflate(R.layout.divider, null);
                    linearLayout.addView(view);
                }
                linearLayout.addView(viewAlternativeMode);
            }
        } else {
            ((LinearLayout) walk.findViewById(R.id.pickup_cabs_holder)).removeAllViews();
        }
    }

    /**
     * The single-argument Html.fromHtml is deprecated, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    private void initBusView(final View walk, final DataPublicTransport.Leg leg, final int position) {

        // Destination name
        ((TextView) walk.findViewById(R.id.dest_name)).setText(leg.getTo().getName());

        // Check in
        if (leg.isCheckedIn()) {
            // For a checked-in leg, the listener is removed as well as the button hidden, so a row
            // recycled from an unchecked leg cannot still fire checkIn.
            walk.findViewById(R.id.check_in).setOnClickListener(null);
            walk.findViewById(R.id.check_in).setVisibility(View.GONE);
            ((TextView) walk.findViewById(R.id.label_check_in)).setText("Checked In");
        } else {
            walk.findViewById(R.id.check_in).setVisibility(View.VISIBLE);
            // SUBWAY legs ask for a "train" notification, and all other non-walk modes ask for a
            // "bus" notification.
            if (leg.getMode().equalsIgnoreCase("SUBWAY")) {
                ((TextView) walk.findViewById(R.id.label_check_in)).setText(mContext.getString(R.string.to_get_notification, "train"));
            } else {
                ((TextView) walk.findViewById(R.id.label_check_in)).setText(mContext.getString(R.string.to_get_notification, "bus"));
            }
            ((TextView) walk.findViewById(R.id.check_in).findViewById(R.id.text)).setText("Check In");
            // This finds the first R.id.image anywhere in the bus panel, not only inside check_in.
            walk.findViewById(R.id.image).setVisibility(View.VISIBLE);
            // A new listener is made on each bind so that it captures this row's position.
            walk.findViewById(R.id.check_in).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallbackPublicTransport.checkIn(position);
                }
            });
        }
        // Route details
        ViewImageText viewImageText = (ViewImageText) walk.findViewById(R.id.route_details);
        // The route name is shown in black and the "towards" headsign in grey.
        String coloredCNR = "<font color=#000>"
                + leg.getRoute() + "</font> <font color=#555555> towards " + leg.getHeadSign() + " </font>";
        viewImageText.setText((Html.fromHtml(coloredCNR)));
        // Hide AC symbol in case of SUBWAY
        if (leg.getMode().equalsIgnoreCase("SUBWAY")) {
            // SUBWAY legs never show the AC marker, while other modes follow leg.isAc().
            viewImageText.setIsLuxuryServiceAvailable(false);
        } else {
            viewImageText.setIsLuxuryServiceAvailable(leg.isAc());
        }
        // Waiting for
        ViewBusDetails viewBusDetailsSide = (ViewBusDetails) walk.findViewById(R.id.wait_for_image);
        // The side widget shows the leg without its name and always without the luxury marker.
        viewBusDetailsSide.setHideName(true);
        viewBusDetailsSide.setLeg(leg);
        viewBusDetailsSide.setIsLuxuryServiceAvailable(false);
        // Scheduled at
        ((TextView) walk.findViewById(R.id.scheduled_at)).
                setText("Scheduled at " + DateUtil.getTimeFormatStringFromMilliSecs(leg.getStartTime()));
        // Set the visibility of leg details
        ((LinearLayout) walk.findViewById(R.id.leg_details_holder)).setVisibility(
                leg.isViewDetailedLegClicked() ? View.VISIBLE : View.GONE);
        // Open and close view
        ((ViewOpenClose) walk.findViewById(R.id.open_close_view)).setOpen(!leg.isViewDetailedLegClicked());

        // Unlike the walk listener, this flips the flag even when the leg has no stops yet. In
        // that case the views are not repainted; the callback is asked to load stops, and the
        // holder follows the flipped flag on the row's next bind.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Util.isInternetConnected(mContext)) {
                    Util.toast(R.string.no_internet);
                } else {
                    leg.setViewDetailedLegClicked(!leg.isViewDetailedLegClicked());
                    if (leg.getStops() != null && leg.getStops().size() > 0) {
                        ((LinearLayout) walk.findViewById(R.id.leg_details_holder)).setVisibility(
                                leg.isViewDetailedLegClicked() ? View.VISIBLE : View.GONE);
                        ((ViewOpenClose) walk.findViewById(R.id.open_close_view)).setOpen(
                                !leg.isViewDetailedLegClicked());
                    } else {
                        mCallbackPublicTransport.showStopsClick(position);
                    }
                }

            }
        };

        walk.findViewById(R.id.open_close_view).setOnClickListener(onClickListener);
        // Rebuilds the stop list from whatever stops the leg holds now.
        initBusStops(walk, leg, position);
    }

    /**
     * Walking steps of the leg
     */
    private void initWalkLegs(View walk, DataPublicTransport.Leg leg, int position) {
        LinearLayout stepsLayout = (LinearLayout) walk.findViewById(R.id.leg_details_holder);
        stepsLayout.removeAllViews();

        // Steps get kind 0 for the first, 2 for the last (together with the leg's end time) and 1
        // for any others. With three steps the kinds are 0, 1, 2. A single step matches i == 0
        // first, so it gets kind 0 and no end time.
        for (int i = 0; i < leg.getSteps().size(); i++) {
            ViewNodeImage viewNodeImage = new ViewNodeImage(mContext);

            if (i == 0) {
                viewNodeImage.setData(0,
                        "depart towards " + Util.getDisplayStringFromKey(leg.getSteps().get(i).getAbsoluteDirection())
                                + " to "
                                + leg.getSteps().get(i).getStreetName());
            } else if (i == leg.getSteps().size() - 1) {
                viewNodeImage.setData(2,
                        "turn " + Util.getDisplayStringFromKey(leg.getSteps().get(i).getAbsoluteDirection())
                                + " towards "
                                + leg.getSteps().get(i).getStreetName(),
                        DateUtil.getTimeFormatStringFromMilliSecs(leg.getEndTime()));
            } else {
                viewNodeImage.setData(1,
                        "turn " + Util.getDisplayStringFromKey(leg.getSteps().get(i).getAbsoluteDirection())
                                + " towards "
                                + leg.getSteps().get(i).getStreetName());
            }

            stepsLayout.addView(viewNodeImage);

        }
    }

    /**
     * Stops in between source and destination
     */
    private void initBusStops(View walk, DataPublicTransport.Leg leg, int position) {
        LinearLayout stepsLayout = (LinearLayout) walk.findViewById(R.id.leg_details_holder);
        stepsLayout.removeAllViews();
        // A null or empty stop list leaves the holder empty. The kinds follow the same rule as the
        // walking steps: 0 first, 1 middle, 2 last with the end time, and a lone stop gets only
        // kind 0.
        if (leg.getStops() != null && leg.getStops().size() > 0) {
            for (int i = 0; i < leg.getStops().size(); i++) {
                ViewNodeImage viewNodeImage = new ViewNodeImage(mContext);

                if (i == 0) {
                    viewNodeImage.setData(0,
                            leg.getStops().get(i).getName());
                } else if (i == leg.getStops().size() - 1) {
                    viewNodeImage.setData(2,
                            leg.getStops().get(i).getName(),
                            DateUtil.getTimeFormatStringFromMilliSecs(leg.getEndTime()));
                } else {
                    viewNodeImage.setData(1,
                            leg.getStops().get(i).getName());
                }

                stepsLayout.addView(viewNodeImage);
            }
        }

    }


    /**
     * Keeps the inflated row. Binding finds all children through view on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public TextView textView;

        public ViewHolder(View v) {
            super(v);
            view = v;
            textView = (TextView) v.findViewById(R.id.text);
        }
    }
}
