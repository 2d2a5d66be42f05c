/*
 * Static helpers over the shared preferences and system services. They cover the pro flag in
 * TrayPrefs, preference writes that also broadcast, and checks for the default home app,
 * notification-policy access and write-settings permission. The two permission checks treat
 * versions before Android 6.0 as granted, since those grants were introduced at that level.
 */
package com.selsalor.tools.xhomebarSimple.helper;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;

public final class DeviceUtils {
    /**
     * The preference key of the swipe-centre choice, and the action and int extra of the
     * broadcast that hands it to the running ButtonOverlayService.
     */
    public static final String touchableUpdateAction = "com.selsalor.tools.xhomebarSimple.TOUCHABLE_UPDATE";

    /**
     * Where MainActivity's purchase listener records a successful premium purchase.
     */
    static final String PRO_PURCHASED = "PRO_PURCHASED";

    private DeviceUtils() {
    }

    /**
     * Stores the value and broadcasts it with the key as action and extra name, so a running
     * receiver of that action takes it at once.
     */
    public static void setPrefInt(Context context, String key, int value) {
        // The value is written first, so a receiver that rereads the preference finds it. The
        // broadcast names no component, so only receivers registered for that action get it.
        TrayPrefs.putInt(context, key, value);
        Intent intent = new Intent(key);
        intent.putExtra(key, value);
        context.sendBroadcast(intent);
    }

    public static boolean isDefaultLauncher(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // When several home apps exist and none is default, the resolved activity is the system
        // chooser rather than a home app, so the check returns false.
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return info != null && info.activityInfo != null && info.activityInfo.packageName.equals(packageName);
    }

    public static boolean isProVersion(Context context) {
        // Returns false until setProPurchased has run against this app's preference file.
        return TrayPrefs.getBoolean(context, PRO_PURCHASED, false);
    }

    /**
     * Called by MainActivity's purchase listener only, for a purchase the store confirmed.
     */
    public static void setProPurchased(Context context) {
        TrayPrefs.putBoolean(context, PRO_PURCHASED, true);
    }

    public static boolean hasNotificationPolicyAccess(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return manager.isNotificationPolicyAccessGranted();
    }

    public static boolean canWriteSettings(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
    }
}
