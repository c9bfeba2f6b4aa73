/*
 * Renders one leg of a public transport trip into a layout that holds a walk section and a bus
 * section, and shows only one of them based on the leg's mode. The leg arrives through setData,
 * and initView also runs from onActivityCreated; both paths return early until a view and a leg
 * both exist, so they can be called in either order. Whether the leg's detail list is expanded is
 * stored on the Leg object itself, so reDraw or a rebind restores it. Check-in taps and stop-list
 * requests are passed to CallbackPublicTransport with the leg's position, so the host must set
 * that callback before the user taps.
 */
package com.dranetro.ryder.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranetro.ryder.R;
import com.dranetro.ryder.callbacks.CallbackPublicTransport;
import com.dranetro.ryder.data.DataPublicTransport;
import com.dranetro.ryder.data.DataPublicTransport.Leg;
import com.dranetro.ryder.utils.DateUtil;
import com.dranetro.ryder.utils.Util;
import com.dranetro.ryder.widget.ViewBusDetails;
import com.dranetro.ryder.widget.ViewNodeImage;
import com.dranetro.ryder.widget.ViewOpenClose;
import com.dranetro.ryder.widget.ViewTopImage;

public class FragmentPublicTransportNavItem extends MyFragment implements View.OnClickListener {

    /**
     * The leg being shown; it stays null until setData, which keeps initView a no-op.
     */
    private Leg mLeg;
    /**
     * Index of this leg that is passed back through the callback so the host can tell which leg
     * was tapped.
     */
    private int mPosition;
    /**
     * Receives check-in and show-stops requests; it is only read inside click listeners, so it is
     * first needed when the user taps.
     */
    private CallbackPublicTransport mCallbackPublicTransport;


    public void setCallbackPublicTransport(CallbackPublicTransport callbackPublicTransport) {
        mCallbackPublicTransport = callbackPublicTransport;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View itemView = inflater.inflate(R.layout.fragment_public_transport_nav_item, container, false);
        return itemView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Binds here too, for the case where setData ran before the view existed and so only
        // stored the data.
        initView(getView());
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * If the view does not exist yet, this only stores the leg and position, and onActivityCreated
     * binds them later.
     */
    public void setData(Leg data, int position) {

        this.mLeg = data;
        this.mPosition = position;
        initView(getView());
    }


    /**
     * Rebuilds both sections from the leg's current state, so changes made to the same Leg object,
     * such as its check-in flag or its stops, become visible.
     */
    public void reDraw() {
        initView(getView());
    }

    private void initView(View view) {

        if(view == null || mLeg == null)
            return;

        // Any mode other than WALK, matched case-insensitively, uses the bus section, and that
        // includes SUBWAY.
        if(mLeg.getMode().equalsIgnoreCase("WALK")) {
            view.findViewById(R.id.wait_bus_details).setVisibility(View.GONE);
            view.findViewById(R.id.wait_walk_details).setVisibility(View.VISIBLE);
            initWalkView(view.findViewById(R.id.wait_walk_details), mLeg, mPosition);
        } else {
            view.findViewById(R.id.wait_bus_details).setVisibility(View.VISIBLE);
            view.findViewById(R.id.wait_walk_details).setVisibility(View.GONE);
            initBusView(view.findViewById(R.id.wait_bus_details), mLeg, mPosition);
        }

    }

    /**
     * Fills the walk section with the destination, the duration, the departure time and a
     * collapsible list of steps whose open state is read from the leg.
     */
    private void initWalkView(final View walk, final Leg leg, final int position) {

        ((TextView) walk.findViewById(R.id.dest_name)).setText(leg.getTo().getName());
        ViewTopImage viewTopImage = (ViewTopImage) walk.findViewById(R.id.wait_for_image);
        viewTopImage.setText(DateUtil.getTimeDurationStringFromSeconds(leg.getDuration()));
        ((TextView) walk.findViewById(R.id.depart_at)).setText("Depart at "+DateUtil.getTimeFormatStringFromMilliSecs(leg.getStartTime()));

        // Visibility is restored from the flag stored on the leg, so a redraw keeps the list
        // expanded or collapsed as the user left it.
        walk.findViewById(R.id.scroll_leg_details_holder).setVisibility(leg.isViewDetailedLegClicked() ? View.VISIBLE : View.GONE);
        walk.findViewById(R.id.leg_details_holder).setVisibility(leg.isViewDetailedLegClicked() ? View.VISIBLE : View.GONE);
        ((ViewOpenClose) walk.findViewById(R.id.open_close_view)).setOpen(!leg.isViewDetailedLegClicked());
        ((ViewOpenClose) walk.findViewById(R.id.open_close_view)).setOpenText(Util.getDisplayLengthFromMeter((long) leg.getDistance()));
        // The tap flips the flag on the leg first and then updates the views from it. Each bind
        // sets a new listener, which replaces the previous one.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leg.setViewDetailedLegClicked(! leg.isViewDetailedLegClicked());
                walk.findViewById(R.id.leg_details_holder).setVisibility(leg.isViewDetailedLegClicked() ? View.VISIBLE : View.GONE);
                walk.findViewById(R.id.scroll_leg_details_holder).setVisibility(leg.isViewDetailedLegClicked() ? View.VISIBLE : View.GONE);
                ((ViewOpenClose) walk.findViewById(R.id.open_close_view)).setOpen(!leg.isViewDetailedLegClicked());
            }
        };
        walk.findViewById(R.id.open_close_view).setOnClickListener(onClickListener);

