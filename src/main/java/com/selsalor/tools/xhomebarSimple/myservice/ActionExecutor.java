/*
 * Static entry points, one per bar action, each taking any Context. Global actions start
 * AccessibilityActionService with an int code. Home, app launches, assistant actions and
 * permission prompts start activities in a new task. Volume, ringer mode and brightness are
 * changed here directly. An action that needs a grant the app lacks opens the screen that asks for
 * it instead of acting.
 */
package com.selsalor.tools.xhomebarSimple.myservice;

import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;
import android.widget.Toast;

import com.selsalor.tools.xhomebarSimple.R;
import com.selsalor.tools.xhomebarSimple.activity.EnableAdminActivity;
import com.selsalor.tools.xhomebarSimple.activity.RequestPermissionActivity;
import com.selsalor.tools.xhomebarSimple.helper.DeviceUtils;
import com.selsalor.tools.xhomebarSimple.reciever.LockScreenAdmin;

/**
 * Runs the bar's actions. Global actions go to AccessibilityActionService as the EXTRA_ACTION
 * code its onStartCommand switches on.
 */
public final class ActionExecutor {
    /**
     * Brightness units per step on the system's 0 to 255 scale, so about ten presses cover the
     * whole range.
     */
    private static final int BRIGHTNESS_STEP = 25;

    private ActionExecutor() {
    }

    private static void runAccessibilityAction(Context context, int code) {
        // The codes sent from this class are 0, 1, 2, 3, 5, 6, 7 and 8.
        Intent intent = new Intent(context, AccessibilityActionService.class);
        intent.putExtra("EXTRA_ACTION", code);
        context.startService(intent);
    }

    private static void startNewTask(Context context, Intent intent) {
        // Starting an activity from a Context that is not an activity, such as a service, throws
        // without this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void goBack(Context context) {
        runAccessibilityAction(context, 0);
    }

    public static void showRecentApps(Context context) {
        runAccessibilityAction(context, 1);
    }

    public static void pullDownNotifications(Context context) {
        runAccessibilityAction(context, 2);
    }

    public static void showQuickSettings(Context context) {
        runAccessibilityAction(context, 3);
    }

    public static void openControlCenter(Context context) {
        // Sends the same code as showQuickSettings, so CONTROL_CENTER and QUICK_SETTINGS behave
        // the same.
        runAccessibilityAction(context, 3);
    }

    public static void showPowerDialog(Context context) {
        runAccessibilityAction(context, 5);
    }

    public static void takeScreenshot(Context context) {
        runAccessibilityAction(context, 6);
    }

    public static void toggleSplitScreen(Context context) {
        runAccessibilityAction(context, 7);
    }

    public static void openLastApp(Context context) {
        runAccessibilityAction(context, 8);
    }

    public static void goHome(Context context) {
        // Home uses the home intent rather than AccessibilityActionService, so it does not depend
        // on that service.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startNewTask(context, intent);
    }

    /**
     * Does nothing for a package with no launch entry, such as the empty default.
     */
    public static void launchApplication(Context context, String packageName) {
        // Also null for a package that is not installed.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            startNewTask(context, intent);
        }
    }

    public static void lockScreen(Context context) {
        DevicePolicyManager manager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Only the LockScreenAdmin component is checked. When it is active, lockNow locks at once;
        // otherwise the user is sent to EnableAdminActivity to grant it.
        if (manager.isAdminActive(new ComponentName(context, LockScreenAdmin.class))) {
            manager.lockNow();
        } else {
            startNewTask(context, new Intent(context, EnableAdminActivity.class));
        }
    }

    private static void adjustVolume(Context context, int direction) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Changes STREAM_MUSIC, and FLAG_SHOW_UI shows the system volume panel. With ADJUST_SAME,
        // showing the panel is the only effect.
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, AudioManager.FLAG_SHOW_UI);
    }

    public static void showVolumePanel(Context context) {
        adjustVolume(context, AudioManager.ADJUST_SAME);
    }

    public static void volumeUp(Context context) {
        adjustVolume(context, AudioManager.ADJUST_RAISE);
    }

    public static void volumeDown(Context context) {
        adjustVolume(context, AudioManager.ADJUST_LOWER);
    }

    /**
     * One step in manual mode, kept within 0 to 255. Without the write-settings grant it opens
     * the permission screen instead.
     */
    private static void stepBrightness(Context context, int step) {
        if (!DeviceUtils.canWriteSettings(context)) {
            startNewTask(context, new Intent(context, RequestPermissionActivity.class));
            return;
        }
        // Reads 128 when the setting is absent. Manual mode is written first so adaptive
        // brightness does not override the new level. From 240, a step up writes 255; from 10, a
        // step down writes 0.
        int brightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,
                Math.max(0, Math.min(255, brightness + step)));
    }

    public static void brightnessUp(Context context) {
        stepBrightness(context, BRIGHTNESS_STEP);
    }

    public static void brightnessDown(Context context) {
        stepBrightness(context, -BRIGHTNESS_STEP);
    }

    public static void switchSoundVibrate(Context context) {
        // The check runs first, so setRingerMode is called only when the app has
        // notification-policy access or runs below Android 6.0.
        if (!DeviceUtils.hasNotificationPolicyAccess(context)) {
            startNewTask(context, new Intent(context, RequestPermissionActivity.class));
            return;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Normal switches to vibrate; any other mode, vibrate or silent, switches to normal.
        audioManager.setRingerMode(audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL
                ? AudioManager.RINGER_MODE_VIBRATE : AudioManager.RINGER_MODE_NORMAL);
    }

    private static void startAssistant(Context context, String action) {
        // Only the case of no handler for the intent is caught. A toast tells the user and nothing
        // else happens.
        try {
            startNewTask(context, new Intent(action));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.action_not_available, Toast.LENGTH_SHORT).show();
        }
    }

    public static void openGoogleNow(Context context) {
        startAssistant(context, Intent.ACTION_ASSIST);
    }

    public static void openGoogleAssistant(Context context) {
        startAssistant(context, Intent.ACTION_VOICE_COMMAND);
    }
}
