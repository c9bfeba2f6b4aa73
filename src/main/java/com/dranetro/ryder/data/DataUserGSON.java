/*
 * A field-only shape of the user response, with vehicles and locations as string lists and no
 * annotations, so Gson would match its fields by their own names.
 */
package com.dranetro.ryder.data;

import java.util.List;

public class DataUserGSON {
    String status;
    Long user_id;
    String authentication_token;
    String email;
    String name;
    String screen_name;
    boolean mobile_verified;
    List<String> vehicles;
    List<String> locations;
    String interests;
    String ride_preferences;
    String image_url;
    String gender;
    long date_of_birth;
    Double latitude;
    Double longitude;
    String mobile_number;
    String corporate_email;
    String corporate_email_verified_at;
    String company;
    float average_rating;
    boolean google_connected;
    boolean facebook_connected;
}
