/*
 * Drives ButtonOverlayService under Robolectric. Each test writes gesture-to-action settings
 * through TrayPrefs, starts or restarts the bar with startBar, and feeds synthetic MotionEvents to
 * the HomeButton window found in the shadow WindowManager. It then checks what the action leaves
 * behind: a started activity, an intent to AccessibilityActionService replayed by globalActionRun,
 * a toast, an alarm or a changed system setting. The `bar` controller and `startId` are shared
 * within a test, so a later startBar sends a new start command to the same service rather than
 * creating another. Started intents are popped from the shadow application's queues in order, so
 * each gesture's result must be taken before the next gesture runs.
 */
package com.selsalor.tools.xhomebarSimple;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Process;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.selsalor.tools.xhomebarSimple.activity.EnableAdminActivity;
import com.selsalor.tools.xhomebarSimple.activity.MainActivity;
import com.selsalor.tools.xhomebarSimple.activity.RequestPermissionActivity;
import com.selsalor.tools.xhomebarSimple.helper.ButtonAction;
import com.selsalor.tools.xhomebarSimple.helper.TrayPrefs;
import com.selsalor.tools.xhomebarSimple.myservice.AccessibilityActionService;
import com.selsalor.tools.xhomebarSimple.myservice.ButtonOverlayService;
import com.selsalor.tools.xhomebarSimple.myservice.DeactivateService;
import com.selsalor.tools.xhomebarSimple.reciever.LockScreenAdmin;
import com.selsalor.tools.xhomebarSimple.reciever.RestartServiceReceiver;
import com.selsalor.tools.xhomebarSimple.view.HomeButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bar as ButtonOverlayService draws it: gestures on HomeButton run their configured actions.
 */
@RunWith(RobolectricTestRunner.class)
public class BarTest {
    /**
     * One application context serves the prefs, the system services and the shadow start/stop
     * queues that the assertions read.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null until the first startBar; tests that destroy the service reset it to null so the next
     * startBar builds a fresh one.
     */
    private ServiceController<ButtonOverlayService> bar;
    /**
     * Bumped on every start so each start command carries a new id; the first is 1 because of the
     * pre-increment.
     */
    private int startId = 0;

    @Before
    public void grantOverlay() {
        // Every test begins with the overlay grant in place, because the bar's windows are looked
        // up in the shadow WindowManager and barView would find nothing without them.
        ShadowSettings.setCanDrawOverlays(true);
    }

    /**
     * Stores the enum's int value, not its ordinal, under the gesture key that the bar reads on
     * its next start command.
     */
    private void set(String key, ButtonAction action) {
        TrayPrefs.putInt(app, key, action.value);
    }

    /** Starts the bar, or has the running one reload its settings as a new start command does. */
    private ButtonOverlayService startBar() {
        // create() runs onCreate only once per controller; later calls skip to startCommand, which
        // is how a test makes a running bar reload changed settings.
        if (bar == null) {
            bar = Robolectric.buildService(ButtonOverlayService.class).create();
        }
        return bar.startCommand(0, ++startId).get();
    }

    private static List<View> windows(Context context) {
        // The shadow records every view added through the window manager in order, so the list
        // holds the bar and any other window it adds, such as the full-screen detector.
        ShadowWindowManagerImpl shadow = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        return shadow.getViews();
    }

    private HomeButton barView() {
        // Returns the first HomeButton, or null when the bar never added its view or has removed
        // it; tests use the null to check that the bar is hidden.
        for (View view : windows(app)) {
            if (view instanceof HomeButton) {
                return (HomeButton) view;
            }
        }
        return null;
    }

