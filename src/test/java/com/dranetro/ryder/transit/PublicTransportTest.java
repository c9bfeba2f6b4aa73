/*
 * Drives the rider app's public transport screens end to end under Robolectric against a test
 * server. Each test signs up a fresh user, creates a trip through the app's own network layer, and
 * opens the results, itinerary, filter and saved-route screens from intents. Helpers read screens
 * back as strings: texts() joins visible text, rows() flattens each option and routes() reduces it
 * to its rides, so assertions compare plain lists. Screens started for a result are built by hand,
 * and their result is handed back with receiveResult. Saved routes live in the app's database,
 * which is emptied before every test.
 */
package com.dranetro.ryder.transit;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dranetro.ryder.BaseApplication;
import com.dranetro.ryder.MyNetUtil;
import com.dranetro.ryder.R;
import com.dranetro.ryder.RyderTestSupport;
import com.dranetro.ryder.activity.ActivityEstimation;
import com.dranetro.ryder.activity.ActivityMain;
import com.dranetro.ryder.activity.ActivityPublicTransportFilter;
import com.dranetro.ryder.activity.ActivityPublicTransportTrack;
import com.dranetro.ryder.activity.ActivitySavedPublicTransport;
import com.dranetro.ryder.activity.ActivityShowOperatorsList;
import com.dranetro.ryder.activity.ActivityTrachRide;
import com.dranetro.ryder.data.DataLocation;
import com.dranetro.ryder.data.DataPublicTransport;
import com.dranetro.ryder.data.DataUser;
import com.dranetro.ryder.data.EnumTransportationType;
import com.dranetro.ryder.data.ErrorResponseData;
import com.dranetro.ryder.database.DataSource;
import com.dranetro.ryder.helper.GSONHelper;
import com.dranetro.ryder.netdata.BaseNetData;
import com.dranetro.ryder.netdata.NetDataCreateTrip;
import com.dranetro.ryder.netdata.NetDataFindStops;
import com.dranetro.ryder.netdata.NetDataGetMatchCabs;
import com.dranetro.ryder.netdata.NetDataUserSignUp;
import com.dranetro.ryder.utils.PreferenceUtil;

import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import com.dranetro.ryder.utils.Util;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static com.dranetro.ryder.RyderTestSupport.follow;
import static com.dranetro.ryder.RyderTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Public transport options for a trip, following an itinerary, saved routes; then their rules. */
@RunWith(RobolectricTestRunner.class)
public class PublicTransportTest {

    /**
     * Counter shared by all tests in the JVM; each signUp takes the next value, so every test gets
     * its own email and phone number on the server.
     */
    private static final AtomicInteger USERS = new AtomicInteger();
    // Places of the server's city: bus station, metro line stops and the 335E bus route.
    private static final double[] BUS_STATION = {12.9774, 77.5713}, INDIRANAGAR = {12.9719, 77.6412},
            CUBBON_PARK = {12.9763, 77.5929}, MARATHAHALLI = {12.9569, 77.7011}, HEBBAL = {13.0358, 77.5970};

    /**
     * Email of the user signed up for the current test; the itinerary test changes this user's
     * verification flags on the server through it.
     */
    private String email;

    /**
     * Runs before every test: signs up through the app's request class, stores the user in
     * preferences so later app requests go out as that user, then clears saved routes.
     */
    @Before
    public void signUp() {
        // Zero-padded to five digits: the third call gives "00003", so the phone becomes
        // "9877000003", ten digits, and the email stays unique.
        String n = String.format("%05d", USERS.incrementAndGet());
        email = "tara" + n + "@transit.example";
        NetDataUserSignUp signUp = new NetDataUserSignUp("Tara", email, "secret1", "secret1", "98770" + n);
        signUp.setMobileCountryCode("+91");
        // The sign-up reply is parsed into the user kept in preferences, which is what the later
        // screens run as.
        DataUser.saveUserToPref(DataUser.getUserData(send(signUp)));
        // the app's database helper lives as long as the JVM: start without routes saved by other tests
        DataSource storage = new DataSource(BaseApplication.getInstance());
        // Deletes by id over the list read up front, so each test's counts of saved routes (one,
        // two, none) start from zero.
        for (DataPublicTransport route : storage.getPublicTransportOfflineList()) storage.deleteSavedPublicTransport(route.getId());
    }

