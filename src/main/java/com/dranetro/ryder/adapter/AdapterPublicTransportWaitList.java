/*
 * Builds the rows of a waiting screen for a public-transport trip, one row per leg. Each row uses
 * either a walking layout or a bus/train layout, chosen from the leg's mode string. Walking rows
 * show duration, distance, departure time, turn-by-turn steps and, when the leg offers them, cab
 * options to book or a booked cab to track. Other rows show check-in, route and headsign, times
 * and a list of stops. Each Leg object stores whether its details are open, so the open state
 * comes back when a recycled row is bound again. Taps go to two callbacks that are set after
 * construction.
 */
package com.dranetro.ryder.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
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

public class AdapterPublicTransportWaitList extends ArrayAdapter<DataPublicTransport.Leg>{

    private Context mContext;
    /**
     * Holds the list reference given to the constructor; count, items and ids are all read from it
     * rather than through the superclass.
     */
    private List<DataPublicTransport.Leg> mLegs;
    /**
     * Must be set before any row is tapped, since the navigate, check-in and details listeners
     * call it without a null check.
     */
    private CallbackPublicTransport mCallbackPublicTransport;
    /**
     * Booking taps are ignored while this is unset, but the track-ride listener calls it directly.
     */
    private CallbackBookPickupCap mCallbackBookPickupCap;
    private static final String TAG = "RYA:AdPubTransWaitList";

    public void setCallbackPublicTransport(CallbackPublicTransport callbackPublicTransport) {
        mCallbackPublicTransport = callbackPublicTransport;
    }

    public AdapterPublicTransportWaitList(Context ctx, int resource, List<DataPublicTransport.Leg> legList) {
        super(ctx, resource, legList);
        mContext = ctx;
        mLegs = legList;
    }

    @Override
    public int getCount() {
        return mLegs.size();
    }



