/*
 * Stand-in for the rewards SDK's backend (requests under /sdk/v3/): per app user a wallet with its history, rewards
 * for events, data usage and referrals, verification codes per phone, coupons and data recharges, all in memory.
 */
package stubserver;

import com.dranetro.ryder.utils.Constants;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

public class SdkApi {

    private static final String PREFIX = "/sdk/v3/", RIDE_EVENT = "complete_taxi_booking";
    private static final String COUPON_ID = "coupon-rs50", RECHARGE_ID = "data-recharge";
    private static final int RIDE_REWARD = 50, REFERRAL_REWARD = 100, COUPON_COST = 200, DAILY_EVENT_LIMIT = 5;
    private static final long MB = 1024 * 1024;
    private static final List<String> PRE_SETUP_KEYS = Arrays.asList("globalBackgroundColor", "globalTitleTextColor",
            "globalButtonBackgroundColor", "phoneVerificationLayoutTitleText", "phoneVerificationLayoutBodyText");
    private static final Map<String, Object> CONFIG = obj("currencyName", "Megabytes", "currencyNameAbbreviation", "MB",
            "walletName", "Data Wallet", "dataReportAmountThresholdInBytes", 32768, "dataReportTimeThresholdInMilliseconds", 60000,
            "dataUsageTrackingIntervalInMilliseconds", 30000, "globalBackgroundColor", "3F51B5", "globalTitleTextColor", "FFFFFF",
            "globalButtonBackgroundColor", "FF5722", "walletLayoutTabColor", "FFC107",
            "phoneVerificationLayoutTitleText", "Verify your phone",
            "phoneVerificationLayoutBodyText", "Verify your phone number and earn free mobile data.",
            "requestRechargeBodyText", "Recharge a prepaid number with mobile data from your wallet.",
            "walletLayoutShowEvents", true, "walletLayoutShowTransactions", true, "walletLayoutShowRedeemables", true);
    private static final List<Map<String, Object>> OFFERS = Arrays.asList(
            obj("displayName", "Complete a ride", "shortDescription", "Earn " + RIDE_REWARD + " MB for every completed ride",
                    "rewardValue", RIDE_REWARD, "endTimeMillisecondsUTC", 0, "eventName", RIDE_EVENT, "eventTapActionUri", "*" + RIDE_EVENT),
            obj("displayName", "Refer a friend", "shortDescription", "Earn " + REFERRAL_REWARD + " MB for every friend who joins",
                    "rewardValue", REFERRAL_REWARD, "endTimeMillisecondsUTC", 0, "eventName", "referral", "eventTapActionUri", "referrals"),
            obj("displayName", "Partner deals", "shortDescription", "Deals of our partners, on their site", "rewardValue", 0,
                    "endTimeMillisecondsUTC", 0, "eventName", "partner_deal",
                    "eventTapActionUri", "action=android.intent.action.VIEW&data=https://sdk-service.example/partner-deals"));
    private static final List<Map<String, Object>> REDEEMABLES = Arrays.asList(
            obj("displayName", "Partner coupon", "shortDescription", "A Rs 50 shopping coupon sent by SMS", "type", 1, "id", COUPON_ID, "value", COUPON_COST),
            obj("displayName", "Data recharge", "shortDescription", "Recharge a prepaid number with mobile data", "type", 2, "id", RECHARGE_ID, "value", 0));
    private static final Map<String, Map<String, List<Map<String, Object>>>> PACKS = new TreeMap<>();

    static {
        for (String operator : new String[]{"Airtel", "Jio", "Vodafone"}) {
            for (String circle : new String[]{"Delhi", "Karnataka", "Mumbai"}) {
                List<Map<String, Object>> packs = new ArrayList<>();
                for (int size : new int[]{100, 500, 1024}) {
                    packs.add(obj("id", operator + "-" + circle + "-" + size, "rechargeSizeInMb", size, "redemptionCost", size,
                            "validity", size < 1024 ? "7 days" : "28 days"));
                }
                PACKS.computeIfAbsent(operator, k -> new TreeMap<>()).put(circle, packs);
            }
        }
    }

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final Map<String, String> secretKeys = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> referralCodes = new HashMap<>();
    private final Set<String> fraud = new HashSet<>();
    private boolean forbidden, sdkActive = true, referralActive = true;
    private int failCode;