    /** The trip's options listed by arrival, sorted by cost and by arrival, and grouped by the filter screen's choice. */
    @Test
    public void publicTransportOptionsAreListedSortedAndFiltered() {
        // Sorted by arrival, the Bus Station to Indiranagar trip gives four options, the Purple
        // Line first and the 335E last.
        ActivityShowOperatorsList results = openResults(createTrip(BUS_STATION, "Bus Station", INDIRANAGAR, "Indiranagar"));
        assertEquals(5, PreferenceUtil.getInstance().getIntValue("LAST_FRAGMENT_ATTACHED", 0));
        // Adapter position 0 is the list header holding the trip's place names; rows() skips it by
        // starting at the header count.
        View header = list(results).getAdapter().getView(0, null, list(results));
        assertEquals("Bus Station", ((TextView) header.findViewById(R.id.text_from)).getText().toString());
        assertEquals("Indiranagar", ((TextView) header.findViewById(R.id.text_to)).getText().toString());
        List<String> rows = rows(results);
        assertEquals(4, rows.size());
        // Fare and first stop are matched exactly, while the departure time between them is left
        // open with ".*".
        assertTrue(rows.get(0), rows.get(0).matches("Train Purple Line at .*\\|₹ 30\\|From Kempegowda Bus Station"));
        assertTrue(rows.get(3), rows.get(3).matches("Bus 335E at .*\\|₹ 20\\|From Kempegowda Bus Station"));

        // Sorting by cost puts the ₹ 20 bus ahead of the ₹ 30 train; sorting by arrival again must
        // give back exactly the first listing.
        results.findViewById(R.id.fab_sort_by_cost).performClick();
        assertTrue(rows(results).get(0).startsWith("Bus 335E"));
        results.findViewById(R.id.fab_sort_by_eta).performClick();
        assertEquals(rows, rows(results));

        // Mask 1 selects only the bus toggle; the rows then gain "Suggested" and "More" labels,
        // which rows() puts in front of the first ride.
        filter(results, 1);
        assertTrue(rows(results).get(0).startsWith("Suggested|Bus 335E"));
        assertTrue(rows(results).get(1).startsWith("More|Train Purple Line"));
    }

