/*
 * Runs the operator list end to end against the stub server with the helpers from Operators. Each
 * test signs up, opens the list for the default trip, taps tabs and rows, then asserts on the
 * shown rows, the intents started, the dialogs and the server's trip. A booking ends one of three
 * ways: it opens the tracking screen, it hands off to an external app or store, or it first asks
 * for an operator login or for verification.
 */
package com.dranetro.ryder.operators;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dranetro.ryder.R;
import com.dranetro.ryder.activity.ActivityFilter;
import com.dranetro.ryder.activity.ActivityShowOperatorsList;
import com.dranetro.ryder.data.DataOperator;
import com.dranetro.ryder.fragment.FragmentEstimationPrices;
import com.dranetro.ryder.fragment.FragmentLoginForAuth;
import com.dranetro.ryder.fragment.FragmentPublicTransport;
import com.dranetro.ryder.netdata.NetDataAddOperatorAuth;
import com.dranetro.ryder.utils.PreferenceUtil;
import com.dranetro.ryder.utils.URLS;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static com.dranetro.ryder.RyderTestSupport.waitUntil;
import static com.dranetro.ryder.operators.Operators.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From a created trip: compare, filter and sort, fare details and coupon, book, operator login, email verification. */
@RunWith(RobolectricTestRunner.class)
public class OperatorsTest {

    @Test
    public void comparesTaxiSharedAndBikeOperatorsForTheTrip() {
        // Compares the taxi, shared and bike tabs for the same trip.
        signUp(true, true);
        ActivityShowOperatorsList activity = openOperators();
        // Before any tab is tapped, the list opens on FragmentPublicTransport.
        assertTrue(activity.getAttachedFragment() instanceof FragmentPublicTransport);

        list(activity, R.id.taxi);
        List<DataOperator> taxis = rows(activity);
        assertEquals(11, taxis.size());
        // The default order is by cost, with fares never decreasing.
        for (int i = 1; i < taxis.size(); i++) assertTrue(taxis.get(i - 1).getFare() <= taxis.get(i).getFare());
        TextView from = activity.getAttachedFragment().getView().findViewById(R.id.text_from);
        assertEquals("MG Road", from.getText().toString());
        // The shown cost is the fare cast to int, which drops the fraction: a fare of 182.6 shows
        // as format_rupees with 182.
        assertEquals(activity.getString(R.string.format_rupees, (int) taxis.get(0).getFare()),
                ((TextView) row(activity, taxis.get(0).getTaxiName()).findViewById(R.id.text_cost)).getText().toString());

        list(activity, R.id.shared_taxi);
        // cheapest first; uberPOOL surges in the city's rush hours, so either may lead
        List<DataOperator> shared = rows(activity);
        // Compared as sets, since which of the two leads can vary; only the non-decreasing fares
        // are checked.
        assertEquals(new HashSet<>(Arrays.asList("uberPOOL", "Share")), new HashSet<>(names(shared)));
        assertTrue(shared.get(0).getFare() <= shared.get(1).getFare());
        list(activity, R.id.bike);
        assertEquals(Arrays.asList("Bike Taxi"), names(rows(activity)));
        // Checks the preference as it stands after the bike tab was the last one opened.
        assertEquals(6, PreferenceUtil.getInstance().getIntValue("LAST_FRAGMENT_ATTACHED", 0));
    }

    @Test
    public void filterScreenResultsAreAppliedToTheList() {
        // Shows that sort and car-type choices made in the filter both take effect on the list.
        signUp(true, true);
        ActivityShowOperatorsList activity = openOperators();
        list(activity, R.id.taxi);
        ActivityFilter filter = filter(activity);
        filter.findViewById(R.id.sort_by_eta).performClick();
        filter.findViewById(R.id.car_sedan).performClick();
        apply(activity, filter);

        List<DataOperator> rows = rows(activity);
        assertEquals(Arrays.asList("sedan", "sedan", "sedan", "sedan"), carTypes(rows));
        for (int i = 1; i < rows.size(); i++) assertTrue(rows.get(i - 1).getDuration() <= rows.get(i).getDuration());
    }

