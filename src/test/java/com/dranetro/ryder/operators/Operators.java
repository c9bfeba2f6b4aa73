/*
 * Shared steps for the operator tests, all run against the stub server that server() exposes.
 * signUp and openOperators send their requests through the app's own MyNetUtil and keep the user
 * in preferences as the app does; every test signs up before opening the list. tab, list, rows,
 * row and book then drive and read whichever fragment ActivityShowOperatorsList has attached.
 * filter and apply carry a filter round trip through shadow-recorded intents and results. lastTrip
 * and api() read and set server state that no screen shows.
 */
package com.dranetro.ryder.operators;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dranetro.ryder.MyNetUtil;
import com.dranetro.ryder.R;
import com.dranetro.ryder.activity.ActivityFilter;
import com.dranetro.ryder.activity.ActivityShowOperatorsList;
import com.dranetro.ryder.activity.ActivityTrachRide;
import com.dranetro.ryder.data.DataLocation;
import com.dranetro.ryder.data.DataOperator;
import com.dranetro.ryder.data.DataUser;
import com.dranetro.ryder.data.ErrorResponseData;
import com.dranetro.ryder.fragment.FragmentShowOperatorsList;
import com.dranetro.ryder.netdata.BaseNetData;
import com.dranetro.ryder.netdata.NetDataCreateTrip;
import com.dranetro.ryder.netdata.NetDataGetMyTrips;
import com.dranetro.ryder.netdata.NetDataUserSignUp;
import com.dranetro.ryder.utils.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.RyderApi;

import static com.dranetro.ryder.RyderTestSupport.server;
import static com.dranetro.ryder.RyderTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the operator tests: a signed-up user, a trip created on the server, the operator list for it. */
final class Operators {

    /**
     * Appended to the email and added to the phone number, so two sign-ups in the same nanoTime
     * tick still differ.
     */
    private static final AtomicInteger COUNT = new AtomicInteger();

    private Operators() {
    }

    /**
     * The stub server's API, used for state the app can't set itself, such as verification, fare
     * changes and issued operator tokens.
     */
    static RyderApi api() {
        return server().ryder;
    }

    /** Signs a new user up through the server, stores it as the app does and sets its verification state. */
    static String signUp(boolean mobileVerified, boolean emailVerified) {
        // The value incremented here is the one the phone number below reads with COUNT.get().
        String email = "rider" + System.nanoTime() + COUNT.incrementAndGet() + "@example.com";
        // Builds "9" followed by nine digits: (nanoTime/1000 + COUNT) mod 1_000_000_000,
        // zero-padded by %09d, so 42 gives "9000000042", ten digits in all.
        NetDataUserSignUp signUp = new NetDataUserSignUp("Asha Rao", email, "secret1", "secret1",
                "9" + String.format("%09d", (System.nanoTime() / 1000 + COUNT.get()) % 1_000_000_000L));
        signUp.setMobileCountryCode("+91");
        // Parses the sign-up reply into a DataUser and saves it, so the screens opened later find
        // this user stored.
        DataUser.saveUserToPref(DataUser.getUserData(send(signUp)));
        // Verification is set on the server only after sign-up, since the sign-up request carries
        // no such state.
        api().setVerified(email, mobileVerified, emailVerified);
        return email;
    }

    /** Sends the request and returns the 2xx body. */
    static String send(BaseNetData data) {
        // A one-element array lets the anonymous callback hand the body to the wait below.
        String[] body = new String[1];
        new MyNetUtil().request(data, new MyNetUtil.MyNetCallbacks() {
            // A Volley error still fills the slot, with an "error " prefix, so the wait ends and
            // the assertion fails with the error text.
            public void onErrorResponse(VolleyError e) { body[0] = "error " + e; }
            // Only onResponse and onErrorResponse end the wait; these two callbacks record
            // nothing.
            public void onErrorResponseData(ErrorResponseData e) { }
            public void onResponse(String response) { body[0] = response; }
            public void onResponseCode(int code) { }
        });
        waitUntil(() -> body[0] != null);
        // The body is the assertion message, so a failure shows what the server said.
        assertTrue(body[0], !body[0].startsWith("error "));
        return body[0];
    }

    /** MG Road to Forum Mall, now. */
    static ActivityShowOperatorsList openOperators() {
        // The default trip used by most tests.
        return openOperators(place("MG Road", "MG Road, Shanthala Nagar, Bengaluru", 12.9755, 77.6068),
                place("Forum Mall", "Forum Mall, Koramangala, Bengaluru", 12.9345, 77.6112));
    }