    /** A row opens the itinerary; page to the bus from a walk and check in there, see its stops, book a cab instead of the walk (refused until the email is verified), save the route. */
    @Test
    public void anItineraryIsFollowedLegByLeg() throws Exception {
        // The third flag stays false, so the cab booking below is refused with the email message;
        // it is set true later to let the same booking through.
        RyderTestSupport.server().ryder.setVerified(email, true, false);
        PreferenceUtil prefs = PreferenceUtil.getInstance();
        // The device's current location is put in preferences as Cubbon Park, the same place the
        // trip starts from.
        prefs.setFloatValue("LOCATION_CURRENT_LATITUDE", (float) CUBBON_PARK[0]);
        prefs.setFloatValue("LOCATION_CURRENT_LONGITUDE", (float) CUBBON_PARK[1]);
        prefs.setStringValue("LOCATION_CURRENT_ADDRESS", "Cubbon Park");
        prefs.setStringValue("LOCATION_CURRENT_CITY", "Bengaluru");
        ActivityShowOperatorsList results = openResults(createTrip(CUBBON_PARK, "Cubbon Park", MARATHAHALLI, "Marathahalli"));
        assertTrue(rows(results).get(1).startsWith("Bus 335E"));
        // Item positions count the header, so position 2 is the second option, the 335E checked
        // just above.
        shadowOf(list(results)).performItemClick(2);
        ActivityPublicTransportTrack track = follow(results, ActivityPublicTransportTrack.class);
        ListView legs = track.findViewById(R.id.leg_list);
        // Three legs: the first is a walk to MG Road and the second is the 335E bus.
        assertEquals(3, legs.getAdapter().getCount());
        assertTrue(texts(leg(legs, 0)), texts(leg(legs, 0)).contains("MG Road"));
        assertTrue(texts(leg(legs, 1)), texts(leg(legs, 1)).contains("335E towards ITPL"));

        // Navigating from the first leg hides the leg list and shows a pager with one page per
        // leg, starting at the walk.
        leg(legs, 0).findViewById(R.id.navigate).performClick();
        ViewPager pages = track.findViewById(R.id.nav_pager);
        assertEquals(View.GONE, legs.getVisibility());
        // page() stays null until the current page's fragment has a view, so the test waits for
        // it.
        waitUntil(() -> page(pages) != null);
        assertTrue(texts(page(pages)), texts(page(pages)).contains("MG Road"));
        // Page 1 is the bus leg, which offers the check-in.
        pages.setCurrentItem(1);
        assertTrue(texts(page(pages)), texts(page(pages)).contains("Check in to get a notification for this bus"));
        page(pages).findViewById(R.id.check_in).performClick();
        // The occupancy dialog's few-seats option is tapped; the server is checked below for
        // FEW_SEATS_AVAILABLE on this run.
        ShadowDialog.getLatestDialog().findViewById(R.id.view_occupancy_check_in_few_seats).findViewById(R.id.holder).performClick();
        waitUntil(() -> texts(page(pages)).contains("Checked In"));
        // Back from the pager returns to the leg list, where the bus leg now reads as checked in.
        track.onBackPressed();
        assertTrue(texts(leg(legs, 1)), legs.isShown() && texts(leg(legs, 1)).contains("Checked In"));
        DataPublicTransport.Leg bus = (DataPublicTransport.Leg) legs.getAdapter().getItem(1);
        // Asks the server directly for the stops of this bus run by its agency trip id, to confirm
        // the check-in reached it with the chosen occupancy.
        NetDataFindStops run = new NetDataFindStops();
        run.setAgencyTripId(bus.getTripId());
        assertEquals("FEW_SEATS_AVAILABLE", new JSONArray(send(run)).getJSONObject(0).getString("occupancy"));

        // Opening the bus leg's details loads its stops into the leg object itself, which is why
        // the wait polls bus.getStops().
        leg(legs, 1).findViewById(R.id.wait_bus_details).findViewById(R.id.open_close_view).findViewById(R.id.holder).performClick();
        waitUntil(() -> bus.getStops() != null);
        String stops = texts(leg(legs, 1));
        // Stops must be listed in travel order from the boarding stop on; Kempegowda Bus Station,
        // on the route before boarding, must not appear.
        assertTrue(stops, stops.matches(".*MG Road.*Indiranagar 100 Feet Road.*Marathahalli Bridge.*"));
        assertFalse(stops, stops.contains("Kempegowda Bus Station"));
        // the walk's details list its steps
        leg(legs, 0).findViewById(R.id.wait_walk_details).findViewById(R.id.open_close_view).findViewById(R.id.holder).performClick();
        String walkSteps = texts(leg(legs, 0));
        // (?s) lets ".*" span line breaks in the step texts; the direction is whatever lower-case
        // words the first step gives.
        assertTrue(walkSteps, walkSteps.matches("(?s).*depart towards [a-z ]+ to MG Road.*"));

        View walk = leg(legs, 0);
        ViewGroup cabs = walk.findViewById(R.id.pickup_cabs_holder);
        View jugnoo = null;
        // Among the cab offers attached to the walk, the one whose text names that operator is
        // taken; tapping it starts the estimation screen rather than booking.
        for (int i = 0; i < cabs.getChildCount(); i++) if (texts(cabs.getChildAt(i)).contains("Jugnoo")) jugnoo = cabs.getChildAt(i);
        jugnoo.performClick();
        // The estimation screen is built from the started intent; its book button sets its result,
        // which is handed back to the itinerary as Android would.
        Intent estimate = shadowOf(track).getNextStartedActivity();
        ActivityEstimation estimation = Robolectric.buildActivity(ActivityEstimation.class, estimate).setup().get();
        estimation.findViewById(R.id.bt_book_taxi).performClick();
        shadowOf(track).receiveResult(estimate, Activity.RESULT_OK, shadowOf(estimation).getResultIntent());
        // With the email unverified the booking ends in this toast; after the flag is set, the
        // same result is delivered again and this time the ride screen starts.
        waitUntil(() -> "Please verify your email address before booking a cab.".equals(ShadowToast.getTextOfLatestToast()));
        RyderTestSupport.server().ryder.setVerified(email, true, true);
        shadowOf(track).receiveResult(estimate, Activity.RESULT_OK, shadowOf(estimation).getResultIntent());
        // waitForStart polls because the ride screen is started only after the booking reply
        // arrives.
        Intent ride = waitForStart(track);
        assertEquals(ActivityTrachRide.class.getName(), ride.getComponent().getClassName());
        // The ride screen is told it came from public transport, and the walk leg now reads as
        // booked.
        assertTrue(ride.getBooleanExtra(ActivityTrachRide.KEY_FROM_PUBLIC_TRANSPORT, false));
        assertTrue(texts(leg(legs, 0)).contains("Jugnoo Booked"));

        // Saving removes the save action; the database then holds this one route, with 335E as its
        // second leg.
        save(track);
        assertEquals("Route saved", ShadowToast.getTextOfLatestToast());
        List<DataPublicTransport> saved = new DataSource(track).getPublicTransportOfflineList();
        assertEquals(1, saved.size());
        assertEquals("335E", saved.get(0).getLegs().get(1).getRoute());
    }

