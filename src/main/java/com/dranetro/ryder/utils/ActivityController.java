/*
 * Starts the target activity from the given one with a plain explicit Intent that carries no
 * extras or flags.
 */
package com.dranetro.ryder.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts screens. Callers finish the current activity themselves where needed.
 */
public class ActivityController {

    public static void launchActivity(Activity from, Class<? extends Activity> target) {
        from.startActivity(new Intent(from, target));
    }
}
