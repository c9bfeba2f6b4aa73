/*
 * Sets up the device state before BaseApplication's own onCreate runs: a package signature, an
 * ANDROID_ID, mounted external storage and a running replacement server.
 */
package com.dranetro.ryder;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.provider.Settings;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;

import stubserver.ReplacementServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's own application under its host: the package gets a signing certificate, and the device an id and mounted
 * external storage, as a phone has; the replacement server is started first so that its setting is in place.
 */
public class TestRyderApplication extends BaseApplication {

    @Override
    public void onCreate() {
        // The mutable package info is the same object later PackageManager lookups return, so the
        // signature set below shows up there.
        PackageInfo info = shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName());
        info.signatures = new Signature[]{new Signature("30820100".getBytes())};
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0d1e2b4a67");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try {
            ReplacementServer.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Called last, so everything above is in place when the app's own startup runs.
        super.onCreate();
    }
}
