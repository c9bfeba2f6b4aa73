/*
 * Runs end-to-end ride tests under Robolectric against the stub server from RyderTestSupport. Each
 * test signs up a fresh user and books a ride through the app's own MyNetUtil, so the server holds
 * the trip and booking before the tracking screen opens. api.advance then moves the booking one
 * status forward at a time, while the test polls the screen's info line, markers, dialogs, toasts
 * and notifications with waitUntil. The single service field is bound into every screen a test
 * opens. That shared service is what lets a test see updates for a ride that no screen is showing
 * turn into notifications.
 */
package com.dranetro.ryder.ride;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dranetro.ryder.MyNetUtil;
import com.dranetro.ryder.R;
import com.dranetro.ryder.activity.ActivityMain;
import com.dranetro.ryder.activity.ActivityRideSummary;
import com.dranetro.ryder.activity.ActivityTrachRide;
import com.dranetro.ryder.data.DataInitiatorTripRequest;
import com.dranetro.ryder.data.DataLocation;
import com.dranetro.ryder.data.DataOperator;
import com.dranetro.ryder.data.DataUser;
import com.dranetro.ryder.data.EnumTransportationType;
import com.dranetro.ryder.data.ErrorResponseData;
import com.dranetro.ryder.fragment.FragmentPackageSummary;
import com.dranetro.ryder.fragment.FragmentRateDriver;
import com.dranetro.ryder.fragment.FragmentRideSummary;
import com.dranetro.ryder.fragment.SyncedMapFragment;
import com.dranetro.ryder.netdata.BaseNetData;
import com.dranetro.ryder.netdata.NetDataCreateTrip;
import com.dranetro.ryder.netdata.NetDataCreateTripRequest;
import com.dranetro.ryder.netdata.NetDataGetMatchCabs;
import com.dranetro.ryder.netdata.NetDataGetMyTrips;
import com.dranetro.ryder.netdata.NetDataUserSignUp;
import com.dranetro.ryder.service.ServiceTrackMessengerCallback;
import com.dranetro.ryder.utils.DateUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import stubserver.RyderApi;

import static com.dranetro.ryder.RyderTestSupport.follow;
import static com.dranetro.ryder.RyderTestSupport.pass;
import static com.dranetro.ryder.RyderTestSupport.server;
import static com.dranetro.ryder.RyderTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A booked ride followed on the tracking screen, cancelled from it, summed up and its driver rated. */
@RunWith(RobolectricTestRunner.class)
public class TrackRideTest {

    /**
     * Serves both as the trip's start location and as the expected position of the pickup marker,
     * and of the driver marker once the driver has arrived.
     */
    private static final LatLng PICKUP = new LatLng(12.9763, 77.5929);
    private final RyderApi api = server().ryder;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created once per test instance; track() hands its onBind binder to each screen, so every
     * screen opened in one test talks to this same service.
     */
    private final ServiceTrackMessengerCallback service = Robolectric.buildService(ServiceTrackMessengerCallback.class).create().get();

    @Test
    public void aRideIsFollowedThroughEachStatusToItsSummary() throws Exception {
        signUp();
        Intent booked = book("p2p", 0);
        String tripRequestId = id(booked);
        ActivityTrachRide track = track(booked).get();
        waitUntil(() -> info(track).equals(app.getString(R.string.waiting_for_driver_location)));
        assertTrue(text(track, R.id.crn).startsWith("CRN"));
        // shown() joins the booking_id text of every dialog shown so far, so a dialog that has
        // since been replaced still counts.
        assertTrue(shown(R.id.booking_id).contains(text(track, R.id.crn)));
        // The test keeps this list and checks its size again after advancing, so it relies on
        // getting the map's live marker list rather than a snapshot.
        List<Marker> markers = markers(track);
        assertEquals(1, markers.size());
        assertEquals(PICKUP, markers.get(0).getPosition());

        // The first advance brings a driver, so the info line switches to an arrival estimate and
        // a second (driver) marker appears away from the pickup.
        api.advance(tripRequestId);
        waitUntil(() -> info(track).startsWith("Your cab arrives in "));
        assertEquals(View.VISIBLE, track.findViewById(R.id.driver_details_holder).getVisibility());
        assertFalse(text(track, R.id.dirver_name).isEmpty());
        assertTrue(text(track, R.id.dirver_car_reg_no).startsWith("KA "));
        assertEquals(2, markers.size());
        assertNotEquals(PICKUP, markers.get(1).getPosition());

        api.advance(tripRequestId);
        waitUntil(() -> info(track).equals(app.getString(R.string.driver_arrived)));
        // Lets two seconds of test time go by before checking that the driver marker now sits on
        // the pickup.
        pass(Duration.ofSeconds(2));
        assertEquals(PICKUP, markers.get(1).getPosition());
        assertEquals(View.VISIBLE, track.findViewById(R.id.cancel_ride).getVisibility());

        api.advance(tripRequestId);
        waitUntil(() -> info(track).equals(app.getString(R.string.your_trip_in_progress)));
        assertEquals(View.GONE, track.findViewById(R.id.cancel_ride).getVisibility());
        // While a screen shows the ride, status changes must not produce notifications.
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());

