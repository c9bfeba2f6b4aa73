/*
 * Models one location (name, address, coordinates, city and location id) and moves it between
 * three stores: a Google Places Place, an Android Bundle, and the saved home and work slots in
 * PreferenceUtil. getBundle and setDataFromBundle share the private KEY_* names and carry only
 * name, address, lat and lng. The static home and work methods share the public HOME_* and WORK_*
 * preference keys, so a slot written by setHome or setWork is read back by getHome or getWork,
 * with coordinates narrowed to float on the way in.
 */
package com.dranetro.ryder.data;

import android.os.Bundle;

import com.dranetro.ryder.utils.PreferenceUtil;
import com.dranetro.ryder.utils.Util;
import com.google.android.gms.location.places.Place;

import java.io.Serializable;
import java.lang.reflect.Field;

public class DataLocation implements Serializable {

    /**
     * Bundle keys used only by getBundle and setDataFromBundle; both must use the same names for a
     * round trip to work.
     */
    private static final String KEY_NAME = "KEY_NAME";
    private static final String KEY_ADDRESS = "KEY_ADDRESS";
    private static final String KEY_LAT = "KEY_LAT";
    private static final String KEY_LNG = "KEY_LNG";

    public static final String HOME_NAME = "HOME_NAME";
    public static final String HOME_ADDRESS = "HOME_ADDRESS";
    public static final String HOME_LOCATION_ID = "HOME_LOCATION_ID";

    public static final String WORK_NAME = "WORK_NAME";
    public static final String WORK_ADDRESS = "WORK_ADDRESS";
    public static final String WORK_LOCATION_ID = "WORK_LOCATION_ID";

    public static final String HOME_LATITUDE = "HOME_LATITUDE";
    public static final String HOME_LONGITUDE = "HOME_LONGITUDE";

    public static final String WORK_LATITUDE = "WORK_LATITUDE";
    public static final String WORK_LONGITUDE = "WORK_LONGITUDE";


    private String city;
    private String locationId;
    private String name = "";
    /**
     * Coordinates start at -1, the same value rest writes back.
     */
    private double lat = -1;
    private double lng = -1;
    private String address = "";

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * A null place leaves every field unchanged, and city and locationId are never touched here.
     */
    public void setDataFromPlace(Place place) {
        if (place != null) {
            setName(place.getName().toString());
            setAddress(place.getAddress().toString());
            setLat(place.getLatLng().latitude);
            setLng(place.getLatLng().longitude);
        }
    }

    /**
     * Reads the keys written by getBundle. A missing string key gives null and a missing double
     * key gives 0.0, so a bundle built elsewhere can leave name null and the coordinates at 0
     * rather than -1.
     */
    public void setDataFromBundle(Bundle bundle) {
        if (bundle != null) {
            setName(bundle.getString(KEY_NAME));
            setAddress(bundle.getString(KEY_ADDRESS));
            setLat(bundle.getDouble(KEY_LAT));
            setLng(bundle.getDouble(KEY_LNG));
        }
    }

