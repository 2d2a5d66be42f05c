/*
 * Shows and edits the settings of one on-screen bar: which action each gesture slot runs, the
 * touch area's size and position, the color, vibration, shadow and visibility options. onAttach
 * takes the host as a SettingsCallback, and onCreate picks the bar position and the list of
 * offered actions. onCreateView then binds the views and calls refreshSettings, which reads every
 * value from TrayPrefs under keys built by prefixedKey. Taps open a chooser or slider dialog whose
 * result returns through onActivityResult by request code; each result is stored, the screen is
 * refreshed and the host is told through notifySettingsChanged.
 */
package com.selsalor.tools.xhomebarSimple.fragment;

import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selsalor.tools.xhomebarSimple.R;
import com.selsalor.tools.xhomebarSimple.activity.EnableAccessibilityActivity;
import com.selsalor.tools.xhomebarSimple.activity.EnableAdminActivity;
import com.selsalor.tools.xhomebarSimple.activity.MainActivity;
import com.selsalor.tools.xhomebarSimple.dialog.SingleChoiceDialogFragment;
import com.selsalor.tools.xhomebarSimple.dialog.SliderDialogFragment;
import com.selsalor.tools.xhomebarSimple.helper.ButtonAction;
import com.selsalor.tools.xhomebarSimple.helper.DeviceUtils;
import com.selsalor.tools.xhomebarSimple.helper.ServiceUtils;
import com.selsalor.tools.xhomebarSimple.helper.TrayPrefs;
import com.selsalor.tools.xhomebarSimple.myservice.AccessibilityActionService;
import com.selsalor.tools.xhomebarSimple.reciever.LockScreenAdmin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves as its own click, checked-change and dialog listener, so each handler tells sources apart
 * by comparing the view, or the request code, against the stored fields and constants.
 */
public final class ButtonSettingsFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SingleChoiceDialogFragment.Listener {
    /**
     * Request codes passed to setTargetFragment and compared in onActivityResult. The 100s belong
     * to the action chooser and the 200s to the slider dialog, and all of them must stay distinct
     * for results to land in the right branch.
     */
    private static final int PICK_ACTION_TOP = 100;
    private static final int PICK_ACTION_BOTTOM = 103;
    private static final int PICK_ACTION_LEFT = 101;

    private static final int PICK_ACTION_RIGHT = 102;
    private static final int PICK_ACTION_LONG_TAP = 104;
    private static final int PICK_ACTION_DOUBLE_TAP = 105;
    /**
     * Codes for the slider dialogs. Each branch that uses one first dismisses the slider, whether
     * or not the result was accepted.
     */
    private static final int PICK_BUTTON_HEIGHT = 200;
    private static final int PICK_BUTTON_WIDTH = 201;
    private static final int PICK_VIBRATION_STRENGTH = 204;
    private static final int PICK_BOTTOM_MARGIN = 203;
    private static final int PICK_POSITION_X = 208;


    private CardView behaviorCardView;
    /**
     * Set to the hosting activity in onCreate. refreshSettings and every preference read and write
     * use it, so onCreate has to run before any of them.
     */
    public Context context;
    /**
     * Starts as right. onCreate replaces it only when the argument is 0, 1 or 2, so any other
     * value leaves right, whose key prefix is empty.
     */
    private int barPosition = BarPosition.right;
    private View rootView;
    private LinearLayout clickLayout;
    private LinearLayout swipeDownLayout;
    private LinearLayout doubleClickLayout;
    private LinearLayout longClickLayout;
    private LinearLayout doubleTapLayout;
    private LinearLayout longTapLayout;
    private RelativeLayout selectAppClickLayout;
    private RelativeLayout selectAppSwipeDownLayout;
    private RelativeLayout selectAppDoubleClickLayout;
    private RelativeLayout selectAppLongClickLayout;
    private RelativeLayout selectAppDoubleTapLayout;
    private RelativeLayout selectAppLongTapLayout;
    private RelativeLayout colorLayout;
    private RelativeLayout shadowLayout;
    private RelativeLayout buttonWidthLayout;
    private RelativeLayout buttonHeightLayout;
    private RelativeLayout vibrationLayout;
    private RelativeLayout bottomMarginLayout;
    private RelativeLayout positionXLayout;
    private RelativeLayout vibrationStrengthLayout;
    private TextView clickSubtitle;
    private TextView swipeDownSubtitle;
    private TextView longTapSubtitle;
    private TextView doubleTapSubtitle;
    private TextView doubleClickSubtitle;
    private TextView longClickSubtitle;
    private TextView buttonHeightSubtitle;
    private TextView buttonWidthSubtitle;
    private TextView bottomMarginSubtitle;
    private TextView positionXSubtitle;
    private TextView selectedAppClickName;
    private TextView selectedAppSwipeDownName;
    private TextView selectedAppDoubleTapName;
    private TextView selectedAppLongTapName;
    private TextView selectedAppDoubleClickName;
    private TextView selectedAppLongClickName;
    private TextView switchText;
    private SwitchCompat activationSwitch;
    private CheckBox shadowCheckBox;
    private CheckBox vibrationCheckBox;
    private ImageView colorImage;
    private ImageView selectedAppClickIcon;
    private ImageView selectedAppDoubleTapIcon;
    private ImageView selectedAppLongTapIcon;
    private ImageView selectedAppSwipeDownIcon;
    private ImageView selectedAppDoubleClickIcon;
    private ImageView selectedAppLongClickIcon;
    private RelativeLayout fullScreenLayout;
    private CheckBox fullScreenCheckBox;
    private RelativeLayout keyboardLayout;
    private CheckBox keyboardCheckBox;
    private Button selectAppClickButton;
    private Button selectAppSwipeDownButton;
    private Button selectAppDoubleTapButton;
    private Button selectAppLongTapButton;
    private Button selectAppDoubleClickButton;
    private Button selectAppLongClickButton;

    /**
     * Kept so that onActivityResult can dismiss the slider it opened. It is replaced on every
     * showSliderDialog call.
     */
    private SliderDialogFragment sliderDialog;
    /**
     * Kept for handleActionSelected, onDialogCancel and onDialogDismiss. Those last two
     * dereference it without a check, so they depend on a chooser having been shown first.
     */
    private SingleChoiceDialogFragment actionDialog;
    /**
     * Offered actions, in ButtonAction declaration order minus those removed in onCreate. The
     * chooser's labels and the index returned in EXTRA_CHOICE both refer to this list, so it must
     * not change while a chooser is open.
     */
    private List<ButtonAction> actions;
    private TextView vibrationStrengthSubtitle;
    private RelativeLayout reviewLayout;
    private RelativeLayout removeAdsLayout;
    private RelativeLayout reportLayout;

