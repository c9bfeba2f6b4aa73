/*
 * Holds the credentials attached to every request: static fields set once by init describe the
 * app, and each instance carries a request id plus a SHA-1 hex value over the secret key joined
 * with that id. init must run before any instance is made, because each constructor reads the
 * static secretKey, which is null until then.
 */
package co.selrevo.network.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import co.selrevo.util.SelrevoUtils;

import com.google.gson.annotations.Expose;

import java.util.UUID;

@SuppressWarnings("UnusedDeclaration")
public class Identity {
    @Expose(serialize = false, deserialize = false)
    public static String secretKey;
    public static String accessKey;
    public static int versionCode;
    public static int sdkVersion;
    public static String packageName;
    public static String appSignature;
    public static String appUserId = null;

    public final String baggins;
    public final String requestId;

    public Identity() {
        this.requestId = UUID.randomUUID().toString();
        this.baggins = SelrevoUtils.sha1Hex(secretKey + requestId);
    }

    public Identity(String requestId) {
        this.requestId = requestId;
        this.baggins = SelrevoUtils.sha1Hex(secretKey + requestId);
    }

    /**
     * Either flag swaps in a fixed bad value; badAppUserIdRequired writes the shared static
     * appUserId, so that value stays for every Identity created afterwards, not just this one.
     */
    public Identity(boolean badBagginsRequired, boolean badAppUserIdRequired) {
        this.requestId = UUID.randomUUID().toString();

        if (!badBagginsRequired) {
            this.baggins = SelrevoUtils.sha1Hex(secretKey + requestId);
        } else {
            baggins = "badBaggins";
        }

        if (badAppUserIdRequired) {
            appUserId = "badAppUserId";
        }
    }

    public static void init(@NonNull Context context, @NonNull String secretKey, @NonNull String accessKey) {
        Identity.accessKey = accessKey;
        Identity.secretKey = secretKey;

        packageName = context.getPackageName();
        try {
            versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A package name the PackageManager cannot find leaves versionCode at -1 instead of
            // failing init.
            versionCode = -1;
        }

        Identity.sdkVersion = 3;
        Identity.appSignature = SelrevoUtils.getSignatureSha1s(context, Identity.packageName);
    }
}
