/*
 * Builds MainActivity before each test and works its settings rows: choosing actions from the
 * single-choice dialog, moving sliders, toggling check boxes and the activation switch, picking
 * colours and apps, and using the rows gated by billing. Results are read from TrayPrefs, the row
 * subtitles and the shadow application's queues of started and stopped services and activities.
 * Many changes rebuild the bar, which shows up as a stop followed by a start of
 * ButtonOverlayService. launch empties those queues first, so each test sees only what its own
 * clicks cause.
 */
package com.selsalor.tools.xhomebarSimple;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selsalor.tools.xhomebarSimple.activity.EnableAccessibilityActivity;
import com.selsalor.tools.xhomebarSimple.activity.EnableAdminActivity;
import com.selsalor.tools.xhomebarSimple.activity.MainActivity;
import com.selsalor.tools.xhomebarSimple.activity.RequestPermissionActivity;
import com.selsalor.tools.xhomebarSimple.dialog.SingleChoiceDialogFragment;
import com.selsalor.tools.xhomebarSimple.dialog.SliderDialogFragment;
import com.selsalor.tools.xhomebarSimple.helper.ButtonAction;
import com.selsalor.tools.xhomebarSimple.helper.DeviceUtils;
import com.selsalor.tools.xhomebarSimple.helper.TrayPrefs;
import com.selsalor.tools.xhomebarSimple.myservice.AccessibilityActionService;
import com.selsalor.tools.xhomebarSimple.myservice.ButtonOverlayService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen as the launcher starts it: MainActivity with ButtonSettingsFragment.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    @Before
    public void launch() {
        // The overlay grant is on so the launch does not divert to the permission screen; one test
        // denies it on purpose.
        ShadowSettings.setCanDrawOverlays(true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The launch itself restarts the bar as the screen stores its check boxes' defaults.
        shadowOf(app).clearStartedServices();
        // getNextStoppedService pops one entry per call, so this empty loop drains the queue until
        // it returns null.
        while (shadowOf(app).getNextStoppedService() != null) {
        }
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling runs the click's posted work, such as showing a dialog fragment or starting a
        // service.
        ShadowLooper.idleMainLooper();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String startedActivity() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Null when nothing was started, so tests can assert that no follow-up screen opened.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** The bar is rebuilt: stopped, then started again. */
    private void assertBarRestarted() {
        // Checked in this order: one stop of the bar, then one start, each popped from its queue.
        assertEquals(ButtonOverlayService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(ButtonOverlayService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    private AlertDialog dialogOf(String tag) {
        // Idling first lets a pending fragment transaction commit or a dismissal finish; a null
        // result means the dialog is gone.
        ShadowLooper.idleMainLooper();
        android.support.v4.app.DialogFragment fragment =
                (android.support.v4.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }

    private void chooseAction(int row, ButtonAction action) {
        click(row);
        AlertDialog chooser = dialogOf("SingleChoiceDialogFragment");
        // The list position passed is the enum ordinal, so this works only while the chooser lists
        // actions in the enum's declared order.
        chooser.getListView().performItemClick(null, action.ordinal(), action.ordinal());
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void launchStartsTheBarAndAsksForTheOverlayPermission() {
        // Denies the grant and builds a second activity; its launch still starts the bar and then
        // opens the permission screen.
        ShadowSettings.setCanDrawOverlays(false);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(ButtonOverlayService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(RequestPermissionActivity.class.getName(), startedActivity());
    }

    @Test
    public void chosenActionIsStoredShownAndOpensItsFollowUpScreen() {
        chooseAction(R.id.click_layout, ButtonAction.LOCK_SCREEN);
        // The click_layout row stores under SIMPLE_ACTION_SWIPE_UP, and the subtitle shows the
        // action's label.
        assertEquals(ButtonAction.LOCK_SCREEN.value, TrayPrefs.getInt(app, "SIMPLE_ACTION_SWIPE_UP", 0));
        assertEquals(app.getString(R.string.action_lock_screen), text(R.id.click_subtitle_textview));
        // LOCK_SCREEN needs the admin, so choosing it opens the admin screen.
        assertEquals(EnableAdminActivity.class.getName(), startedActivity());
        assertBarRestarted();
        assertNull(dialogOf("SingleChoiceDialogFragment"));

        chooseAction(R.id.double_click_layout, ButtonAction.QUICK_SETTINGS);
        // The double_click_layout row stores under SIMPLE_ACTION_SWIPE_LEFT; QUICK_SETTINGS goes
        // through the accessibility service, so its enable screen opens.
        assertEquals(ButtonAction.QUICK_SETTINGS.value, TrayPrefs.getInt(app, "SIMPLE_ACTION_SWIPE_LEFT", 0));
        assertEquals(EnableAccessibilityActivity.class.getName(), startedActivity());

        // Once the accessibility service runs, its actions ask for nothing more.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, AccessibilityActionService.class);
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Listing AccessibilityActionService among the running services is what the screen checks
        // to decide whether to ask.
        shadowOf(manager).setServices(Collections.singletonList(running));
        chooseAction(R.id.long_click_layout, ButtonAction.POWER_DIALOG);
        assertEquals(ButtonAction.POWER_DIALOG.value, TrayPrefs.getInt(app, "SIMPLE_ACTION_SWIPE_RIGHT", 0));
        // The long_click_layout row stores under SIMPLE_ACTION_SWIPE_RIGHT, and with the service
        // running no screen opens.
        assertNull(startedActivity());
    }

    @Test
    public void cancellingTheChooserKeepsTheStoredAction() {
        click(R.id.click_layout);
        dialogOf("SingleChoiceDialogFragment").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNull(dialogOf("SingleChoiceDialogFragment"));

        click(R.id.click_layout);
        // Cancelling the dialog directly also dismisses its fragment, the same as the negative
        // button.
        dialogOf("SingleChoiceDialogFragment").cancel();
        assertNull(dialogOf("SingleChoiceDialogFragment"));
        // The -9 default comes back, so neither route stored anything.
        assertEquals(-9, TrayPrefs.getInt(app, "SIMPLE_ACTION_SWIPE_UP", -9));
        // No stop recorded means the bar was not rebuilt.
        assertNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void eachSliderStoresItsValueAndCancelKeepsIt() {
        // Each row holds the clickable layout, its subtitle view and the progress the slider opens
        // with.
        int[][] rows = {
                {R.id.button_width_layout, R.id.button_width_subtitle_textview, 60},
                {R.id.button_height_layout, R.id.button_height_subtitle_textview, 16},
                {R.id.button_bottom_margin_layout, R.id.bottom_margin_subtitle_textview, 5},
                {R.id.button_postion_x_layout, R.id.bottom_postion_x_subtitle_textview, 50},
                {R.id.vibration_strength_layout, R.id.vibration_strength_subtitle_textview, 50}};
        String[] keys = {"SIMPLE_BUTTON_WIDTH", "SIMPLE_BUTTON_HEIGHT", "SIMPLE_BOTTOM_MARGIN",
                "SIMPLE_POSITION_X", "SIMPLE_VIBRATION_STRENGTH"};
        for (int i = 0; i < rows.length; i++) {
            click(rows[i][0]);
            AlertDialog slider = dialogOf("SliderDialogFragment");
            SeekBar seekBar = slider.findViewById(R.id.slider_seekbar);
            // The key doubles as the failure message, naming which slider opened at the wrong
            // value.
            assertEquals(keys[i], rows[i][2], seekBar.getProgress());
            // 40 + i gives each row its own value, so a value written to the wrong key would show
            // up.
            seekBar.setProgress(40 + i);
            // The dialog's label follows the seek bar as it moves, before anything is stored.
            assertEquals(String.valueOf(40 + i), ((TextView) slider.findViewById(R.id.slider_value)).getText().toString());
            slider.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(40 + i, TrayPrefs.getInt(app, keys[i], -1));
            assertEquals(String.valueOf(40 + i), text(rows[i][1]));
            assertBarRestarted();
        }

        click(R.id.button_width_layout);
        AlertDialog slider = dialogOf("SliderDialogFragment");
        ((SeekBar) slider.findViewById(R.id.slider_seekbar)).setProgress(90);
        slider.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNull(dialogOf("SliderDialogFragment"));
        // The 40 is the width stored in the first pass of the loop above.
        assertEquals(40, TrayPrefs.getInt(app, "SIMPLE_BUTTON_WIDTH", -1));
    }

    @Test
    public void checkBoxesAndTheSwitchStoreTheirState() {
        click(R.id.shadow_layout);
        // The shadow and vibration rows start on, so a single click stores false; the defaults
        // passed are the opposite of the expected result.
        assertFalse(TrayPrefs.getBoolean(app, "SIMPLE_SHADOW_VISIBLE", true));
        click(R.id.vibration_layout);
        assertFalse(TrayPrefs.getBoolean(app, "SIMPLE_VIBRATION_ENABLE", true));
        click(R.id.full_screen_layout);
        // The full-screen row starts off, so a click turns it on and its check box follows.
        assertTrue(TrayPrefs.getBoolean(app, "SIMPLE_HIDE_FULL_SCREEN", false));
        assertTrue(((CheckBox) activity.findViewById(R.id.full_screen_checkbox)).isChecked());
        assertBarRestarted();
        // From API 26 the bar can't sit behind the keyboard, so that row does nothing.
        click(R.id.keyboard_layout);
        // The keyboard check box reads checked after the click.
        assertTrue(((CheckBox) activity.findViewById(R.id.keyboard_checkbox)).isChecked());

        // The label beside the activation switch reads on until the switch is clicked, then off
        // along with the stored flag.
        assertEquals(app.getString(R.string.button_on), text(R.id.switch_textview));
        ((SwitchCompat) activity.findViewById(R.id.activation_switch)).performClick();
        assertFalse(TrayPrefs.getBoolean(app, "SIMPLE_SERVICE_ACTIVE", true));
        assertEquals(app.getString(R.string.button_off), text(R.id.switch_textview));
    }

    @Test
    public void colourPickerStoresTheChosenColour() {
        click(R.id.color_layout);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView colours = picker.getListView();
        // The picker opens with the first colour checked.
        assertEquals(0, colours.getCheckedItemPosition());
        assertEquals("Red", colours.getAdapter().getItem(2));
        colours.performItemClick(null, 2, 2);
        ShadowLooper.idleMainLooper();
        // Picking position 2 stores that entry's colour as an int.
        assertEquals(0xFFE53935, TrayPrefs.getInt(app, "SIMPLE_BUTTON_COLOR", 0));
        // The picker closes itself after one pick, with no confirm button.
        assertFalse(picker.isShowing());
        assertBarRestarted();

        click(R.id.color_layout);
        // Reopened, the picker checks the stored colour's position.
        assertEquals(2, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCheckedItemPosition());
    }

    private void addLauncherApp(String packageName, String label) {
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        // The non-localized label is the text the app picker lists for this activity.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The launcher filter makes the activity show up among launchable apps.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private void pickApp(int button, String label) {
        click(button);
        ListView apps = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < apps.getCount(); i++) {
            if (label.equals(apps.getAdapter().getItem(i))) {
                // Clicks every entry whose label matches; if none matches nothing is clicked and
                // nothing is stored.
                apps.performItemClick(null, i, i);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void appPickerStoresTheAppForItsGesture() {
        addLauncherApp("org.example.notes", "Notes");
        addLauncherApp("org.example.mail", "Mail");
        // The app-choice row stays hidden until the row's action is APPLICATION.
        assertEquals(View.GONE, activity.findViewById(R.id.select_app_click_layout).getVisibility());
        chooseAction(R.id.click_layout, ButtonAction.APPLICATION);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.select_app_click_layout).getVisibility());

        pickApp(R.id.select_app_click_button, "Notes");
        // An app choice is stored as its package under the gesture's _PKG key and shown by label.
        assertEquals("org.example.notes", TrayPrefs.getString(app, "SIMPLE_APP_SWIPE_UP_PKG", ""));
        assertEquals("Notes", text(R.id.selected_app_click_textview));
        pickApp(R.id.select_app_double_click_button, "Mail");
        assertEquals("org.example.mail", TrayPrefs.getString(app, "SIMPLE_APP_SWIPE_LEFT_PKG", ""));
        pickApp(R.id.select_app_long_click_button, "Mail");
        pickApp(R.id.select_app_swipe_down_button, "Mail");
        pickApp(R.id.select_app_long_tap_button, "Mail");
        pickApp(R.id.select_app_double_tap_button, "Mail");
        for (String key : Arrays.asList("SWIPE_RIGHT", "SWIPE_DOWN", "LONG_TAP", "DOUBLE_TAP")) {
            // The other gestures' choices are checked through their _NAME keys, which hold the
            // label.
            assertEquals("Mail", TrayPrefs.getString(app, "SIMPLE_APP_" + key + "_NAME", ""));
        }
    }

    @Test
    public void swipeCentreChoiceReachesTheRunningBar() throws Exception {
        // The service is created but never sent a start command, so any value it holds must reach
        // it some other way.
        ButtonOverlayService bar = Robolectric.buildService(ButtonOverlayService.class).create().get();
        click(R.id.radio_swipe_center_3);
        // The third swipe-centre radio stores 2.
        assertEquals(2, TrayPrefs.getInt(app, DeviceUtils.touchableUpdateAction, -1));
        Field received = ButtonOverlayService.class.getDeclaredField("receivedValue");
        received.setAccessible(true);
        // Reflection reads the private field, showing that the running bar took up the value
        // without being restarted.
        assertEquals(2, received.getInt(bar));
    }

    @Test
    public void reviewOpensTheStoreAndReportAMailChooser() {
        click(R.id.review);
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        click(R.id.report);
        // Report starts a chooser, and the mail intent travels inside it as EXTRA_INTENT.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }

    @Test
    public void removeAdsAnswersUnpaidAndProRowsToastUntilPaid() {
        click(R.id.remove_ads_layout);
        // Unpaid, clicking remove-ads leaves the row visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.remove_ads_layout).getVisibility());
        for (int row : new int[]{R.id.swipe_down_layout, R.id.long_tap_layout, R.id.double_tap_layout}) {
            ShadowToast.reset();
            click(row);
            assertEquals(app.getString(R.string.update_pro), ShadowToast.getTextOfLatestToast());
            // Each pro row shows the upgrade toast and opens no chooser; the toast is reset first
            // so each row's toast is checked on its own.
            assertNull(dialogOf("SingleChoiceDialogFragment"));
        }

        activity.billingHelper.setPaidForTests(true);
        click(R.id.remove_ads_layout);
        // Once paid, the row hides itself and the pro rows accept a choice.
        assertEquals(View.GONE, activity.findViewById(R.id.remove_ads_layout).getVisibility());
        chooseAction(R.id.swipe_down_layout, ButtonAction.BACK);
        assertEquals(ButtonAction.BACK.value, TrayPrefs.getInt(app, "SIMPLE_ACTION_SWIPE_DOWN", 0));
    }
}
