/*
 * Carries a Google or Facebook sign-in result plus a mobile number and country code, and sends
 * them as one JSON object under the "oauth" key to a provider-specific auth endpoint. getBundle
 * and getObjectFromBundle move the same seven values through an Android Bundle, using the request
 * parameter names as keys. This lets the object be rebuilt in another place and then sent. getUrl
 * picks the endpoint from provider, and getBody serialises the fields. isSuccess and the two
 * message accessors do not look at the response.
 */
package com.dranetro.ryder.netdata;

import android.os.Bundle;
import android.text.TextUtils;

import com.dranetro.ryder.utils.Log;
import com.dranetro.ryder.utils.Util;

import org.json.JSONObject;

public class NetDataGPlusFBSignUp extends BaseNetData {

    private static final String TAG = "RYA:NDGPlusFBSignUp";

    private static final String OBJECT_KEY = "oauth";

    private static final String PARAM_MOBILE_NUMBER = "mobile_number";
    private static final String PARAM_PHONE_COUNTRY_CODE = "phone_country_code";
    private static final String PARAM_PROVIDER = "provider";
    private static final String PARAM_USER_ID = "uid";
    private static final String PARAM_EMAIL = "email";
    private static final String PARAM_NAME = "name";
    private static final String PARAM_TOKEN = "token";

    /**
     * getUrl compares only against PROVIDER_GPLUS; PROVIDER_FB is one of the values that fall into
     * the other branch.
     */
    public static final String PROVIDER_GPLUS = "google";
    public static final String PROVIDER_FB = "facebook";

    private String provider;
    private String uid;
    private String email;
    private String name;
    private String token;
    private String mobileCountryCode;
    private String mobileNumber;

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getMobileCountryCode() {
        return mobileCountryCode;
    }

    public void setMobileCountryCode(String mobileCountryCode) {
        this.mobileCountryCode = mobileCountryCode;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public NetDataGPlusFBSignUp() {
    }

    /**
     * Stores the mobile number after passing it through Util.getRawNumner. A round trip through
     * getObjectFromBundle therefore restores that converted form, not the original string.
     */
    public Bundle getBundle(){
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_PROVIDER, provider);
        bundle.putString(PARAM_EMAIL, email);
        bundle.putString(PARAM_USER_ID, uid);
        bundle.putString(PARAM_NAME, name);
        bundle.putString(PARAM_TOKEN, token);
        bundle.putString(PARAM_MOBILE_NUMBER, Util.getRawNumner(mobileNumber));
        bundle.putString(PARAM_PHONE_COUNTRY_CODE, mobileCountryCode);
        return bundle;
    }

    /**
     * Fills this instance in place and returns it. Bundle.getString with a default returns "" for
     * a missing key or a stored null, so null fields written by getBundle come back as empty
     * strings.
     */
    public NetDataGPlusFBSignUp getObjectFromBundle(Bundle bundle){
        setProvider(bundle.getString(PARAM_PROVIDER,""));
        setEmail(bundle.getString(PARAM_EMAIL,""));
        setUid(bundle.getString(PARAM_USER_ID,""));
        setName(bundle.getString(PARAM_NAME,""));
        setToken(bundle.getString(PARAM_TOKEN,""));
        setMobileNumber(bundle.getString(PARAM_MOBILE_NUMBER,""));
        setMobileCountryCode(bundle.getString(PARAM_PHONE_COUNTRY_CODE,""));
        return this;
    }

    /**
     * This constructor leaves mobileCountryCode null. It must be set before getBody, whose replace
     * call would otherwise throw and produce an empty body.
     */
    public NetDataGPlusFBSignUp(String provider, String uid, String email, String name, String token, String mobileNumber) {
        this.provider = provider;
        this.uid = uid;
        this.email = email;
        this.name = name;
        this.token = token;
        this.mobileNumber = mobileNumber;
    }

    /**
     * Gets the request URL.
     *
     * @return the request URL
     */
    @Override
    public String getUrl() {
        // Any provider other than Google uses the Facebook endpoint
        if (!TextUtils.isEmpty(provider) && !provider.equals(PROVIDER_GPLUS)) {
            // A null or empty provider skips this branch. Only a non-empty value other than
            // "google", such as "facebook", reaches this return; null, "" and "google" all get the
            // Google endpoint.
            return "https://api.tripservice.example/users/facebook_auth.json";
        }
        // Default to Google auth
        return "https://api.tripservice.example/users/google_auth.json";
    }

    /**
     * Gets the payload to be sent with the request.
     *
     * @return the bytes representing the payload. If empty, an empty byte array.
     */
    @Override
    public byte[] getBody() {
        JSONObject paramValues = new JSONObject();
        try {
            paramValues.put(PARAM_PROVIDER, provider);
            paramValues.put(PARAM_USER_ID, uid);
            paramValues.put(PARAM_EMAIL, email);
            paramValues.put(PARAM_NAME, name);
            paramValues.put(PARAM_TOKEN, token);
            // mobileNumber is sent as stored, whereas getBundle converts it first.
            paramValues.put(PARAM_MOBILE_NUMBER, mobileNumber);
            // Strips every "+" from the country code; for example, "+44" becomes "44". A null code
            // throws here, and the catch below turns that into a zero-length body.
            paramValues.put(PARAM_PHONE_COUNTRY_CODE,  mobileCountryCode.replace("+",""));

            JSONObject params = new JSONObject();
            params.put(OBJECT_KEY, paramValues);

            return Util.getByteFromJSON(params);
        } catch (Exception e) {
            Log.e(TAG, "Exception e ", e);
        }
        // Reached only after a logged exception; the caller sees an empty body rather than the
        // error.
        return new byte[0];
    }

    /**
     * Checks for success.
     *
     * @return true, if is success
     */
    @Override
    public boolean isSuccess() {
        // Reports failure for every response; responseCode is not consulted.
        return false;
    }

    /**
     * Gets the response string message.
     *
     * @return the response string message
     */
    @Override
    public String getResponseStringMessage() {
        return null;
    }

    /**
     * Gets the response Code message.
     *
     * @return the response Code message
     */
    @Override
    public String getResponseCodeMessage() {
        // Like getResponseStringMessage, this returns null, so no user-facing text comes from this
        // request.
        return null;
    }
}