        initWalkLegs(walk, leg, position);
    }



    /**
     * The parameter is named walk but receives the bus section; it fills in check-in, route, mode
     * icon, timing and the stop list.
     */
    private void initBusView(final View walk, final Leg leg, final int position) {

        ((TextView) walk.findViewById(R.id.dest_name)).setText(leg.getTo().getName());

        // Once the leg is checked in, the button is hidden and its listener is removed, so it
        // cannot call checkIn again.
        if(leg.isCheckedIn()) {
            walk.findViewById(R.id.check_in).setOnClickListener(null);
            walk.findViewById(R.id.check_in).setVisibility(View.GONE);
            ((TextView) walk.findViewById(R.id.label_check_in)).setText("Checked In");
        } else {
            // The label names the vehicle: "train" for SUBWAY and "bus" for every other mode.
            walk.findViewById(R.id.check_in).setVisibility(View.VISIBLE);
            ((TextView) walk.findViewById(R.id.label_check_in)).setText(getString(R.string.to_get_notification, leg.getMode().equalsIgnoreCase("SUBWAY") ? "train" : "bus"));
            // The image is only made visible here; the checked-in branch leaves its visibility
            // unchanged.
            walk.findViewById(R.id.image).setVisibility(View.VISIBLE);

            walk.findViewById(R.id.check_in).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallbackPublicTransport.checkIn(position);
                }
            });
        }

        ViewBusDetails viewBusDetails = (ViewBusDetails) walk.findViewById(R.id.bus_details);
        viewBusDetails.setRealData(leg.isRealTime());

        // The route is drawn in black and "towards" plus the destination in grey, using font tags
        // that Html.fromHtml turns into spans. For example, route 12 to stop X gives "12 towards
        // X" in two colours.
        String coloredCNR = "<font color=#000>" + leg.getRoute() + "</font> <font color=#555555> towards " + leg.getTo().getName() + " </font>";
        viewBusDetails.setText(Html.fromHtml(coloredCNR));

        // SUBWAY gets the train icon and never shows the luxury badge; other modes get the bus
        // icon and show the badge when the leg is AC.
        if(leg.getMode().equalsIgnoreCase("SUBWAY")) {
            viewBusDetails.setDrawableRes(R.drawable.ic_train_gray);
            viewBusDetails.setIsLuxuryServiceAvailable(false);
        } else {
            viewBusDetails.setDrawableRes(R.drawable.ic_bus_gray);
            viewBusDetails.setIsLuxuryServiceAvailable(leg.isAc());
        }

        ViewTopImage viewTopImage = (ViewTopImage) walk.findViewById(R.id.wait_for_image);
        viewTopImage.setText(DateUtil.getTimeDurationStringFromSeconds(leg.getDuration()));
        ((TextView) walk.findViewById(R.id.scheduled_at)).setText("Depart at "+DateUtil.getTimeFormatStringFromMilliSecs(leg.getStartTime()));

        // The initial visibility follows the flag even when there are no stops, in which case the
        // holder is empty.
        walk.findViewById(R.id.leg_details_holder).setVisibility(leg.isViewDetailedLegClicked() ? View.VISIBLE : View.GONE);
        walk.findViewById(R.id.scroll_leg_details_holder).setVisibility(leg.isViewDetailedLegClicked() ? View.VISIBLE : View.GONE);
        ((ViewOpenClose) walk.findViewById(R.id.open_close_view)).setOpen(!leg.isViewDetailedLegClicked());
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is toggled in both branches, but the views only change when stops are
                // already present; otherwise the host is asked to load them.
                leg.setViewDetailedLegClicked(! leg.isViewDetailedLegClicked());
                if(leg.getStops() != null && leg.getStops().size() > 0 ) {
                    walk.findViewById(R.id.leg_details_holder).setVisibility(leg.isViewDetailedLegClicked() ? View.VISIBLE : View.GONE);
                    walk.findViewById(R.id.scroll_leg_details_holder).setVisibility(leg.isViewDetailedLegClicked() ? View.VISIBLE : View.GONE);
                    ((ViewOpenClose) walk.findViewById(R.id.open_close_view)).setOpen(!leg.isViewDetailedLegClicked());
                } else {
                    // Stops are not loaded yet; let the host fetch them
                    mCallbackPublicTransport.showStopsClick(position);
                }

            }
        };
        walk.findViewById(R.id.open_close_view).setOnClickListener(onClickListener);

        initBusStops(walk, leg, position);
    }


    /**
     * Clears the holder first so that repeated binds do not stack rows. It adds one node per step:
     * kind 0 for the first step, kind 2 (with the end time) for the last, and kind 1 for the rest.
     * For example, 3 steps give 0, 1, 2.
     */
    private void initWalkLegs(View walk, Leg leg, int position) {
        LinearLayout holder = (LinearLayout) walk.findViewById(R.id.leg_details_holder);
        holder.removeAllViews();

        for(int i=0; i < leg.getSteps().size(); i++) {
            ViewNodeImage viewNodeImage = new ViewNodeImage(mContext);
            // With a single step the i == 0 branch wins, so that step gets kind 0 and no end time.
            if(i == 0) {
                viewNodeImage.setData(0, "depart towards " + Util.getDisplayStringFromKey(leg.getSteps().get(i).getAbsoluteDirection()) + " to "+ leg.getSteps().get(i).getStreetName());
            } else if(i == leg.getSteps().size() - 1) {
                viewNodeImage.setData(2, "turn " + Util.getDisplayStringFromKey(leg.getSteps().get(i).getAbsoluteDirection()) + " towards "+ leg.getSteps().get(i).getStreetName(), DateUtil.getTimeFormatStringFromMilliSecs(leg.getEndTime()));
            } else {
                viewNodeImage.setData(1, "turn "+Util.getDisplayStringFromKey(leg.getSteps().get(i).getAbsoluteDirection())+" towards "+leg.getSteps().get(i).getStreetName());
            }
            holder.addView(viewNodeImage);
        }
    }


    /**
     * Same node scheme as the walk steps, but showing stop names. The holder is cleared before the
     * null or empty check, so old rows disappear even when no stops are loaded.
     */
    private void initBusStops(View walk, Leg leg, int position) {
        LinearLayout holder = (LinearLayout) walk.findViewById(R.id.leg_details_holder);
        holder.removeAllViews();
        if(leg.getStops() == null || leg.getStops().size() <= 0)
            return;

        for(int i=0; i < leg.getStops().size(); i++) {
            ViewNodeImage viewNodeImage = new ViewNodeImage(mContext);
            if(i == 0) {
                viewNodeImage.setData(0, leg.getStops().get(i).getName());
            } else if(i == leg.getStops().size() - 1) {
                viewNodeImage.setData(2, leg.getStops().get(i).getName(), DateUtil.getTimeFormatStringFromMilliSecs(leg.getEndTime()));
            } else {
                viewNodeImage.setData(1, leg.getStops().get(i).getName());
            }
            holder.addView(viewNodeImage);
        }
    }

}
