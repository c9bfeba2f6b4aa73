/*
 * Carries a new user's registration details and turns them into a JSON body for a request to the
 * users endpoint. The constructor stores the fields and normalizes the mobile number with
 * Util.getRawNumner. setMobileCountryCode must be called before getBody, which nests the fields
 * under a "user" object and converts it to bytes. toString lists the fields for logging and masks
 * both password values.
 */
package com.dranetro.ryder.netdata;

import com.dranetro.ryder.utils.Log;
import com.dranetro.ryder.utils.Util;

import java.lang.reflect.Field;

import org.json.JSONObject;

/**
 * This class holds the registration information of the user,
 * user data will be sent in JSON format. This will be used on
 * VOLLEY library to send the data
 * 
 */

public class NetDataUserSignUp extends BaseNetData {
	private static final String TAG 						= "RYA:NDUserSignUp";
	private static final String OBJECT_KEY 					= "user";
	private static final String PARAM_NAME 					= "name";
	private static final String PARAM_EMAIL 				= "email";
	private static final String PARAM_PASSWORD 				= "password";
	private static final String PARAM_CONFIRM_PASSWORD 		= "password_confirmation";
	private static final String PARAM_MOBILE_NUMBER 		= "mobile_number";
	private static final String PARAM_PHONE_COUNTRY_CODE 	= "phone_country_code";

	private String name = "";
	private String email = "";
	private String password = "";
	private String passwordConfirmation = "";
	private String mobileNumber = "";
	/**
	 * Unlike the other fields it has no default, and getBody reads it, so it must be set first.
	 */
	private String mobileCountryCode;

    public NetDataUserSignUp (String name, String email, String password, String passwordConfirmation, String mobileNumber) {
    	super();
    	this.name = name;
    	this.email = email;
    	this.password = password;
    	this.passwordConfirmation = passwordConfirmation;
    	// Stored already normalized; getBody passes it through getRawNumner again.
    	this.mobileNumber = Util.getRawNumner(mobileNumber);
    }

	public void setMobileCountryCode(String mobileCountryCode) {
		this.mobileCountryCode = mobileCountryCode;
	}

	@Override
	public String getUrl () {
    	String url = "https://api.ridebooking.example/users.json";

    	return url;
	}

    @Override
	public byte[] getBody() {
		// Stays empty if building the JSON fails, so a failure yields a zero-length body instead
		// of an exception.
		byte[] mRequestBody = new byte[0];

		JSONObject mParamsJSONObject = new JSONObject();
		try {
			mParamsJSONObject.put(PARAM_NAME, name);
			mParamsJSONObject.put(PARAM_EMAIL, email);
			mParamsJSONObject.put(PARAM_PASSWORD, password);
			mParamsJSONObject.put(PARAM_CONFIRM_PASSWORD, passwordConfirmation);
			mParamsJSONObject.put(PARAM_MOBILE_NUMBER, Util.getRawNumner(mobileNumber));
			// Every plus sign is removed, so "+44" becomes "44". If the code was never set, this
			// call throws on null; the catch below logs it and the empty body is returned.
			mParamsJSONObject.put(PARAM_PHONE_COUNTRY_CODE, mobileCountryCode.replace("+", ""));

			JSONObject mJSONObject = new JSONObject();
			// Wraps the fields so the body reads {"user": {"name": ..., "email": ..., ...}}.
			mJSONObject.put(OBJECT_KEY, mParamsJSONObject);

			mRequestBody = Util.getByteFromJSON(mJSONObject);
		} catch (Exception e) {
			Log.e(TAG, "Exception e ", e);
		}

		return mRequestBody;
	}

    @Override
    public boolean isSuccess () {
    	return false;
    }

    @Override
    public String getResponseStringMessage () {
    	String message = null;

    	return message;
    }

    @Override
    public String getResponseCodeMessage () {
    	String message = null;

    	return message;
    }

    /**
     * Every field declared here is listed with its value; the values of password and
     * passwordConfirmation are masked.
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        String newLine = System.getProperty("line.separator");

        result.append( this.getClass().getName() );
        result.append( " Object {" );
        result.append(newLine);

        //determine fields declared in this class only (no fields of superclass)
        Field[] fields = this.getClass().getDeclaredFields();

        //print field names paired with their values
        for ( Field field : fields  ) {
            result.append("  ");
            try {
                result.append( field.getName() );
                result.append(": ");
                // Masking matches the field names exactly, so renaming either password field would
                // print its value.
                if ("password".equals(field.getName()) || "passwordConfirmation".equals(field.getName())) {
                    result.append("****");
                } else {
                    // A null field, such as an unset mobileCountryCode, prints as null.
                    result.append( field.get(this) );
                }
            } catch ( IllegalAccessException ex ) {
                System.out.println(ex);
            }
            result.append(newLine);
        }
        result.append("}");

        return result.toString();
    }
}
