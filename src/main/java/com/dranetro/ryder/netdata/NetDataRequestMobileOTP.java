/*
 * Builds the body of the verification-code request and turns the response code into a message for
 * the user. The number is fixed at construction, and the country code may be set afterwards. Both
 * are read only when getBody runs, so setPhoneCountryCode must be called before the request is
 * sent. Only 204 counts as success, and both message getters return the same text.
 */
package com.dranetro.ryder.netdata;

import com.dranetro.ryder.R;
import com.dranetro.ryder.utils.URLS;
import com.dranetro.ryder.utils.Util;

import org.json.JSONObject;

/**
 * Asks the server to text a verification code (OTP) to the number: {"user": {"mobile_number":
 * digits of country code + number, "phone_country_code": code without "+"}}. 204 = sent.
 */
public class NetDataRequestMobileOTP extends BaseNetData {

    private static final String OBJECT_KEY = "user";
    private static final String PARAM_MOBILE_NUMBER = "mobile_number";
    private static final String PARAM_PHONE_COUNTRY_CODE = "phone_country_code";

    private String fullNumber;
    /**
     * Starts as "" so that phone_country_code is sent empty when setPhoneCountryCode is never
     * called.
     */
    private String phoneCountryCode = "";

    public NetDataRequestMobileOTP(String fullNumber) {
        this.fullNumber = fullNumber;
    }

    public void setPhoneCountryCode(String phoneCountryCode) {
        this.phoneCountryCode = phoneCountryCode;
    }

    @Override
    public String getUrl() {
        return URLS.REQUEST_MOBILE_VERIFICATION_OTP;
    }

    @Override
    public byte[] getBody() {
        JSONObject values = new JSONObject();
        Util.put(values, PARAM_MOBILE_NUMBER, Util.getRawNumner(fullNumber));
        // For example, "+91" is sent as "91". A null set later is also sent as "".
        Util.put(values, PARAM_PHONE_COUNTRY_CODE, phoneCountryCode == null ? "" : phoneCountryCode.replace("+", ""));
        JSONObject main = new JSONObject();
        Util.put(main, OBJECT_KEY, values);
        return Util.getByteFromJSON(main);
    }

    @Override
    public boolean isSuccess() {
        return responseCode == CODE_204;
    }

    @Override
    public String getResponseStringMessage() {
        return getResponseCodeMessage();
    }

    /**
     * "Sit back and relax while we verify +<number>" once the code is sent, else the server error.
     */
    @Override
    public String getResponseCodeMessage() {
        // Shows digits only behind one "+", so "+91 98765-43210" is shown as "+919876543210".
        return isSuccess() ? String.format(Util.getStringResource(R.string.sit_back_and_relax), "+" + Util.getRawNumner(fullNumber))
                : Util.getStringResource(R.string.server_error);
    }
}