    private static class User {
        int balance, eventsToday;
        long unrewardedBytes;
        boolean referred;
        String gcmId, day;
        final List<Map<String, Object>> history = new ArrayList<>();
        final Map<String, Map<String, Object>> recharges = new HashMap<>(), events = new HashMap<>();
    }

    public SdkApi() {
        secretKeys.put(Constants.SELREVO_ACCESS_KEY, Constants.SELREVO_SECRET_KEY);
    }

    /** While on, every request is answered with 403. */
    public synchronized void forbid(boolean on) {
        forbidden = on;
    }

    /** The service's switch for the app: what the next configs say of the SDK and of referrals. */
    public synchronized void setActive(boolean sdk, boolean referrals) {
        sdkActive = sdk;
        referralActive = referrals;
    }

    /** The next request is answered with 422 and this status code (1000-1004); 1003 marks its user as fraud. */
    public synchronized void failWith(int code) {
        if (code < 1000 || code > 1004) throw new IllegalArgumentException("status code " + code);
        failCode = code;
    }

    public synchronized String lastVerificationCode(String phone) {
        return codes.get(digits(phone));
    }

    /** Every pending recharge succeeds. */
    public synchronized void completeRecharges() {
        for (User u : users.values()) for (Map<String, Object> recharge : u.recharges.values()) complete(recharge);
    }

    /** Every pending recharge fails with this operator status code, and its cost goes back to the wallet. */
    public synchronized void failRecharges(int statusCode) {
        for (User u : users.values()) {
            for (Map<String, Object> recharge : u.recharges.values()) {
                if (!"PENDING".equals(recharge.get("status"))) continue;
                recharge.put("status", "FAILED");
                recharge.put("statusCode", statusCode);
                recharge.put("statusMessage", recharge.get("statusMessage") + " failed");
                credit(u, "Refund: " + recharge.get("statusMessage"), (Integer) recharge.get("cost"));
            }
        }
    }

