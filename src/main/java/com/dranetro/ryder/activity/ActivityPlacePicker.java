package com.dranetro.ryder.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.dranetro.ryder.R;
import com.dranetro.ryder.adapter.MyFragmentPagerAdapter;
import com.dranetro.ryder.data.DataLocation;
import com.dranetro.ryder.fragment.FragmentLocationHistory;
import com.dranetro.ryder.fragment.FragmentPopularPlaces;
import com.dranetro.ryder.utils.AddressListener;
import com.dranetro.ryder.utils.LocationUtils;
import com.dranetro.ryder.utils.PreferenceUtil;
import com.google.android.gms.location.LocationListener;

/**
 * Place picker with two tabs, history and popular places. The tabs return the chosen place
 * themselves; currentLocation() returns the device location the same way, as a DataLocation
 * bundle with RESULT_OK.
 */
public class ActivityPlacePicker extends BaseActivity implements LocationListener {

    public static final String INTENT_KEY_TITLE = "INTENT_KEY_TITLE";
    private static final int RC_LOCATION_PERMISSION = 2;

    private LocationUtils mLocationUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_picker);
        initBaseActivityViews();
        showProgress(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getIntent().getStringExtra(INTENT_KEY_TITLE));

        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new FragmentLocationHistory(), getString(R.string.history_caps));
        adapter.addFragment(new FragmentPopularPlaces(), getString(R.string.popular_caps));
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    /**
     * Waits for one fix from the location service, looks up its address and returns it as the
     * picked place. Without a location permission it asks for one first.
     */
    public void currentLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, RC_LOCATION_PERMISSION);
            return;
        }
        showProgress(true);
        disconnectLocation();
        mLocationUtils = new LocationUtils(this, this);
        mLocationUtils.connectLocationService();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RC_LOCATION_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            currentLocation();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location == null || mLocationUtils == null) {
            return;
        }
        final DataLocation dataLocation = new DataLocation();
        dataLocation.setLat(location.getLatitude());
        dataLocation.setLng(location.getLongitude());
        PreferenceUtil.getInstance().setFloatValue("LOCATION_CURRENT_LATITUDE", (float) location.getLatitude());
        PreferenceUtil.getInstance().setFloatValue("LOCATION_CURRENT_LONGITUDE", (float) location.getLongitude());
        LocationUtils locationUtils = mLocationUtils;
        disconnectLocation();
        // An empty address is returned as it is; the caller then looks it up from the coordinates.
        locationUtils.getAddressFromLocation(dataLocation.getLat(), dataLocation.getLng(), new AddressListener() {
            @Override
            public void getAddress(String address) {
                if (!TextUtils.isEmpty(address)) {
                    PreferenceUtil.getInstance().setStringValue("LOCATION_CURRENT_ADDRESS", address);
                }
                dataLocation.setName(address);
                dataLocation.setAddress(address);
                showProgress(false);
                Intent intent = new Intent();
                intent.putExtras(dataLocation.getBundle());
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void getCityName(String cityName) {
                if (!TextUtils.isEmpty(cityName)) {
                    PreferenceUtil.getInstance().setStringValue("LOCATION_CURRENT_CITY", cityName);
                }
            }

            @Override
            public void errorMessage(String message) {
                getAddress("");
            }
        });
    }

    private void disconnectLocation() {
        if (mLocationUtils != null) {
            mLocationUtils.disconnectLocationService();
            mLocationUtils = null;
        }
    }

    @Override
    protected void onDestroy() {
        disconnectLocation();
        super.onDestroy();
    }
}
