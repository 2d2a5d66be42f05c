/*
 * Shows three switch preferences that mirror whether the app may write system settings, manage Do
 * Not Disturb policy and draw overlays, and lets the user reach the matching system screens.
 * onCreate binds the switches from an XML resource and routes their clicks to onPreferenceClick.
 * That method either opens the system settings page or, when a switch reads checked without the
 * permission actually held, shows a dialog offering to go there. onResume, the dialog dismiss
 * hooks and the result callbacks then call the refresh methods, which re-read the real permission
 * state and set each switch to match. Permission checks and launches use the host
 * RequestPermissionActivity captured in onAttach, so the fragment must be attached to that
 * activity before any click or refresh.
 */
package com.selsalor.tools.xhomebarSimple.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.selsalor.tools.xhomebarSimple.R;
import com.selsalor.tools.xhomebarSimple.activity.RequestPermissionActivity;
import com.selsalor.tools.xhomebarSimple.helper.DeviceUtils;

public class PermissionRequestFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {
    /**
     * Request code for the write-settings launch and request; onActivityResult and
     * onRequestPermissionsResult compare against it to tell that an answer concerns this switch.
     */
    static int writeSettingRequestCode = 9966;

    /**
     * Request code for the overlay settings screen, which is launched through the fragment's own
     * startActivityForResult.
     */
    static int overlayRequestCode = 9968;
    /**
     * Host set in onAttach; it stays null if the fragment is attached to any other activity, and
     * the permission checks and launches in this class go through it.
     */
    RequestPermissionActivity activity;
    private SwitchPreference writeSettingPreference;
    private SwitchPreference doNotDisturbPreference;
    private SwitchPreference overlayPreference;

    private void setWriteSettingChecked(boolean value) {
        writeSettingPreference.setChecked(value);

    }

