package com.dranetro.ryder.data;

import com.dranetro.ryder.utils.Util;

import org.json.JSONObject;

/**
 * One saved, recent or popular place from the server. Coordinates are kept as text.
 */
public class DataLocationHistory {
    private long id;
    private String locationType;
    private String locationId;
    private String name;
    private String secondName;
    private String address;
    private String fullAddress;
    private String latitude;
    private String longitude;

    /**
     * Never null; a null object gives empty values.
     */
    public static DataLocationHistory getDataFromJSON(JSONObject jo) {
        DataLocationHistory data = new DataLocationHistory();
        data.id = Util.getLongFromJson(jo, "id");
        data.locationType = Util.getStringFromJson(jo, "location_type");
        data.locationId = Util.getStringFromJson(jo, "location_id");
        data.name = Util.getStringFromJson(jo, "name");
        data.secondName = Util.getStringFromJson(jo, "second_name");
        data.address = Util.getStringFromJson(jo, "address");
        data.fullAddress = Util.getStringFromJson(jo, "full_address");
        data.latitude = Util.getStringFromJson(jo, "latitude");
        data.longitude = Util.getStringFromJson(jo, "longitude");
        return data;
    }

    public long getId() {
        return id;
    }

    public String getLocationType() {
        return locationType;
    }

    public String getLocationId() {
        return locationId;
    }

    public String getName() {
        return name;
    }

    public String getSecondName() {
        return secondName;
    }

    public String getAddress() {
        return address;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