    /** The main screen's menu opens the saved routes, which list the saved route, open it and delete it. */
    @Test
    public void savedRoutesAreListedOpenedAndDeleted() {
        // The first option in the server's order is the Purple Line one, opened directly without
        // the results screen.
        ActivityPublicTransportTrack track = openItinerary(itineraries(createTrip(BUS_STATION, "Bus Station", INDIRANAGAR, "Indiranagar")).get(0));
        save(track);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // The main screen's menu item starts the saved routes screen, and follow builds it from
        // that start.
        shadowOf(main).clickMenuItem(R.id.action_saved_routes);
        ActivitySavedPublicTransport saved = follow(main, ActivitySavedPublicTransport.class);
        // Saved routes load after setup, so the list is polled until the one row appears.
        waitUntil(() -> rows(saved).size() == 1);
        assertTrue(rows(saved).get(0), rows(saved).get(0).matches("Train Purple Line at .*\\|₹ 30\\|From Kempegowda Bus Station"));

        // Tapping the row's content opens the saved itinerary; a route opened from the saved list
        // has no save action.
        row(saved, 0).findViewById(R.id.view_content_holder).performClick();
        ActivityPublicTransportTrack opened = follow(saved, ActivityPublicTransportTrack.class);
        ListView legs = opened.findViewById(R.id.leg_list);
        assertTrue(texts(leg(legs, 1)), texts(leg(legs, 1)).contains("Purple Line towards Indiranagar 100 Feet Road"));
        assertNull(opened.findViewById(R.id.action_save_route));

        // Deleting the only row shows the "no records" view and also removes the route from the
        // database.
        row(saved, 0).findViewById(R.id.delete).performClick();
        waitUntil(() -> saved.findViewById(R.id.no_records).getVisibility() == View.VISIBLE);
        assertTrue(rows(saved).isEmpty());
        assertTrue(new DataSource(saved).getPublicTransportOfflineList().isEmpty());
    }

    /** The sort buttons and the filter screen's bitmask: bus, train, AC, no transfers, alone or combined, and the suggested grouping. */
    @Test
    public void optionsAreSortedAndGroupedByTheFilter() {
        // by arrival: Purple Line then 335E; 335E alone; AC KIA-9 then 500D; 356 then 500D
        ActivityShowOperatorsList results = openResults(createTrip(BUS_STATION, "Bus Station", MARATHAHALLI, "Marathahalli"));
        // Arrival order; the cost sort puts the cheapest, 335E alone, first and swaps the two 500D
        // options.
        assertEquals(Arrays.asList("PURPLE+335E", "335E", "KIA-9+500D", "356+500D"), routes(results));
        results.findViewById(R.id.fab_sort_by_cost).performClick();
        assertEquals(Arrays.asList("335E", "PURPLE+335E", "356+500D", "KIA-9+500D"), routes(results));

        // bus alone: every ride a bus; the group keeps the current (cost) order
        assertEquals(0, filter(results, 1));
        assertEquals(Arrays.asList("Suggested:335E", "356+500D", "KIA-9+500D", "More:PURPLE+335E"), routes(results));
        // Sorting again drops the labels and lists by arrival.
        results.findViewById(R.id.fab_sort_by_eta).performClick();
        assertEquals(Arrays.asList("PURPLE+335E", "335E", "KIA-9+500D", "356+500D"), routes(results));
        // no transfers: one ride at most
        assertEquals(1, filter(results, 8));
        assertEquals(Arrays.asList("Suggested:335E", "More:PURPLE+335E", "KIA-9+500D", "356+500D"), routes(results));
        // combined bits: some ride of each kind (a bus and an AC service)
        results.findViewById(R.id.fab_sort_by_eta).performClick();
        // Opens with 8 from the no-transfer filter; 1 | 4 = 5 sets the bus and AC toggles, and two
        // options qualify.
        assertEquals(8, filter(results, 1 | 4));
        assertEquals(Arrays.asList("Suggested:PURPLE+335E", "KIA-9+500D", "More:335E", "356+500D"), routes(results));
        results.findViewById(R.id.fab_sort_by_eta).performClick();
        // Opens with the 5 just applied; 2 | 1 = 3 sets train and bus, and only the Purple Line
        // plus 335E option has both.
        assertEquals(5, filter(results, 2 | 1));
        assertEquals(Arrays.asList("Suggested:PURPLE+335E", "More:335E", "KIA-9+500D", "356+500D"), routes(results));
        // train alone or AC alone: every ride; none qualifies here, so all are "more"
        for (int mask : new int[]{2, 4}) {
            // Each pass sorts by arrival first, so the unlabelled rows after "More" keep arrival
            // order.
            results.findViewById(R.id.fab_sort_by_eta).performClick();
            filter(results, mask);
            assertEquals(Arrays.asList("More:PURPLE+335E", "335E", "KIA-9+500D", "356+500D"), routes(results));
        }
        // no bits: all suggested
        filter(results, 0);
        assertEquals(Arrays.asList("Suggested:PURPLE+335E", "335E", "KIA-9+500D", "356+500D"), routes(results));

        // AC alone where one option is AC all the way
        ActivityShowOperatorsList hebbal = openResults(createTrip(BUS_STATION, "Bus Station", HEBBAL, "Hebbal"));
        filter(hebbal, 4);
        assertEquals(Arrays.asList("Suggested:KIA-9", "More:335E+500D", "356+500D"), routes(hebbal));
    }