    /**
     * The host, cast in onAttach. Every stored change is followed by notifySettingsChanged on it.
     */
    public SettingsCallback listener;
    /**
     * Records which gesture slot the app picker was opened for. onClick sets it just before
     * openAppPicker, and it keeps that value until the next picker tap.
     */
    public int selectedSlot = ActionSlot.clickSlot;
    /**
     * Its choice is stored under DeviceUtils.touchableUpdateAction without prefixedKey, so the
     * same value is written whichever bar this fragment edits.
     */
    RadioGroup swipeCenterGroup;

    public ButtonSettingsFragment() {
    }

    /**
     * Always stores ARG_POSITION 1, which onCreate maps to BarPosition.right. Keys for that bar
     * therefore get the empty prefix.
     */
    public static ButtonSettingsFragment newInstance() {
        ButtonSettingsFragment fragment = new ButtonSettingsFragment();
        Bundle args = new Bundle();
        args.putInt("ARG_POSITION", 1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing when no slider has been shown yet.
     */
    private void dismissSliderDialog() {
        if (this.sliderDialog != null) {
            this.sliderDialog.dismissDialog(false);
        }

    }

    /**
     * Starts the activity that asks for the accessibility service only while
     * AccessibilityActionService is not already running. A second call after the user has enabled
     * it therefore does nothing.
     */
    private void openAccessibilitySettings() {
        if (!ServiceUtils.isServiceRunning(this.getActivity(), AccessibilityActionService.class)) {
            Intent i = new Intent(this.getActivity(), EnableAccessibilityActivity.class);
            this.startActivity(i);
        }

    }

    /**
     * The slider opens at defaultValue, which callers read from the same preference key they later
     * write. It reports back through onActivityResult with requestCode as the target request code.
     */
    private void showSliderDialog(int requestCode, int defaultValue, String title, String text) {
        this.sliderDialog = SliderDialogFragment.create(title, text, this.getString(R.string.ok), this.getString(R.string.cancel), defaultValue);
        this.sliderDialog.setTargetFragment(this, requestCode);
        this.sliderDialog.show(this.getFragmentManager(), "SliderDialogFragment");
    }

    /**
     * Runs after a chosen action is already stored. It closes the chooser, notifies the host and
     * refreshes the screen, then decides whether the action needs extra system access.
     */
    private void handleActionSelected(ButtonAction action) {
        if (this.actionDialog != null) {
            this.actionDialog.dismissDialog(false);
        }

        // Notify and refresh run before any warning or return below, so the stored choice stays in
        // effect even when the device cannot fully support it.
        this.listener.notifySettingsChanged();
        this.refreshSettings();
        // BACK below Jelly Bean only shows a warning. On Jelly Bean or later it skips the else
        // branch and reaches the accessibility prompt at the end.
        if (action == ButtonAction.BACK) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                Toast.makeText(this.getActivity(), this.getString(R.string.warning_version_back), Toast.LENGTH_LONG).show();
                return;
            }
        } else if (action != ButtonAction.RECENT_APPS || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // The manufacturer test compares two exact spellings, so other capitalizations do not
            // match. PULL_DOWN_NOTIF on any other device, or below Lollipop, ends in the return
            // below.
            if (action == ButtonAction.PULL_DOWN_NOTIF && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && (Build.MANUFACTURER.equals("Samsung") || Build.MANUFACTURER.equals("samsung"))) {
                openAccessibilitySettings();
                return;
            }

            // LOCK_SCREEN uses device admin rather than accessibility. The enable screen opens
            // only when LockScreenAdmin is not yet an active admin, and either way the method
            // returns here.
            if (action == ButtonAction.LOCK_SCREEN) {
                DevicePolicyManager mDPM = (DevicePolicyManager) this.getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE);
                ComponentName mDeviceAdmin = new ComponentName(this.getActivity(), LockScreenAdmin.class);
                if (!mDPM.isAdminActive(mDeviceAdmin)) {
                    Intent i = new Intent(this.getActivity(), EnableAdminActivity.class);
                    this.startActivity(i);
                }
                return;
            }

            // Only QUICK_SETTINGS and POWER_DIALOG continue to the accessibility prompt. Every
            // other action ends here with no prompt.
            if (action != ButtonAction.QUICK_SETTINGS && action != ButtonAction.POWER_DIALOG) {
                return;
            }
        }
        // Reached for BACK (Jelly Bean or later), RECENT_APPS (Nougat or later), QUICK_SETTINGS
        // and POWER_DIALOG. It still opens nothing while the service is already running.
        this.openAccessibilitySettings();
    }

    /**
     * Builds the labels in the same order as actions, so position i in the dialog is
     * actions.get(i). onActivityResult relies on that when it maps EXTRA_CHOICE back to an action.
     */
    private void showActionChooser(int requestCode) {
        List<String> actionsNames = new ArrayList<>();
        for (ButtonAction action : this.actions) {
            actionsNames.add(this.getString(action.labelResId));
        }

        // Kept in the field so that the result handlers and the cancel and dismiss callbacks can
        // close this same dialog.
        actionDialog = SingleChoiceDialogFragment.create(this.getString(R.string.actions_select), this.getString(R.string.ok), this.getString(R.string.cancel), actionsNames);
        actionDialog.setTargetFragment(this, requestCode);
        actionDialog.show(this.getFragmentManager(), "SingleChoiceDialogFragment");
    }

    /**
     * Copies every stored value for this bar into the views, using the same defaults as the
     * dialogs that edit them. It must run after onCreateView has bound the views, because each
     * view field is dereferenced without a check.
     */
    public final void refreshSettings() {
        // The click row reads the SWIPE_UP key, and the double-click and long-click rows read
        // SWIPE_LEFT and SWIPE_RIGHT. Only this slot defaults to HOME, so an unset click slot
        // shows HOME while the other slots show NONE.
        ButtonAction clickAction = ButtonAction.fromValue(TrayPrefs.getInt(context, prefixedKey("SIMPLE_ACTION_SWIPE_UP"), ButtonAction.HOME.value));
        ButtonAction doubleClickAction = ButtonAction.fromValue(TrayPrefs.getInt(context, prefixedKey("SIMPLE_ACTION_SWIPE_LEFT"), ButtonAction.NONE.value));
        ButtonAction longClickAction = ButtonAction.fromValue(TrayPrefs.getInt(context, prefixedKey("SIMPLE_ACTION_SWIPE_RIGHT"), ButtonAction.NONE.value));
        ButtonAction swipeDownAction = ButtonAction.fromValue(TrayPrefs.getInt(context, prefixedKey("SIMPLE_ACTION_SWIPE_DOWN"), ButtonAction.NONE.value));
        ButtonAction longTapAction = ButtonAction.fromValue(TrayPrefs.getInt(context, prefixedKey("SIMPLE_ACTION_LONG_TAP"), ButtonAction.NONE.value));
        ButtonAction doubleTapAction = ButtonAction.fromValue(TrayPrefs.getInt(context, prefixedKey("SIMPLE_ACTION_DOUBLE_TAP"), ButtonAction.NONE.value));
        // setText is given the resource id from labelResId, so the label follows the device
        // locale.
        clickSubtitle.setText(clickAction.labelResId);
        swipeDownSubtitle.setText(swipeDownAction.labelResId);
        longTapSubtitle.setText(longTapAction.labelResId);
        doubleTapSubtitle.setText(doubleTapAction.labelResId);
        doubleClickSubtitle.setText(doubleClickAction.labelResId);
        longClickSubtitle.setText(longClickAction.labelResId);
        // Defaults are width 60, height 16, margin 5, X position 50 and vibration strength 50.
        // These match the defaults onClick passes to the slider, so a slider never opens on a
        // value the row does not show.
        buttonWidthSubtitle.setText(String.valueOf(TrayPrefs.getInt(context, prefixedKey("SIMPLE_BUTTON_WIDTH"), 60)));
        buttonHeightSubtitle.setText(String.valueOf(TrayPrefs.getInt(context, prefixedKey("SIMPLE_BUTTON_HEIGHT"), 16)));
        bottomMarginSubtitle.setText(String.valueOf(TrayPrefs.getInt(context, prefixedKey("SIMPLE_BOTTOM_MARGIN"), 5)));
        positionXSubtitle.setText(String.valueOf(TrayPrefs.getInt(context, prefixedKey("SIMPLE_POSITION_X"), 50)));
        // The app picker rows are shown only for APPLICATION
        if (TrayPrefs.getInt(context, prefixedKey("SIMPLE_ACTION_SWIPE_UP"), 0) == ButtonAction.APPLICATION.value) {
            selectAppClickLayout.setVisibility(View.VISIBLE);
        } else {
            selectAppClickLayout.setVisibility(View.GONE);
        }

        // As with the check above, an unset key reads as 0 here, so the row stays hidden until
        // APPLICATION is stored.
        if (TrayPrefs.getInt(context, prefixedKey("SIMPLE_ACTION_SWIPE_DOWN"), 0) == ButtonAction.APPLICATION.value) {
            selectAppSwipeDownLayout.setVisibility(View.VISIBLE);
        } else {
            selectAppSwipeDownLayout.setVisibility(View.GONE);
        }

        if (TrayPrefs.getInt(context, prefixedKey("SIMPLE_ACTION_SWIPE_LEFT"), 0) == ButtonAction.APPLICATION.value) {
            selectAppDoubleClickLayout.setVisibility(View.VISIBLE);
        } else {
            selectAppDoubleClickLayout.setVisibility(View.GONE);
        }

        if (TrayPrefs.getInt(context, prefixedKey("SIMPLE_ACTION_DOUBLE_TAP"), 0) == ButtonAction.APPLICATION.value) {
            selectAppDoubleTapLayout.setVisibility(View.VISIBLE);
        } else {
            selectAppDoubleTapLayout.setVisibility(View.GONE);
        }

        if (TrayPrefs.getInt(context, prefixedKey("SIMPLE_ACTION_SWIPE_RIGHT"), 0) == ButtonAction.APPLICATION.value) {
            selectAppLongClickLayout.setVisibility(View.VISIBLE);
        } else {
            selectAppLongClickLayout.setVisibility(View.GONE);
        }

        if (TrayPrefs.getInt(context, prefixedKey("SIMPLE_ACTION_LONG_TAP"), 0) == ButtonAction.APPLICATION.value) {
            selectAppLongTapLayout.setVisibility(View.VISIBLE);
        } else {
            selectAppLongTapLayout.setVisibility(View.GONE);
        }

        // Setting a checkbox to a different state fires onCheckedChanged, which writes the same
        // value back and notifies the host. That can happen here because onCreateView attaches the
        // listeners before calling refreshSettings.
        shadowCheckBox.setChecked(TrayPrefs.getBoolean(context, prefixedKey("SIMPLE_SHADOW_VISIBLE"), true));
        vibrationCheckBox.setChecked(TrayPrefs.getBoolean(context, prefixedKey("SIMPLE_VIBRATION_ENABLE"), true));
        vibrationStrengthSubtitle.setText(String.valueOf(TrayPrefs.getInt(context, prefixedKey("SIMPLE_VIBRATION_STRENGTH"), 50)));
        fullScreenCheckBox.setChecked(TrayPrefs.getBoolean(context, prefixedKey("SIMPLE_HIDE_FULL_SCREEN"), false));
        keyboardCheckBox.setChecked(TrayPrefs.getBoolean(context, prefixedKey("SIMPLE_BEHIND_KEYBOARD"), true));
        Drawable drawable;
        // Both the default and a stored white take the first branch. White shows the white disk
        // unchanged. Any other color tints the black disk with SRC_IN, which keeps the disk's
        // shape and fills it with that color.
        int buttonColor = TrayPrefs.getInt(context, prefixedKey("SIMPLE_BUTTON_COLOR"), Color.WHITE);
        if (buttonColor == Color.WHITE) {
            drawable = ContextCompat.getDrawable(getContext(), R.drawable.disk_white);
        } else {
            drawable = ContextCompat.getDrawable(getContext(), R.drawable.disk_black);
            drawable.setColorFilter(buttonColor, PorterDuff.Mode.SRC_IN);
        }
        colorImage.setImageDrawable(drawable);
        // The names come straight from the stored strings. The icons are looked up live from the
        // stored package names, one try block per slot, so a missing package affects only its own
        // slot.
        PackageManager packageManager = getActivity().getPackageManager();
        selectedAppClickName.setText(TrayPrefs.getString(context, prefixedKey("SIMPLE_APP_SWIPE_UP_NAME"), ""));
        selectedAppSwipeDownName.setText(TrayPrefs.getString(context, prefixedKey("SIMPLE_APP_SWIPE_DOWN_NAME"), ""));
        selectedAppDoubleTapName.setText(TrayPrefs.getString(context, prefixedKey("SIMPLE_APP_DOUBLE_TAP_NAME"), ""));
        selectedAppLongTapName.setText(TrayPrefs.getString(context, prefixedKey("SIMPLE_APP_LONG_TAP_NAME"), ""));
        selectedAppDoubleClickName.setText(TrayPrefs.getString(context, prefixedKey("SIMPLE_APP_SWIPE_LEFT_NAME"), ""));
        selectedAppLongClickName.setText(TrayPrefs.getString(context, prefixedKey("SIMPLE_APP_SWIPE_RIGHT_NAME"), ""));
        // If the stored package is not found, the exception is printed and the image view keeps
        // whatever it showed before.
        try {
            selectedAppClickIcon.setImageDrawable(packageManager.getApplicationIcon(TrayPrefs.getString(context, prefixedKey("SIMPLE_APP_SWIPE_UP_PKG"), "")));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            selectedAppDoubleTapIcon.setImageDrawable(packageManager.getApplicationIcon(TrayPrefs.getString(context, prefixedKey("SIMPLE_APP_DOUBLE_TAP_PKG"), "")));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            selectedAppLongTapIcon.setImageDrawable(packageManager.getApplicationIcon(TrayPrefs.getString(context, prefixedKey("SIMPLE_APP_LONG_TAP_PKG"), "")));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            selectedAppSwipeDownIcon.setImageDrawable(packageManager.getApplicationIcon(TrayPrefs.getString(context, prefixedKey("SIMPLE_APP_SWIPE_DOWN_PKG"), "")));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            selectedAppDoubleClickIcon.setImageDrawable(packageManager.getApplicationIcon(TrayPrefs.getString(context, prefixedKey("SIMPLE_APP_SWIPE_LEFT_PKG"), "")));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            selectedAppLongClickIcon.setImageDrawable(packageManager.getApplicationIcon(TrayPrefs.getString(context, prefixedKey("SIMPLE_APP_SWIPE_RIGHT_PKG"), "")));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The activation switch defaults to on. Because setChecked notifies only on a change,
        // restoring the value the switch already has does not call onCheckedChanged again.
        boolean serviceActive = TrayPrefs.getBoolean(context, prefixedKey("SIMPLE_SERVICE_ACTIVE"), true);
        activationSwitch.setChecked(serviceActive);
        // Only the right bar's label follows the switch state. For left and center the label text
        // is left as the layout sets it.
        switch (barPosition) {
            case BarPosition.right:
                switchText.setText(serviceActive ? this.getString(R.string.button_on) : this.getString(R.string.button_off));
                break;
        }
    }

    /**
     * Called from onResume, so the remove-ads row is re-checked each time the screen returns, for
     * example after a purchase flow.
     */
    public final void updateRemoveAdsVisibility() {
        if (DeviceUtils.isProVersion(context)) {
            removeAdsLayout.setVisibility(View.GONE);
        } else {
            removeAdsLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Binds every view, wires the listeners, hides what does not apply to this bar or this OS
     * version, and ends with refreshSettings so the views show stored values before the view is
     * returned.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_button_settings, container, false);
        this.clickLayout = this.rootView.findViewById(R.id.click_layout);
        this.swipeDownLayout = this.rootView.findViewById(R.id.swipe_down_layout);
        this.doubleClickLayout = this.rootView.findViewById(R.id.double_click_layout);
        this.longClickLayout = this.rootView.findViewById(R.id.long_click_layout);
        this.doubleTapLayout = this.rootView.findViewById(R.id.double_tap_layout);
        this.longTapLayout = this.rootView.findViewById(R.id.long_tap_layout);
        this.selectAppClickLayout = this.rootView.findViewById(R.id.select_app_click_layout);
        this.selectAppSwipeDownLayout = this.rootView.findViewById(R.id.select_app_swipe_down_layout);
        this.selectAppDoubleClickLayout = this.rootView.findViewById(R.id.select_app_double_click_layout);
        this.selectAppLongClickLayout = this.rootView.findViewById(R.id.select_app_long_click_layout);
        this.selectAppDoubleTapLayout = this.rootView.findViewById(R.id.select_app_double_tap_layout);
        this.selectAppLongTapLayout = this.rootView.findViewById(R.id.select_app_long_tap_layout);
        // The picker rows start hidden. refreshSettings at the end shows the ones whose slot holds
        // APPLICATION.
        this.selectAppClickLayout.setVisibility(View.GONE);
        this.selectAppSwipeDownLayout.setVisibility(View.GONE);
        this.selectAppDoubleClickLayout.setVisibility(View.GONE);
        this.selectAppLongClickLayout.setVisibility(View.GONE);
        this.selectAppLongTapLayout.setVisibility(View.GONE);
        this.selectAppDoubleTapLayout.setVisibility(View.GONE);
        this.colorLayout = this.rootView.findViewById(R.id.color_layout);
        this.shadowLayout = this.rootView.findViewById(R.id.shadow_layout);
        this.bottomMarginLayout = this.rootView.findViewById(R.id.button_bottom_margin_layout);
        this.positionXLayout = this.rootView.findViewById(R.id.button_postion_x_layout);
        this.reviewLayout = this.rootView.findViewById(R.id.review);
        this.reportLayout = this.rootView.findViewById(R.id.report);
        this.removeAdsLayout = this.rootView.findViewById(R.id.remove_ads_layout);
        this.buttonWidthLayout = this.rootView.findViewById(R.id.button_width_layout);
        this.buttonHeightLayout = this.rootView.findViewById(R.id.button_height_layout);
        this.vibrationLayout = this.rootView.findViewById(R.id.vibration_layout);
        this.vibrationStrengthLayout = this.rootView.findViewById(R.id.vibration_strength_layout);
        this.fullScreenLayout = this.rootView.findViewById(R.id.full_screen_layout);
        this.keyboardLayout = this.rootView.findViewById(R.id.keyboard_layout);
        // Looked up but never set from storage in this file, so the radio group opens in its
        // layout state whatever value is stored.
        this.swipeCenterGroup = this.rootView.findViewById(R.id.radio1);


        // Every row routes to onClick, which tells them apart by identity.
        this.clickLayout.setOnClickListener(this);
        this.swipeDownLayout.setOnClickListener(this);
        this.doubleClickLayout.setOnClickListener(this);
        this.longClickLayout.setOnClickListener(this);
        this.doubleTapLayout.setOnClickListener(this);
        this.longTapLayout.setOnClickListener(this);
        this.colorLayout.setOnClickListener(this);
        this.shadowLayout.setOnClickListener(this);
        this.buttonWidthLayout.setOnClickListener(this);
        this.buttonHeightLayout.setOnClickListener(this);
        this.vibrationLayout.setOnClickListener(this);
        this.bottomMarginLayout.setOnClickListener(this);
        this.positionXLayout.setOnClickListener(this);
        this.reviewLayout.setOnClickListener(this);
        this.reportLayout.setOnClickListener(this);
        this.removeAdsLayout.setOnClickListener(this);
        this.vibrationStrengthLayout.setOnClickListener(this);
        this.fullScreenLayout.setOnClickListener(this);
        this.keyboardLayout.setOnClickListener(this);
        this.clickSubtitle = this.rootView.findViewById(R.id.click_subtitle_textview);
        this.swipeDownSubtitle = this.rootView.findViewById(R.id.swipe_down_subtitle_textview);
        this.longTapSubtitle = this.rootView.findViewById(R.id.long_tap_subtitle_textview);
        this.doubleTapSubtitle = this.rootView.findViewById(R.id.double_tap_subtitle_textview);
        this.doubleClickSubtitle = this.rootView.findViewById(R.id.double_click_subtitle_textview);
        this.longClickSubtitle = this.rootView.findViewById(R.id.long_click_subtitle_textview);
        this.buttonHeightSubtitle = this.rootView.findViewById(R.id.button_height_subtitle_textview);
        this.buttonWidthSubtitle = this.rootView.findViewById(R.id.button_width_subtitle_textview);
        this.bottomMarginSubtitle = this.rootView.findViewById(R.id.bottom_margin_subtitle_textview);
        this.positionXSubtitle = this.rootView.findViewById(R.id.bottom_postion_x_subtitle_textview);
        this.selectedAppClickName = this.rootView.findViewById(R.id.selected_app_click_textview);
        this.selectedAppSwipeDownName = this.rootView.findViewById(R.id.selected_app_swipe_down_textview);
        this.selectedAppDoubleTapName = this.rootView.findViewById(R.id.selected_app_double_tap_textview);
        this.selectedAppLongTapName = this.rootView.findViewById(R.id.selected_app_long_tap_textview);
        this.selectedAppDoubleClickName = this.rootView.findViewById(R.id.selected_app_double_click_textview);
        this.selectedAppLongClickName = this.rootView.findViewById(R.id.selected_app_long_click_textview);
        this.switchText = this.rootView.findViewById(R.id.switch_textview);
        this.vibrationStrengthSubtitle = this.rootView.findViewById(R.id.vibration_strength_subtitle_textview);
        this.activationSwitch = this.rootView.findViewById(R.id.activation_switch);
        // The switch is wired before refreshSettings runs, so a change caused by the initial
        // restore goes through onCheckedChanged.
        this.activationSwitch.setOnCheckedChangeListener(this);
        this.shadowCheckBox = this.rootView.findViewById(R.id.shadow_checkbox);
        this.vibrationCheckBox = this.rootView.findViewById(R.id.vibration_checkbox);
        this.fullScreenCheckBox = this.rootView.findViewById(R.id.full_screen_checkbox);
        this.keyboardCheckBox = this.rootView.findViewById(R.id.keyboard_checkbox);
        this.selectAppClickButton = this.rootView.findViewById(R.id.select_app_click_button);
        this.selectAppSwipeDownButton = this.rootView.findViewById(R.id.select_app_swipe_down_button);
        this.selectAppDoubleTapButton = this.rootView.findViewById(R.id.select_app_double_tap_button);
        this.selectAppLongTapButton = this.rootView.findViewById(R.id.select_app_long_tap_button);
        this.selectAppDoubleClickButton = this.rootView.findViewById(R.id.select_app_double_click_button);
        this.selectAppLongClickButton = this.rootView.findViewById(R.id.select_app_long_click_button);
        this.selectAppClickButton.setOnClickListener(this);
        this.selectAppSwipeDownButton.setOnClickListener(this);
        this.selectAppDoubleTapButton.setOnClickListener(this);
        this.selectAppLongTapButton.setOnClickListener(this);
        this.selectAppDoubleClickButton.setOnClickListener(this);
        this.selectAppLongClickButton.setOnClickListener(this);
        // The checkboxes report through onCheckedChanged. Tapping a row only flips its checkbox
        // and relies on this listener to persist the change.
        this.shadowCheckBox.setOnCheckedChangeListener(this);
        this.vibrationCheckBox.setOnCheckedChangeListener(this);
        this.fullScreenCheckBox.setOnCheckedChangeListener(this);
        this.keyboardCheckBox.setOnCheckedChangeListener(this);
        this.colorImage = this.rootView.findViewById(R.id.color_selected_imageview);
        this.selectedAppClickIcon = this.rootView.findViewById(R.id.selected_app_click_imageview);
        this.selectedAppDoubleTapIcon = this.rootView.findViewById(R.id.selected_app_double_tap_imageview);
        this.selectedAppLongTapIcon = this.rootView.findViewById(R.id.selected_app_long_tap_imageview);
        this.selectedAppSwipeDownIcon = this.rootView.findViewById(R.id.selected_app_swipe_down_imageview);
        this.selectedAppDoubleClickIcon = this.rootView.findViewById(R.id.selected_app_double_click_imageview);
        this.selectedAppLongClickIcon = this.rootView.findViewById(R.id.selected_app_long_click_imageview);
        // The behavior card is hidden for the left and center bars. The card view is looked up
        // only in that case, so behaviorCardView stays null for the right bar.
        if (this.barPosition == BarPosition.left || this.barPosition == BarPosition.center) {
            this.behaviorCardView = this.rootView.findViewById(R.id.behavior_cardview);
            this.behaviorCardView.setVisibility(View.GONE);
        }

        // The shadow option is removed below Lollipop. refreshSettings still sets its checkbox
        // state.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            this.shadowLayout.setVisibility(View.GONE);
        }

        // On Oreo and later the keyboard checkbox cannot be toggled by touch, and onClick ignores
        // its row there too. The stored value is still shown, and on a first start the default
        // checks the box.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.keyboardCheckBox.setClickable(false);
        }

        // Maps the four radio ids to 0, 1, 2 and 3, stores the value and notifies the host. An id
        // outside these four is ignored.
        swipeCenterGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup radioGroup, final int i) {
                switch (i) {
                    case R.id.radio_swipe_center_1:
                        DeviceUtils.setPrefInt(context, DeviceUtils.touchableUpdateAction, 0);
                        listener.notifySettingsChanged();
                        break;
                    case R.id.radio_swipe_center_2:
                        DeviceUtils.setPrefInt(context, DeviceUtils.touchableUpdateAction, 1);
                        listener.notifySettingsChanged();
                        break;
                    case R.id.radio_swipe_center_3:
                        DeviceUtils.setPrefInt(context, DeviceUtils.touchableUpdateAction, 2);
                        listener.notifySettingsChanged();
                        break;
                    case R.id.radio_swipe_center_4:
                        DeviceUtils.setPrefInt(context, DeviceUtils.touchableUpdateAction, 3);
                        listener.notifySettingsChanged();
                        break;
                }
            }
        });

        // Runs last, once every field that refreshSettings dereferences has been bound.
        this.refreshSettings();
        return this.rootView;
    }

    /**
     * Builds the key for this fragment's bar. For example, with barPosition left,
     * "SIMPLE_BUTTON_WIDTH" becomes "left_SIMPLE_BUTTON_WIDTH"; with right the prefix is empty, so
     * the key is unchanged.
     */
    public final String prefixedKey(String keyName) {
        return BarPosition.prefixFor(this.barPosition) + keyName;
    }

    /**
     * Receives the chooser and slider results sent to this fragment as target. A result code of 1
     * means accepted, and any other code stores nothing.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each action branch stores the chosen action's value, not its index, under its slot's
        // key. For example, EXTRA_CHOICE 2 stores actions.get(2).value, then handleActionSelected
        // applies the follow-up rules.
        if (requestCode == PICK_ACTION_TOP) {
            if (resultCode == 1) {
                // A missing extra reads as 0, which selects the first entry of actions.
                int clickAction = data.getIntExtra("EXTRA_CHOICE", 0);
                // An index outside actions is dropped without storing, notifying or closing the
                // chooser.
                if (clickAction >= 0 && clickAction < this.actions.size()) {
                    ButtonAction action = this.actions.get(clickAction);
                    TrayPrefs.putInt(context, this.prefixedKey("SIMPLE_ACTION_SWIPE_UP"), action.value);
                    this.handleActionSelected(action);
                }
            }
        } else if (requestCode == PICK_ACTION_LEFT) {
            if (resultCode == 1) {
                int doubleClickAction = data.getIntExtra("EXTRA_CHOICE", 0);
                if (doubleClickAction >= 0 && doubleClickAction < this.actions.size()) {
                    ButtonAction action = this.actions.get(doubleClickAction);
                    TrayPrefs.putInt(context, this.prefixedKey("SIMPLE_ACTION_SWIPE_LEFT"), action.value);
                    this.handleActionSelected(action);
                }
            }
        } else if (requestCode == PICK_ACTION_RIGHT) {
            if (resultCode == 1) {
                int longClickAction = data.getIntExtra("EXTRA_CHOICE", 0);
                if (longClickAction >= 0 && longClickAction < this.actions.size()) {
                    ButtonAction action = this.actions.get(longClickAction);
                    TrayPrefs.putInt(context, this.prefixedKey("SIMPLE_ACTION_SWIPE_RIGHT"), action.value);
                    this.handleActionSelected(action);
                }
            }
        } else if (requestCode == PICK_ACTION_BOTTOM) {
            if (resultCode == 1) {
                int swipeDownAction = data.getIntExtra("EXTRA_CHOICE", 0);
                if (swipeDownAction >= 0 && swipeDownAction < this.actions.size()) {
                    ButtonAction action = this.actions.get(swipeDownAction);
                    TrayPrefs.putInt(context, this.prefixedKey("SIMPLE_ACTION_SWIPE_DOWN"), action.value);
                    this.handleActionSelected(action);
                }
            }
        } else if (requestCode == PICK_ACTION_LONG_TAP) {
            if (resultCode == 1) {
                int longTapAction = data.getIntExtra("EXTRA_CHOICE", 0);
                if (longTapAction >= 0 && longTapAction < this.actions.size()) {
                    ButtonAction action = this.actions.get(longTapAction);
                    TrayPrefs.putInt(context, this.prefixedKey("SIMPLE_ACTION_LONG_TAP"), action.value);
                    this.handleActionSelected(action);
                }
            }
        } else if (requestCode == PICK_ACTION_DOUBLE_TAP) {
            if (resultCode == 1) {
                int doubleTapAction = data.getIntExtra("EXTRA_CHOICE", 0);
                if (doubleTapAction >= 0 && doubleTapAction < this.actions.size()) {
                    ButtonAction action = this.actions.get(doubleTapAction);
                    TrayPrefs.putInt(context, this.prefixedKey("SIMPLE_ACTION_DOUBLE_TAP"), action.value);
                    this.handleActionSelected(action);
                }
            }
        } else if (requestCode == PICK_BUTTON_WIDTH) {
            // Unlike the action branches, the slider branches refresh before notifying, and they
            // close the slider even on a cancelled result.
            this.dismissSliderDialog();
            if (resultCode == 1) {
                TrayPrefs.putInt(context, this.prefixedKey("SIMPLE_BUTTON_WIDTH"), data.getIntExtra("EXTRA_VALUE", 0));
                this.refreshSettings();
                this.listener.notifySettingsChanged();
            }
        } else if (requestCode == PICK_BUTTON_HEIGHT) {
            this.dismissSliderDialog();
            if (resultCode == 1) {
                TrayPrefs.putInt(context, this.prefixedKey("SIMPLE_BUTTON_HEIGHT"), data.getIntExtra("EXTRA_VALUE", 0));
                this.refreshSettings();
                this.listener.notifySettingsChanged();
            }
        } else if (requestCode == PICK_BOTTOM_MARGIN) {
            this.dismissSliderDialog();
            if (resultCode == 1) {
                TrayPrefs.putInt(context, this.prefixedKey("SIMPLE_BOTTOM_MARGIN"), data.getIntExtra("EXTRA_VALUE", 0));
                this.refreshSettings();
                this.listener.notifySettingsChanged();
            }
        } else if (requestCode == PICK_POSITION_X) {
            this.dismissSliderDialog();
            if (resultCode == 1) {
                // This is the one slider branch whose missing-extra fallback is 50, matching the X
                // position default. The other slider branches store 0 when the extra is absent.
                TrayPrefs.putInt(context, this.prefixedKey("SIMPLE_POSITION_X"), data.getIntExtra("EXTRA_VALUE", 50));
                this.refreshSettings();
                this.listener.notifySettingsChanged();
            }
        } else if (requestCode == PICK_VIBRATION_STRENGTH) {
            this.dismissSliderDialog();
            if (resultCode == 1) {
                TrayPrefs.putInt(context, this.prefixedKey("SIMPLE_VIBRATION_STRENGTH"), data.getIntExtra("EXTRA_VALUE", 0));
                this.refreshSettings();
                this.listener.notifySettingsChanged();
            }
        }

    }

    /**
     * The host context must implement SettingsCallback, or this cast throws ClassCastException as
     * soon as the fragment is attached.
     */
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        this.listener = (SettingsCallback) context;
    }

    /**
     * Runs before onCreateView. It fixes barPosition, and with it every preference key, then
     * builds the action list and sets context.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getArguments() != null) {
            int position = this.getArguments().getInt("ARG_POSITION", 1);
            // Argument 0 maps to left, 1 to right and 2 to center. Any other value keeps the
            // field's starting value of right.
            switch (position) {
                case 0:
                    this.barPosition = BarPosition.left;
                    break;
                case 1:
                    this.barPosition = BarPosition.right;
                    break;
                case 2:
                    this.barPosition = BarPosition.center;
                    break;
            }
        }

        // The list is a mutable copy, so the removals below do not affect ButtonAction.values().
        this.actions = new ArrayList<>(Arrays.asList(ButtonAction.values()));
        // Below Lollipop SCREENSHOT and POWER_DIALOG are not offered. A value already stored for
        // either one is still read and labeled by refreshSettings.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            this.actions.remove(ButtonAction.SCREENSHOT);
            this.actions.remove(ButtonAction.POWER_DIALOG);
        }

        // QUICK_SETTINGS is offered only from Jelly Bean MR1 on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            this.actions.remove(ButtonAction.QUICK_SETTINGS);
        }
        // Holds the activity as the Context for all preference access. It stays set to that
        // activity until the next onCreate.
        this.context = getActivity();
    }

    /**
     * Both dialog callbacks only close the chooser. They store nothing and do not refresh.
     */
    @Override
    public final void onDialogCancel() {
        this.actionDialog.dismissDialog(false);
    }

    /**
     * The only lifecycle step that re-checks the pro state. Other settings are re-read only by
     * refreshSettings, not on resume.
     */
    @Override
    public final void onResume() {
        super.onResume();
        this.updateRemoveAdsVisibility();
    }

    /**
     * Same behavior as onDialogCancel.
     */
    @Override
    public final void onDialogDismiss() {
        this.actionDialog.dismissDialog(false);
    }

    /**
     * Persists the toggled box under its prefixed key and notifies the host. It reads isChecked
     * from the field instead of the isChecked argument; both give the same state.
     */
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == this.vibrationCheckBox) {
            TrayPrefs.putBoolean(context, this.prefixedKey("SIMPLE_VIBRATION_ENABLE"), this.vibrationCheckBox.isChecked());
            this.listener.notifySettingsChanged();
        } else if (buttonView == this.activationSwitch) {
            // Only the activation switch triggers a refresh, which updates the on and off label
            // for the right bar.
            TrayPrefs.putBoolean(context, this.prefixedKey("SIMPLE_SERVICE_ACTIVE"), this.activationSwitch.isChecked());
            this.refreshSettings();
            this.listener.notifySettingsChanged();
        } else if (buttonView == this.shadowCheckBox) {
            TrayPrefs.putBoolean(context, this.prefixedKey("SIMPLE_SHADOW_VISIBLE"), this.shadowCheckBox.isChecked());
            this.listener.notifySettingsChanged();
        } else if (buttonView == this.fullScreenCheckBox) {
            TrayPrefs.putBoolean(context, this.prefixedKey("SIMPLE_HIDE_FULL_SCREEN"), this.fullScreenCheckBox.isChecked());
            this.listener.notifySettingsChanged();
        } else if (buttonView == this.keyboardCheckBox) {
            TrayPrefs.putBoolean(context, this.prefixedKey("SIMPLE_BEHIND_KEYBOARD"), this.keyboardCheckBox.isChecked());
            this.listener.notifySettingsChanged();
        }

    }

    /**
     * Dispatches each tap by identity. Action rows open the chooser, size rows open the slider,
     * option rows flip their checkbox, picker buttons go to the host, and the last rows handle
     * purchase, rating and reporting.
     */
    @Override
    public final void onClick(final View pView) {
        // The click, double-click and long-click rows open the chooser for everyone. Swipe down,
        // long tap and double tap first require DeviceUtils.isProVersion and otherwise show a
        // toast.
        if (pView == this.clickLayout) {
            this.showActionChooser(PICK_ACTION_TOP);
        } else if (pView == this.swipeDownLayout) {
            if (DeviceUtils.isProVersion(context)) {
                this.showActionChooser(PICK_ACTION_BOTTOM);
            } else {
                Toast.makeText(context, this.getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
            }
        } else if (pView == this.longTapLayout) {
            if (DeviceUtils.isProVersion(context)) {
                this.showActionChooser(PICK_ACTION_LONG_TAP);
            } else {
                Toast.makeText(context, this.getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
            }
        } else if (pView == this.doubleTapLayout) {
            if (DeviceUtils.isProVersion(context)) {
                this.showActionChooser(PICK_ACTION_DOUBLE_TAP);
            } else {
                Toast.makeText(context, this.getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
            }
        } else if (pView == this.doubleClickLayout) {
            this.showActionChooser(PICK_ACTION_LEFT);
        } else if (pView == this.longClickLayout) {
            this.showActionChooser(PICK_ACTION_RIGHT);
        } else if (pView == this.vibrationLayout) {
            // Flipping the checkbox goes through onCheckedChanged, which does the saving. The
            // shadow, full-screen and keyboard rows work the same way.
            this.vibrationCheckBox.setChecked(!this.vibrationCheckBox.isChecked());
        } else if (pView == this.colorLayout) {
            // The current color, or white when unset, is passed as the picker's starting value.
            // This file does not store the picked color itself.
            this.listener.openColorPicker(TrayPrefs.getInt(context, this.prefixedKey("SIMPLE_BUTTON_COLOR"), Color.WHITE));
        } else if (pView == this.shadowLayout) {
            this.shadowCheckBox.setChecked(!this.shadowCheckBox.isChecked());
        } else if (pView == this.buttonHeightLayout) {
            // The slider opens at the currently stored value, or at the same default
            // refreshSettings shows.
            this.showSliderDialog(PICK_BUTTON_HEIGHT, TrayPrefs.getInt(context, this.prefixedKey("SIMPLE_BUTTON_HEIGHT"), 16), this.getString(R.string.touch_area_height), this.getString(R.string.touch_area_height_select));
        } else if (pView == this.buttonWidthLayout) {
            this.showSliderDialog(PICK_BUTTON_WIDTH, TrayPrefs.getInt(context, this.prefixedKey("SIMPLE_BUTTON_WIDTH"), 60), this.getString(R.string.touch_area_width), this.getString(R.string.touch_area_width_select));
        } else if (pView == this.bottomMarginLayout) {
            this.showSliderDialog(PICK_BOTTOM_MARGIN, TrayPrefs.getInt(context, this.prefixedKey("SIMPLE_BOTTOM_MARGIN"), 5), this.getString(R.string.appearance_bottom_margin), this.getString(R.string.appearance_bottom_margin_select));
        } else if (pView == this.positionXLayout) {
            this.showSliderDialog(PICK_POSITION_X, TrayPrefs.getInt(context, this.prefixedKey("SIMPLE_POSITION_X"), 50), this.getString(R.string.look_new), this.getString(R.string.appearance_position_select));
        } else if (pView == this.selectAppClickButton) {
            // The slot must be set before openAppPicker so that it already names the tapped slot
            // when the picker opens.
            this.selectedSlot = ActionSlot.clickSlot;

            this.listener.openAppPicker();
        } else if (pView == this.selectAppSwipeDownButton) {
            this.selectedSlot = ActionSlot.swipeDownSlot;
            this.listener.openAppPicker();
        } else if (pView == this.selectAppDoubleTapButton) {
            this.selectedSlot = ActionSlot.doubleTapSlot;
            this.listener.openAppPicker();
        } else if (pView == this.selectAppLongTapButton) {
            this.selectedSlot = ActionSlot.longTapSlot;
            this.listener.openAppPicker();
        } else if (pView == this.selectAppDoubleClickButton) {
            this.selectedSlot = ActionSlot.doubleClickSlot;
            this.listener.openAppPicker();
        } else if (pView == this.selectAppLongClickButton) {
            this.selectedSlot = ActionSlot.longClickSlot;
            this.listener.openAppPicker();
        } else if (pView == this.vibrationStrengthLayout) {
            this.showSliderDialog(PICK_VIBRATION_STRENGTH, TrayPrefs.getInt(context, this.prefixedKey("SIMPLE_VIBRATION_STRENGTH"), 50), this.getString(R.string.vibration_strength_dialog_title), this.getString(R.string.vibration_strength_dialog_message));
        } else if (pView == this.fullScreenLayout) {
            this.fullScreenCheckBox.setChecked(!this.fullScreenCheckBox.isChecked());
        } else if (pView == this.keyboardLayout) {
            // On Oreo and later this row does nothing, matching the non-clickable checkbox set in
            // onCreateView.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                this.keyboardCheckBox.setChecked(!this.keyboardCheckBox.isChecked());
            }
        } else if (pView == this.removeAdsLayout) {
            // Requires the host to be MainActivity. Any exception thrown by the purchase call is
            // caught and printed.
            MainActivity activity = (MainActivity) this.getActivity();

            try {
                // The purchase listener and billing helper both come from the host activity, so
                // the purchase result is handled there. This fragment picks up the change in
                // onResume through updateRemoveAdsVisibility.
                activity.billingHelper.launchPurchaseFlow(activity, "x_home_bar_simple_premium", 10011, activity.purchaseListener, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (pView == this.reviewLayout) {
            String appPackageName = context.getPackageName();
            // Opens the store page for this app's own package name. FLAG_ACTIVITY_NEW_TASK is
            // added because the launch goes through the stored Context instead of the fragment.
            Intent rateThis = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));

            try {
                rateThis.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(rateThis);
            } catch (ActivityNotFoundException activityNotFoundEx) {
                // no store app installed
            }
        } else if (pView == this.reportLayout) {
            try {
                // SENDTO with a mailto URI limits the chooser to mail handlers, and the subject is
                // the app name followed by "Report".
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setType("text/plain");
                emailIntent.setData(Uri.parse("mailto:support@app.example"));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, this.getString(R.string.app_name) + " Report");
                this.startActivity(Intent.createChooser(emailIntent, this.getString(R.string.app_name) + " Report"));
            } catch (ActivityNotFoundException e) {
                // When no activity can take the chooser, a toast reports it instead of crashing.
                Toast.makeText(context, R.string.error_no_application_mail, Toast.LENGTH_LONG).show();
            }
        }

    }

    // Prefix of the preference keys for each bar
    public static final class BarPosition {

        /**
         * Internal position codes, separate from the 0, 1 and 2 values read from ARG_POSITION in
         * onCreate.
         */
        public static final int left = 1;
        public static final int center = 2;
        public static final int right = 3;
        private static final int[] barPositionValues = {left, center, right};

        protected BarPosition() {
        }

        /**
         * Returns the key prefix for a position. Left gives "left_", center gives "right_", and
         * right, like any unknown value, gives the empty string.
         */
        public static String prefixFor(int position) {
            String prefix = "";
            switch (position) {
                case BarPosition.left:
                    prefix = "left_";
                    break;
                case BarPosition.center:
                    prefix = "right_";
                    break;
                case BarPosition.right:
                    prefix = "";
                    break;
            }

            return prefix;
        }

        /**
         * Returns a copy, so callers cannot change the array this class keeps.
         */
        public static int[] values() {
            return barPositionValues.clone();
        }
    }

    /**
     * Slot codes stored in selectedSlot. Each one names the gesture row whose app picker was
     * opened.
     */
    public static final class ActionSlot {
        public static final int clickSlot = 1;
        public static final int doubleClickSlot = 2;
        public static final int longClickSlot = 3;
        public static final int swipeDownSlot = 4;
        public static final int longTapSlot = 5;
        public static final int doubleTapSlot = 6;
        /**
         * Lists the six slot codes in declaration order.
         */
        private static final int[] actionSlotValues = {clickSlot, doubleClickSlot, longClickSlot, swipeDownSlot, longTapSlot, doubleTapSlot};

        protected ActionSlot() {
        }

        /**
         * Returns a copy for the same reason as BarPosition.values.
         */
        public static int[] values() {
            return actionSlotValues.clone();
        }
    }

    /**
     * Implemented by the host activity, which onAttach casts. The fragment calls it for work it
     * does not do itself.
     */
    public interface SettingsCallback {
        /**
         * Receives the stored color, or white, as the picker's starting value.
         */
        void openColorPicker(int initialColor);

        /**
         * Called right after selectedSlot is set to the tapped slot.
         */
        void openAppPicker();

        /**
         * Called after every stored change, once the new value has been written under its prefixed
         * key.
         */
        void notifySettingsChanged();
    }
}
