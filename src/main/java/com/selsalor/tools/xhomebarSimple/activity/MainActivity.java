/*
 * Hosts ButtonSettingsFragment in the content area, starts ButtonOverlayService on every create,
 * and shows RequestPermissionActivity when overlays are not yet allowed. The fragment calls back
 * here to pick a color or an app. Each pick writes the value to TrayPrefs under the fragment's
 * prefixed key, refreshes the fragment, and restarts the service so the bar is rebuilt from the
 * new settings. The billing listener marks the app as pro after a premium purchase and updates the
 * fragment's ads option.
 */
package com.selsalor.tools.xhomebarSimple.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.selsalor.tools.xhomebarSimple.R;
import com.selsalor.tools.xhomebarSimple.billing.BillingHelper;
import com.selsalor.tools.xhomebarSimple.fragment.ButtonSettingsFragment;
import com.selsalor.tools.xhomebarSimple.helper.DeviceUtils;
import com.selsalor.tools.xhomebarSimple.helper.TrayPrefs;
import com.selsalor.tools.xhomebarSimple.myservice.ButtonOverlayService;

import java.util.Collections;
import java.util.List;

/**
 * The launcher screen: hosts the bar's settings and answers their callbacks.
 */
public class MainActivity extends AppCompatActivity implements ButtonSettingsFragment.SettingsCallback {
    /**
     * Only a successful purchase reported with exactly this SKU marks the app as pro; other SKUs
     * are ignored.
     */
    static final String PREMIUM_SKU = "x_home_bar_simple_premium";

    /**
     * The gesture keys of ButtonSettingsFragment.ActionSlot 1 to 6, in that order.
     */
    private static final String[] SLOT_KEYS = {"SWIPE_UP", "SWIPE_LEFT", "SWIPE_RIGHT", "SWIPE_DOWN", "LONG_TAP", "DOUBLE_TAP"};

    public BillingHelper billingHelper;
    /**
     * Calls settingsFragment.updateRemoveAdsVisibility, so it relies on onCreate having set
     * settingsFragment before any purchase reports back.
     */
    public BillingHelper.PurchaseListener purchaseListener = new BillingHelper.PurchaseListener() {
        @Override
        public void onPurchaseFinished(boolean success, String sku) {
            if (success && PREMIUM_SKU.equals(sku)) {
                DeviceUtils.setProPurchased(MainActivity.this);
                settingsFragment.updateRemoveAdsVisibility();
            }
        }
    };
    /**
     * Either the fragment just added or, after recreation, the one the fragment manager restored.
     * Every callback below dereferences it.
     */
    private ButtonSettingsFragment settingsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        billingHelper = new BillingHelper(this);
        // On recreation the manager has already restored the fragment, so adding another would
        // stack two copies in the content area. The existing one is looked up instead.
        if (savedInstanceState == null) {
            settingsFragment = ButtonSettingsFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, settingsFragment).commit();
        } else {
            settingsFragment = (ButtonSettingsFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
        // Started before the overlay check, so the service is asked to run whenever this screen is
        // created. On Android 6.0 and later, the permission screen opens on top until drawing over
        // other apps is allowed.
        startService(new Intent(this, ButtonOverlayService.class));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            startActivity(new Intent(this, RequestPermissionActivity.class));
        }
    }

    /**
     * Refreshes first so the screen shows the new value, then restarts the service so the bar
     * shows it too.
     */
    private void settingsChanged() {
        settingsFragment.refreshSettings();
        notifySettingsChanged();
    }

    @Override
    public void openColorPicker(int initialColor) {
        TypedArray colorArray = getResources().obtainTypedArray(R.array.button_colors);
        final int[] colors = new int[colorArray.length()];
        // Stays -1 when the stored color is not in the palette, which leaves no row checked. If
        // the palette repeats a color, the last match wins.
        int checked = -1;
        for (int i = 0; i < colors.length; i++) {
            colors[i] = colorArray.getColor(i, 0);
            if (colors[i] == initialColor) {
                checked = i;
            }
        }
        colorArray.recycle();
        new AlertDialog.Builder(this)
                .setTitle(R.string.color_select)
                .setSingleChoiceItems(R.array.button_color_names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TrayPrefs.putInt(MainActivity.this, settingsFragment.prefixedKey("SIMPLE_BUTTON_COLOR"), colors[which]);
                        dialog.dismiss();
                        settingsChanged();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void openAppPicker() {
        final PackageManager packageManager = getPackageManager();
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        final List<ResolveInfo> apps = packageManager.queryIntentActivities(launcherIntent, 0);
        // Sorting the list in place before the labels are built gives labels and apps the same
        // index, which the click handler relies on.
        Collections.sort(apps, new ResolveInfo.DisplayNameComparator(packageManager));
        final String[] labels = new String[apps.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = apps.get(i).loadLabel(packageManager).toString();
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_select)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // selectedSlot counts from 1, so slot 3 maps to SLOT_KEYS[2]. That gives
                        // the key SIMPLE_APP_SWIPE_RIGHT, stored with the suffixes _PKG and _NAME.
                        String key = "SIMPLE_APP_" + SLOT_KEYS[settingsFragment.selectedSlot - 1];
                        TrayPrefs.putString(MainActivity.this, settingsFragment.prefixedKey(key + "_PKG"),
                                apps.get(which).activityInfo.packageName);
                        TrayPrefs.putString(MainActivity.this, settingsFragment.prefixedKey(key + "_NAME"), labels[which]);
                        settingsChanged();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * The service reads its settings when it is created, so it is restarted to rebuild the bar.
     */
    @Override
    public void notifySettingsChanged() {
        Intent intent = new Intent(this, ButtonOverlayService.class);
        stopService(intent);
        startService(intent);
    }
}
