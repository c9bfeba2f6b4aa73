/*
 * Builds the device-registration request. The fields start from the device's unique ID, the fixed
 * type "android" and the Build model and manufacturer, and getBody wraps them in a JSON object
 * under a "device" key for the address given by getUrl. The registration ID has no default, so it
 * must be set before getBody for it to be sent. The static setGCMRegistered and isGCMRegistered
 * keep a registered flag in preferences that does not belong to any instance.
 */
package com.dranetro.ryder.data;

import android.os.Build;

import com.dranetro.ryder.netdata.BaseNetData;
import com.dranetro.ryder.utils.Log;
import com.dranetro.ryder.utils.PreferenceUtil;
import com.dranetro.ryder.utils.Util;

import java.io.Serializable;

import org.json.JSONObject;

public class NetDataDevice extends BaseNetData implements Serializable {

	private static final String TAG = "RYA:NetDataDevice";
	private static final String GCM_ID = "GCM_ID";
	private static final String DEVICE_REGISTERED = "DEVICE_REGISTERED";

	/**
	 * Field initialisers run at construction, so each instance captures the running device's ID
	 * and Build values, and the setters can replace them before the body is built.
	 */
	private String deviceId = Util.getDeviceUniqueID();
	private String registrationId, deviceType = "android";
	private String model = Build.MODEL;
	private String name = Build.MANUFACTURER;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getRegistrationId() {
		return registrationId;
	}

	public void setRegistrationId(String registrationId) {
		this.registrationId = registrationId;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public boolean isSuccess() {
		// Returns false whatever the server answered.
		return false;
	}

	@Override
	public String getUrl() {
		return "https://api.app-backend.example/users/register_device.json";
	}

	@Override
	public byte[] getBody() {
		// Starts as an empty array so that, if building the JSON throws, the caller gets a
		// zero-length body instead of an exception.
		byte[] bytes = new byte[0];
		try {
			JSONObject deviceObject = new JSONObject();

			deviceObject.put("device_id", deviceId);
			// org.json drops a key whose value is null, so an unset registration ID leaves
			// "registration_id" out of the body.
			deviceObject.put("registration_id", registrationId);
			deviceObject.put("device_type", deviceType);
			deviceObject.put("model", model);
			deviceObject.put("name", name);

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("device", deviceObject);
			bytes = Util.getByteFromJSON(jsonObject);
		} catch (Exception e) {
			Log.e(TAG,"Exception e ", e);
		}
		return bytes;
	}

	@Override
	public String getResponseCodeMessage() {
		// Both message getters return null, so there is no response text for this request.
		return null;
	}

	@Override
	public String getResponseStringMessage() {
		return null;
	}

	public static void setGCMRegistered(boolean flag) {
		PreferenceUtil.getInstance().setBooleanValue(DEVICE_REGISTERED, flag);
	}

	public static boolean isGCMRegistered() {
		// Defaults to false when the flag has never been stored.
		boolean flag = PreferenceUtil.getInstance().getBooleanValue(DEVICE_REGISTERED, false);
		return flag;
	}
}
