/*
 * Posts the code the user typed and maps the reply code to a message. 204 gives the verified text,
 * 422 the invalid-code text and any other code the server-error text.
 */
package com.dranetro.ryder.netdata;

import com.dranetro.ryder.R;
import com.dranetro.ryder.utils.URLS;
import com.dranetro.ryder.utils.Util;

import org.json.JSONObject;

/**
 * Sends the verification code (OTP) the user received: {"user": {"code": ...}}. 204 = the mobile
 * number is verified, 422 = wrong code.
 */
public class NetDataCompleteOTPVerification extends BaseNetData {

    private static final String OBJECT_KEY = "user";
    private static final String PARAM_CODE = "code";

    private String otpCode;

    public NetDataCompleteOTPVerification(String otpCode) {
        this.otpCode = otpCode;
    }

    @Override
    public String getUrl() {
        return URLS.COMPLETE_MOBILE_VERIFICATION;
    }

    @Override
    public byte[] getBody() {
        JSONObject values = new JSONObject();
        Util.put(values, PARAM_CODE, otpCode);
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
        // Both message methods give the same text, derived only from responseCode.
        return getResponseCodeMessage();
    }

    @Override
    public String getResponseCodeMessage() {
        if (isSuccess()) {
            return Util.getStringResource(R.string.otp_verified);
        }
        // Example: 401 or 500 both fall through to the server-error string, since only 422 means a
        // wrong code.
        return Util.getStringResource(responseCode == CODE_422 ? R.string.invalid_otp : R.string.server_error);
    }
}
