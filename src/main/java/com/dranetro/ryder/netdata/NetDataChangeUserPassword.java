/*
 * Sends a password change as a PUT to update_password.json, with the new password and its
 * confirmation nested under a "user" JSON object. Both values are fixed when the object is
 * constructed, because the class has no setters. Success is a 204 reply.
 */
package com.dranetro.ryder.netdata;

import com.dranetro.ryder.utils.Log;
import com.dranetro.ryder.utils.Util;

import org.json.JSONObject;

/**
 * <h>NetDataChangeUserPassword</h>
 */
public class NetDataChangeUserPassword
        extends BaseNetData {

    private static final String TAG = "RYA:NDChangeUserPassword";

    //region Static Variables
    private static final String OBJECT_KEY = "user";
    private static final String PARAM_PASSWORD = "password";
    private static final String PARAM_CONFIRM_PASSWORD = "password_confirmation";
    //endregion

    //region variables
    private String password;
    private String confirmPassword;
    //endregion

    public NetDataChangeUserPassword(String _password, String _confirmPassword) {
        // No check is made here that the two values match. Both are stored as given and passed on
        // to the body.
        this.password = _password;
        this.confirmPassword = _confirmPassword;
    }

    //region Override methods

    @Override
    public String getUrl() {
        return "https://api.transit.example/users/update_password.json";
    }
    /*
    REQUEST:
    {
    "user"            : {
                        "password"                :String
                        "password_confirmation"    :String
                    }
    }
    */

    @Override
    public int getMethod() {
        // Overrides the POST default from BaseNetData. The headers still come from the base
        // getHeaders.
        return METHOD_PUT;
    }
/*
    RESPONSE:
    HTTP Response:			204 No Content
*/

    @Override
    public byte[] getBody() {
        // Both fields are written every time. A failure while building is logged and produces an
        // empty array instead of throwing.
        byte[] retval;
        JSONObject values = new JSONObject();
        try {
            values.put(PARAM_PASSWORD, this.password);
            values.put(PARAM_CONFIRM_PASSWORD, this.confirmPassword);

            JSONObject main = new JSONObject();
            main.put(OBJECT_KEY, values);
            retval = Util.getByteFromJSON(main);
        } catch (Exception e) {
            Log.e(TAG, "Exception e ", e);
            retval = new byte[0];
        }
        return retval;
    }

    @Override
    public boolean isSuccess() {
        // A 200 reply counts as failure; only 204 is success.
        return responseCode == CODE_204;
    }

    @Override
    public String getResponseStringMessage() {
        String retval = null;

        return retval;
    }

    @Override
    public String getResponseCodeMessage() {
        String retval = null;

        return retval;
    }

    //endregion
}