    /** Deleting one of several saved routes removes that one only, on screen and in storage; none left shows "no records". */
    @Test
    public void deletingSavedRoutes() {
        // Options 0 and 3 in server order are the Purple Line and the 335E routes; the saved list
        // shows the 335E one first.
        List<DataPublicTransport> options = itineraries(createTrip(BUS_STATION, "Bus Station", INDIRANAGAR, "Indiranagar"));
        for (int i : new int[]{0, 3}) save(openItinerary(options.get(i)));
        ActivitySavedPublicTransport saved = Robolectric.buildActivity(ActivitySavedPublicTransport.class).setup().get();
        waitUntil(() -> rows(saved).size() == 2);
        assertTrue(rows(saved).get(0).startsWith("Bus 335E"));

        // Deleting the first row leaves only the Purple Line route, on screen and in the database,
        // and "no records" stays hidden while a row remains.
        row(saved, 0).findViewById(R.id.delete).performClick();
        waitUntil(() -> rows(saved).size() == 1);
        assertTrue(rows(saved).get(0).startsWith("Train Purple Line"));
        assertEquals("Purple Line", new DataSource(saved).getPublicTransportOfflineList().get(0).getLegs().get(1).getRoute());
        assertEquals(View.GONE, saved.findViewById(R.id.no_records).getVisibility());

        // A fresh saved-routes screen reads the remaining route from the database, so the earlier
        // deletion must have been stored; deleting this one too shows "no records".
        ActivitySavedPublicTransport again = Robolectric.buildActivity(ActivitySavedPublicTransport.class).setup().get();
        waitUntil(() -> rows(again).size() == 1);
        row(again, 0).findViewById(R.id.delete).performClick();
        waitUntil(() -> again.findViewById(R.id.no_records).getVisibility() == View.VISIBLE);
        assertTrue(new DataSource(again).getPublicTransportOfflineList().isEmpty());
    }

    // ----- helpers -----

    /** Sends a request through the app's network layer and waits for the reply (null on an error). */
    private static String send(BaseNetData netData) {
        // One-element arrays act as mutable holders, because the anonymous callback can only
        // capture effectively final locals.
        String[] reply = new String[1];
        boolean[] done = new boolean[1];
        new MyNetUtil().request(netData, new MyNetUtil.MyNetCallbacks() {
            @Override
            public void onResponse(String response) {
                reply[0] = response;
                done[0] = true;
            }

            // An error ends the wait without a reply, so send returns null; onErrorResponseData
            // and onResponseCode never end it.
            @Override
            public void onErrorResponse(VolleyError error) {
                done[0] = true;
            }

            @Override
            public void onErrorResponseData(ErrorResponseData error) {
            }

            @Override
            public void onResponseCode(int responseCode) {
            }
        });
        // Blocks until onResponse or onErrorResponse has run.
        waitUntil(() -> done[0]);
        return reply[0];
    }

