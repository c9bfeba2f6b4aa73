/*
 * Stand-in for the app's own backend (the api.*.example hosts) and Google's reverse geocoding, served through
 * ReplacementServer: users, tokens, verification codes, places and an operator (Ola) login page, all in memory.
 * Trips and bookings are in RyderTrips, public transport and alerts in RyderTransit, the seed city in RyderCity.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import stubserver.ReplacementServer.Reply;
import stubserver.RyderCity.Place;

public class RyderApi {

    static final Reply NO_CONTENT = Reply.json(204, "");
    private static final Gson GSON = new Gson();
    private static final DateTimeFormatter UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneOffset.UTC);

    private final Random random = new Random();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, String> operatorGrants = new HashMap<>();
    private final RyderTrips trips = new RyderTrips(this);
    private final RyderTransit transit = new RyderTransit();
    private long nextId = 1, nextPlaceId = 101;

    static class User {
        long id;
        String name, email, password, mobile = "", countryCode = "", gender = "", googleUid, facebookUid, emailToken;
        String otp, otpMobile, otpCountryCode;
        boolean mobileVerified, emailVerified, isNew;
        byte[] picture;
        final Set<String> linkedOperators = new HashSet<>();
        final Map<String, Place> saved = new LinkedHashMap<>();
        final Map<String, JsonObject> devices = new LinkedHashMap<>();
    }

    // ----- hooks for tests and the start command -----

    /** The code last sent to this mobile number (with or without the country code). */
    public synchronized String lastOtp(String phone) {
        String d = digits(phone), otp = null;
        for (User u : users.values()) {
            if (u.otp != null && !d.isEmpty() && (u.otpMobile.endsWith(d) || d.endsWith(u.otpMobile))) otp = u.otp;
        }
        return otp;
    }

    public synchronized void setVerified(String email, boolean mobile, boolean mail) {
        byEmail(lower(email)).mobileVerified = mobile;
        byEmail(lower(email)).emailVerified = mail;
    }

    /** The token of the confirmation link last "mailed" to this address, for GET /users/confirmation?confirmation_token=. */
    public synchronized String confirmationToken(String email) { return byEmail(lower(email)).emailToken; }

    /** What the operator's login page hands back: an access token for POST /users/add_auth.json. */
    public synchronized String issueOperatorToken(String operator) {
        String grant = secret();
        operatorGrants.put(grant, lower(operator));
        return grant;
    }

    public synchronized byte[] profilePicture(String email) { return byEmail(lower(email)).picture; }

    /** The push tokens of the devices this user registered. */
    public synchronized List<String> pushTokens(String email) {
        List<String> out = new ArrayList<>();
        for (JsonObject d : byEmail(lower(email)).devices.values()) out.add(str(d, "registration_id"));
        return out;
    }

    /** Moves a booking one step on (pending, enroute_pickup, arrived, in_progress, completed); returns the new status. */
    public synchronized String advance(String tripRequestId) { return trips.advance(Long.parseLong(tripRequestId)); }

    /** The ratings kept so far for the driver of this booking. */
    public synchronized List<Integer> driverRatings(String tripRequestId) { return trips.driverRatings(Long.parseLong(tripRequestId)); }

    /** The operator revises its fare charts: offers listed before no longer book (409). */
    public synchronized void reviseFares(String operator) { trips.reviseFares(operator); }

    // ----- requests -----

    public synchronized Reply handle(ReplacementServer.Request r) {
        String path = r.path.endsWith(".json") ? r.path.substring(0, r.path.length() - 5) : r.path;
        String call = r.method + " " + path;
        Map<String, String> q = query(r.query);
        JsonObject body = parse(r);
        if (body == null) return error(400, "bad_request", "Bad request", "The request body is not valid JSON.");
        switch (call) {
            case "GET /maps/api/geocode/json": return geocode(q.get("latlng"));
            case "GET /oauth2/authorize": return loginPage(q);
            case "GET /users/confirmation": return confirmEmail(q.get("confirmation_token"));
            case "POST /users": return signUp(sub(body, "user"));
            case "POST /users/sign_in": return signIn(sub(body, "user"));
            case "POST /users/google_auth": return socialAuth(sub(body, "oauth"), "google");
            case "POST /users/facebook_auth": return socialAuth(sub(body, "oauth"), "facebook");
            case "POST /users/password":
                return byEmail(lower(str(sub(body, "user"), "email"))) == null
                        ? error(404, "email_not_found", "Reset password", "This email address is not registered.") : NO_CONTENT;
        }
        if (call.matches("POST /stub/trip_requests/\\d+/advance")) {
            return trips.advanceReply(Long.parseLong(path.split("/")[3]));
        }
        String token = !empty(r.token) ? r.token : q.get("authentication_token");
        User u = token == null ? null : tokens.get(token);
        if (u == null) return error(401, "unauthorized", "Signed out", "Your session has expired. Please sign in again.");
        JsonObject user = sub(body, "user");
        switch (call) {
            case "DELETE /users/sign_out":
                tokens.remove(token);
                return NO_CONTENT;
            case "DELETE /users":
                users.remove(u.id);
                tokens.values().removeIf(x -> x == u);
                return NO_CONTENT;
            case "POST /users/request_mobile_verification": {
                String number = digits(str(user, "mobile_number"));
                if (number.length() < 10) return invalid("Please enter a valid mobile number.");
                issueOtp(u, number, digits(str(user, "phone_country_code")));
                return NO_CONTENT;
            }
            case "POST /users/complete_mobile_verification":
                if (u.otp == null || !u.otp.equals(str(user, "code"))) {
                    return error(422, "invalid_otp", "Verification failed", "The code is not correct. Please try again.");
                }
                u.otp = null;
                u.mobile = u.otpMobile;
                u.countryCode = u.otpCountryCode;
                u.mobileVerified = true;
                return NO_CONTENT;
            case "POST /users/request_email_verification":
                if (u.emailVerified) return error(422, "email_already_verified", "Email verification", "Your email address is already verified.");
                u.emailToken = secret();
                return NO_CONTENT;
            case "PUT /users/update_password": {
                Reply refused = badPassword(user);
                if (refused != null) return refused;
                u.password = str(user, "password");
                return NO_CONTENT;
            }
            case "PUT /users/details":
                if (!empty(str(user, "name"))) u.name = str(user, "name");
                if (str(user, "gender") != null) u.gender = str(user, "gender");
                setMobile(u, str(user, "mobile_number"), str(user, "phone_country_code"));
                return ok(userJson(u, token, false));
            case "POST /users/profile_picture": return uploadPicture(u, r, token);
            case "POST /users/add_auth": {
                JsonObject oauth = sub(body, "oauth");
                String provider = lower(str(oauth, "provider")), grant = !empty(str(oauth, "token")) ? str(oauth, "token") : str(oauth, "code");
                if (provider == null || grant == null || !provider.equals(operatorGrants.remove(grant))) {
                    return error(422, "invalid_operator_auth", "Login failed", "The operator login could not be confirmed. Please log in again.");
                }
                u.linkedOperators.add(provider);
                return NO_CONTENT;
            }
            case "POST /users/register_device": {
                JsonObject device = sub(body, "device");
                if (empty(str(device, "device_id"))) return invalid("The device id is missing.");
                u.devices.put(str(device, "device_id"), device);
                return json(201, device);
            }
            case "GET /locations": {
                List<Object> out = new ArrayList<>();
                for (Place p : trips.places(u)) out.add(p.json());
                return ok(out);
            }
            case "POST /locations": return saveLocation(u, sub(body, "location"));
            case "GET /locations/popular": return popular(u, q);
        }
        Reply reply = trips.handle(u, r.method, path, body);
        if (reply == null) reply = transit.handle(u, r.method, path, q, body, trips);
        return reply != null ? reply : error(404, "not_found", "Not found", "No such resource: " + r.method + " " + r.path);
    }

    private Reply signUp(JsonObject b) {
        String email = lower(str(b, "email"));
        if (empty(str(b, "name")) || email == null || !email.contains("@")) return invalid("Please enter your name and a valid email address.");
        if (badPassword(b) != null) return badPassword(b);
        if (byEmail(email) != null) return error(422, "email_taken", "Sign up failed", "This email address is already registered. Please sign in.");
        User u = newUser(str(b, "name"), email);
        u.password = str(b, "password");
        setMobile(u, str(b, "mobile_number"), str(b, "phone_country_code"));
        return ok(userJson(u, newToken(u), true));
    }

    private static Reply badPassword(JsonObject b) {
        String password = str(b, "password");
        if (password == null || password.length() < 6) return invalid("The password needs at least 6 characters.");
        return password.equals(str(b, "password_confirmation")) ? null : invalid("The passwords don't match.");
    }

    private Reply signIn(JsonObject b) {
        User u = byEmail(lower(str(b, "email")));
        if (u == null || u.password == null || !u.password.equals(str(b, "password"))) {
            return error(401, "invalid_credentials", "Sign in failed", "The email address or password is not correct.");
        }
        u.isNew = false;
        return ok(userJson(u, newToken(u), false));
    }

    /** Finds the user by the provider's uid, else by email, else registers one; the provider vouches for the email. */
    private Reply socialAuth(JsonObject b, String provider) {
        String uid = str(b, "uid"), email = lower(str(b, "email"));
        if (empty(uid) || empty(email)) return invalid("The " + provider + " account has no id or email address.");
        User u = null;
        for (User x : users.values()) if (uid.equals(provider.equals("google") ? x.googleUid : x.facebookUid)) u = x;
        if (u == null) u = byEmail(email);
        boolean created = u == null;
        if (created) u = newUser(empty(str(b, "name")) ? email : str(b, "name"), email);
        if (provider.equals("google")) u.googleUid = uid;
        else u.facebookUid = uid;
        u.emailVerified = true;
        u.isNew = created;
        setMobile(u, str(b, "mobile_number"), str(b, "phone_country_code"));
        return ok(userJson(u, newToken(u), created));
    }

    private Reply confirmEmail(String token) {
        for (User u : users.values()) {
            if (token != null && token.equals(u.emailToken)) {
                u.emailVerified = true;
                u.emailToken = null;
                return Reply.html("<html><body><p>Thank you, " + u.email + " is verified.</p></body></html>");
            }
        }
        return new Reply(404, "<html><body><p>This link is not valid any more.</p></body></html>", "text/html; charset=utf-8");
    }

    private Reply uploadPicture(User u, ReplacementServer.Request r, String token) {
        String type = r.contentType == null ? "" : r.contentType;
        int i = type.indexOf("boundary=");
        if (i < 0) return invalid("Expected a multipart upload.");
        String boundary = "--" + type.substring(i + 9).split(";")[0].replace("\"", "").trim();
        for (String part : r.body.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head > 0 && part.substring(0, head).contains("name=\"user[profile_pictures]\"")) {
                String content = part.substring(head + 4);
                u.picture = (content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content).getBytes(StandardCharsets.ISO_8859_1);
                return ok(userJson(u, token, false));
            }
        }
        return invalid("The upload has no user[profile_pictures] part.");
    }

    private Reply saveLocation(User u, JsonObject b) {
        String type = lower(str(b, "location_type")), address = str(b, "address");
        double lat = dbl(b, "latitude"), lng = dbl(b, "longitude");
        if (empty(type) || empty(address) || lat == 0 && lng == 0) return invalid("The place needs a type, an address and a position.");
        Place p = newPlace(type, address, lat, lng);
        u.saved.put(type.equals("home") || type.equals("work") ? type : type + p.id, p);
        return json(201, p.json());
    }

    /** The user's home and work, then the city's places within 50 km of the point (else of the city centre), nearest first. */
    private Reply popular(User u, Map<String, String> q) {
        double qLat = parse(q.get("latitude")), qLng = parse(q.get("longitude"));
        boolean unknown = Double.isNaN(qLat) || Double.isNaN(qLng) || qLat == 0 && qLng == 0;
        double lat = unknown ? RyderCity.CENTRE.lat : qLat, lng = unknown ? RyderCity.CENTRE.lng : qLng;
        String query = lower(q.get("query"));
        List<Object> out = new ArrayList<>();
        for (Place p : u.saved.values()) if (p.type.equals("home") || p.type.equals("work")) out.add(p.json());
        List<Place> near = new ArrayList<>();
        for (Place p : RyderCity.PLACES) {
            if (RyderCity.km(lat, lng, p.lat, p.lng) <= 50 && (empty(query) || p.address.toLowerCase().contains(query))) near.add(p);
        }
        near.sort(Comparator.comparingDouble(p -> RyderCity.km(lat, lng, p.lat, p.lng)));
        for (Place p : near.subList(0, Math.min(10, near.size()))) out.add(p.json());
        return ok(out);
    }

    /** Google's reverse geocoding reply, from the nearest place the server knows (the city's, users' and trips'). */
    private Reply geocode(String latlng) {
        String[] ll = latlng == null ? new String[0] : latlng.split(",");
        double lat = ll.length == 2 ? parse(ll[0]) : Double.NaN, lng = ll.length == 2 ? parse(ll[1]) : Double.NaN;
        if (Double.isNaN(lat) || Double.isNaN(lng)) return ok(obj("results", new ArrayList<>(), "status", "INVALID_REQUEST"));
        List<Place> known = new ArrayList<>(RyderCity.PLACES);
        for (User u : users.values()) known.addAll(u.saved.values());
        known.addAll(trips.places(null));
        Place p = RyderCity.nearest(known, lat, lng);
        if (RyderCity.km(lat, lng, p.lat, p.lng) > 30) return ok(obj("results", new ArrayList<>(), "status", "ZERO_RESULTS"));
        String area = p.area != null ? p.area : RyderCity.nearest(RyderCity.PLACES, p.lat, p.lng).area;
        List<Object> components = new ArrayList<>();
        // The locality, state and country are fixed here whatever the coordinates, whereas Google
        // names the ones actually at the position.
        String[][] parts = {{p.name, "point_of_interest"}, {area, "sublocality"}, {"Bengaluru", "locality"}, {"Karnataka", "administrative_area_level_1"}, {"India", "country"}};
        for (String[] c : parts) components.add(obj("long_name", c[0], "short_name", c[0], "types", Arrays.asList(c[1], "political")));
        return ok(obj("results", Collections.singletonList(obj("formatted_address", p.address, "address_components", components,
                "geometry", obj("location", obj("lat", p.lat, "lng", p.lng)), "place_id", "place-" + p.id)), "status", "OK"));
    }

    /** The stand-in for Ola's OAuth page (URLS.OLA_AUTH): its link sends the user back to redirect_uri with a fresh grant. */
    private Reply loginPage(Map<String, String> q) {
        // OAuth 2.0 requires state to come back exactly as sent, but this stub drops every
        // character other than letters, digits, underscore, dot and hyphen, so such a state
        // returns altered.
        String redirect = q.get("redirect_uri"), grant = issueOperatorToken("ola"), state = q.getOrDefault("state", "").replaceAll("[^A-Za-z0-9_.-]", "");
        if (empty(redirect)) return error(400, "invalid_request", "Login", "redirect_uri is missing.");
        String target = "code".equals(q.get("response_type")) ? redirect + (redirect.contains("?") ? "&" : "?") + "code=" + grant + "&state=" + state
                : redirect + "#access_token=" + grant + "&token_type=bearer&expires_in=3600&state=" + state;
        return Reply.html("<html><body><h3>Log in to Ola</h3><p>Ryder wants to book rides with your Ola account.</p><a id=\"allow\" href=\""
                + target + "\">Log in and allow</a></body></html>");
    }

    // ----- users -----

    private static Map<String, Object> userJson(User u, String token, boolean newRegn) {
        return obj("status", "active", "user_id", u.id, "selrevo_user_id", "ryder-" + u.id, "authentication_token", token,
                "email", u.email, "name", u.name, "screen_name", u.name.split(" ")[0], "mobile_verified", u.mobileVerified,
                "gender", u.gender, "mobile_number", u.mobile,
                "phone_country_code", u.countryCode, "average_rating", 0, "google_connected", u.googleUid != null,
                "facebook_connected", u.facebookUid != null, "email_verified", u.emailVerified, "is_new", u.isNew, "new_regn", newRegn);
    }

    private User newUser(String name, String email) {
        User u = new User();
        u.id = nextId++;
        u.name = name;
        u.email = email;
        u.isNew = true;
        users.put(u.id, u);
        return u;
    }

    private String newToken(User u) {
        String token = secret();
        tokens.put(token, u);
        return token;
    }

    /** Texts a code to the number (its digits as the app sends them, the country code in front). */
    private void issueOtp(User u, String number, String countryCode) {
        u.otpMobile = number;
        u.otpCountryCode = countryCode;
        u.otp = String.format("%04d", random.nextInt(10000));
    }

    /** A new number has to be verified again: a code is texted to it. */
    private void setMobile(User u, String number, String countryCode) {
        String full = digits(number);
        if (full.isEmpty()) return;
        if (!full.equals(u.mobile)) {
            u.mobileVerified = false;
            issueOtp(u, full, digits(countryCode));
        }
        u.mobile = full;
        u.countryCode = digits(countryCode);
    }

    private User byEmail(String email) {
        for (User u : users.values()) if (u.email.equals(email)) return u;
        return null;
    }

    Place newPlace(String type, String address, double lat, double lng) {
        String[] parts = address.split(",");
        int n = parts.length > 2 && parts[0].trim().matches("[0-9/#-]+[A-Za-z]?") ? 1 : 0;
        String name = n == 1 ? parts[0].trim() + ", " + parts[1].trim() : parts[0].trim();
        return new Place(nextPlaceId++, type, name, parts.length > n + 1 ? parts[n + 1].trim() : null, address, lat, lng);
    }

    // ----- shared helpers -----

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    static Reply json(int status, Object body) { return Reply.json(status, GSON.toJson(body)); }

    static Reply ok(Object body) { return json(200, body); }

    static Reply error(int status, String code, String message, String content) {
        return json(status, obj("code", code, "message", message, "content", content));
    }

    static Reply invalid(String content) { return error(422, "invalid", "Please check", content); }

    static JsonObject sub(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    static double dbl(JsonObject o, String key) {
        double d = parse(str(o, key));
        return Double.isNaN(d) ? 0 : d;
    }

    static double parse(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    static boolean empty(String s) { return s == null || s.trim().isEmpty(); }

    static String lower(String s) { return s == null ? null : s.trim().toLowerCase(); }

    static String digits(String s) { return s == null ? "" : s.replaceAll("[^0-9]", ""); }

    static String utc(long ms) { return UTC.format(Instant.ofEpochMilli(ms)); }

    private static String secret() { return UUID.randomUUID().toString().replace("-", ""); }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            try {
                q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                q.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
        return q;
    }

    private static JsonObject parse(ReplacementServer.Request r) {
        if (empty(r.body) || r.contentType != null && r.contentType.startsWith("multipart/")) return new JsonObject();
        try {
            JsonElement e = GSON.fromJson(r.body, JsonElement.class);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