    /** Creates the trip, now, and opens its operator list as FragmentDestinationPoint does. */
    static ActivityShowOperatorsList openOperators(DataLocation from, DataLocation to) {
        NetDataCreateTrip trip = new NetDataCreateTrip();
        trip.setDestinationLocation(to);
        trip.setStartLocation(from);
        // The start time is sent in seconds.
        trip.setStartTime(System.currentTimeMillis() / 1000);
        trip.setMode("hitching");
        trip.setNumberOfPassengers(1);
        String response = send(trip);
        // The server's id is stored as a string; the fields set from here on are set after the
        // request has completed, so they reach only the activity, through the intent extra.
        trip.setTripId(Util.getIntFromJson(Util.getJSONFromString(response), "id") + "");
        trip.setStartPlaceName(from.getName());
        trip.setDestinationPlaceName(to.getName());
        trip.setStartTimeString(RuntimeEnvironment.getApplication().getString(R.string.now));
        trip.setFareChartClassificationName("p2p");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityShowOperatorsList.class);
        intent.putExtra("NET_TRIP_DATA", trip);
        // setup() runs the activity through create, start and resume, so it is ready for taps.
        return Robolectric.buildActivity(ActivityShowOperatorsList.class, intent).setup().get();
    }

    static DataLocation place(String name, String address, double lat, double lng) {
        DataLocation location = new DataLocation();
        location.setName(name);
        location.setAddress(address);
        location.setLat(lat);
        location.setLng(lng);
        return location;
    }

    /** Taps a tab of the transport type holder (R.id.taxi, shared_taxi, bike, public_transport). */
    static void tab(Activity activity, int id) {
        // Each tab holds a selected and an unselected view; the click goes to whichever one is
        // visible.
        View tab = activity.findViewById(id);
        tab.findViewById(tab.findViewById(R.id.un_selected).getVisibility() == View.VISIBLE ? R.id.un_selected : R.id.selected).performClick();
    }

    /** Opens a tab and waits for its operators. */
    static FragmentShowOperatorsList list(ActivityShowOperatorsList activity, int tabId) {
        tab(activity, tabId);
        // Operators load from the server, so this waits for both the list fragment and at least
        // one row.
        waitUntil(() -> activity.getAttachedFragment() instanceof FragmentShowOperatorsList && !rows(activity).isEmpty());
        return (FragmentShowOperatorsList) activity.getAttachedFragment();
    }

    /** The operator rows the list shows, in order. */
    static List<DataOperator> rows(ActivityShowOperatorsList activity) {
        // Returns an empty list when there is no view, no list, no adapter, or the list is hidden,
        // so a screen that shows an empty-result holder reads as no rows.
        List<DataOperator> rows = new ArrayList<>();
        View view = activity.getAttachedFragment().getView();
        ListView list = view == null ? null : view.findViewById(R.id.operator_list);
        if (list == null || list.getAdapter() == null || list.getVisibility() != View.VISIBLE) return rows;
        // With header views, ListView.getAdapter() counts headers among its positions, so starting
        // at getHeaderViewsCount() skips them.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) rows.add((DataOperator) list.getAdapter().getItem(i));
        return rows;
    }

    /** The row's view as the list binds it. */
    static View row(ActivityShowOperatorsList activity, String taxiName) {
        // Binds a fresh view for the row's adapter position, offset by the headers, so taps go
        // through the listeners the adapter sets.
        ListView list = activity.getAttachedFragment().getView().findViewById(R.id.operator_list);
        List<DataOperator> rows = rows(activity);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getTaxiName().equals(taxiName)) return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
        }
        // Lists the names present, so a failure shows what the list held.
        throw new AssertionError("no row " + taxiName + " in " + names(rows));
    }

    static void book(ActivityShowOperatorsList activity, String taxiName) {
        // Taps the book button in that freshly bound row view.
        row(activity, taxiName).findViewById(R.id.button_book_now).performClick();
    }

    static List<String> names(List<DataOperator> rows) {
        List<String> names = new ArrayList<>();
        for (DataOperator o : rows) names.add(o.getTaxiName());
        return names;
    }

    /** Waits for a shown dialog with this title and returns it. */
    static Dialog dialog(String title) {
        // The array carries the match out of the lambda.
        Dialog[] found = new Dialog[1];
        waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView t = d == null ? null : d.findViewById(R.id.service_provider_name);
            // Only the latest dialog is checked, and only while it is showing with a title view
            // whose text equals the title; an earlier dialog with the same title is not found.
            if (d != null && d.isShowing() && t != null && t.getText().toString().equals(title)) found[0] = d;
            return found[0] != null;
        });
        assertNotNull(found[0]);
        return found[0];
    }

    /** Opens the filter screen from the list's menu. */
    static ActivityFilter filter(ActivityShowOperatorsList activity) {
        // Taps the filter button, then takes and consumes the intent the list started for a
        // result.
        activity.getAttachedFragment().getView().findViewById(R.id.fab_more_filter).performClick();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ActivityFilter.class.getName(), started.getComponent().getClassName());
        // Builds the filter from that very intent, so it sees the extras the list sent.
        return Robolectric.buildActivity(ActivityFilter.class, started).setup().get();
    }

    /** Taps Apply and hands the filter's result back to the list. */
    static void apply(ActivityShowOperatorsList activity, ActivityFilter filter) {
        // Apply must finish the filter; a filter that stays open fails here.
        filter.findViewById(R.id.button_apply).performClick();
        assertTrue(filter.isFinishing());
        // Passes the filter's own intent together with its result code and data, so the shadow can
        // match the request the list started and deliver onActivityResult to it.
        shadowOf(activity).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
    }

    static List<String> carTypes(List<DataOperator> rows) {
        List<String> types = new ArrayList<>();
        // Reads the classification name of each row's product type.
        for (DataOperator o : rows) types.add(o.getOperatorProductType().getProductClassification().getName());
        return types;
    }

    /** The user's trips as the server holds them, newest first. */
    static JSONObject lastTrip() {
        try {
            // Index 0 is the newest trip; an empty array makes getJSONObject throw, which surfaces
            // as an AssertionError.
            return new JSONArray(send(new NetDataGetMyTrips())).getJSONObject(0);
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Checks that the list started the tracking screen for a booking and returns the trip request id. */
    static String trackedRequest(ActivityShowOperatorsList activity) {
        Intent[] next = new Intent[1];
        // The assignment inside the lambda keeps the intent that ended the wait.
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(ActivityTrachRide.class.getName(), next[0].getComponent().getClassName());
        // A booking that opens tracking also finishes the list.
        assertTrue(activity.isFinishing());
        return next[0].getStringExtra("KEY_TRIP_ID");
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
