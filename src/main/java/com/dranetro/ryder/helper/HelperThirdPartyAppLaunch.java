/*
 * Opens other ride-booking apps from this one. launchApp maps a taxi operator to a package name
 * and passes it to launchThirdPartyApp. That method starts the installed app, or else opens its
 * Play Store page through the market scheme and then through the web address. launchUberMobileApp
 * builds a deep link and a web fallback that carry the same pickup and drop-off query.
 * launchUberApp picks between the two depending on whether the package is installed.
 */
package com.dranetro.ryder.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.dranetro.ryder.data.DataLocation;
import com.dranetro.ryder.data.EnumTaxiOperator;
import com.dranetro.ryder.utils.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HelperThirdPartyAppLaunch {
    private static final String TAG = "RYA:HpThirdPartyAppLnc";
    public static final String WEB_URL_TFS = "http://www.taxiforsure.com/";
    public static final String WEB_URL_OLA = "www.olacabs.com/";
    public static final String WEB_URL_UBER = "www.merucabs.com/";
    public static final String WEB_URL_MERU = "www.merucabs.com/";

    public static final String PKG_NAME_TFS = "com.tfs.consumer";
    public static final String PKG_NAME_OLA = "com.olacabs.customer";
    public static final String PKG_NAME_UBER = "com.ubercab";
    public static final String PKG_NAME_MERU = "com.winit.merucab";
    /**
     * Sent as client_id in both links built by launchUberMobileApp.
     */
    public static String UBER_CLIENT_ID = "YOUR_UBER_CLIENT_ID";

    /**
     * getPackageInfo throws NameNotFoundException when the app is not installed. That exception,
     * and any other from the lookup or launch, sends control to the store fallback.
     */
    public static void launchThirdPartyApp(Activity context, String packageName) {
        try {

            context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_ACTIVITIES);

            Intent LaunchIntent = context.getPackageManager()
                    .getLaunchIntentForPackage(packageName);
            context.startActivity(LaunchIntent);
        } catch (Exception e) {

            // The market scheme needs a store app to handle it. Without one,
            // ActivityNotFoundException switches to the store's https page, which a browser can
            // open.
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException anfe) {
                context.startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id="
                                + packageName)));
            }

        }
    }

    public static void launchApp(Activity context,
                                 EnumTaxiOperator enumTaxiOperator) {
        String packageName;
        Log.d(TAG, " inside launchApp " + enumTaxiOperator.getOperator());
        Log.d(TAG, " inside tostring " + enumTaxiOperator);
        // OLA and MERU each get their own package, and both TFS constants share one. Every other
        // operator falls to the default package.
        switch (enumTaxiOperator) {
            case OLA:
                packageName = PKG_NAME_OLA;
                break;
            case MERU:
                packageName = PKG_NAME_MERU;
                break;
            case TAXIFORSURE:
            case TAXI_FOR_SURE:
                packageName = PKG_NAME_TFS;
                break;
            default:
                packageName = PKG_NAME_UBER;
                break;
        }
        launchThirdPartyApp(context, packageName);
    }


    /**
     * Only NameNotFoundException is caught here. The choice is between two caller-supplied URLs
     * rather than a store page: deepLinkUrl if the package is installed, fallbackUrl otherwise.
     */
    public static void launchUberApp(Activity activity, String packageName,
                                     String deepLinkUrl, String fallbackUrl) {
        PackageManager pm = activity.getPackageManager();
        boolean isPackageExisted = true;
        Intent myIntent = null;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            isPackageExisted = false;
        }

        if (isPackageExisted) {
            myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLinkUrl));
        } else {
            myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl));
        }
        activity.startActivity(myIntent);
    }

    public static void launchUberMobileApp(Activity activity,
                                           DataLocation localSourceRyder,
                                           DataLocation localDestinationRyder,
                                           String productId) {

        // Coordinates enter the query as Java's default double text, so 12.9716 becomes "12.9716".
        double slat = localSourceRyder.getLat();
        double sLnt = localSourceRyder.getLng();
        String sAddress = localSourceRyder.getAddress();
        Log.d(TAG, "launchUber -------------------- with from and to");

        // URL-encode the addresses for use in the links
        try {
            // Encoding turns spaces into + and reserved characters into %XX, so "Main St, 5"
            // becomes "Main+St%2C+5" and cannot break the query. UTF-8 is always supported, so the
            // catch is not reached in practice.
            sAddress = URLEncoder.encode(sAddress, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "UnsupportedEncodingException ", e);
        }

        String dAddress = localDestinationRyder.getAddress();
        double dlat = localDestinationRyder.getLat();
        double dLnt = localDestinationRyder.getLng();

        try {
            dAddress = URLEncoder.encode(dAddress, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "UnsupportedEncodingException ", e);
        }

        // The encoded address fills both formatted_address and nickname at each end. The fallback
        // below repeats these parameters on the mobile web host but leaves out action=setPickup.
        String deeplink = "uber://?client_id=" + UBER_CLIENT_ID
                + "&action=setPickup" + "&pickup[latitude]=" + slat
                + "&pickup[longitude]=" + sLnt + "&pickup[formatted_address]="
                + sAddress + "&dropoff[latitude]=" + dlat
                + "&dropoff[longitude]=" + dLnt + "&dropoff[formatted_address]="
                + dAddress + "&pickup[nickname]=" + sAddress
                + "&dropoff[nickname]=" + dAddress + "&product_id=" + productId;

        String deepfallbackUrl = "https://m.uber.com/sign-up?client_id="
                + UBER_CLIENT_ID + "&pickup[latitude]=" + slat
                + "&pickup[longitude]=" + sLnt + "&pickup[formatted_address]="
                + sAddress + "&dropoff[latitude]=" + dlat
                + "&dropoff[longitude]=" + dLnt + "&dropoff[formatted_address]="
                + dAddress + "&pickup[nickname]=" + sAddress
                + "&dropoff[nickname]=" + dAddress + "&product_id=" + productId;

        Log.d(TAG, "launchUber " + deeplink);
        Log.d(TAG, "webUrl " + deepfallbackUrl);
        launchUberApp(activity, PKG_NAME_UBER, deeplink, deepfallbackUrl);
    }

}