    /**
     * City and locationId are not packed, so they do not survive a trip through setDataFromBundle.
     */
    public Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_NAME, name);
        bundle.putString(KEY_ADDRESS, address);
        bundle.putDouble(KEY_LAT, lat);
        bundle.putDouble(KEY_LNG, lng);
        return bundle;
    }


    /**
     * Builds a fresh instance from the home slot; for keys never saved, each field gets whatever
     * PreferenceUtil returns by default.
     */
    public static DataLocation getHome() {
        DataLocation dataLocation = new DataLocation();
        PreferenceUtil pref = PreferenceUtil.getInstance();
        dataLocation.setLocationId(pref.getStringValue(HOME_LOCATION_ID));
        dataLocation.setName(pref.getStringValue(HOME_NAME));
        dataLocation.setLat(pref.getFloatValue(HOME_LATITUDE));
        dataLocation.setLng(pref.getFloatValue(HOME_LONGITUDE));
        dataLocation.setAddress(pref.getStringValue(HOME_ADDRESS));
        return dataLocation;
    }

    public static DataLocation  getWork() {
        DataLocation dataLocation = new DataLocation();
        PreferenceUtil pref = PreferenceUtil.getInstance();
        dataLocation.setLocationId(pref.getStringValue(WORK_LOCATION_ID));
        dataLocation.setName(pref.getStringValue(WORK_NAME));
        dataLocation.setLat(pref.getFloatValue(WORK_LATITUDE));
        dataLocation.setLng(pref.getFloatValue(WORK_LONGITUDE));
        dataLocation.setAddress(pref.getStringValue(WORK_ADDRESS));
        return dataLocation;
    }

    /**
     * Writes the string under whatever key is passed as ID, with no check that it is one of the
     * HOME_* or WORK_* keys.
     */
    public static void updateAddress(String ID, String address) {
        PreferenceUtil pref = PreferenceUtil.getInstance();
        pref.setStringValue(ID, address);
    }

    /**
     * A null place writes nothing. If the Place has a null name or address, the toString call
     * throws after the coordinates are already saved, leaving the slot partly updated.
     */
    public static void setHome(Place place) {
        if (place != null) {
            PreferenceUtil pref = PreferenceUtil.getInstance();
            // The double is cast to float before saving. Near 77 degrees a float step is about
            // 7.6e-6 degrees, so the value getHome reads back can differ by up to half that.
            pref.setFloatValue(HOME_LATITUDE, (float) place.getLatLng().latitude);
            pref.setFloatValue(HOME_LONGITUDE, (float) place.getLatLng().longitude);
            pref.setStringValue(HOME_NAME, place.getName().toString());
            pref.setStringValue(HOME_ADDRESS, place.getAddress().toString());
            pref.setStringValue(HOME_LOCATION_ID, place.getId());
        }
    }

    public static void setWork(Place place) {
        if (place != null) {
            PreferenceUtil pref = PreferenceUtil.getInstance();
            pref.setFloatValue(WORK_LATITUDE, (float) place.getLatLng().latitude);
            pref.setFloatValue(WORK_LONGITUDE, (float) place.getLatLng().longitude);
            pref.setStringValue(WORK_NAME, place.getName().toString());
            pref.setStringValue(WORK_ADDRESS, place.getAddress().toString());
            pref.setStringValue(WORK_LOCATION_ID, place.getId());
        }
    }

    /**
     * The history entry's short address becomes WORK_NAME and its full address becomes
     * WORK_ADDRESS. The latitude and longitude strings go through Util.parseFloat, and the id
     * becomes text by concatenation with "".
     */
    public static void setWork(DataLocationHistory place) {
        if (place != null) {
            PreferenceUtil pref = PreferenceUtil.getInstance();
            pref.setFloatValue(WORK_LATITUDE, Util.parseFloat(place.getLatitude()));
            pref.setFloatValue(WORK_LONGITUDE, Util.parseFloat(place.getLongitude()));
            pref.setStringValue(WORK_NAME, place.getAddress());
            pref.setStringValue(WORK_ADDRESS, place.getFullAddress());
            pref.setStringValue(WORK_LOCATION_ID, "" + place.getId());
        }
    }

    /**
     * Same as the history overload of setWork, but writing the HOME_* keys.
     */
    public static void setHome(DataLocationHistory place) {
        if (place != null) {
            PreferenceUtil pref = PreferenceUtil.getInstance();
            pref.setFloatValue(HOME_LATITUDE, Util.parseFloat(place.getLatitude()));
            pref.setFloatValue(HOME_LONGITUDE, Util.parseFloat(place.getLongitude()));
            pref.setStringValue(HOME_NAME, place.getAddress());
            pref.setStringValue(HOME_ADDRESS, place.getFullAddress());
            pref.setStringValue(HOME_LOCATION_ID, "" + place.getId());
        }
    }


    /**
     * Uses reflection to emit the class name and one name: value line per declared field, static
     * key constants included. If a read fails, the exception is printed and that line ends after
     * the colon.
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        String newLine = System.getProperty("line.separator");
        result.append(this.getClass().getName());
        result.append(" Object {");
        result.append(newLine);
        Field[] fields = this.getClass().getDeclaredFields();
        for (Field field : fields) {
            result.append("  ");
            try {
                result.append(field.getName());
                result.append(": ");
                //requires access to private field:
                result.append(field.get(this));
            } catch (IllegalAccessException ex) {
                System.out.println(ex);
            }
            result.append(newLine);
        }
        result.append("}");
        return result.toString();
    }

    /**
     * locationId becomes "" rather than its initial null, and city keeps its value.
     */
    public void rest() {
        name = "";
        address = "";
        lat = -1;
        lng = -1;
        locationId = "";
    }
}