    public synchronized ReplacementServer.Reply handle(ReplacementServer.Request r) {
        if (forbidden) return error(403, 1001, "Forbidden");
        String[] path = r.path.substring(PREFIX.length()).split("/");
        boolean get = "GET".equals(r.method);
        String endpoint = (get ? "GET " : "") + path[0];
        JsonObject body = get ? new JsonObject() : gson.fromJson(r.body, JsonObject.class);
        JsonObject id = get ? query(r.query) : body.getAsJsonObject("identity");
        boolean preSetup = Arrays.asList("getpresetupconfig", "requestverificationcode", "verifycode").contains(endpoint);
        String secret = secretKeys.get(str(id, "accessKey"));
        if (secret == null || !sha1Hex(secret + str(id, "requestId")).equals(str(id, "baggins"))
                || !(get || preSetup || secret.equals(str(id, "secretKey")))) {
            return error(401, 1001, "Invalid identity");
        }
        String userId = str(id, get ? (path[0].equals("requestrecharge") ? "appuserid" : "appUserId") : "appUserId");
        String phone = digits(str(body, "phoneNumberWithCountryCode"));
        if (failCode != 0) {
            int code = failCode;
            failCode = 0;
            if (code == 1003) fraud.add(userId);
            return error(422, code, "Request refused (" + code + ")");
        }
        switch (endpoint) {
            case "getpresetupconfig": {
                Map<String, Object> reply = new LinkedHashMap<>();
                for (String key : PRE_SETUP_KEYS) reply.put(key, CONFIG.get(key));
                return ok(reply);
            }
            case "requestverificationcode":
                if (phone.length() < 10) return error(422, 1001, "Invalid phone number");
                codes.put(phone, String.format("%04d", random.nextInt(10000)));
                return ok(obj());
            case "verifycode":
                if (codes.get(phone) == null || !codes.get(phone).equals(str(body, "verificationCode"))) {
                    return error(422, 1001, "Wrong verification code");
                }
                codes.remove(phone);
                return ok(obj());
            case "setup":
                if (userId == null || userId.isEmpty()) return error(422, 1001, "No app user id");
                users.computeIfAbsent(userId, k -> new User()).gcmId = str(body, "gcmId");
                return ok(obj("currentBalance", users.get(userId).balance, "configuration", config(userId)));
        }
        User u = users.get(userId);
        if (u == null) return error(422, 1004, "No wallet for this user");
        Map<String, Object> wallet = obj("walletBalance", u.balance);
        switch (endpoint) {
            case "updateconfig":
                if (str(body, "gcmId") != null) u.gcmId = str(body, "gcmId");
                return ok(config(userId));
            case "getreferralconfig": {
                String code = sha1Hex(userId).substring(0, 8);
                referralCodes.put(code, userId);
                return ok(obj("referralActive", referralActive, "title", "Refer and earn",
                        "body", "Invite your friends. You earn " + REFERRAL_REWARD + " MB for each friend who joins, and so do they.",
                        "referralLinkTitle", "Your referral link",
                        "referralLinkShareText", "Join me and get " + REFERRAL_REWARD + " MB of free mobile data!",
                        "referralLink", "https://play.google.com/store/apps/details?id=" + str(id, "packageName")
                                + "&referrer=utm_source%3DSELREVO.SDK%26utm_campaign%3D" + code + "%26utm_content%3D",
                        "termsAndConditionsURL", "https://sdk-service.example/referral-terms"));
            }
            case "setreferralevent": {
                JsonObject params = gson.fromJson(str(body, "referralParamsJsonString"), JsonObject.class);
                String referrer = params == null ? null : referralCodes.get(str(params, "utm_campaign"));
                String eventId = null;
                if (!u.referred && referrer != null && !referrer.equals(userId) && "SELREVO.SDK".equalsIgnoreCase(str(params, "utm_source"))) {
                    u.referred = true;
                    eventId = payout(users.get(referrer), "Referral reward", REFERRAL_REWARD, 3);
                    if (body.get("newUser").getAsBoolean()) payout(u, "Welcome reward", REFERRAL_REWARD, 3);
                }
                return ok(obj("success", eventId != null, "eventId", eventId, "walletBalance", u.balance));
            }
            case "setevent": {
                String today = LocalDate.now(ZoneOffset.UTC).toString();
                if (!today.equals(u.day)) {
                    u.day = today;
                    u.eventsToday = 0;
                }
                boolean accrual = RIDE_EVENT.equals(str(body, "eventName")) && u.eventsToday < DAILY_EVENT_LIMIT;
                if (accrual) {
                    u.eventsToday++;
                    payout(u, (String) OFFERS.get(0).get("displayName"), RIDE_REWARD, 0);
                }
                return ok(obj("dailyLimitReached", u.eventsToday >= DAILY_EVENT_LIMIT, "accrualIssued", accrual,
                        "walletBalance", u.balance, "triggerNotification", false));
            }
            case "reportdatausage": {
                u.unrewardedBytes += Math.max(0, body.get("mobileDataUsageInBytes").getAsLong())
                        + Math.max(0, body.get("wifiDataUsageInBytes").getAsLong());
                int megabytes = (int) (u.unrewardedBytes / MB);
                if (megabytes > 0) {
                    u.unrewardedBytes -= megabytes * MB;
                    credit(u, "Data usage reward", megabytes);
                }
                return ok(obj());
            }
            case "getevents":
                return ok(obj("eventList", OFFERS));
            case "getredeemables":
                return ok(obj("redeemableList", REDEEMABLES, "walletInfo", wallet));
            case "gettransactions":
                return ok(obj("transactionList", u.history, "walletInfo", wallet));
            case "getwalletinfo":
                return ok(obj("walletInfo", wallet));
            case "getrechargeconfig":
                return ok(obj("operatorCircleMap", PACKS, "walletBalance", u.balance));
            case "requestrecharge": {
                Map<String, Object> pack = pack(str(body, "datapackId"));
                if (!RECHARGE_ID.equals(str(body, "redeemId")) || pack == null || phone.length() < 10) {
                    return error(422, 1001, "Invalid recharge request");
                }
                int cost = (Integer) pack.get("redemptionCost");
                if (cost > u.balance) return error(422, 1001, "Insufficient balance");
                credit(u, "Data recharge " + pack.get("rechargeSizeInMb") + " MB", -cost);
                String rechargeId = UUID.randomUUID().toString();
                u.recharges.put(rechargeId, obj("rechargeRequestId", rechargeId, "success", true, "phoneNumberWithCountryCode", phone,
                        "status", "PENDING", "statusCode", 2, "statusMessage", "Recharge of " + pack.get("rechargeSizeInMb") + " MB to " + phone, "cost", cost));
                return ok(withBalance(u.recharges.get(rechargeId), u));
            }
            case "GET requestrecharge": {
                Map<String, Object> recharge = path.length > 1 ? u.recharges.get(path[1]) : null;
                if (recharge == null) return error(404, 1001, "No such recharge");
                Map<String, Object> reply = withBalance(recharge, u);
                complete(recharge);
                return ok(reply);
            }
            case "GET setevent": {
                Map<String, Object> event = path.length > 1 ? u.events.get(path[1]) : null;
                return event == null ? error(404, 1001, "No such event") : ok(event);
            }
            case "redeemgigatocoupon":
                if (!COUPON_ID.equals(str(body, "redeemId")) || phone.length() < 10) return error(422, 1001, "Invalid coupon request");
                if (COUPON_COST > u.balance) return error(422, 1001, "Insufficient balance");
                credit(u, "Partner coupon for +" + phone, -COUPON_COST);
                return ok(obj());
            default:
                return error(404, 1001, "Unknown endpoint " + endpoint);
        }
    }

