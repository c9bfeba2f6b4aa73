/*
 * Holds profile fields filled in by setters and turns them into one nested JSON body, sent with
 * PUT, when getBody runs. Every setter must be called before the request goes out, because the
 * body is built from whatever the fields hold at that moment. Only a 200 response counts as
 * success, and no message is produced for either outcome.
 */
package com.dranetro.ryder.netdata;

import com.dranetro.ryder.utils.URLS;
import com.dranetro.ryder.utils.Util;

import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * Updates the profile: PUT /users/details.json with {"user": {"name", "mobile_number" (digits of
 * country code + number), "phone_country_code" (without "+"), "gender"}}. The reply (200) is the
 * user JSON.
 */
public class NetDataUpdateUser extends BaseNetData {

    private static final String OBJECT_KEY = "user";
    private static final String PARAM_NAME = "name";
    private static final String PARAM_MOBILE_NUMBER = "mobile_number";
    private static final String PARAM_PHONE_COUNTRY_CODE = "phone_country_code";
    private static final String PARAM_GENDER = "gender";

    private String name;
    /**
     * Defaults to "" so an unset code sends an empty phone_country_code, while the other fields
     * stay null when unset.
     */
    private String countryCode = "";
    private String phone;
    private String gender;

    public void setName(String name) {
        this.name = name;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    @Override
    public String getUrl() {
        return URLS.UPDATE_USER;
    }

    @Override
    public int getMethod() {
        return METHOD_PUT;
    }

    @Override
    public byte[] getBody() {
        JSONObject values = new JSONObject();
        // A null name or gender makes Util.put drop the key, so an unset field is left out of the
        // body rather than sent as null.
        Util.put(values, PARAM_NAME, name);
        // getRawNumner returns null for a null phone, which likewise leaves mobile_number out.
        Util.put(values, PARAM_MOBILE_NUMBER, Util.getRawNumner(phone));
        Util.put(values, PARAM_PHONE_COUNTRY_CODE, countryCode == null ? "" : countryCode.replace("+", ""));
        Util.put(values, PARAM_GENDER, gender);
        JSONObject main = new JSONObject();
        Util.put(main, OBJECT_KEY, values);
        return Util.getByteFromJSON(main);
    }

    @Override
    public boolean isSuccess() {
        return responseCode == HttpURLConnection.HTTP_OK;
    }

    @Override
    public String getResponseStringMessage() {
        return null;
    }

    @Override
    public String getResponseCodeMessage() {
        return null;
    }
}