    @Override
    public DataPublicTransport.Leg getItem(int position) {
        return mLegs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the leg's hashCode, so it is only as stable as that method.
        return mLegs.get(position).hashCode();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is offered, so every view below must be fully reset for
        // the new leg.
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_wait_public_transport, parent, false);
        }

        View retView = convertView;

        final DataPublicTransport.Leg leg = mLegs.get(position);

        // The match ignores case, and every mode other than WALK, such as SUBWAY or BUS, goes to
        // the bus layout. Each branch hides the other sub-layout, because a recycled row may still
        // show the last one used.
        if(leg.getMode().equalsIgnoreCase("WALK")){
            convertView.findViewById(R.id.wait_bus_details).setVisibility(View.GONE);
            convertView.findViewById(R.id.wait_walk_details).setVisibility(View.VISIBLE);
            initWalkView(convertView.findViewById(R.id.wait_walk_details), leg, position);
        }else {
            convertView.findViewById(R.id.wait_bus_details).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.wait_walk_details).setVisibility(View.GONE);
            initBusView(convertView.findViewById(R.id.wait_bus_details), leg, position);
        }


        return retView;
    }

    private void initWalkView(final View walk, final DataPublicTransport.Leg leg, final int position){
        ((TextView) walk.findViewById(R.id.dest_name)).setText(leg.getTo().getName());
        ViewTopImage viewTopImage = walk.findViewById(R.id.wait_for_image);

        // Builds HTML with the duration in black on the first line and the distance on the line
        // below it.
        String durationAndDistance = "<font color=#000>"
                + DateUtil.getTimeDurationStringFromSeconds(leg.getDuration())
                + "</font><br/>" + Util.getDisplayLengthFromMeter((long) leg.getDistance());
        viewTopImage.setText(Html.fromHtml(durationAndDistance));

        ((TextView) walk.findViewById(R.id.depart_at)).setText("Depart at "+ DateUtil.getTimeFormatStringFromMilliSecs(leg.getStartTime()));

        ((LinearLayout) walk.findViewById(R.id.leg_details_holder)).setVisibility(leg.isViewDetailedLegClicked() ? View.VISIBLE : View.GONE );
        ((ViewOpenClose) walk.findViewById(R.id.open_close_view)).setOpen(!leg.isViewDetailedLegClicked());
        ((ViewOpenClose)walk.findViewById(R.id.open_close_view)).setOpenText(Util.getDisplayLengthFromMeter((long) leg.getDistance()));
        // One listener serves both the open/close toggle and the navigate button, and it
        // dispatches on the clicked view's id.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.open_close_view:
                        // When offline, the break leaves the switch with the open state unchanged
                        // and only a toast shown.
                        if(!Util.isInternetConnected(mContext)){
                            Util.toast(R.string.no_internet);
                            break;
                        }
                        // The flag is flipped on the Leg itself and the views are updated in
                        // place. No data-set change is sent, and a later rebind reads the same
                        // flag.
                        leg.setViewDetailedLegClicked(!leg.isViewDetailedLegClicked());
                        // Has an effect only for the last row, so the screen can react when the
                        // bottom item opens or closes.
                        pullUpItem(position);
                        ((LinearLayout) walk.findViewById(R.id.leg_details_holder)).setVisibility(leg.isViewDetailedLegClicked() ? View.VISIBLE : View.GONE );
                        ((ViewOpenClose) walk.findViewById(R.id.open_close_view)).setOpen(leg.isViewDetailedLegClicked()? false: true);

                        break;

                    case R.id.navigate:
                        mCallbackPublicTransport.navigationClick(position);
                        break;
                }
            }
        };
        walk.findViewById(R.id.open_close_view).setOnClickListener(clickListener);
        walk.findViewById(R.id.navigate).setOnClickListener(clickListener);

        // The steps and cab options are rebuilt on every bind, because the holders may still hold
        // children from another leg.
        initWalkLegs(walk, leg, position);

        initPickupCabs(walk, leg, position);

    }

    /**
     * Covers three cases. If alternatives exist and a cab is booked, it shows the booked banner
     * with a track button. If alternatives exist and nothing is booked, it adds one option view
     * per operator. If there are no alternatives, it hides the "or book" label and empties the
     * holder.
     */
    private void initPickupCabs(final View walk, final DataPublicTransport.Leg leg, final int position){
        // If pickup cab is possible
        if(leg.getAlternativeModes() != null && leg.getAlternativeModes().size() > 0){
            walk.findViewById(R.id.or_book).setVisibility(View.VISIBLE);
            LinearLayout cabHolder = walk.findViewById(R.id.pickup_cabs_holder);
            // Clearing first stops a recycled row from piling up option views from earlier binds.
            cabHolder.removeAllViews();
            // Booked cab is available, show it
            if(leg.getDataAlternativeCab() != null && leg.getDataAlternativeCab().isBooked()){
                cabHolder.removeAllViews();
                walk.findViewById(R.id.holder_booked_alternative).setVisibility(View.VISIBLE);
                ((TextView) walk.findViewById(R.id.booked_cab)).setText(leg.getDataAlternativeCab().getDataOperator().getOperator() + " Booked");
                walk.findViewById(R.id.track_ride).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mCallbackBookPickupCap.trackPickUpCab(leg.getBookedAlternative(), position);
                    }
                });
            }else {
                // Show booking options
                walk.findViewById(R.id.holder_booked_alternative).setVisibility(View.GONE);
                for(int i=0; i<leg.getAlternativeModes().size(); i++){
                    final DataOperator dataOperator = leg.getAlternativeModes().get(i);
                    ViewAlternativeMode viewAlternativeMode = new ViewAlternativeMode(mContext);
                    viewAlternativeMode.updateViews(dataOperator);
                    Log.d(TAG, "LEG_DEBUG Adding View");
                    viewAlternativeMode.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(mCallbackBookPickupCap != null){
                                mCallbackBookPickupCap.bookPickUpCab(dataOperator, position);
                            }
                        }
                    });
                    // The first option has no top divider, so the list does not start with a line;
                    // later options keep theirs as separators.
                    if(i==0){
                        viewAlternativeMode.showTopDivider(false);
                    }
                    cabHolder.addView(viewAlternativeMode);
                }
            }
        }else {
            walk.findViewById(R.id.or_book).setVisibility(View.GONE);
            ((LinearLayout) walk.findViewById(R.id.pickup_cabs_holder)).removeAllViews();
            // When there are no alternatives but a booked cab exists, the banner's visibility is
            // left as the row view last had it.
            if(leg.getDataAlternativeCab() == null || !leg.getDataAlternativeCab().isBooked()){
                walk.findViewById(R.id.holder_booked_alternative).setVisibility(View.GONE);

            }
        }
    }

    /**
     * The view passed in is the bus-details container, though the parameter is named walk.
     */
    private void initBusView(final View walk, final DataPublicTransport.Leg leg, final int position){
        ((TextView) walk.findViewById(R.id.dest_name)).setText(leg.getTo().getName());

        // Show CHECK-IN
        if(leg.isCheckedIn()){
            // The listener is removed along with hiding the button, so a recycled row cannot send
            // a second check-in for this position.
            walk.findViewById(R.id.check_in).setOnClickListener(null);
            walk.findViewById(R.id.check_in).setVisibility(View.GONE);
            ((TextView) walk.findViewById(R.id.label_check_in)).setText("Checked In");
        }else {
            walk.findViewById(R.id.check_in).setVisibility(View.VISIBLE);
            // Only SUBWAY gets the word "train" in the notification label; every other mode gets
            // "bus".
            if(leg.getMode().equalsIgnoreCase("SUBWAY")){
                ((TextView) walk.findViewById(R.id.label_check_in)).setText(mContext.getString(R.string.to_get_notification, "train"));
            }else {
                ((TextView) walk.findViewById(R.id.label_check_in)).setText(mContext.getString(R.string.to_get_notification, "bus"));
            }
            ((TextView) walk.findViewById(R.id.check_in).findViewById(R.id.text)).setText("Check In");
            walk.findViewById(R.id.image).setVisibility(View.VISIBLE);

            walk.findViewById(R.id.check_in).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mCallbackPublicTransport.checkIn(position);
                }
            });
        }

        //Show Route NO and Head sign
        ViewImageText route_details = walk.findViewById(R.id.route_details);
        // The route number is black and the "towards" headsign text is grey.
        String routeDetails = "<font color=#000>" + leg.getRoute() + "</font> <font color=#555555> towards " + leg.getHeadSign() + " </font>";
        route_details.setText(Html.fromHtml(routeDetails));

        // The luxury badge is forced off for SUBWAY and otherwise follows the leg's isAc flag.
        if(leg.getMode().equalsIgnoreCase("SUBWAY")){
            route_details.setIsLuxuryServiceAvailable(false);
        }else {
            route_details.setIsLuxuryServiceAvailable(leg.isAc());
        }


        // UPdate Time
        ViewBusDetails busDetails = ((ViewBusDetails) walk.findViewById(R.id.wait_for_image));
        busDetails.setHideName(true);
        busDetails.setLeg(leg);
        busDetails.setIsLuxuryServiceAvailable(false);



        ((TextView) walk.findViewById(R.id.scheduled_at)).setText("Scheduled at " + DateUtil.getTimeFormatStringFromMilliSecs(leg.getStartTime()));

        //Show stops
        ((LinearLayout) walk.findViewById(R.id.leg_details_holder)).setVisibility(leg.isViewDetailedLegClicked() ? View.VISIBLE : View.GONE );
        ((ViewOpenClose) walk.findViewById(R.id.open_close_view)).setOpen(!leg.isViewDetailedLegClicked());
        // The order here differs from the walk toggle: pullUpItem runs first, then the flag is
        // flipped. If stops are already loaded, the holder opens or closes in place. Otherwise the
        // flag still flips but the views stay as they were, and the callback is asked to load the
        // stops. A later rebind then shows them according to the flipped flag.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!Util.isInternetConnected(mContext)){
                    Util.toast(R.string.no_internet);
                }else {
                    pullUpItem(position);
                    leg.setViewDetailedLegClicked(!leg.isViewDetailedLegClicked());
                    if(leg.getStops() != null && leg.getStops().size() > 0){
                        ((LinearLayout) walk.findViewById(R.id.leg_details_holder)).setVisibility(leg.isViewDetailedLegClicked() ? View.VISIBLE : View.GONE );
                        ((ViewOpenClose) walk.findViewById(R.id.open_close_view)).setOpen(leg.isViewDetailedLegClicked()? false: true);
                    }else {
                        mCallbackPublicTransport.showStopsClick(position);
                    }

                }
            }
        };
        walk.findViewById(R.id.open_close_view).setOnClickListener(clickListener);

        // Fills the stop list even while it is collapsed, so opening it only changes visibility.
        initBusStops(walk, leg, position);

    }


    /**
     * Step nodes use type 0 for the first step, type 2 with the leg's end time for the last step,
     * and type 1 for the rest. For example, 3 steps give types 0, 1, 2, and a single step gives
     * only type 0 with no end time. getSteps must not be null.
     */
    private void initWalkLegs(View walk, DataPublicTransport.Leg leg, int position){
        final LinearLayout linearLayout = walk.findViewById(R.id.leg_details_holder);
        linearLayout.removeAllViews();
        for(int i=0; i<leg.getSteps().size(); i++){
            ViewNodeImage tNode = new ViewNodeImage(mContext);

            if(i==0){
                tNode.setData(0, "depart towards " + Util.getDisplayStringFromKey(leg.getSteps().get(i).getAbsoluteDirection())
                        + " to " + leg.getSteps().get(i).getStreetName());
            }else {
                if(i == leg.getSteps().size()-1){
                    tNode.setData(2, "turn " + Util.getDisplayStringFromKey(leg.getSteps().get(i).getAbsoluteDirection())
                            + " towards " + leg.getSteps().get(i).getStreetName(),
                            DateUtil.getTimeFormatStringFromMilliSecs(leg.getEndTime()));
                }else {
                    tNode.setData(1, "turn " + Util.getDisplayStringFromKey(leg.getSteps().get(i).getAbsoluteDirection())
                            + " towards " + leg.getSteps().get(i).getStreetName());
                }
            }


            linearLayout.addView(tNode);
        }
    }


    /**
     * Uses the same first/middle/last node pattern as the walk steps, with stop names as the text
     * and the leg's end time on the final stop.
     */
    private void initBusStops(View walk, DataPublicTransport.Leg leg, int position){
        final LinearLayout linearLayout = walk.findViewById(R.id.leg_details_holder);
        linearLayout.removeAllViews();
        // The holder is cleared before this check, so a leg with null or empty stops shows an
        // empty list instead of stale nodes.
        if(leg.getStops() == null || leg.getStops().size() <= 0){
            return;
        }
        for(int i=0; i<leg.getStops().size(); i++){
            ViewNodeImage tNode = new ViewNodeImage(mContext);

            if(i==0){
                tNode.setData(0, leg.getStops().get(i).getName());
            }else {
                if(i == leg.getStops().size()-1){
                    tNode.setData(2, leg.getStops().get(i).getName(),
                            DateUtil.getTimeFormatStringFromMilliSecs(leg.getEndTime()));
                }else {
                    tNode.setData(1, leg.getStops().get(i).getName());
                }
            }
            linearLayout.addView(tNode);
        }
    }


    /**
     * Passes the position to the callback only when it is the final index of mLegs; for every
     * other row it does nothing.
     */
    private void pullUpItem(int position){
        if(position == mLegs.size() - 1){
            mCallbackPublicTransport.lastItemDetailsClick(position);
        }
    }

    /**
     * May be left unset; booking taps then do nothing, but tracking a booked cab needs it.
     */
    public void setCallbackBookPickupCap(CallbackBookPickupCap callbackBookPickupCap) {
        mCallbackBookPickupCap = callbackBookPickupCap;
    }
}