    /**
     * On API 23 and above, sets the switch from Settings.System.canWrite; on older versions that
     * check does not exist and the switch is left as it is.
     */
    public final void refreshWriteSettingState() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(activity)) {
                writeSettingPreference.setChecked(true);
            } else {
                writeSettingPreference.setChecked(false);
            }
        }
    }

    /**
     * On API 23 and above, sets the switch from DeviceUtils.hasNotificationPolicyAccess; on older
     * versions the switch is untouched.
     */
    public final void refreshDoNotDisturbState() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (DeviceUtils.hasNotificationPolicyAccess(activity)) {
                doNotDisturbPreference.setChecked(true);
            } else {
                doNotDisturbPreference.setChecked(false);
            }
        }
    }

    /**
     * On API 23 and above, sets the switch from Settings.canDrawOverlays, the call that only
     * exists from that level; older versions leave the switch untouched.
     */
    public final void refreshOverlayState() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(activity)) {
                overlayPreference.setChecked(true);
            } else {
                overlayPreference.setChecked(false);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a write-settings return is handled, and only to turn the switch on; a refusal is
        // corrected later by the refresh in onResume.
        if (requestCode == writeSettingRequestCode) {
            if (Settings.System.canWrite(activity)) {
                setWriteSettingChecked(true);

            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The platform may call either onAttach overload, so both capture the host, and only when
        // it is a RequestPermissionActivity.
        if (activity != null) {
            if (activity instanceof RequestPermissionActivity) {
                this.activity = (RequestPermissionActivity) activity;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context != null) {
            if (context instanceof RequestPermissionActivity) {
                this.activity = (RequestPermissionActivity) context;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The keys looked up below must match those in request_permission; findPreference returns
        // null for a missing key and the listener call on it would then throw.
        addPreferencesFromResource(R.xml.request_permission);
//then set onclick listener for that
        writeSettingPreference = (SwitchPreference) findPreference("write_setting_perrmission");
        writeSettingPreference.setOnPreferenceClickListener(this);

        doNotDisturbPreference = (SwitchPreference) findPreference("do_not_disturb");
        doNotDisturbPreference.setOnPreferenceClickListener(this);

        overlayPreference = (SwitchPreference) findPreference("draw_overlay_permission");
        overlayPreference.setOnPreferenceClickListener(this);

    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // All three switches share this listener, so the clicked one is picked out by reference
        // identity.
        if (writeSettingPreference == preference) {
            // Switch reads unchecked: send the user straight to where the permission is granted.
            // On API 23+ write access is granted on a per-app settings page addressed by a
            // package: URI; below that the runtime permission request is used.
            if (!writeSettingPreference.isChecked()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Intent write_settings_intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    write_settings_intent.setData(Uri.parse("package:" + activity.getPackageName()));
                    // Launched through the host activity with writeSettingRequestCode so the
                    // answer can be matched to this switch.
                    activity.startActivityForResult(write_settings_intent, writeSettingRequestCode);
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_SETTINGS}, writeSettingRequestCode);

                }
            } else {
                // Switch reads checked: keep it on only if DeviceUtils.canWriteSettings confirms;
                // otherwise flip it back off and explain with a dialog.
                if (DeviceUtils.canWriteSettings(activity)) {
                    setWriteSettingChecked(true);
                } else {
                    setWriteSettingChecked(false);
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity, R.style.DialogStyle);
                    alertDialog.setTitle(getString(R.string.rq_write_permision_title));
                    alertDialog.setMessage(getString(R.string.rq_write_permision_content));
                    alertDialog.setCancelable(true);

                    // Both buttons get null listeners here; the real handlers are attached in
                    // onShow, because getButton only returns the buttons once the dialog has been
                    // shown.
                    alertDialog.setPositiveButton(getString(R.string.go_to_setting), null);
                    alertDialog.setNegativeButton(android.R.string.cancel, null);

                    final AlertDialog dialog = alertDialog.create();
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(final DialogInterface dialogInterface) {
                            Button rightButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            Button leftbutton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

                            rightButton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    // Dismissing first also fires the dismiss listener set below,
                                    // so the switch is refreshed before the settings page opens.
                                    dialogInterface.dismiss();

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        Intent write_settings_intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                        write_settings_intent.setData(Uri.parse("package:" + activity.getPackageName()));
                                        activity.startActivityForResult(write_settings_intent, writeSettingRequestCode);
                                    } else {
                                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_SETTINGS}, writeSettingRequestCode);

                                    }

                                }
                            });


                            leftbutton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    dialogInterface.dismiss();
                                    // The dismiss call already triggers a refresh through the
                                    // dismiss listener; this call refreshes again directly.
                                    refreshWriteSettingState();
                                }
                            });
                        }
                    });

                    dialog.show();
                    // Set right after show, before any button can be pressed, so every way of
                    // closing the dialog, including back or an outside touch since it is
                    // cancelable, re-syncs the switch with the real permission.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            refreshWriteSettingState();
                        }
                    });


                }
            }
        } else if (doNotDisturbPreference == preference) {
            // Unchecked: the general notification policy access screen is opened with no package
            // URI and no request code, so nothing comes back here; the new state is picked up by
            // onResume. Below API 23 nothing happens.
            if (!doNotDisturbPreference.isChecked()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Intent noti_settings_intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                    startActivity(noti_settings_intent);

                }
            } else {
                // Checked without access: the same kind of dialog as for write settings is shown;
                // with access the switch is simply left on.
                if (!DeviceUtils.hasNotificationPolicyAccess(activity)) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity, R.style.DialogStyle);
                    alertDialog.setTitle(getString(R.string.do_not_disturb));
                    alertDialog.setMessage(getString(R.string.do_not_disturb_sum));
                    alertDialog.setCancelable(true);

                    alertDialog.setPositiveButton(getString(R.string.go_to_setting), null);
                    alertDialog.setNegativeButton(android.R.string.cancel, null);

                    final AlertDialog dialog = alertDialog.create();
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(final DialogInterface dialogInterface) {
                            Button rightButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            Button leftbutton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

                            rightButton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    dialogInterface.dismiss();

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        Intent noti_settings_intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);

                                        startActivity(noti_settings_intent);
                                    }

                                }
                            });


                            leftbutton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    dialogInterface.dismiss();
                                    refreshDoNotDisturbState();
                                }
                            });
                        }
                    });

                    dialog.show();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            refreshDoNotDisturbState();
                        }
                    });


                }
            }
        } else if (overlayPreference == preference) {
            // Unchecked: on API 23+ the per-app overlay page is opened through the fragment with
            // overlayRequestCode; below that nothing is launched.
            if (!overlayPreference.isChecked()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Intent draw_overlays_intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    draw_overlays_intent.setData(Uri.parse("package:" + activity.getPackageName()));
                    startActivityForResult(draw_overlays_intent, overlayRequestCode);
                }
            } else {
                // Checked: the real overlay permission can only be read on API 23+, so on older
                // versions a checked switch is left alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(activity)) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity, R.style.DialogStyle);
                        alertDialog.setTitle(getString(R.string.rq_screen_ov_permision_title));
                        alertDialog.setMessage(getString(R.string.rq_screen_ov_permision_content));
                        alertDialog.setCancelable(true);

                        alertDialog.setPositiveButton(getString(R.string.go_to_setting), null);
                        alertDialog.setNegativeButton(android.R.string.cancel, null);

                        final AlertDialog dialog = alertDialog.create();
                        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(final DialogInterface dialogInterface) {
                                Button rightButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                Button leftbutton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

                                rightButton.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View view) {
                                        // As with the other dialogs, dismissing first runs the
                                        // dismiss listener's refresh before the overlay page
                                        // opens.
                                        dialogInterface.dismiss();

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            Intent draw_overlays_intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                                            draw_overlays_intent.setData(Uri.parse("package:" + activity.getPackageName()));
                                            startActivityForResult(draw_overlays_intent, overlayRequestCode);
                                        }

                                    }
                                });


                                leftbutton.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View view) {
                                        dialogInterface.dismiss();
                                        refreshOverlayState();
                                    }
                                });
                            }
                        });

                        dialog.show();
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Any close of this dialog re-reads the overlay permission, so a
                                // switch left checked without the permission is turned back off.
                                refreshOverlayState();
                            }
                        });
                    }
                }
            }
        }
        // Returning true marks the click as handled for every preference, including ones none of
        // the branches matched.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each request asks for a single permission, so only grantResults[0] is examined; a grant
        // turns the matching switch on, while a denial is left for onResume to reflect.
        if (requestCode == writeSettingRequestCode) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setWriteSettingChecked(true);

            }
        } else if (requestCode == overlayRequestCode) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                refreshOverlayState();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-reads all three permissions whenever the screen comes back to the front, which is how
        // changes made in the system settings pages reach the switches.
        refreshWriteSettingState();
        refreshDoNotDisturbState();
        refreshOverlayState();


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Looks up the preference list by the framework list id and hides its vertical scrollbar
        // when the list is present.
        final ListView listView = view.findViewById(android.R.id.list);
        if (listView != null) {
            listView.setVerticalScrollBarEnabled(false);
        }
    }
}
