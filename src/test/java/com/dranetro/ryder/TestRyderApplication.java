package com.dranetro.ryder;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import java.io.IOException;

import stubserver.ReplacementServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's own application under its host: the package gets a signing certificate as an installed app has, and the
 * replacement server is started first so that its setting is in place.
 */
public class TestRyderApplication extends BaseApplication {

    @Override
    public void onCreate() {
        PackageInfo info = shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName());
        info.signatures = new Signature[]{new Signature("30820100".getBytes())};
        try {
            ReplacementServer.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