    /** Creates a trip for tomorrow 09:00:30 (fixed: at 09:00:00 sharp the 09:00 departures are still caught) as the destination screen does, with the server's id. */
    private static NetDataCreateTrip createTrip(double[] from, String fromName, double[] to, String toName) {
        NetDataCreateTrip trip = new NetDataCreateTrip();
        trip.setStartLocation(place(from, fromName));
        trip.setDestinationLocation(place(to, toName));
        // The time is built in Asia/Kolkata and turned into epoch seconds, so the day and hour are
        // the city's whatever the JVM's zone.
        trip.setStartTime(ZonedDateTime.now(ZoneId.of("Asia/Kolkata")).plusDays(1).withHour(9).withMinute(0).withSecond(30).toEpochSecond());
        trip.setMode("hitching");
        trip.setNumberOfPassengers(1);
        // The trip is posted first so the server assigns its id, read from the reply's "id" field;
        // the fields set after this are not part of that request.
        trip.setTripId(Util.getIntFromJson(Util.getJSONFromString(send(trip)), "id") + "");
        trip.setStartPlaceName(fromName);
        trip.setDestinationPlaceName(toName);
        trip.setStartTimeString("09:00 AM");
        trip.setFareChartClassificationName("p2p");
        return trip;
    }

    /**
     * Builds a location whose address is the name plus ", Bengaluru", e.g. "Indiranagar,
     * Bengaluru".
     */
    private static DataLocation place(double[] latLng, String name) {
        DataLocation place = new DataLocation();
        place.setLat(latLng[0]);
        place.setLng(latLng[1]);
        place.setName(name);
        place.setAddress(name + ", Bengaluru");
        return place;
    }

    /** Opens the results for the trip (public transport is the first-run tab) and waits for the options. */
    private static ActivityShowOperatorsList openResults(NetDataCreateTrip trip) {
        Intent intent = new Intent(BaseApplication.getInstance(), ActivityShowOperatorsList.class).putExtra(ActivityShowOperatorsList.NET_TRIP_DATA, trip);
        ActivityShowOperatorsList results = Robolectric.buildActivity(ActivityShowOperatorsList.class, intent).setup().get();
        // Options arrive from the server after setup, so the list is polled until it has a row.
        waitUntil(() -> !rows(results).isEmpty());
        return results;
    }

    /**
     * The results list and the saved-routes list share this view id, so the row helpers work on
     * both screens.
     */
    private static ListView list(Activity results) {
        return results.findViewById(R.id.operator_list);
    }

