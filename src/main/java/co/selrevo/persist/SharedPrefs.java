/*
 * Keeps the SDK's persistent state in one private Android SharedPreferences file, mirroring each
 * value in a static field so getters read memory and setters write through to storage. initialize
 * must run first: it opens the file, derives a 16-character encryption key from the secret key and
 * the Android id, and reloads every field. The secure put and get helpers encrypt both the key
 * name and the value through SelrevoUtils, while the IP record and the recent-id list go through
 * putRaw unencrypted. setConfig and setReferralConfig compare old and new flags to broadcast
 * status changes, and fraud transitions clear the request queue and enqueue service work.
 */
package co.selrevo.persist;

import android.content.Context;
import android.content.SharedPreferences;

import co.selrevo.Selrevo;
import co.selrevo.SelrevoService;
import co.selrevo.network.model.Config;
import co.selrevo.network.model.DeprecatedRedeemable;
import co.selrevo.network.model.Offer;
import co.selrevo.network.model.ReferralConfig;
import co.selrevo.network.model.RequestQueue;
import co.selrevo.network.model.Transaction;
import co.selrevo.util.SelrevoUtils;

import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class SharedPrefs {

    /**
     * In-memory caches that initialize replaces from stored JSON; they start as empty lists, but a
     * missing entry hands null to Gson, which returns null, so the getters can return null after
     * loading.
     */
    static List<Offer> offers = new ArrayList<Offer>();
    static List<DeprecatedRedeemable> redeemables = new ArrayList<DeprecatedRedeemable>();
    static List<Transaction> transactions = new ArrayList<Transaction>();
    static List<String> recentIds = new ArrayList<String>();
    /**
     * Set only by initialize, and used by every secure put, get and removeSecure, so those calls
     * depend on initialize having run.
     */
    private static String encryptionKey;
    private static String userId;
    private static String stupUrId;
    private static String lastRequestRef;
    private static String countryCode;
    private static String phoneNumber;
    private static String lastRequestMessage;
    private static Config config;
    private static ReferralConfig referralConfig;
    private static String requestQueueData;
    private static String walletInfoJson;
    private static long lastSyncTime;
    private static String ipRecord;
    /**
     * Opened once by initialize; removeSecure uses it directly, while putRaw and getRaw catch any
     * exception around it.
     */
    private static SharedPreferences prefs = null;

    public static String getUserId() {
        return userId;
    }

    /**
     * Each setter like this updates the cached field and then persists it; for string values,
     * passing null deletes the stored entry instead of storing null.
     */
    public static void setUserId(String userId) {
        SharedPrefs.userId = userId;
        putSecureString("USR_ID", userId);
    }

    public static String getStupUrId() {
        return stupUrId;
    }

    public static void setStupUrId(String stupUrId) {
        SharedPrefs.stupUrId = stupUrId;
        putSecureString("STUP_URID", stupUrId);
    }

    public static String getLastRequestRef() {
        return lastRequestRef;
    }

    public static void setLastRequestRef(String lastRequestRef) {
        SharedPrefs.lastRequestRef = lastRequestRef;
        putSecureString("LRR", lastRequestRef);
    }

    public static void setCountryCode(String countryCode) {
        SharedPrefs.countryCode = countryCode;
        putSecureString("CNTY_CODE", countryCode);
    }

    public static void setPhoneNumber(String phoneNumber) {
        SharedPrefs.phoneNumber = phoneNumber;
        putSecureString("PH_NO", phoneNumber);
    }

    public static String getLastRequestMessage() {
        return lastRequestMessage;
    }

    public static void setLastRequestMessage(String lastRequestMessage) {
        SharedPrefs.lastRequestMessage = lastRequestMessage;
        putSecureString("LRM", lastRequestMessage);
    }

    public static Config getConfig() {
        return config;
    }

    public static void setConfig(Config config) {
        // The previous flags are captured before overwriting so transitions can be detected. A
        // null previous config counts as inactive and not fraud, and after initialize the previous
        // config is at least Config.DEFAULT, so the first server config is compared against its
        // flags.
        boolean previouslySdkActive = SharedPrefs.config != null && SharedPrefs.config.sdkActive == true;
        boolean previouslyMarkedAsFraud = SharedPrefs.config != null && SharedPrefs.config.markedAsFraud == true;
        SharedPrefs.config = config;
        if (config != null) {
            // Stored as Gson JSON under an encrypted key; initialize parses it back, or falls back
            // to Config.DEFAULT.
            putSecureString("SDK_CONFIGURATION", Selrevo.gson.toJson(config));
        } else {
            removeSecure("SDK_CONFIGURATION");
        }
        boolean sdkActive = config != null && config.sdkActive == true;
        boolean markedAsFraud = config != null && config.markedAsFraud == true;
        // Broadcasts only when sdkActive changes, for example from false to true; a null new
        // config broadcasts nothing, even if the SDK was active before.
        if (config != null && sdkActive != previouslySdkActive) {
            config.broadcastSdkStatus();
        }
        // From false to true, onMarkedAsFraud runs and then EVENT_MARKED_AS_FRAUD is broadcast;
        // from true to false, onMarkedAsNotFraud runs and EVENT_MARKED_AS_NOT_FRAUD is broadcast;
        // an unchanged flag does nothing. The previous value comes from the old config object, not
        // from the markedAsFraud field.
        if (markedAsFraud) {
            if (!previouslyMarkedAsFraud) {
                onMarkedAsFraud();
                SelrevoUtils.sendBroadcastExtra("co.selrevo.action.EVENT_MARKED_AS_FRAUD", null, null);
            }
        } else {
            if (previouslyMarkedAsFraud) {
                onMarkedAsNotFraud();
                SelrevoUtils.sendBroadcastExtra("co.selrevo.action.EVENT_MARKED_AS_NOT_FRAUD", null, null);
            }
        }
    }

    public static ReferralConfig getReferralConfig() {
        return referralConfig;
    }

    public static void setReferralConfig(ReferralConfig referralConfig) {
        // Only referralActive is compared; a null previous config counts as inactive, and a null
        // new config broadcasts nothing.
        boolean previouslyReferralActive = SharedPrefs.referralConfig != null && SharedPrefs.referralConfig.referralActive == true;
        SharedPrefs.referralConfig = referralConfig;
        if (referralConfig != null) {
            putSecureString("REFCFG", Selrevo.gson.toJson(referralConfig));
        } else {
            removeSecure("REFCFG");
        }
        if (referralConfig != null && referralConfig.referralActive != previouslyReferralActive) {
            referralConfig.broadcastReferralStatus();
        }
    }

    public static String getRequestQueueData() {
        return requestQueueData;
    }

    public static void setRequestQueueData(String requestQueueData) {
        SharedPrefs.requestQueueData = requestQueueData;
        putSecureString("REQSTQ", requestQueueData);
    }

    public static String getWalletInfoJson() {
        return walletInfoJson;
    }

    public static void setWalletInfoJson(String walletInfoJson) {
        SharedPrefs.walletInfoJson = walletInfoJson;
        putSecureString("WALL_ET_IN_FO_USR", walletInfoJson);
    }

    private static boolean setupCompleted;

    public static boolean isSetupCompleted() {
        return setupCompleted;
    }

    /**
     * Booleans are persisted as the encrypted text of "true" or "false" and parsed back by
     * getSecureBoolean.
     */
    public static void setSetupCompleted(boolean setupCompleted) {
        SharedPrefs.setupCompleted = setupCompleted;
        putSecureBoolean("SETUPCOOMPLETEDFLAG", setupCompleted);
    }

    /**
     * Kept apart from config.markedAsFraud: setConfig detects transitions from the config object,
     * and this flag is written by onMarkedAsFraud and onMarkedAsNotFraud.
     */
    private static boolean markedAsFraud;

    public static void setMarkedAsFraud(boolean markedAsFraud) {
        SharedPrefs.markedAsFraud = markedAsFraud;
        putSecureBoolean("MARKEDASFRAUDFLAG", markedAsFraud);
    }

    private static boolean inUse;

    public static boolean isInUse() {
        return inUse;
    }

    public static void setInUse(boolean inUse) {
        SharedPrefs.inUse = inUse;
        putSecureBoolean("INU", inUse);
    }

    public static long getLastSyncTime() {
        return lastSyncTime;
    }

    public static void setLastSyncTime(long lastSyncTime) {
        SharedPrefs.lastSyncTime = lastSyncTime;
        putSecureLong("LRS", lastSyncTime);
    }

    /**
     * Resets to 0, the same value initialize uses when LRS is missing, and deletes the stored
     * entry.
     */
    public static void clearLastSyncTime() {
        SharedPrefs.lastSyncTime = 0;
        removeSecure("LRS");
    }

    private static long mobileDataUsed;

    public static long getMobileDataUsed() {
        return mobileDataUsed;
    }

    public static void setMobileDataUsed(long mobileDataUsed) {
        SharedPrefs.mobileDataUsed = mobileDataUsed;
        putSecureLong("MOBUSEDDAT", mobileDataUsed);
    }

    private static long wifiDataUsed;

    public static long getWifiDataUsed() {
        return wifiDataUsed;
    }

    public static void setWifiDataUsed(long wifiDataUsed) {
        SharedPrefs.wifiDataUsed = wifiDataUsed;
        putSecureLong("WIFIUSEDDAT", wifiDataUsed);
    }

    public static String getIpRecord() {
        return ipRecord;
    }

    public static void setIpRecord(String ipRecord) {
        SharedPrefs.ipRecord = ipRecord;
        // Written with putRaw, so the IP record sits under the plain key IR without encryption,
        // which matches the getRaw call in initialize.
        putRaw("IR", ipRecord);
    }

    private static int notificationIcon;

    public static int getNotificationIcon() {
        return notificationIcon;
    }

    public static void setNotificationIcon(int notificationIcon) {
        SharedPrefs.notificationIcon = notificationIcon;
        // The int widens to long for storage, and initialize casts it back to int.
        putSecureLong("NI", notificationIcon);
    }

    private static String gcmSender;

    public static String getGcmSender() {
        return gcmSender;
    }

    public static void setGcmSender(String gcmSender) {
        SharedPrefs.gcmSender = gcmSender;
        putSecureString("GCMSNDR", gcmSender);
    }

    private static String gcmToken;

    public static String getGcmToken() {
        return gcmToken;
    }

    public static void setGcmToken(String gcmToken) {
        SharedPrefs.gcmToken = gcmToken;
        putSecureString("GCMTKN", gcmToken);
    }


    private static long redeemableLastUpdate;
    private static long historyLastUpdate;
    private static long offersLastUpdate;

    public static long getRedeemableLastUpdate() {
        return redeemableLastUpdate;
    }

    public static void setRedeemableLastUpdate(long timeStamp) {
        SharedPrefs.redeemableLastUpdate = timeStamp;
        putSecureLong("RLU", timeStamp);
    }

    public static long getHistoryLastUpdate() {
        return historyLastUpdate;
    }

    public static void setHistoryLastUpdate(long timeStamp) {
        SharedPrefs.historyLastUpdate = timeStamp;
        putSecureLong("HLU", timeStamp);
    }

    public static long getOffersLastUpdate() {
        return offersLastUpdate;
    }

    public static void setOffersLastUpdate(long timeStamp) {
        SharedPrefs.offersLastUpdate = timeStamp;
        putSecureLong("OLU", timeStamp);
    }


    public static List<DeprecatedRedeemable> getRedeemables() {
        return redeemables;
    }

    /**
     * Example: items with types 1, 3 and 2 keep the first and the last. The filtered copy, not the
     * caller's list, becomes the cache and is persisted.
     */
    public static void setRedeemables(List<DeprecatedRedeemable> hots) {
        List<DeprecatedRedeemable> temp = new ArrayList<>();
        // Only redeemables of type 1 or 2 are kept
        for (int i = 0; i < hots.size(); i++) {
            if (hots.get(i).type == 1 || hots.get(i).type == 2) {
                temp.add(hots.get(i));
            }
        }
        SharedPrefs.redeemables = temp;
        putSecureString("RL", Selrevo.gson.toJson(temp));
    }

    public static List<Transaction> getTransactions() {
        return transactions;
    }

    public static void setTransactions(List<Transaction> history) {
        // The caller's list is stored by reference, so later changes to it show through
        // getTransactions until the next set.
        SharedPrefs.transactions = history;
        putSecureString("HL", Selrevo.gson.toJson(history));
    }

    public static List<Offer> getOffers() {
        return offers;
    }

    public static void setOffers(List<Offer> offers) {
        SharedPrefs.offers = offers;
        putSecureString("OL", Selrevo.gson.toJson(offers));
    }


    public static boolean containsRecentId(String id) {
        // Null is never reported as recent.
        return id != null && recentIds.contains(id);
    }

    public static void addRecentId(String id) {
        // Example: with ids a to e stored, adding f makes six, so a is dropped, leaving b to f.
        // Duplicates are not checked, so one id can fill several slots.
        recentIds.add(id);
        // Keep only the five most recent ids
        if (recentIds.size() > 5) {
            recentIds.remove(0);
        }
        // Persisted unencrypted under SGI as a JSON array.
        putRaw("SGI", Selrevo.gson.toJson(recentIds));
    }

    public static void initialize(Context context, String secretKey) {
        // Only the first call opens the file; later calls reuse it but still derive the key again
        // and reload every field.
        if (prefs == null) {
            prefs = context.getSharedPreferences("_MJ_", Context.MODE_PRIVATE);
        }
        try {
            // Encryption key: first 16 hex chars of SHA-1(secretKey + device id)
            String encryptionKey = SharedPrefs.sha1(secretKey + SelrevoUtils.getAndroidId(context)) + "AHSDLKAJDKSLIOEJNJSHFJDSKDSUJJ";
            // Secure lookups find entries only if encryptString gives the same output for the same
            // name and key, so the secretKey and Android id must stay the same across runs for
            // stored values to be read back.
            SharedPrefs.encryptionKey = encryptionKey.substring(0, 16);

            // Fields are assigned directly rather than through the setters, so loading writes
            // nothing back, fires no broadcasts and runs no fraud handlers.
            userId = SharedPrefs.getSecureString("USR_ID", null);
            phoneNumber = SharedPrefs.getSecureString("PH_NO", null);
            countryCode = SharedPrefs.getSecureString("CNTY_CODE", null);
            stupUrId = SharedPrefs.getSecureString("STUP_URID", null);

            String scs = SharedPrefs.getSecureString("SDK_CONFIGURATION", null);
            // A missing or unparseable config becomes Config.DEFAULT, unlike the referral config
            // below, which becomes null.
            if (scs != null) {
                try {
                    Type configType = new TypeToken<Config>() {
                    }.getType();
                    config = Selrevo.gson.fromJson(scs, configType);
                } catch (Exception e) {
                    config = Config.DEFAULT;
                    SelrevoUtils.doNothing("[Config] : loadConfig : Exception - " + e.toString());
                }
            } else {
                config = Config.DEFAULT;
            }

            String refcfg = SharedPrefs.getSecureString("REFCFG", null);
            if (refcfg != null) {
                try {
                    referralConfig = Selrevo.gson.fromJson(refcfg, ReferralConfig.class);
                } catch (Exception e) {
                    referralConfig = null;
                    SelrevoUtils.doNothing("[ReferralConfig] : loadConfig : Exception - " + e.toString());
                }
            } else {
                referralConfig = null;
            }

            walletInfoJson = SharedPrefs.getSecureString("WALL_ET_IN_FO_USR", null);
            mobileDataUsed = SharedPrefs.getSecureLong("MOBUSEDDAT", 0);
            wifiDataUsed = SharedPrefs.getSecureLong("WIFIUSEDDAT", 0);
            ipRecord = SharedPrefs.getRaw("IR", null);
            requestQueueData = SharedPrefs.getSecureString("REQSTQ", null);
            setupCompleted = SharedPrefs.getSecureBoolean("SETUPCOOMPLETEDFLAG", false);
            markedAsFraud = SharedPrefs.getSecureBoolean("MARKEDASFRAUDFLAG", false);
            inUse = SharedPrefs.getSecureBoolean("INU", false);
            lastRequestRef = SharedPrefs.getSecureString("LRR", null);
            lastSyncTime = SharedPrefs.getSecureLong("LRS", 0);
            lastRequestMessage = SharedPrefs.getSecureString("LRM", null);
            redeemableLastUpdate = SharedPrefs.getSecureLong("RLU", 0);
            historyLastUpdate = SharedPrefs.getSecureLong("HLU", 0);
            offersLastUpdate = SharedPrefs.getSecureLong("OLU", 0);
            // Stored as a long by setNotificationIcon, so the cast restores the original int.
            notificationIcon = (int) SharedPrefs.getSecureLong("NI", 0);
            gcmSender = SharedPrefs.getSecureString("GCMSNDR", null);
            gcmToken = SharedPrefs.getSecureString("GCMTKN", null);

            // Each list has its own try, so one corrupt entry does not stop the others from
            // loading; on a parse failure the field keeps its previous value.
            try {
                redeemables = Selrevo.gson.fromJson(SharedPrefs.getSecureString("RL", null), new TypeToken<List<DeprecatedRedeemable>>() {
                }.getType());
            } catch (Exception e) {
            }
            try {
                transactions = Selrevo.gson.fromJson(SharedPrefs.getSecureString("HL", null), new TypeToken<List<Transaction>>() {
                }.getType());
            } catch (Exception e) {
            }
            try {
                offers = Selrevo.gson.fromJson(SharedPrefs.getSecureString("OL", null), new TypeToken<List<Offer>>() {
                }.getType());
            } catch (Exception e) {
            }
            try {
                // The default "{}" is a JSON object, not an array, so on a first run parsing fails
                // and recentIds keeps its existing empty list.
                recentIds = Selrevo.gson.fromJson(SharedPrefs.getRaw("SGI", "{}"), new TypeToken<List<String>>() {
                }.getType());
            } catch (Exception e) {
            }

        } catch (NoSuchAlgorithmException ignore) {
            SelrevoUtils.doNothing("[SharedPrefs] setupSharedPrefs : failed to get SHA1 of secretkey");
        } catch (UnsupportedEncodingException ignore) {
            SelrevoUtils.doNothing("[SharedPrefs] setupSharedPrefs : failed to get SHA1 of secretkey");
        }
    }

    // Both key and value are stored encrypted; a null value removes the entry
    public static void putSecureString(String key, String value) {
        // The null check comes before any encryption, so removeSecure receives the plain key name
        // and encrypts it itself.
        if (value == null) {
            removeSecure(key);
        } else {
            key = SelrevoUtils.encryptString(encryptionKey, key);
            if (value != null) {
                value = SelrevoUtils.encryptString(encryptionKey, value);
                SharedPrefs.putRaw(key, value);
            } else {
                prefs.edit().remove(key).commit();
            }
        }
    }

    /**
     * The value is decrypted only when an entry exists. A stored empty string decrypts to "" and
     * the default is returned instead, so empty strings do not round-trip.
     */
    public static String getSecureString(String key, String defaultValue) {
        String str;
        key = SelrevoUtils.encryptString(encryptionKey, key);
        str = SharedPrefs.getRaw(key, null);
        if (str != null) {
            str = SelrevoUtils.decryptString(encryptionKey, str);
            if (!"".equalsIgnoreCase(str)) {
                defaultValue = str;
            }
        }
        return defaultValue;
    }

    public static void putSecureLong(String key, long value) {
        key = SelrevoUtils.encryptString(encryptionKey, key);
        String str = Long.toString(value);
        str = SelrevoUtils.encryptString(encryptionKey, str);
        SharedPrefs.putRaw(key, str);
    }

    public static long getSecureLong(String key, long defaultValue) {
        String str;
        key = SelrevoUtils.encryptString(encryptionKey, key);
        str = SharedPrefs.getRaw(key, null);
        if (str != null) {
            str = SelrevoUtils.decryptString(encryptionKey, str);
            // A decrypted value that is not a number makes Long.parseLong throw, and initialize
            // does not catch that exception.
            defaultValue = Long.parseLong(str);
        }
        return defaultValue;
    }

    public static void putSecureBoolean(String key, boolean value) {
        key = SelrevoUtils.encryptString(encryptionKey, key);
        String str = Boolean.toString(value);
        str = SelrevoUtils.encryptString(encryptionKey, str);
        SharedPrefs.putRaw(key, str);
    }

    public static boolean getSecureBoolean(String key, boolean defaultValue) {
        String str;
        key = SelrevoUtils.encryptString(encryptionKey, key);
        str = SharedPrefs.getRaw(key, null);
        if (str != null) {
            str = SelrevoUtils.decryptString(encryptionKey, str);
            // Boolean.parseBoolean never throws: any text other than "true", ignoring case, reads
            // as false.
            defaultValue = Boolean.parseBoolean(str);
        }
        return defaultValue;
    }

    // Removes both the plain and the encrypted form of the key
    public static void removeSecure(String key) {
        String encryptedKey = SelrevoUtils.encryptString(encryptionKey, key);
        // commit writes synchronously; because both forms are removed, this also clears entries
        // stored under the plain name.
        prefs.edit().remove(key).commit();
        prefs.edit().remove(encryptedKey).commit();
    }

    private static void putRaw(String key, String value) {
        try {
            // Any exception, including one from a prefs that is still null, is caught, and the
            // value is simply not stored.
            prefs.edit().putString(key, value).commit();
        } catch (Exception e) {
        }
    }

    private static String getRaw(String key, String defaultValue) {
        try {
            // On any exception the caller's default is returned.
            defaultValue = prefs.getString(key, defaultValue);
        } catch (Exception e) {
        }
        return defaultValue;
    }

    private static String sha1(String str) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        // ISO-8859-1 encodes one byte per char, so str.length() equals the byte count passed to
        // update.
        byte[] strbytes = str.getBytes("iso-8859-1");
        digest.update(strbytes, 0, str.length());
        byte[] sha1hash = digest.digest();
        return bytesToHex(sha1hash);
    }

    private static String bytesToHex(byte[] digest) {
        StringBuilder toRet = new StringBuilder();
        for (byte b : digest) {
            for (int j = 1; j >= 0; j--) {
                // Emits the high nibble first (j=1, shift 4), then the low one. For example, byte
                // 0xAB is sign-extended to 0xFFFFFFAB, but after >>> 4 and & 0xf it still gives
                // 0xA, then 0xB.
                int val = (b >>> j * 4) & 0xf;
                char c = 0;
                if (val >= 0 && val <= 9) {
                    // 48 is '0' and 97 is 'a', so 0 to 9 map to digits and 10 to 15 to lowercase a
                    // to f; a 20-byte SHA-1 becomes 40 characters.
                    c = (char) (48 + val);
                } else {
                    c = (char) (97 + (val - 10));
                }
                toRet.append(c);
            }
        }
        return toRet.toString();
    }

    public static void clearAll() {
        if (prefs != null) {
            // Clears the file only; the static fields keep their values until initialize reloads
            // them, which then gets the defaults.
            prefs.edit().clear().commit();
        }
    }

    public static void onMarkedAsFraud() {
        // Persists the flag, drops queued requests, then schedules a config update.
        setMarkedAsFraud(true);
        RequestQueue.clear();
        SelrevoService.enqueueUpdateConfig();
    }

    private static void onMarkedAsNotFraud() {
        // Mirrors onMarkedAsFraud, but afterwards it schedules a referral config fetch instead of
        // a config update.
        SharedPrefs.setMarkedAsFraud(false);
        RequestQueue.clear();
        SelrevoService.enqueueGetReferralConfig();
    }
}