        // The fourth advance ends the ride, and the tracking screen must finish itself and open
        // the summary.
        api.advance(tripRequestId);
        ActivityRideSummary summary = follow(track, ActivityRideSummary.class);
        assertTrue(track.isFinishing());
        assertTrue(summary.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentRideSummary);
        assertEquals(text(track, R.id.crn), text(summary, R.id.booking_id));
        // Accepts the rupee sign, a space, then a positive integer with no leading zero: "₹ 120"
        // passes, "₹ 0" fails.
        assertTrue(text(summary, R.id.to_pay_fare_value).matches("₹ [1-9][0-9]*"));
    }

    @Test
    public void aRideIsCancelledFromTheTrackingScreen() throws Exception {
        signUp();
        Intent booked = book("p2p", 0);
        ActivityTrachRide track = track(booked).get();
        api.advance(id(booked));
        waitUntil(() -> info(track).startsWith("Your cab arrives in "));

        ListView reasons = openCancelReasons(track);
        // The cancel dialog lists four reasons, and the last one (index 3) is the driver-asked
        // reason.
        assertEquals(4, reasons.getCount());
        assertEquals("Driver asked me to cancel", reasons.getItemAtPosition(3));
        // Position 1 is the reason the server later records as "Changed my mind".
        reasons.performItemClick(null, 1, 1);
        follow(track, ActivityMain.class);
        assertEquals(app.getString(R.string.trip_canceled_successfully), ShadowToast.getTextOfLatestToast());
        // Finishing is polled rather than asserted at once, because it can land after the main
        // screen has been started.
        waitUntil(track::isFinishing);
        JSONObject trip = serverTrip(booked);
        assertEquals("cancelled", trip.getString("status"));
        assertEquals("Changed my mind", trip.getString("cancel_reason"));
        // The booking inside the trip's first initiator trip request must also be marked as
        // cancelled by the user.
        assertEquals("user_cancelled", trip.getJSONArray("initiator_trip_requests").getJSONObject(0).getJSONObject("booking").getString("status"));
    }

    @Test
    public void theDriverOfAFinishedPackageRideIsRated() throws Exception {
        signUp();
        Intent booked = book("4hr40km", 0);
        String tripRequestId = id(booked);
        // Four advances run the booking all the way to its end before any screen opens, so the
        // tracking screen goes straight to the summary.
        for (int i = 0; i < 4; i++) api.advance(tripRequestId);
        ActivityRideSummary summary = follow(track(booked).get(), ActivityRideSummary.class);
        assertTrue(summary.getAttachedFragment() instanceof FragmentPackageSummary);
        // The expected package label keeps its trailing space exactly as the screen renders it.
        assertEquals("4 hr 40 km ", text(summary, R.id.package_type));
        assertEquals("₹ 950", text(summary, R.id.to_pay_fare_value));
        // Back on the summary must not close it, so the rider cannot skip payment and rating.
        summary.onBackPressed();
        assertFalse(summary.isFinishing());

        summary.findViewById(R.id.button_pay).performClick();
        waitUntil(() -> summary.findViewById(R.id.rating_bar) != null);
        assertTrue(summary.getAttachedFragment() instanceof FragmentRateDriver);
        // Submitting with no stars set must show the please_rate error instead of sending
        // anything.
        summary.findViewById(R.id.submit_button).performClick();
        assertEquals(app.getString(R.string.please_rate), text(summary, R.id.error_message));
        ((RatingBar) summary.findViewById(R.id.rating_bar)).setRating(4);
        summary.findViewById(R.id.submit_button).performClick();
        follow(summary, ActivityMain.class);
        assertEquals(app.getString(R.string.thank_you_for_feedback), ShadowToast.getTextOfLatestToast());
        assertTrue(summary.isFinishing());
        List<Integer> ratings = api.driverRatings(tripRequestId);
        // Only the most recent rating stored for this trip request is checked, since earlier
        // entries may exist in the list.
        assertEquals(Integer.valueOf(4), ratings.get(ratings.size() - 1));
    }

    @Test
    public void aLaterPickupIsTrackedOnlyWithADriverAndWithinThirtyMinutes() throws Exception {
        signUp();
        // A pickup 45 minutes ahead, advanced once so a driver is assigned, must still not be
        // tracked. The screen shows only a "details shared later" dialog and returns to main when
        // OK is pressed.
        Intent far = book("p2p", 45);
        api.advance(id(far));
        ActivityController<ActivityTrachRide> farController = track(far);
        ActivityTrachRide farTrack = farController.get();
        waitUntil(() -> latestDialog(R.id.booking_id).equals(app.getString(R.string.driver_details_will_be_shared_later)));
        assertEquals(View.GONE, farTrack.findViewById(R.id.driver_details_holder).getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        follow(farTrack, ActivityMain.class);
        assertTrue(farTrack.isFinishing());
        // Tears the first screen fully down before the second booking is tracked.
        farController.pause().stop().destroy();

        // At 20 minutes ahead the ride falls inside the thirty-minute window. Before a driver
        // exists, a ride status dialog appears and the info line stays hidden; one advance brings
        // the arrival estimate.
        Intent near = book("p2p", 20);
        ActivityTrachRide nearTrack = track(near).get();
        waitUntil(() -> latestDialog(R.id.title).equals(app.getString(R.string.ride_status)));
        assertEquals("", info(nearTrack));
        api.advance(id(near));
        waitUntil(() -> info(nearTrack).startsWith("Your cab arrives in "));
        assertEquals(View.VISIBLE, nearTrack.findViewById(R.id.driver_details_holder).getVisibility());
    }

    @Test
    public void theServiceForwardsOnlyTheShownRideAndNotifiesWhenNoScreenShowsIt() throws Exception {
        signUp();
        Intent first = book("p2p", 0), second = book("p2p", 0);
        ActivityController<ActivityTrachRide> firstTrack = track(first);
        waitUntil(() -> info(firstTrack.get()).equals(app.getString(R.string.waiting_for_driver_location)));
        // Pausing and stopping the first screen means no screen shows its ride when it advances
        // next.
        firstTrack.pause().stop();
        api.advance(id(first));
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        // Notifications are keyed by the trip id that book() stores under the trip-request extra,
        // parsed to an int.
        int firstTripId = Integer.parseInt(first.getStringExtra("KEY_FOR_STRING_INITIATOR_TRIP_REQUEST_ID"));
        waitUntil(() -> notifications.getNotification(firstTripId) != null);
        Notification notification = notifications.getNotification(firstTripId);
        assertEquals(app.getString(R.string.driver_on_the_way), notification.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification must reopen the tracking screen for the same trip request id.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ActivityTrachRide.class.getName(), opens.getComponent().getClassName());
        assertEquals(id(first), opens.getStringExtra("KEY_TRIP_ID"));

        ActivityTrachRide secondTrack = track(second).get();
        waitUntil(() -> info(secondTrack).equals(app.getString(R.string.waiting_for_driver_location)));
        // While the second ride is on screen, a further status for the first ride must neither
        // reach that screen nor update the first ride's notification text.
        api.advance(id(first));
        pass(Duration.ofSeconds(1));
        assertEquals(app.getString(R.string.waiting_for_driver_location), info(secondTrack));
        assertEquals(View.GONE, secondTrack.findViewById(R.id.driver_details_holder).getVisibility());
        assertEquals(app.getString(R.string.driver_on_the_way), notifications.getNotification(firstTripId).extras.getString(Notification.EXTRA_TEXT));
        // Advancing the ride that is shown does update the screen, proving it was only the other
        // ride's update that was filtered out.
        api.advance(id(second));
        waitUntil(() -> info(secondTrack).startsWith("Your cab arrives in "));
    }

    @Test
    public void aRideIsNotCancelledOnceTheCarHasArrivedOrTheRideIsUnderWay() throws Exception {
        signUp();
        Intent booked = book("p2p", 0);
        ActivityTrachRide track = track(booked).get();
        // Two advances bring the booking to driver-arrived, the first status at which cancelling
        // is refused.
        api.advance(id(booked));
        api.advance(id(booked));
        waitUntil(() -> info(track).equals(app.getString(R.string.driver_arrived)));
        // Picking any reason must yield the cant_cancel toast, start no activity and leave the
        // server trip active.
        openCancelReasons(track).performItemClick(null, 0, 0);
        pass(Duration.ofSeconds(1));
        assertEquals(app.getString(R.string.cant_cancel), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(track).getNextStartedActivity());
        assertEquals("active", serverTrip(booked).getString("status"));

        // Once the trip is in progress, the cancel button is hidden and the screen stays open.
        api.advance(id(booked));
        waitUntil(() -> info(track).equals(app.getString(R.string.your_trip_in_progress)));
        assertEquals(View.GONE, track.findViewById(R.id.cancel_ride).getVisibility());
        assertFalse(track.isFinishing());
    }

    // ----- helpers -----

    private void signUp() throws Exception {
        // nanoTime makes each call's email distinct, so several sign-ups in one run do not collide
        // on the server.
        String email = "rider" + System.nanoTime() + "@ride.example";
        NetDataUserSignUp signUp = new NetDataUserSignUp("Asha Rider", email, "secret1", "secret1", "+919800012345");
        signUp.setMobileCountryCode("+91");
        // The created user is stored in preferences before any trip is created.
        DataUser.saveUserToPref(DataUser.getUserData(call(signUp)));
        api.setVerified(email, true, true);
    }

    /** Creates the trip and books its Mega Cabs offer; returns the intent ActivityShowOperatorsList starts. */
    private Intent book(String classification, long minutesAhead) throws Exception {
        NetDataCreateTrip trip = new NetDataCreateTrip();
        trip.setStartLocation(place("Cubbon Park, Sampangi Rama Nagar", PICKUP.latitude, PICKUP.longitude));
        trip.setDestinationLocation(place("Forum Mall, Koramangala", 12.9345, 77.6112));
        // Start time is in Unix seconds; for example, minutesAhead 45 adds 2700 to the current
        // second.
        trip.setStartTime(System.currentTimeMillis() / 1000 + minutesAhead * 60);
        trip.setMode("hitching");
        trip.setNumberOfPassengers(1);
        trip.setFareChartClassificationName(classification);
        // Takes the new trip's id from the reply; optInt gives 0 if the reply has no id field.
        trip.setTripId(new JSONObject(call(trip)).optInt("id") + "");
        NetDataGetMatchCabs matches = new NetDataGetMatchCabs(trip.getTripId());
        matches.setEnumTransportationType(EnumTransportationType.TAXI);
        JSONArray offers = new JSONArray(call(matches));
        DataOperator operator = null;
        // Scans every offer and keeps the last one whose operator is Mega Cabs.
        for (int i = 0; i < offers.length(); i++) {
            DataOperator o = DataOperator.getDataOperator(offers.optJSONObject(i).toString());
            if (o.getOperator().equals("Mega Cabs")) operator = o;
        }
        NetDataCreateTripRequest request = new NetDataCreateTripRequest();
        request.setInitiatorId(trip.getTripId());
        request.setOperatorFareChartId("" + operator.getOperatorFareChart().getId());
        request.setOperatorProductType("" + operator.getOperatorProductType().getId());
        request.setNumberOfSeats(operator.getNumberOfSeats());
        request.setCouponCode(operator.getCoupon());
        DataInitiatorTripRequest booked = DataInitiatorTripRequest.getData(call(request));
        // These extras carry the trip, booking and operator details that the tracking screen is
        // opened with.
        Intent intent = new Intent(app, ActivityTrachRide.class);
        intent.putExtra("KEY_FOR_STRING_INITIATOR_TRIP_REQUEST_ID", trip.getTripId());
        intent.putExtra("KEY_TRIP_ID", booked.getId());
        intent.putExtra("KEY_OPERATOR", operator.getOperator());
        intent.putExtra("KEY_TTL", (long) booked.getTtl());
        // The booking's UTC creation time is converted to Unix seconds, matching the unit of
        // KEY_TTL's neighbour start time.
        intent.putExtra("KEY_CREATED_AT", DateUtil.dateFromUTC(booked.getCreatedAt()).getTime() / 1000L);
        intent.putExtra("KEY_NET_DATA_CREATE_TRIP", trip);
        return intent;
    }

    /** Opens the tracking screen, bound to this test's tracking service the way the host binds it. */
    private ActivityController<ActivityTrachRide> track(Intent intent) {
        // The binder must be registered before setup(), because setup runs create, start and
        // resume, and the screen binds to the service during them. Otherwise it would get no
        // binder for that component.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ServiceTrackMessengerCallback.class),
                service.onBind(intent));
        return Robolectric.buildActivity(ActivityTrachRide.class, intent).setup();
    }

    /** The trip request id, which goes under KEY_TRIP_ID (the trip's id goes under the trip-request key). */
    private static String id(Intent booked) {
        return booked.getStringExtra(ActivityTrachRide.KEY_FOR_STRING_TRIP_ID);
    }

    private static DataLocation place(String address, double lat, double lng) {
        DataLocation location = new DataLocation();
        location.setAddress(address);
        location.setLat(lat);
        location.setLng(lng);
        return location;
    }

    /** Sends the request through the app's MyNetUtil and returns the 2xx reply's body. */
    private static String call(BaseNetData data) {
        // One-element arrays act as mutable holders that the anonymous callback can write into.
        String[] body = new String[1];
        int[] code = new int[1];
        new MyNetUtil().request(data, new MyNetUtil.MyNetCallbacks() {
            public void onErrorResponse(VolleyError error) { }
            public void onErrorResponseData(ErrorResponseData error) { }
            public void onResponse(String response) { body[0] = response; }
            public void onResponseCode(int c) { code[0] = c; }
        });
        // Error callbacks are ignored, so a failed request ends the wait through its status code.
        // It then surfaces as the assertion message, for example "HTTP 404".
        waitUntil(() -> body[0] != null || code[0] >= 300);
        assertNotNull("HTTP " + code[0], body[0]);
        return body[0];
    }

    private ListView openCancelReasons(ActivityTrachRide track) {
        track.findViewById(R.id.cancel_ride).performClick();
        // The cancel button opens a support AlertDialog, whose list view holds the reasons.
        ListView reasons = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertNotNull(reasons);
        return reasons;
    }

    /** The trip as the server now holds it. */
    private static JSONObject serverTrip(Intent booked) throws Exception {
        // Matches on the trip id that book() put under the trip-request extra. An extra of "57"
        // selects the trip whose id is 57.
        JSONArray trips = new JSONArray(call(new NetDataGetMyTrips()));
        for (int i = 0; i < trips.length(); i++) {
            if (booked.getStringExtra("KEY_FOR_STRING_INITIATOR_TRIP_REQUEST_ID").equals("" + trips.getJSONObject(i).getLong("id"))) return trips.getJSONObject(i);
        }
        throw new AssertionError("no such trip");
    }

    private static List<Marker> markers(ActivityTrachRide track) {
        GoogleMap[] map = new GoogleMap[1];
        ((SyncedMapFragment) track.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitUntil(() -> map[0] != null);
        // Reads the map object's private markers field by reflection.
        return ReflectionHelpers.getField(map[0], "markers");
    }

    private static String info(ActivityTrachRide track) {
        // Returns "" while the info holder is hidden, so polls can compare strings without null
        // checks.
        return track.findViewById(R.id.ride_info_holder).getVisibility() == View.VISIBLE ? text(track, R.id.ride_info) : "";
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String latestDialog(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Gives "" when no dialog has been shown or the latest dialog has no TextView with that
        // id.
        return d != null && d.findViewById(id) instanceof TextView ? ((TextView) d.findViewById(id)).getText().toString() : "";
    }

    /** The texts of that view in every dialog shown so far. */
    private static String shown(int id) {
        StringBuilder all = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Separates the texts with '|' so that adjacent entries stay distinguishable.
            if (d.findViewById(id) instanceof TextView) all.append(((TextView) d.findViewById(id)).getText()).append('|');
        }
        return all.toString();
    }
}
