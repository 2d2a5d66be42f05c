/*
 * Opens RequestPermissionActivity's preference fragment, taps its permission switches with the
 * shadowed grants set on or off, and checks which explanation dialog and which system settings
 * screen follow. The last test clicks the enable buttons on the accessibility and admin screens.
 * Each call to open builds a new activity and replaces the shared `activity` and `fragment`
 * fields, so tap, startedAction and assertDialogLeadsTo always act on the latest screen.
 */
package com.selsalor.tools.xhomebarSimple;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.provider.Settings;

import com.selsalor.tools.xhomebarSimple.activity.EnableAccessibilityActivity;
import com.selsalor.tools.xhomebarSimple.activity.EnableAdminActivity;
import com.selsalor.tools.xhomebarSimple.activity.RequestPermissionActivity;
import com.selsalor.tools.xhomebarSimple.reciever.LockScreenAdmin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The permission switches, and the screens that enable the accessibility service and the admin.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private RequestPermissionActivity activity;
    private PreferenceFragment fragment;

    private SwitchPreference open(String key) {
        activity = Robolectric.buildActivity(RequestPermissionActivity.class).setup().get();
        // The preferences live in a framework PreferenceFragment placed in the content container,
        // not in a support fragment.
        fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        // The cast fails if the key names anything other than a SwitchPreference, so a wrong key
        // surfaces as an exception.
        return (SwitchPreference) fragment.findPreference(key);
    }

    private void tap(SwitchPreference preference) {
        // performClick needs the fragment's preference screen, which is why open keeps the
        // fragment in a field.
        preference.performClick(fragment.getPreferenceScreen());
        // Idling lets the click's listener show its dialog or start its activity before the caller
        // checks.
        ShadowLooper.idleMainLooper();
    }

    private String startedAction() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Null when the tap started nothing, as with a cancelled dialog.
        return intent == null ? null : intent.getAction();
    }

    /** Taps a switch that is off with the grant missing: a dialog explains, and its button leads to the grant. */
    private Intent assertDialogLeadsTo(SwitchPreference preference, int title, String settingsAction) {
        // Precondition: the grant is missing, so the switch must start unchecked.
        assertFalse(preference.isChecked());
        tap(preference);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(title), shadowOf(dialog).getTitle().toString());
        // The positive button leads to the system settings screen and closes the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(settingsAction, started.getAction());
        assertFalse(dialog.isShowing());
        // The switch stays off because opening the settings screen does not grant anything.
        assertFalse(preference.isChecked());
        return started;
    }

    @Test
    public void overlaySwitchExplainsThenOpensTheGrantAndOffOpensItDirectly() {
        ShadowSettings.setCanDrawOverlays(false);
        SwitchPreference overlay = open("draw_overlay_permission");
        assertDialogLeadsTo(overlay, R.string.rq_screen_ov_permision_title, Settings.ACTION_MANAGE_OVERLAY_PERMISSION);

        ShadowSettings.setCanDrawOverlays(true);
        overlay = open("draw_overlay_permission");
        // With the grant present, a freshly opened screen shows the switch on.
        assertTrue(overlay.isChecked());
        tap(overlay);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.getAction());
        // Turning it off skips the dialog and opens the grant screen for this package through a
        // package: URI.
        assertEquals("package:" + app.getPackageName(), intent.getDataString());
    }

    @Test
    public void writeSettingsSwitchExplainsThenOpensTheGrantAndOffOpensItDirectly() {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        SwitchPreference write = open("write_setting_perrmission");
        Intent grant = assertDialogLeadsTo(write, R.string.rq_write_permision_title, Settings.ACTION_MANAGE_WRITE_SETTINGS);

        // Back from the system screen with the grant, the switch turns on.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // The result code is CANCELED, so the switch goes by the grant it re-reads and not by the
        // code.
        shadowOf(activity).receiveResult(grant, Activity.RESULT_CANCELED, null);
        assertTrue(write.isChecked());

        write = open("write_setting_perrmission");
        assertTrue(write.isChecked());
        // Tapping a checked switch goes straight to the settings screen with no dialog.
        tap(write);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, startedAction());
    }

    @Test
    public void doNotDisturbSwitchExplainsThenOpensTheAccessList() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(notifications).setNotificationPolicyAccessGranted(false);
        SwitchPreference policy = open("do_not_disturb");
        assertDialogLeadsTo(policy, R.string.do_not_disturb, Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);

        // A second tap on the still-off switch shows the dialog again; its negative button
        // dismisses it.
        tap(policy);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(policy.isChecked());
        // The negative button starts nothing and leaves the switch off.
        assertEquals(null, startedAction());
    }

    @Test
    public void accessibilityAndAdminScreensOpenTheirSystemSettings() {
        EnableAccessibilityActivity accessibility = Robolectric.buildActivity(EnableAccessibilityActivity.class).setup().get();
        accessibility.findViewById(R.id.enable_button).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(accessibility).getNextStartedActivity().getAction());
        // The accessibility screen finishes itself after sending the user to the system settings.
        assertTrue(accessibility.isFinishing());

        EnableAdminActivity admin = Robolectric.buildActivity(EnableAdminActivity.class).setup().get();
        admin.findViewById(R.id.enable_button).performClick();
        Intent intent = shadowOf(admin).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, intent.getAction());
        // The admin request names LockScreenAdmin as the component to activate.
        assertEquals(new ComponentName(app, LockScreenAdmin.class),
                intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
    }
}