    private void touch(int action, float x, float y) {
        // Both the down time and the event time are set to the current uptime; if barView() is
        // null the next line throws, so callers must have a visible bar.
        long now = android.os.SystemClock.uptimeMillis();
        barView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A drag in two moves: the first below the action distance, the second past it. */
    private void swipe(float dx, float dy) {
        // For swipe(0, -100): down at (200,200), a move to (200,180), then a move to (200,100) and
        // up there, so only the second move crosses the action distance.
        touch(MotionEvent.ACTION_DOWN, 200, 200);
        touch(MotionEvent.ACTION_MOVE, 200 + dx / 5, 200 + dy / 5);
        touch(MotionEvent.ACTION_MOVE, 200 + dx, 200 + dy);
        touch(MotionEvent.ACTION_UP, 200 + dx, 200 + dy);
        // Runs work the bar posted to the main looper during the gesture before the caller asserts
        // on its effects.
        ShadowLooper.idleMainLooper();
    }

    /** The global action that the accessibility service runs for the intent the bar started. */
    private int globalActionRun() {
        // The bar reaches global actions by starting AccessibilityActionService with an intent;
        // this pops the oldest queued start, so a start left over from an earlier gesture would be
        // read here instead.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AccessibilityActionService.class.getName(), started.getComponent().getClassName());
        // Replays that intent into a new service instance so its shadow records which global
        // action the intent leads to.
        AccessibilityActionService service = Robolectric.buildService(AccessibilityActionService.class, started)
                .create().startCommand(0, 1).get();
        List<Integer> performed = shadowOf(service).getGlobalActionsPerformed();
        // -1 stands for no global action performed; otherwise only the first recorded action is
        // returned.
        return performed.isEmpty() ? -1 : performed.get(0);
    }

    private void buyPremium() {
        // setup() takes the activity through create, start and resume, so its views and
        // billingHelper exist before the click.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The test-only paid flag goes in before the remove-ads click, so the activity handles the
        // click as paid; the pro actions later in BarTest depend on this.
        activity.billingHelper.setPaidForTests(true);
        activity.findViewById(R.id.remove_ads_layout).performClick();
    }

    @Test
    public void eachSwipeRunsTheActionSetForItsDirection() {
        set("SIMPLE_ACTION_SWIPE_LEFT", ButtonAction.BACK);
        set("SIMPLE_ACTION_SWIPE_RIGHT", ButtonAction.RECENT_APPS);
        set("SIMPLE_ACTION_SWIPE_DOWN", ButtonAction.PULL_DOWN_NOTIF);
        startBar();

        // The up swipe is left unset here, and the started activity with the home category shows
        // what the bar does for it.
        swipe(0, -100);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        swipe(-100, 0);
        // Each horizontal or downward swipe hands off to the accessibility service; the expected
        // codes follow the order BACK, RECENT_APPS, PULL_DOWN_NOTIF set above.
        assertEquals(1, globalActionRun());
        swipe(100, 0);
        assertEquals(3, globalActionRun());
        swipe(0, 100);
        assertEquals(4, globalActionRun());

        // Short of the action distance, the bar stays under the finger until it is let go.
        touch(MotionEvent.ACTION_DOWN, 200, 200);
        touch(MotionEvent.ACTION_MOVE, 200, 190);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The 10 px upward move shows as a translationY of -10, give or take half a pixel, so
        // below the threshold the view follows the finger one to one.
        assertEquals(-10, barView().getTranslationY(), 0.5);
    }

    @Test
    public void everyAccessibilityActionReachesItsGlobalAction() {
        // The order here must match the expected list below, one entry per action.
        ButtonAction[] actions = {ButtonAction.BACK, ButtonAction.RECENT_APPS, ButtonAction.PULL_DOWN_NOTIF,
                ButtonAction.QUICK_SETTINGS, ButtonAction.CONTROL_CENTER, ButtonAction.POWER_DIALOG,
                ButtonAction.SCREENSHOT, ButtonAction.SPLIT_SCREEN};
        List<Integer> performed = new ArrayList<>();
        for (ButtonAction action : actions) {
            set("SIMPLE_ACTION_SWIPE_UP", action);
            startBar();
            swipe(0, -100);
            // Taking the started intent on each pass keeps one action's intent from being read as
            // the next one's.
            performed.add(globalActionRun());
        }
        // As AccessibilityActionService has it, the screenshot code runs the power dialog action too.
        assertEquals(Arrays.asList(1, 3, 4, 5, 5, 6, 6, 7), performed);
    }

    @Test
    public void longPressAndDoubleTapRunTheirActionsAndATapNone() throws Exception {
        set("SIMPLE_ACTION_LONG_TAP", ButtonAction.SPLIT_SCREEN);
        set("SIMPLE_ACTION_DOUBLE_TAP", ButtonAction.POWER_DIALOG);
        startBar();

        // A lone tap starts no service right after it is released, even though the double tap has
        // an action.
        touch(MotionEvent.ACTION_DOWN, 200, 200);
        touch(MotionEvent.ACTION_UP, 200, 200);
        assertNull(shadowOf(app).getNextStartedService());
        // A second tap straight after the first counts as a double tap and runs POWER_DIALOG,
        // recorded as 6.
        touch(MotionEvent.ACTION_DOWN, 200, 200);
        touch(MotionEvent.ACTION_UP, 200, 200);
        assertEquals(6, globalActionRun());

        // Waiting past the double-tap timeout keeps the next press from pairing with the last tap.
        Thread.sleep(ViewConfiguration.getDoubleTapTimeout() + 100);
        touch(MotionEvent.ACTION_DOWN, 200, 200);
        // Holding past the long-press timeout before release runs SPLIT_SCREEN, recorded as 7.
        Thread.sleep(ViewConfiguration.getLongPressTimeout() + 100);
        touch(MotionEvent.ACTION_UP, 200, 200);
        assertEquals(7, globalActionRun());

        // A swipe held past the long-press timeout runs its swipe action alone.
        Thread.sleep(ViewConfiguration.getDoubleTapTimeout() + 100);
        touch(MotionEvent.ACTION_DOWN, 200, 200);
        Thread.sleep(ViewConfiguration.getLongPressTimeout() + 100);
        // A 20 px move and then a 100 px move, the same two-step drag that swipe uses but upward.
        touch(MotionEvent.ACTION_MOVE, 200, 180);
        touch(MotionEvent.ACTION_MOVE, 200, 100);
        touch(MotionEvent.ACTION_UP, 200, 100);
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        // No service start means the long-tap action did not fire on top of the swipe.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void proActionShowsTheUpdateToastUntilPaidThenRuns() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Music volume is pinned at 5 so a single step can be seen; `volume` mirrors that start
        // value.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        int volume = 5;
        set("SIMPLE_ACTION_SWIPE_UP", ButtonAction.VOLUME_UP);
        startBar();

        swipe(0, -100);
        // Unpaid, the pro action shows the upgrade toast and leaves the volume untouched.
        assertEquals(app.getString(R.string.update_pro), ShadowToast.getTextOfLatestToast());
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        buyPremium();
        swipe(0, -100);
        // After the purchase the same gesture raises the music volume by exactly one step.
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void applicationOpensTheChosenPackageAndNothingWithoutOne() {
        ComponentName notes = new ComponentName("org.example.notes", "org.example.notes.Main");
        // A launcher activity is registered so that a launch intent for the package resolves to
        // that component.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(notes);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(notes, launcher);
        set("SIMPLE_ACTION_SWIPE_UP", ButtonAction.APPLICATION);
        // The app is stored as a package name under the gesture's own key, next to the APPLICATION
        // action.
        TrayPrefs.putString(app, "SIMPLE_APP_SWIPE_UP_PKG", "org.example.notes");
        startBar();

        swipe(0, -100);
        assertEquals(notes, shadowOf(app).getNextStartedActivity().getComponent());

        // With an empty package name the same gesture starts no activity at all.
        TrayPrefs.putString(app, "SIMPLE_APP_SWIPE_UP_PKG", "");
        startBar();
        swipe(0, -100);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private Intent notificationAction(ButtonOverlayService service, int index) {
        // The running bar posts a foreground notification; its action buttons carry PendingIntents
        // whose saved intents can be replayed by hand.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // Index 0 is the turn-off action and index 1 the hide action, as the two tests below use
        // them.
        return shadowOf(notification.actions[index].actionIntent).getSavedIntent();
    }

    @Test
    public void turnOffActionStopsTheBarForGood() {
        Intent turnOff = notificationAction(startBar(), 0);

        // Replays the turn-off intent the way the notification button would deliver it.
        DeactivateService service = Robolectric.buildService(DeactivateService.class, turnOff)
                .create().startCommand(0, 1).get();
        // The default here is true, so reading false proves the flag was written as off.
        assertFalse(TrayPrefs.getBoolean(app, "SIMPLE_SERVICE_ACTIVE", true));
        assertEquals(ButtonOverlayService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // DeactivateService stops the bar and then stops itself, so both stops are recorded.
        assertTrue(shadowOf(service).isStoppedBySelf());

        // Off, a started bar posts no notification and adds no window.
        bar.destroy();
        // Dropping the controller makes startBar build a new service, which runs onCreate again
        // with the flag now off.
        bar = null;
        assertNull(shadowOf(startBar()).getLastForegroundNotification());
        assertNull(barView());
    }

    @Test
    public void hideActionStopsTheBarAndTheAlarmBringsItBack() {
        Intent hide = notificationAction(startBar(), 1);

        Robolectric.buildService(DeactivateService.class, hide).create().startCommand(0, 1);
        // Unlike turn off, hide leaves the active flag true, so the bar is meant to come back.
        assertTrue(TrayPrefs.getBoolean(app, "SIMPLE_SERVICE_ACTIVE", true));
        assertEquals(ButtonOverlayService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // The restart alarm is due 10000 ms after now on the elapsed-realtime clock.
        assertEquals(10000, alarm.getTriggerAtMs() - android.os.SystemClock.elapsedRealtime());
        assertEquals(RestartServiceReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Firing the alarm delivers its PendingIntent to RestartServiceReceiver; idling lets the
        // receiver run and start the bar again.
        shadowOf(alarms).fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        assertEquals(ButtonOverlayService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void minuteTimerRunsOnceHoweverOftenTheBarStartsAndEndsWithIt() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        startBar();
        // Half a minute into the first start, the second start below lands at 30 s.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        startBar();
        // The first start's tick was due now; only the second start's comes, 60 s after it.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        // At 60 s, when the first start's tick was due, no alarm is scheduled, so the restart
        // replaced that tick rather than adding a second one.
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        // At 90 s the second start's tick has run, and its visible effect is a scheduled alarm.
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());

        bar.destroy();
        // Destroying the bar and then firing the pending alarm uses up that alarm.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        // A full minute with no new alarm shows that the timer ended with the service.
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    private AccessibilityEvent windowEvent(String packageName, String className) {
        // Window-state-changed events are the kind the service follows to learn which window is in
        // front.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        event.setClassName(className);
        return event;
    }

    @Test
    public void lastAppSwitchesToThePreviousActivityNotTheShadeOrAView() {
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Inbox");
        ComponentName maps = new ComponentName("org.example.maps", "org.example.maps.Map");
        ComponentName shade = new ComponentName("com.android.systemui", "com.android.systemui.Shade");
        for (ComponentName activity : Arrays.asList(mail, maps, shade)) {
            // Only these three are registered as activities; the FrameLayout class sent below is
            // not, so the service cannot resolve it as one.
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
        }
        AccessibilityActionService service = Robolectric.buildService(AccessibilityActionService.class).create().get();
        // Sequence: mail, then maps, then the system shade, then a view class in mail's package.
        // Skipping the shade and the view leaves maps in front and mail before it, which is the
        // expected target.
        service.onAccessibilityEvent(windowEvent(mail.getPackageName(), mail.getClassName()));
        service.onAccessibilityEvent(windowEvent(maps.getPackageName(), maps.getClassName()));
        service.onAccessibilityEvent(windowEvent(shade.getPackageName(), shade.getClassName()));
        service.onAccessibilityEvent(windowEvent("org.example.mail", "android.widget.FrameLayout"));

        service.onStartCommand(new Intent().putExtra("EXTRA_ACTION", 8), 0, 1);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(mail, started.getComponent());
        // The relaunch intent must carry FLAG_ACTIVITY_CLEAR_TOP, checked as a bit mask.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void barLeavesInFullScreenAndComesBack() {
        TrayPrefs.putBoolean(app, "SIMPLE_HIDE_FULL_SCREEN", true);
        startBar();
        View detector = null;
        for (View view : windows(app)) {
            // The detector is a plain View, so an exact class match tells it apart from HomeButton
            // and other View subclasses.
            if (view.getClass() == View.class) {
                detector = view;
            }
        }
        assertNotNull(detector);
        // The detector is an application overlay window, like the bar itself.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                ((WindowManager.LayoutParams) detector.getLayoutParams()).type);

        // With no status bar above it, the detector sits at the screen's corner: full screen.
        ShadowLooper.idleMainLooper();
        assertNull(barView());

        // A 24 px offset stands in for the detector being pushed below a status bar; dispatching
        // global layout makes the bar re-check and add its view back.
        detector.setTranslationY(24);
        detector.getViewTreeObserver().dispatchOnGlobalLayout();
        assertNotNull(barView());

        // Back at offset 0 the detector reads as full screen again, and the bar removes its view.
        detector.setTranslationY(0);
        detector.getViewTreeObserver().dispatchOnGlobalLayout();
        assertNull(barView());
    }

    @Test
    public void barWindowFollowsTheSizeAndPositionSettings() {
        // Stored sizes are not used directly: a width of 50 gives a 100 dp image, a height of 21
        // gives 10 dp, a bottom margin of 10 adds 10 dp and a position of 30 gives an x of -200.
        TrayPrefs.putInt(app, "SIMPLE_BUTTON_WIDTH", 50);
        TrayPrefs.putInt(app, "SIMPLE_BUTTON_HEIGHT", 21);
        TrayPrefs.putInt(app, "SIMPLE_BOTTOM_MARGIN", 10);
        TrayPrefs.putInt(app, "SIMPLE_POSITION_X", 30);
        startBar();

        int base = app.getResources().getDimensionPixelOffset(R.dimen.x_home_button_base_margin);
        float density = app.getResources().getDisplayMetrics().density;
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) barView().getLayoutParams();
        // The window is the image width plus the base margin on each side; at density 1 with a
        // base margin of 8 px that is 116 px.
        assertEquals((int) (100 * density) + 2 * base, params.width);
        // The window height is the 10 dp image height plus one base margin plus the 10 dp bottom
        // margin.
        assertEquals((int) (10 * density + base + (int) (10 * density)), params.height);
        assertEquals(-200, params.x);
        View image = barView().findViewById(R.id.x_home_button);
        assertEquals((int) (100 * density), image.getLayoutParams().width);
        assertEquals((int) (10 * density), image.getLayoutParams().height);
    }

    @Test
    public void brightnessStepsStayWithinRangeAndNeedTheWriteGrant() {
        // Brightness actions are pro, so the purchase comes first.
        buyPremium();
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 250);
        set("SIMPLE_ACTION_SWIPE_UP", ButtonAction.BRIGHTNESS_UP);
        set("SIMPLE_ACTION_SWIPE_DOWN", ButtonAction.BRIGHTNESS_DOWN);
        startBar();

        swipe(0, -100);
        // From 250 a step up stops at 255, and the mode is forced to manual so the value takes
        // effect.
        assertEquals(255, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 10);
        swipe(0, 100);
        // From 10 a step down stops at 0 instead of going negative.
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));

        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Denying the write-settings app op makes the next brightness step ask for the grant.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        // Clears activities started by buyPremium so the next read is the one caused by the swipe.
        shadowOf(app).clearNextStartedActivities();
        swipe(0, -100);
        assertEquals(RequestPermissionActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Without the grant the brightness stays at 0.
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
    }

    @Test
    public void soundVibrateSwitchesTheRingerAndAsksForPolicyAccess() {
        buyPremium();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        set("SIMPLE_ACTION_SWIPE_UP", ButtonAction.SWITCH_SOUND_VIBRATE);
        startBar();
        // Activities left over from buyPremium and startBar are cleared so the first read belongs
        // to the swipe.
        shadowOf(app).clearNextStartedActivities();

        shadowOf(notifications).setNotificationPolicyAccessGranted(false);
        swipe(0, -100);
        assertEquals(RequestPermissionActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Without policy access the ringer stays normal and the permission screen opens instead.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        shadowOf(notifications).setNotificationPolicyAccessGranted(true);
        swipe(0, -100);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        swipe(0, -100);
        // With access, each swipe flips the ringer between normal and vibrate.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void lockScreenLocksAsAdminElseOpensTheAdminScreen() {
        set("SIMPLE_ACTION_SWIPE_UP", ButtonAction.LOCK_SCREEN);
        startBar();
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);

        swipe(0, -100);
        assertEquals(EnableAdminActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Without an active admin the keyguard stays unlocked and the admin screen opens instead.
        assertFalse(keyguard.isKeyguardLocked());

        DevicePolicyManager policy = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(policy).setActiveAdmin(new ComponentName(app, LockScreenAdmin.class));
        swipe(0, -100);
        // Once LockScreenAdmin is an active admin, the same swipe locks the keyguard.
        assertTrue(keyguard.isKeyguardLocked());
    }

    @Test
    public void assistantsOpenOrSayNoAppTakesThem() {
        set("SIMPLE_ACTION_SWIPE_UP", ButtonAction.GOOGLE_NOW);
        set("SIMPLE_ACTION_SWIPE_DOWN", ButtonAction.GOOGLE_ASSISTANT);
        startBar();
        // With activity checking on, starting an intent that nothing resolves throws
        // ActivityNotFoundException, which the bar must handle.
        shadowOf(app).checkActivities(true);

        swipe(0, -100);
        // With no app for the assistant intent, the bar shows its not-available toast.
        assertEquals(app.getString(R.string.action_not_available), ShadowToast.getTextOfLatestToast());

        ComponentName voice = new ComponentName("org.example.voice", "org.example.voice.Listen");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(voice);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VOICE_COMMAND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registering a default-category handler for ACTION_VOICE_COMMAND lets the down-swipe
        // assistant resolve and start.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(voice, filter);
        swipe(0, 100);
        assertEquals(Intent.ACTION_VOICE_COMMAND, shadowOf(app).getNextStartedActivity().getAction());
    }
}
