/*
 * Map fragment for a cab trip that keeps the Firebase query set by setDataFirebase. On view
 * creation it sets Firebase's Android context and steps through fixed coordinate arrays.
 * handleDataChange builds a database path from the query's user, trip and initiator trip request
 * ids, subscribes to it, and logs each snapshot decoded as DataFirebaseInitiatorTripRequest.
 * setDataFirebase must be called before handleDataChange, which reads the query without a null
 * check.
 */
package com.dranetro.ryder.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranetro.ryder.R;
import com.dranetro.ryder.data.DataFirebaseInitiatorTripRequest;
import com.dranetro.ryder.data.DataFirebaseQuery;
import com.dranetro.ryder.utils.Log;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class FragmentMapCabRoute extends MyFragment {
    private static final String TAG = "RYA:FrMapCabRoute";
    private GoogleMap googleMap;
    private double latitude;
    private double longitude;
    private DataFirebaseQuery mDataFirebaseQuery;
    MarkerOptions markerOptions1;
    /**
     * Fixed points as latitude/longitude pairs.
     */
    private LatLng[] locations = {new LatLng(12.9334177, 77.5754452), new LatLng(12.9391637, 77.569757),
            new LatLng(12.9390561, 77.5704973)};

    /**
     * Stores the ids used to build the Firebase path; the caller must set this before
     * handleDataChange runs.
     */
    public void setDataFirebase(DataFirebaseQuery query) {
        mDataFirebaseQuery = query;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map_cab_route, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();

        // The legacy Firebase client needs an Android context before any Firebase reference is
        // created; the application context is used so the fragment's activity is not retained.
        Firebase.setAndroidContext(getActivity().getApplicationContext());


        dummyMapDraw();
    }

    private void dummyMapDraw() {
        double latitude;
        double longitude;
        // lats and lngs are paired by index, and the loop is bounded by lats.length, so lngs must
        // be at least as long.
        double[] lats = new double[]{12.968431, 12.964462, 12.964378, 12.964023, 12.964086, 12.964107, 12.964065, 12.964232, 12.964086, 12.965546, 12.965807, 12.965713, 12.966737, 12.966622, 12.966811, 12.967825, 12.967762, 12.967783, 12.968975, 12.968787, 12.970073, 12.970554, 12.970386, 12.970303, 12.970083, 12.972143, 12.971902, 12.971934, 12.972394, 12.974223, 12.974119, 12.974066, 12.974066};
        double[] lngs = new double[]{77.652758, 77.657547, 77.659628, 77.660637, 77.660036, 77.658834, 77.657998, 77.660508, 77.65877, 77.659446, 77.663662, 77.663952, 77.662547, 77.663115, 77.662332, 77.66142, 77.66171, 77.661742, 77.661474, 77.661645, 77.660358, 77.66421, 77.66083, 77.660755, 77.661699, 77.659886, 77.660122, 77.659661, 77.660358, 77.658105, 77.658277, 77.658352, 77.657279};

        for (int i = 0; i < lats.length; i++) {
            latitude = lats[i];
            longitude = lngs[i];

        }
    }

    private void initViews() {

    }

    private void handleDataChange() {
        // The path nests the initiator trip request under the user's trip: users, user id, trips,
        // trip id, initiator_trip_requests, request id.
        String fireBaseURL = "https://company.firebaseio.example/users/" + mDataFirebaseQuery.getUserId()
                + "/trips/" + mDataFirebaseQuery.getTripId()
                + "/initiator_trip_requests/" + mDataFirebaseQuery.getInitiatorTripRequestId();
        Log.d(TAG, "fireBaseURL : " + fireBaseURL);
        Firebase ref = new Firebase(fireBaseURL);

        // A value listener fires once with the current data and again on every change while it
        // stays registered.
        ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The snapshot is mapped onto DataFirebaseInitiatorTripRequest by field names;
                // missing data can yield null, which is only logged.
                DataFirebaseInitiatorTripRequest dataFirebaseInitiatorTripRequest = snapshot.getValue(DataFirebaseInitiatorTripRequest.class);
                Log.d(TAG, " DataFirebaseInitiatorTripRequest " + dataFirebaseInitiatorTripRequest);

            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                Log.d(TAG, " inside onCancelled ");
                System.out.println("The read failed: " + firebaseError.getMessage());
            }
        });
    }
}