    @Test
    public void fareDetailsWithCouponBookTheRide() {
        signUp(true, true);
        ActivityShowOperatorsList activity = openOperators();
        list(activity, R.id.taxi);
        // Keeps the row's data before leaving the list, because rows() reads the list fragment,
        // which the details fragment replaces.
        DataOperator mega = rows(activity).get(names(rows(activity)).indexOf("Mega Sedan"));
        row(activity, "Mega Sedan").findViewById(R.id.button_details).performClick();
        waitUntil(() -> activity.getAttachedFragment() instanceof FragmentEstimationPrices);
        TextView tariff = activity.findViewById(R.id.tv_tariff_value);
        // The tariff shown is the row's fare chart description.
        assertEquals(mega.getOperatorFareChart().getDescription(), tariff.getText().toString());
        assertEquals("Mega Cabs Mega Sedan", ((TextView) activity.findViewById(R.id.tv_taxi_type_value)).getText().toString());
        assertEquals("MG Road", ((TextView) activity.findViewById(R.id.tv_pickup_value)).getText().toString());

        EditText coupon = activity.findViewById(R.id.et_apply_promo);
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.action_apply_coupon));
        // The apply-coupon menu action moves focus to the coupon field.
        shadowOf(activity).clickMenuItem(R.id.action_apply_coupon);
        assertTrue(coupon.hasFocus());
        coupon.setText("BOGUS");
        activity.findViewById(R.id.bt_book_taxi).performClick();
        // The server refuses the unknown coupon; the dialog names it.
        Dialog refused = dialog("Coupon");
        assertEquals("The coupon BOGUS is not valid.", text(refused, R.id.booking_id));
        refused.findViewById(R.id.button_ok).performClick();
        // OK on the refusal empties the field, so the retry starts blank.
        assertEquals("", coupon.getText().toString());

        // A valid coupon lets the same button book through to tracking.
        coupon.setText("RYDE50");
        activity.findViewById(R.id.bt_book_taxi).performClick();
        assertNotNull(trackedRequest(activity));
    }

    @Test
    public void bookingATaxiOpensTheTrackingScreen() throws Exception {
        signUp(true, true);
        ActivityShowOperatorsList activity = openOperators();
        list(activity, R.id.taxi);
        book(activity, "Mega Sedan");
        String request = trackedRequest(activity);
        JSONObject trip = lastTrip();
        // The server marks the trip accepted, and its first trip request has the id the tracking
        // screen received.
        assertEquals("accepted", trip.getString("status"));
        assertEquals(request, trip.getJSONArray("initiator_trip_requests").getJSONObject(0).getString("id"));
        // Moving the request on is answered with its next state.
        assertEquals("enroute_pickup", api().advance(request));
    }

    @Test
    public void sharedFareAsksForSeatsBeforeBooking() throws Exception {
        signUp(true, true);
        // Links the operator account directly with a token the server issued, so booking that
        // operator's shared row skips the login dialog.
        NetDataAddOperatorAuth link = new NetDataAddOperatorAuth();
        link.setProvider("ola");
        link.setToken(api().issueOperatorToken("ola"));
        send(link);
        ActivityShowOperatorsList activity = openOperators();
        list(activity, R.id.shared_taxi);
        book(activity, "Share");
        // A shared fare opens a seats dialog instead of booking at once.
        Dialog seats = ShadowDialog.getLatestDialog();
        assertTrue(seats.isShowing());
        // Tapping the me-plus-one holder dismisses the dialog and books for two passengers, which
        // the server's trip then records.
        seats.findViewById(R.id.holder_me_plus_one).performClick();
        assertFalse(seats.isShowing());
        trackedRequest(activity);
        assertEquals(2, lastTrip().getInt("number_of_passengers"));
    }

    @Test
    public void uberAndMeruAreHandedToTheirAppsOrStores() throws Exception {
        signUp(true, true);
        ActivityShowOperatorsList activity = openOperators();
        list(activity, R.id.taxi);
        book(activity, "uberGO");
        // With the operator's app not installed, booking opens a web sign-up URL carrying the
        // trip's pickup latitude and the product id.
        Intent uber = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, uber.getAction());
        assertTrue(uber.getDataString(), uber.getDataString().startsWith("https://m.uber.com/sign-up?client_id="));
        assertTrue(uber.getDataString().contains("pickup[latitude]=12.9755") && uber.getDataString().endsWith("product_id=uber-ubergo"));

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.ubercab";
        // Once the shadow package manager has the package, the same operator is opened through its
        // own URL scheme instead.
        shadowOf(activity.getPackageManager()).installPackage(installed);
        book(activity, "uberX");
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("uber://?client_id="));

        // This operator's row opens its app's store page.
        book(activity, "Meru Sedan");
        assertEquals("market://details?id=com.winit.merucab", shadowOf(activity).getNextStartedActivity().getDataString());
        // None of these hand-offs finishes the list or creates a trip request on the server.
        assertFalse(activity.isFinishing());
        assertEquals(0, lastTrip().getJSONArray("initiator_trip_requests").length());
    }

    @Test
    public void operatorLoginLinksTheAccountAndRetriesTheBooking() {
        // After the login redirect the booking is retried without a second tap.
        signUp(true, true);
        ActivityShowOperatorsList activity = openOperators();
        list(activity, R.id.taxi);
        book(activity, "Mini");
        dialog("Log in to Ola").findViewById(R.id.button_ok).performClick();
        waitUntil(() -> activity.getAttachedFragment() instanceof FragmentLoginForAuth);

        // A token the server issued, so the login is accepted.
        String token = api().issueOperatorToken("ola");
        assertTrue(((FragmentLoginForAuth) activity.getAttachedFragment())
                .handleRedirect(URLS.RYDER_HTTP + "#access_token=" + token + "&token_type=bearer&expires_in=3600&state="));
        // Reaching tracking without another book call shows the booking was retried.
        assertNotNull(trackedRequest(activity));
    }

    @Test
    public void unverifiedEmailRequestsAVerificationEmail() {
        // Mobile verified but email not, so booking stops at the email dialog.
        String email = signUp(true, false);
        ActivityShowOperatorsList activity = openOperators();
        list(activity, R.id.taxi);
        book(activity, "Mega Sedan");
        // OK asks the server to send the email; a second dialog then confirms, naming the address.
        dialog("Verify your email address").findViewById(R.id.button_ok).performClick();
        Dialog sent = dialog(activity.getString(R.string.email_verify));
        assertEquals(activity.getString(R.string.verify_email_sent, email), text(sent, R.id.booking_id));
        // The server now holds a confirmation token for the address.
        assertNotNull(api().confirmationToken(email));
    }
}
