/*
 * Holds a user's profile as parsed from server JSON with Gson, moved between Android components as
 * a Parcelable, and partly persisted in preferences through PreferenceUtil. getUserData builds an
 * instance from JSON and trims the country code from the mobile number. writeToParcel and the
 * Parcel constructor must handle the same fields in the same order. saveUserToPref and
 * getUserDetailsFromPref store and restore a subset of fields under the key constants below. Login
 * state comes only from the stored user id, where -1 means no user.
 */
package com.dranetro.ryder.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.dranetro.ryder.utils.Log;
import com.dranetro.ryder.utils.PreferenceUtil;
import com.dranetro.ryder.utils.Util;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DataUser extends MyData implements Parcelable {
    private static final String TAG = "RYA:DataUser";
    /**
     * Preference keys used by the static store and load methods; changing a value leaves entries
     * saved under the old key unreadable.
     */
    private static final String USER_ID = "USER_ID";
    private static final String SELREVO_USER_ID = "SELREVO_USER_ID";
    private static final String USER_NAME = "USER_NAME";
    private static final String USER_GENDER = "USER_GENDER";
    private static final String USER_EMAIL = "USER_EMAIL";
    private static final String USER_PHONE = "USER_PHONE";
    private static final String USER_PHONE_COUNTRY_CODE = "USER_PHONE_COUNTRY_CODE";
    private static final String USER_IF_PHONE_VERIFIED = "USER_IF_PHONE_VERIFIED";
    private static final String USER_FB_LOGIN = "USER_FB_LOGIN";
    private static final String USER_GPLUS_LOGIN = "USER_GPLUS_LOGIN";
    private static final String USER_AUTH_TOKEN = "USER_AUTH_TOKEN";
    private static final String EMAIL_VERIFIED = "EMAIL_VERIFIED";
    /**
     * This key stores the new_regn field, not is_new: saveUserToPref writes new_regn() here and
     * getUserDetailsFromPref reads it back through setNew_regn.
     */
    private static final String IS_NEW = "IS_NEW";

    /**
     * Set only by Gson parsing; neither the parcel nor the preferences carry it, so a rebuilt or
     * restored user has a null status.
     */
    @SerializedName("status")
    String status;
    /**
     * Boxed, so a response without user_id leaves it null; the parcel writes a flag byte before it
     * to keep that null.
     */
    @SerializedName("user_id")
    Long user_id;
    @SerializedName("selrevo_user_id")
    String selrevo_user_id;
    @SerializedName("authentication_token")
    String authentication_token;
    @SerializedName("email")
    String email;
    @SerializedName("name")
    String name;
    @SerializedName("screen_name")
    String screen_name;
    @SerializedName("mobile_verified")
    boolean mobile_verified;
    @SerializedName("vehicles")
    List<Vehicle> vehicles;
    @SerializedName("locations")
            List<Location> locations;
    @SerializedName("interests")
    String interests;
    @SerializedName("ride_preferences")
    String ride_preferences;
    @SerializedName("image_url")
    String image_url;
    @SerializedName("gender")
    String gender;
    @SerializedName("date_of_birth")
    long date_of_birth;
    /**
     * Latitude and longitude are boxed for the same reason as user_id and also get a flag byte in
     * the parcel.
     */
    @SerializedName("latitude")
    Double latitude;
    @SerializedName("longitude")
    Double longitude;
    @SerializedName("mobile_number")
    String mobile_number;
    @SerializedName("corporate_email")
    String corporate_email;
    @SerializedName("corporate_email_verified_at")
    String corporate_email_verified_at;
    @SerializedName("company")
    String company;
    @SerializedName("average_rating")
    float average_rating;
    @SerializedName("google_connected")
    boolean google_connected;
    @SerializedName("facebook_connected")
    boolean facebook_connected;
    @SerializedName("email_verified")
    boolean email_verified;
    @SerializedName("is_new")
    boolean is_new;
    /**
     * Parceled and persisted, unlike is_new, which neither writeToParcel nor the preferences keep.
     */
    @SerializedName("new_regn")
    boolean new_regn;
    @SerializedName("phone_country_code")
    String phone_country_code;

    public DataUser() {}

    public boolean is_new() {
        return is_new;
    }

    public void setIs_new(boolean is_new) {
        this.is_new = is_new;
    }

    public boolean isEmail_verified() {
        return email_verified;
    }

    public void setEmail_verified(boolean email_verified) {
        this.email_verified = email_verified;
    }

    public String getSelrevo_user_id() {
        return selrevo_user_id;
    }

    public void setSelrevo_user_id(String selrevo_user_id) {
        this.selrevo_user_id = selrevo_user_id;
    }

    public void setNew_regn(boolean new_regn) {
        this.new_regn = new_regn;
    }

    /**
     * Gson fills these entries from the locations array by their serialized names; unlike the
     * outer class, latitude and longitude stay as strings.
     */
    class Location extends MyData {
        @SerializedName("id")
        private long id;
        @SerializedName("location_type")
        private String locationType;
        @SerializedName("address")
        private String address;
        @SerializedName("latitude")
        private String latitude;
        @SerializedName("longitude")
        private String longitude;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getLocationType() {
            return locationType;
        }

        public void setLocationType(String locationType) {
            this.locationType = locationType;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }
    }

    /**
     * Compares case-insensitively, so "Success" and "SUCCESS" both count.
     */
    public boolean isSuccess() {
        return status.equalsIgnoreCase("success");
    }

    public Long getUser_id() {
        return user_id;
    }

    public void setUser_id(Long user_id) {
        this.user_id = user_id;
    }

    public String getAuthentication_token() {
        return authentication_token;
    }

    public void setAuthentication_token(String authentication_token) {
        this.authentication_token = authentication_token;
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

    public String getScreen_name() {
        return screen_name;
    }

    public void setScreen_name(String screen_name) {
        this.screen_name = screen_name;
    }

    public boolean isMobile_verified() {
        return mobile_verified;
    }

    public void setMobile_verified(boolean mobile_verified) {
        this.mobile_verified = mobile_verified;
    }

    public List<Vehicle> getVehicles() {
        return vehicles;
    }

    public void setVehicles(List<Vehicle> vehicles) {
        this.vehicles = vehicles;
    }

    public List<Location> getLocations() {
        return locations;
    }

    public void setLocations(List<Location> locations) {
        this.locations = locations;
    }

    public String getInterests() {
        return interests;
    }

    public void setInterests(String interests) {
        this.interests = interests;
    }

    public String getRide_preferences() {
        return ride_preferences;
    }

    public void setRide_preferences(String ride_preferences) {
        this.ride_preferences = ride_preferences;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public long getDate_of_birth() {
        return date_of_birth;
    }

    public void setDate_of_birth(long date_of_birth) {
        this.date_of_birth = date_of_birth;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public void setMobile_number(String mobile_number) {
        this.mobile_number = mobile_number;
    }

    public String getCorporate_email() {
        return corporate_email;
    }

    public void setCorporate_email(String corporate_email) {
        this.corporate_email = corporate_email;
    }

    public String getCorporate_email_verified_at() {
        return corporate_email_verified_at;
    }

    public void setCorporate_email_verified_at(String corporate_email_verified_at) {
        this.corporate_email_verified_at = corporate_email_verified_at;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public float getAverage_rating() {
        return average_rating;
    }

    public void setAverage_rating(float average_rating) {
        this.average_rating = average_rating;
    }

    public boolean isGoogle_connected() {
        return google_connected;
    }

    public void setGoogle_connected(boolean google_connected) {
        this.google_connected = google_connected;
    }

    public boolean isFacebook_connected() {
        return facebook_connected;
    }

    public void setFacebook_connected(boolean facebook_connected) {
        this.facebook_connected = facebook_connected;
    }

    public boolean new_regn() {
        return new_regn;
    }

    public String getPhone_country_code() {
        return phone_country_code;
    }

    public void setPhone_country_code(String phone_country_code) {
        this.phone_country_code = phone_country_code;
    }

    /**
     * Returns null for a null object; otherwise serialises it back to text and reuses the String
     * parser.
     */
    public static DataUser getUserData(JSONObject json) {
        DataUser dataUser = null;
        if (json != null) {
            dataUser = getUserData(json.toString());
        }
        return dataUser;
    }

    public static DataUser getUserData(String json) {
        // The payload carries the auth token, so only its length is logged
        Log.d("DevLog", "json length " + (json == null ? 0 : json.length()));
        DataUser dataUser = null;
        // Null or empty input skips parsing and returns null.
        if (!TextUtils.isEmpty(json)) {
            try {
                Gson gson = new Gson();
                dataUser = gson.fromJson(json, DataUser.class);

                // Strip the country code prefix from the stored mobile number
                String mobileNO = dataUser.getMobile_number();
                String countryCode = dataUser.getPhone_country_code();
                if (!TextUtils.isEmpty(mobileNO) && !TextUtils.isEmpty(countryCode)) {
                    // For example, code "+1" and number "15550100" give "1" as the digits, which
                    // prefix the number, so "5550100" is kept; a number without that prefix is
                    // left as is.
                    String codeDigits = countryCode.replace("+", "");
                    dataUser.setMobile_number(mobileNO.startsWith(codeDigits)
                            ? mobileNO.substring(codeDigits.length()) : mobileNO);
                }
            } catch (JsonSyntaxException e) {
                // Only malformed JSON is caught here: it is logged and null returned, and other
                // runtime exceptions reach the caller.
                Log.e(TAG, "JsonSyntaxException ", e);
                dataUser = null;
            }
        }
        return dataUser;
    }

    /**
     * Android's Parcelable contract requires this static field; it rebuilds instances through the
     * Parcel constructor.
     */
    public static final Creator<DataUser> CREATOR = new Creator<DataUser>() {
        @Override
        public DataUser createFromParcel(Parcel in) {
            return new DataUser(in);
        }

        @Override
        public DataUser[] newArray(int size) {
            return new DataUser[size];
        }
    };

    /**
     * Gson maps the "registration" key to the field registrtion, and this id is a string while a
     * Location id is a long.
     */
    class Vehicle extends MyData {
        @SerializedName("id")
        private String id;
        @SerializedName("make")
        private String make;
        @SerializedName("model")
        private String model;
        @SerializedName("registration")
        private String registrtion;
        @SerializedName("color")
        private String color;
        @SerializedName("image_url")
        private String imageURL;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getMake() {
            return make;
        }

        public void setMake(String make) {
            this.make = make;
        }

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public String getRegistrtion() {
            return registrtion;
        }

        public void setRegistrtion(String registrtion) {
            this.registrtion = registrtion;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }
    }

    // A null parcel leaves every field at its default
    public DataUser(Parcel in) {
        super();
        // Each nullable value (user_id, vehicles, locations, latitude, longitude) is preceded by a
        // flag byte, 0 for null and anything else for present, and every read here must follow the
        // write order in writeToParcel exactly, or later fields are read from the wrong bytes.
        if (in != null) {
            if (in.readByte() == 0) {
                user_id = null;
            } else {
                user_id = in.readLong();
            }
            selrevo_user_id = in.readString();
            authentication_token = in.readString();
            email = in.readString();
            name = in.readString();
            screen_name = in.readString();
            mobile_verified= in.readByte() != 0;
            // List flags are checked against 1 exactly, matching the 1 that writeToParcel writes
            // for a present list.
            if (in.readByte() == 1) {
                vehicles = new ArrayList<>();
                in.readList(vehicles, String.class.getClassLoader());
            } else {
                vehicles = null;
            }
            if (in.readByte() == 1) {
                locations = new ArrayList<>();
                in.readList(locations, String.class.getClassLoader());
            } else {
                locations = null;
            }
            interests = in.readString();
            ride_preferences = in.readString();
            image_url = in.readString();
            gender = in.readString();
            date_of_birth = in.readLong();
            if (in.readByte() == 0) {
                latitude = null;
            } else {
                latitude = in.readDouble();
            }
            if (in.readByte() == 0) {
                longitude = null;
            } else {
                longitude = in.readDouble();
            }
            mobile_number = in.readString();
            corporate_email = in.readString();
            corporate_email_verified_at = in.readString();
            company  = in.readString();
            // status, is_new and phone_country_code are not read here, so they keep their defaults
            // after a round trip.
            average_rating = in.readFloat();
            google_connected = in.readByte() != 0;
            facebook_connected = in.readByte() != 0;
            email_verified =in.readByte() != 0;
            new_regn =  in.readByte() != 0;

        }
    }

    @Override
    public int describeContents() {
        // 0 states that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null destination writes nothing.
        if (dest != null) {
            if (user_id == null) {
                dest.writeByte((byte) 0);
            } else {
                dest.writeByte((byte) 1);
                dest.writeLong(user_id);
            }
            dest.writeString(selrevo_user_id);
            dest.writeString(authentication_token);
            dest.writeString(email);
            dest.writeString(name);
            dest.writeString(screen_name);
            dest.writeByte((byte) (mobile_verified ? 1 : 0));
            // The flag lets the reader tell a null list from an empty one: null writes only 0,
            // while an empty list writes 1 and then the list.
            if (vehicles == null) {
                dest.writeByte((byte) 0);
            } else {
                dest.writeByte((byte) 1);
                dest.writeList(vehicles);
            }
            if (locations == null) {
                dest.writeByte((byte) 0);
            } else {
                dest.writeByte((byte) 1);
                dest.writeList(locations);
            }
            dest.writeString(interests);
            dest.writeString(ride_preferences);
            dest.writeString(image_url);
            dest.writeString(gender);
            dest.writeLong(date_of_birth);

            if (latitude == null) {
                dest.writeByte((byte) 0);
            } else {
                dest.writeByte((byte) 1);
                dest.writeDouble(latitude);
            }
            if (longitude == null) {
                dest.writeByte((byte) 0);
            } else {
                dest.writeByte((byte) 1);
                dest.writeDouble(longitude);
            }
            dest.writeString(mobile_number);
            dest.writeString(corporate_email);
            dest.writeString(corporate_email_verified_at);
            dest.writeString(company);
            dest.writeFloat(average_rating);
            dest.writeByte((byte) (google_connected ? 1 : 0));
            dest.writeByte((byte) (facebook_connected ? 1 : 0));
            dest.writeByte((byte) (email_verified ? 1 : 0));
            dest.writeByte((byte) (new_regn ? 1 : 0));
        }
    }


    /**
     * Starts from the defaulted object the Parcel constructor gives for a null parcel, then fills
     * only the fields saveUserToPref stores; absent entries come back as -1 for the id, "" for
     * strings and false for flags, and all other fields keep their defaults.
     */
    public static DataUser getUserDetailsFromPref() {
        DataUser dataUser = new DataUser((Parcel) null);

        PreferenceUtil preferenceUtil = PreferenceUtil.getInstance();

        dataUser.setUser_id(preferenceUtil.getLongValue(DataUser.USER_ID, -1L));
        dataUser.setSelrevo_user_id(preferenceUtil.getStringValue(DataUser.SELREVO_USER_ID, ""));
        dataUser.setName(preferenceUtil.getStringValue(USER_NAME, ""));
        dataUser.setGender(preferenceUtil.getStringValue(USER_GENDER, ""));
        dataUser.setAuthentication_token(preferenceUtil.getStringValue(USER_AUTH_TOKEN, ""));
        dataUser.setEmail(preferenceUtil.getStringValue(USER_EMAIL, ""));
        dataUser.setMobile_number(preferenceUtil.getStringValue(USER_PHONE, ""));
        dataUser.setPhone_country_code(preferenceUtil.getStringValue(USER_PHONE_COUNTRY_CODE, ""));
        dataUser.setMobile_verified(preferenceUtil.getBooleanValue(USER_IF_PHONE_VERIFIED, false));
        dataUser.setFacebook_connected(preferenceUtil.getBooleanValue(USER_FB_LOGIN, false));
        dataUser.setGoogle_connected(preferenceUtil.getBooleanValue(USER_GPLUS_LOGIN, false));
        dataUser.setEmail_verified(preferenceUtil.getBooleanValue(EMAIL_VERIFIED, false));
        // The stored IS_NEW value goes into new_regn, mirroring saveUserToPref.
        dataUser.setNew_regn(preferenceUtil.getBooleanValue(IS_NEW, false));

        return dataUser;
    }

    /**
     * Writes the same subset that getUserDetailsFromPref reads back, then tags crash reports with
     * the user's id, email and name.
     */
    public static void saveUserToPref(DataUser dataUser) {
        PreferenceUtil preferenceUtil = PreferenceUtil.getInstance();


        preferenceUtil.setLongValue(DataUser.USER_ID, dataUser.getUser_id());
        preferenceUtil.setStringValue(DataUser.SELREVO_USER_ID, dataUser.getSelrevo_user_id());
        preferenceUtil.setStringValue(USER_NAME, dataUser.getName());
        preferenceUtil.setStringValue(USER_GENDER, dataUser.getGender());
        preferenceUtil.setStringValue(USER_AUTH_TOKEN, dataUser.getAuthentication_token());
        preferenceUtil.setStringValue(USER_EMAIL, dataUser.getEmail());
        preferenceUtil.setStringValue(USER_PHONE,dataUser.getMobile_number());
        preferenceUtil.setStringValue(USER_PHONE_COUNTRY_CODE, dataUser.getPhone_country_code());
        preferenceUtil.setBooleanValue(USER_IF_PHONE_VERIFIED, dataUser.isMobile_verified());
        preferenceUtil.setBooleanValue(USER_FB_LOGIN, dataUser.isFacebook_connected());
        preferenceUtil.setBooleanValue(USER_GPLUS_LOGIN, dataUser.isGoogle_connected());
        preferenceUtil.setBooleanValue(EMAIL_VERIFIED, dataUser.isEmail_verified());
        preferenceUtil.setBooleanValue(IS_NEW, dataUser.new_regn());

        // The id is turned into text by string concatenation, so a stored id of 42 is reported as
        // "42".
        Crashlytics.setUserIdentifier(dataUser.getUser_id()+"");
        Crashlytics.setUserEmail(dataUser.getEmail());
        Crashlytics.setUserName(dataUser.getName());

    }

    /**
     * Stores the number as given but makes the code start with "+": "91" is saved as "+91" and
     * "+91" is left alone. countryCode must not be null, since startsWith is called on it.
     */
    public static void updatePhoneAndCountryCode(String mobileNO, String countryCode) {
        PreferenceUtil preferenceUtil = PreferenceUtil.getInstance();
        preferenceUtil.setStringValue(DataUser.USER_PHONE, mobileNO);
        if (!countryCode.startsWith("+"))
            countryCode = "+" + countryCode;
        preferenceUtil.setStringValue(DataUser.USER_PHONE_COUNTRY_CODE, countryCode);
    }

    /**
     * Returns "" when no token has been stored.
     */
    public static String getAuthFromPref() {
        PreferenceUtil preferenceUtil = PreferenceUtil.getInstance();
        return preferenceUtil.getStringValue(DataUser.USER_AUTH_TOKEN, "");
    }

    /**
     * Clears preferences and then deletes the profile picture; signOutUserFromPref does the same
     * two steps in the opposite order.
     */
    public static void deleteUserFromPref() {
        PreferenceUtil preferenceUtil = PreferenceUtil.getInstance();
        preferenceUtil.clear();
        Util.deleteProfilePic();
    }

    public static void signOutUserFromPref() {
        PreferenceUtil preferenceUtil = PreferenceUtil.getInstance();
        Util.deleteProfilePic();
        preferenceUtil.clear();
    }

    public static String getPhoneFromPref() {
        return PreferenceUtil.getInstance().getStringValue(DataUser.USER_PHONE, "");
    }

    /**
     * -1 is the sentinel for no stored user id and is what isLoggedIn tests against.
     */
    public static Long getUserIdFromPref() {
        return PreferenceUtil.getInstance().getLongValue(DataUser.USER_ID, -1L);
    }
    public static String getSelrevoUserIdFromPref() {
        return PreferenceUtil.getInstance().getStringValue(DataUser.SELREVO_USER_ID, "");
    }
    public static void setSelrevoUserIdToPref(String selrevo_user_id) {
          PreferenceUtil.getInstance().setStringValue(DataUser.SELREVO_USER_ID, selrevo_user_id);
    }

    /**
     * True once any id other than -1 has been stored; after the USER_ID entry is removed, the
     * default -1 makes this false.
     */
    public static boolean isLoggedIn() {
        return getUserIdFromPref() != -1L;
    }
}