    /** The app's configuration as this user gets it: the service's switch, and whether it refused the user as fraud. */
    private Map<String, Object> config(String userId) {
        Map<String, Object> config = new LinkedHashMap<>(CONFIG);
        config.put("sdkActive", sdkActive);
        config.put("markedAsFraud", fraud.contains(userId));
        return config;
    }

    private static void credit(User u, String name, int value) {
        u.balance += value;
        u.history.add(0, obj("displayName", name, "timeMillisecondsInUtc", System.currentTimeMillis(), "value", value));
    }

    /** Credits the wallet and keeps the notification of it (served by GET setevent/{id}). */
    private static String payout(User u, String name, int value, int messageType) {
        credit(u, name, value);
        String eventId = UUID.randomUUID().toString();
        u.events.put(eventId, obj("eventId", eventId, "notificationTitle", name, "notificationBody", "You earned " + value + " MB",
                "displayMessage", name + ": " + value + " MB added to your wallet", "messageType", messageType));
        return eventId;
    }

    private static void complete(Map<String, Object> recharge) {
        if (!"PENDING".equals(recharge.get("status"))) return;
        recharge.put("status", "SUCCESS");
        recharge.put("statusCode", 0);
        recharge.put("statusMessage", recharge.get("statusMessage") + " succeeded");
    }

    private static Map<String, Object> withBalance(Map<String, Object> recharge, User u) {
        Map<String, Object> reply = new LinkedHashMap<>(recharge);
        reply.put("walletBalance", u.balance);
        return reply;
    }

    private static Map<String, Object> pack(String id) {
        for (Map<String, List<Map<String, Object>>> circles : PACKS.values()) {
            for (List<Map<String, Object>> packs : circles.values()) {
                for (Map<String, Object> pack : packs) if (pack.get("id").equals(id)) return pack;
            }
        }
        return null;
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static JsonObject query(String query) {
        JsonObject params = new JsonObject();
        try {
            for (String pair : query == null ? new String[0] : query.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) params.addProperty(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return params;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^\\d]", "");
    }

    private static String sha1Hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private ReplacementServer.Reply ok(Object body) {
        return ReplacementServer.Reply.json(200, gson.toJson(body));
    }

    private ReplacementServer.Reply error(int status, int code, String message) {
        return ReplacementServer.Reply.json(status, gson.toJson(obj("code", code, "success", false, "message", message, "developerMessage", message)));
    }
}
