/*
 * Reads this app's version name and version code from its own package info, and rethrows a lookup
 * failure unchecked.
 */
package com.syvivia.common.utility;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class LibraryUtils {

    public static String appVersion(Context context) {
        return packageInfo(context).versionName;
    }

    public static int appVersionNumber(Context context) {
        // versionCode is the int form; it has been deprecated since API 28 in favour of
        // getLongVersionCode.
        return packageInfo(context).versionCode;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
