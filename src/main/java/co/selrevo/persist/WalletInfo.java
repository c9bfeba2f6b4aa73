/*
 * Holds the wallet balance and a process-wide cached instance. The instance is lazily loaded from
 * the JSON that SharedPrefs keeps, and it is written back there with a local broadcast whenever it
 * is replaced.
 */
package co.selrevo.persist;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import co.selrevo.Selrevo;
import co.selrevo.util.SelrevoUtils;

import com.google.gson.annotations.Expose;

public class WalletInfo {

    /**
     * Both Expose flags are false, so this cache field is skipped whenever Gson is set to honour
     * Expose annotations.
     */
    @Expose(deserialize = false, serialize = false)
    private static WalletInfo instance = null;

    public final int walletBalance;

    public WalletInfo(int walletBalance) {
        this.walletBalance = walletBalance;
    }

    public static WalletInfo getInstance() {
        SelrevoUtils.doNothing("[Selrevo] getInstance : App Dev API called.");
        // The first call reads SharedPrefs.getWalletInfoJson, so SharedPrefs.initialize must have
        // run; with no stored JSON the balance starts at 0.
        if (instance == null) {
            String walletInfoJson = SharedPrefs.getWalletInfoJson();
            if (walletInfoJson != null) {
                instance = Selrevo.gson.fromJson(walletInfoJson, WalletInfo.class);
            } else {
                instance = new WalletInfo(0);
            }
        }
        return instance;
    }

    public static void setInstance(WalletInfo instance) {
        WalletInfo.instance = instance;
        // The JSON is stored before WALLET_INFO_UPDATED is broadcast, so the persisted copy
        // already matches when receivers run.
        SharedPrefs.setWalletInfoJson(Selrevo.gson.toJson(instance));
        LocalBroadcastManager.getInstance(Selrevo.applicationContext).sendBroadcast(new Intent("co.selrevo.action.WALLET_INFO_UPDATED"));
    }

    public boolean isValid() {
        // A zero balance counts as valid; only a negative one fails.
        return walletBalance >= 0;
    }
}