    /** Each option as shown: [suggestion|]first ride|fare|first stop. */
    private static List<String> rows(Activity results) {
        ListView list = list(results);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        // Starts after the header rows; a null adapter yields an empty list, which is what
        // openResults polls on.
        for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            String text = "";
            for (int id : new int[]{R.id.suggestion_text, R.id.tv_bus_details, R.id.tv_totalcost, R.id.tv_source_dest}) {
                // Every field but the last is followed by "|"; hidden fields give "", so a row
                // without a suggestion starts with "|".
                text += texts(row.findViewById(id)) + (id == R.id.tv_source_dest ? "" : "|");
            }
            // Only that leading "|" is removed: "|Bus 335E at …|₹ 20|From …" becomes "Bus 335E at
            // …|₹ 20|From …".
            rows.add(text.replaceFirst("^\\|", ""));
        }
        return rows;
    }

    private static View leg(ListView legs, int position) {
        // The position goes to the adapter as is; no header offset is added, unlike row().
        return legs.getAdapter().getView(position, null, legs);
    }

    /** The visible texts under a view, joined with "|". */
    private static String texts(View view) {
        // Views that are invisible or gone yield "", and so do their children, so collapsed
        // details and hidden labels drop out.
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText().toString().trim();
        StringBuilder out = new StringBuilder();
        // A view that is neither a TextView nor a ViewGroup gives "".
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            // Empty child texts are skipped, so no "||" appears: children "Bus 335E", "" and "₹
            // 20" give "Bus 335E|₹ 20".
            if (!text.isEmpty()) out.append(out.length() == 0 ? "" : "|").append(text);
        }
        return out.toString();
    }

    /**
     * Opens the filter screen from the results, sets the transport toggles to the mask, applies, and hands the
     * result back; returns the mask the screen opened with.
     */
    private static int filter(ActivityShowOperatorsList results, int mask) {
        results.findViewById(R.id.fab_more_filter).performClick();
        // The intent the results screen started is taken from its shadow and the filter screen
        // built from it; the tests expect it to open with the toggles last applied.
        Intent request = shadowOf(results).getNextStartedActivity();
        ActivityPublicTransportFilter screen = Robolectric.buildActivity(ActivityPublicTransportFilter.class, request).setup().get();
        // Toggle i stands for bit 1 << i: bus 1, train 2, AC 4, no transfer 8.
        int[] toggles = {R.id.bus, R.id.train, R.id.ac_service, R.id.no_transfer};
        int shown = 0;
        for (int i = 0; i < toggles.length; i++) {
            View toggle = screen.findViewById(toggles[i]);
            // Records the toggles as the screen opened: bus and AC selected give 1 | 4 = 5.
            shown |= toggle.isSelected() ? 1 << i : 0;
            // Only toggles whose state differs from the mask are clicked, because a click flips
            // the toggle.
            if (toggle.isSelected() != ((mask & 1 << i) != 0)) toggle.findViewById(R.id.holder).performClick();
        }
        screen.findViewById(R.id.button_apply).performClick();
        assertTrue(screen.isFinishing());
        // The result code and intent come from the filter screen itself and are delivered to the
        // results screen against the original request.
        shadowOf(results).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return shown;
    }

    /** The trip's options as the server lists them. */
    private static List<DataPublicTransport> itineraries(NetDataCreateTrip trip) {
        // Asks the server for the trip's public transport matches and parses them with the app's
        // own Gson.
        NetDataGetMatchCabs match = new NetDataGetMatchCabs(trip.getTripId());
        match.setEnumTransportationType(EnumTransportationType.PUBLIC_TRANSPORT);
        return GSONHelper.mGson.fromJson(send(match), new TypeToken<List<DataPublicTransport>>() {}.getType());
    }

    private static ActivityPublicTransportTrack openItinerary(DataPublicTransport itinerary) {
        Intent intent = new Intent(BaseApplication.getInstance(), ActivityPublicTransportTrack.class).putExtra(ActivityPublicTransportTrack.PUBLIC_TRANS_DATA, itinerary);
        return Robolectric.buildActivity(ActivityPublicTransportTrack.class, intent).setup().get();
    }

    /** Taps the itinerary's save action, which then goes away. */
    private static void save(ActivityPublicTransportTrack track) {
        track.findViewById(R.id.action_save_route).performClick();
        // The action disappears once the route is stored, so its absence marks the save as
        // finished.
        waitUntil(() -> track.findViewById(R.id.action_save_route) == null);
    }

    private static View row(Activity screen, int position) {
        ListView list = list(screen);
        // Adds the header count, so position 0 is the first option rather than the header.
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    /** Each option as [suggestion:]rides, e.g. "Suggested:PURPLE+335E". */
    private static List<String> routes(Activity results) {
        List<String> routes = new ArrayList<>();
        // rows() is called on each pass only for its size.
        for (int i = 0; i < rows(results).size(); i++) {
            View row = row(results, i);
            // mainLinear holds one child per leg; the first field of each child's details text is
            // taken as its ride name.
            ViewGroup strip = row.findViewById(R.id.mainLinear);
            String rides = "";
            for (int j = 0; j < strip.getChildCount(); j++) {
                String ride = texts(strip.getChildAt(j).findViewById(R.id.view_bus_details)).split("\\|")[0];
                // Children with no ride text are skipped and the rest joined with "+", giving
                // "PURPLE+335E".
                rides += ride.isEmpty() ? "" : (rides.isEmpty() ? "" : "+") + ride;
            }
            String label = texts(row.findViewById(R.id.suggestion_text));
            // A hidden suggestion label gives "", so unlabelled rows show only their rides.
            routes.add(label.isEmpty() ? rides : label + ":" + rides);
        }
        return routes;
    }

    private static View page(ViewPager pages) {
        // The current item's fragment comes from the pager's adapter; until it has a view this
        // returns null.
        return ((FragmentPagerAdapter) pages.getAdapter()).getItem(pages.getCurrentItem()).getView();
    }

    private static Intent waitForStart(Activity from) {
        Intent[] next = new Intent[1];
        // Each poll takes the next started intent off the queue; the wait ends on the first
        // non-null one, which is returned.
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }
}
