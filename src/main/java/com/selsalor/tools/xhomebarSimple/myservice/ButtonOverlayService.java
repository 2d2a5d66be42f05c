/*
 * Keeps a small gesture button floating near the bottom of the screen over other apps and turns
 * each gesture on it into a configured action. loadSettings reads sizes, the horizontal offset,
 * and one action and app package per gesture from TrayPrefs; addBarView builds a HomeButton from
 * those values and adds it as an overlay window. When full-screen hiding is on, a 1x1 detector
 * window watches its own screen position and removes or re-adds the bar. onStartCommand starts a
 * minute timer that schedules restart broadcasts and puts the service in the foreground with a
 * notification carrying two deactivate actions. onCreate must run before addBarView, since it sets
 * windowManager and longSide.
 */
package com.selsalor.tools.xhomebarSimple.myservice;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Toast;

import com.selsalor.tools.xhomebarSimple.R;
import com.selsalor.tools.xhomebarSimple.activity.MainActivity;
import com.selsalor.tools.xhomebarSimple.view.HomeButton;
import com.selsalor.tools.xhomebarSimple.helper.ButtonAction;
import com.selsalor.tools.xhomebarSimple.helper.DensityUtils;
import com.selsalor.tools.xhomebarSimple.helper.DeviceUtils;
import com.selsalor.tools.xhomebarSimple.helper.TrayPrefs;
import com.selsalor.tools.xhomebarSimple.reciever.RestartServiceReceiver;

public class ButtonOverlayService extends Service {

    /**
     * The overlay button; null whenever it is not attached, which the layout listener uses to
     * decide whether to add it again.
     */
    private HomeButton barView;

    private WindowManager windowManager;
    private Handler handler;

    /**
     * One action per gesture; the matching package field below is used only when that action is
     * APPLICATION.
     */
    private ButtonAction swipeUpAction;
    private ButtonAction swipeRightAction;
    private ButtonAction swipeDownAction;
    private ButtonAction swipeLeftAction;
    private ButtonAction doubleTapAction;
    private ButtonAction longTapAction;

    private String swipeUpPackage;
    private String swipeRightPackage;
    private String swipeDownPackage;
    private String swipeLeftPackage;
    private String longTapPackage;
    private String doubleTapPackage;


    /**
     * Pixel values computed by loadSettings; shortSide and longSide are set in onCreate from the
     * display size.
     */
    private int bottomMargin;
    private int buttonHeight;
    private int buttonWidth;
    private int baseMargin;
    private int shortSide;
    private int longSide;
    /**
     * Horizontal shift in raw pixels, not converted from dp.
     */
    private int offsetX;

    /**
     * hideFullScreen decides whether the touch detector is added, behindKeyboard picks the window
     * type before Android O, and serviceActive gates adding either view.
     */
    private boolean hideFullScreen;
    private boolean behindKeyboard;
    private boolean serviceActive;

    private View touchDetectorView;
    
    /**
     * Last int received from the touchable-update broadcast; 1 until one arrives.
     */
    private int receivedValue = 1;

    /**
     * Created once and reused each time the detector view is rebuilt, so the same instance can be
     * detached again.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    private void loadSettings(){

        this.baseMargin = getResources().getDimensionPixelOffset(R.dimen.x_home_button_base_margin);

        this.bottomMargin = (int) DensityUtils.dpToPx(
                TrayPrefs.getInt(ButtonOverlayService.this, "SIMPLE_BOTTOM_MARGIN", 5),
                ButtonOverlayService.this);

        this.offsetX = 0;
        // Each step away from 50 moves the bar 10 px: a stored 30 gives -200, 50 gives 0, 70 gives
        // 200.
        int x = TrayPrefs.getInt(ButtonOverlayService.this, "SIMPLE_POSITION_X", 50);
        if (x < 50){
            offsetX = -1 * ((50 - x) * 10);
        } else if(x > 50) {
            x = x - 50;
            offsetX = x * 10;
        }

        // Height uses half the stored dp value with integer division, so 16 gives 8 dp and 15
        // gives 7 dp; baseMargin and bottomMargin are then added in pixels.
        this.buttonHeight = (int) (DensityUtils.dpToPx(
                TrayPrefs.getInt(ButtonOverlayService.this, "SIMPLE_BUTTON_HEIGHT", 16) / 2,
                ButtonOverlayService.this)
                + baseMargin + bottomMargin);

        // Width doubles the stored dp value, so the default 60 gives 120 dp, plus baseMargin on
        // each side.
        this.buttonWidth = (int) (DensityUtils.dpToPx(
                TrayPrefs.getInt(ButtonOverlayService.this, "SIMPLE_BUTTON_WIDTH", 60) * 2,
                ButtonOverlayService.this)
                + baseMargin * 2);

        this.serviceActive = TrayPrefs.getBoolean(ButtonOverlayService.this, "SIMPLE_SERVICE_ACTIVE", true);
        
        // Stored ints map back to ButtonAction through fromValue; swipe up defaults to HOME and
        // every other gesture to NONE.
        this.swipeUpAction = ButtonAction.fromValue(TrayPrefs.getInt(ButtonOverlayService.this,
                "SIMPLE_ACTION_SWIPE_UP", ButtonAction.HOME.value));

        this.swipeRightAction = ButtonAction.fromValue(TrayPrefs.getInt(ButtonOverlayService.this,
                "SIMPLE_ACTION_SWIPE_RIGHT", ButtonAction.NONE.value));
        this.swipeLeftAction = ButtonAction.fromValue(TrayPrefs.getInt(ButtonOverlayService.this,
                "SIMPLE_ACTION_SWIPE_LEFT", ButtonAction.NONE.value));

        this.swipeDownAction = ButtonAction.fromValue(TrayPrefs.getInt(ButtonOverlayService.this
                , "SIMPLE_ACTION_SWIPE_DOWN", ButtonAction.NONE.value));

        this.doubleTapAction = ButtonAction.fromValue(TrayPrefs.getInt(ButtonOverlayService.this
                , "SIMPLE_ACTION_DOUBLE_TAP", ButtonAction.NONE.value));

        this.longTapAction = ButtonAction.fromValue(TrayPrefs.getInt(ButtonOverlayService.this,
                "SIMPLE_ACTION_LONG_TAP", ButtonAction.NONE.value));

        // Empty when no app has been chosen for that gesture.
        this.swipeUpPackage = TrayPrefs.getString(ButtonOverlayService.this,
                "SIMPLE_APP_SWIPE_UP_PKG", "");
        this.swipeRightPackage = TrayPrefs.getString(ButtonOverlayService.this,
                "SIMPLE_APP_SWIPE_RIGHT_PKG", "");
        this.swipeLeftPackage = TrayPrefs.getString(ButtonOverlayService.this,
                "SIMPLE_APP_SWIPE_LEFT_PKG", "");

        this.swipeDownPackage = TrayPrefs.getString(ButtonOverlayService.this,
                "SIMPLE_APP_SWIPE_DOWN_PKG", "");

        this.longTapPackage = TrayPrefs.getString(ButtonOverlayService.this,
                "SIMPLE_APP_LONG_TAP_PKG", "");

        this.doubleTapPackage = TrayPrefs.getString(ButtonOverlayService.this,
                "SIMPLE_APP_DOUBLE_TAP_PKG", "");

	    this.hideFullScreen = TrayPrefs.getBoolean(ButtonOverlayService.this,
			    "SIMPLE_HIDE_FULL_SCREEN", false);

        this.behindKeyboard = TrayPrefs.getBoolean(ButtonOverlayService.this,
                "SIMPLE_BEHIND_KEYBOARD", true);
    }

    private void addBarView() {

        // Nothing is added while the user has the service turned off.
        if (!serviceActive) {

            return;
        }

        barView = new HomeButton(this);
        barView.setListener(new HomeButton.DirectionListener() {
            @Override
            public void onDirection(HomeButton.Direction direction) {

                ButtonAction action = null;
                String actionPackage = null;

                // Picks the action and package for the gesture; any other direction does nothing.
                switch (direction){
                    case NORTH:
                        action = swipeUpAction;
                        actionPackage = swipeUpPackage;
                        break;
                    case EAST:
                        action = swipeRightAction;
                        actionPackage = swipeRightPackage;
                        break;
                    case WEST:
                        action = swipeLeftAction;
                        actionPackage = swipeLeftPackage;
                        break;
                    case SOUTH:
                        action = swipeDownAction;
                        actionPackage = swipeDownPackage;
                        break;
                    case LONG_CLICK:
                        action = longTapAction;
                        actionPackage = longTapPackage;
                        break;
                    case DOUBLE_CLICK:
                        action = doubleTapAction;
                        actionPackage = doubleTapPackage;
                        break;
                    default:
                        return;
                }

                // NONE has no case here, so an unset gesture is ignored.
                switch (action) {
                    case HOME:
                        ActionExecutor.goHome(ButtonOverlayService.this);
                        break;
                    case RECENT_APPS:
                        ActionExecutor.showRecentApps(ButtonOverlayService.this);
                        break;
                    case PULL_DOWN_NOTIF:
                        ActionExecutor.pullDownNotifications(ButtonOverlayService.this);
                        break;
                    case LOCK_SCREEN:
                        ActionExecutor.lockScreen(ButtonOverlayService.this);
                        break;
                    case BACK:
                        ActionExecutor.goBack(ButtonOverlayService.this);
                        break;
                    case SCREENSHOT:
                        ActionExecutor.takeScreenshot(ButtonOverlayService.this);
                        break;
                    case APPLICATION:
                        ActionExecutor.launchApplication(ButtonOverlayService.this, actionPackage);
                        break;
                    case QUICK_SETTINGS:
                        ActionExecutor.showQuickSettings(ButtonOverlayService.this);
                        break;
                    case POWER_DIALOG:
                        ActionExecutor.showPowerDialog(ButtonOverlayService.this);
                        break;
                    case SHOW_VOLUME:
                        ActionExecutor.showVolumePanel(ButtonOverlayService.this);
                        break;
                    case SPLIT_SCREEN:
                        ActionExecutor.toggleSplitScreen(ButtonOverlayService.this);
                        break;
                    case GOOGLE_NOW:
                        ActionExecutor.openGoogleNow(ButtonOverlayService.this);
                        break;
                    case GOOGLE_ASSISTANT:
                        ActionExecutor.openGoogleAssistant(ButtonOverlayService.this);
                        break;
                    // These actions run only when DeviceUtils.isProVersion holds; otherwise a
                    // short toast with the update_pro string is shown.
                    case VOLUME_UP:
                        if (DeviceUtils.isProVersion(ButtonOverlayService.this)) {
                            ActionExecutor.volumeUp(ButtonOverlayService.this);
                        } else {
                            Toast.makeText(ButtonOverlayService.this, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case VOLUME_DOWN:
                        if (DeviceUtils.isProVersion(ButtonOverlayService.this)) {
                            ActionExecutor.volumeDown(ButtonOverlayService.this);
                        } else {
                            Toast.makeText(ButtonOverlayService.this, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case BRIGHTNESS_UP:
                        if (DeviceUtils.isProVersion(ButtonOverlayService.this)) {
                            ActionExecutor.brightnessUp(ButtonOverlayService.this);
                        } else {
                            Toast.makeText(ButtonOverlayService.this, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case BRIGHTNESS_DOWN:
                        if (DeviceUtils.isProVersion(ButtonOverlayService.this)) {
                            ActionExecutor.brightnessDown(ButtonOverlayService.this);
                        } else {
                            Toast.makeText(ButtonOverlayService.this, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case SWITCH_SOUND_VIBRATE:
                        if (DeviceUtils.isProVersion(ButtonOverlayService.this)) {
                            ActionExecutor.switchSoundVibrate(ButtonOverlayService.this);
                        } else {
                            Toast.makeText(ButtonOverlayService.this, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case LAST_APP:
                        if (DeviceUtils.isProVersion(ButtonOverlayService.this)) {
                            ActionExecutor.openLastApp(ButtonOverlayService.this);
                        } else {
                            Toast.makeText(ButtonOverlayService.this, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case CONTROL_CENTER:
                        ActionExecutor.openControlCenter(ButtonOverlayService.this);
                        break;
                }
            }
        });

        WindowManager.LayoutParams params;

        // From O on the overlay uses TYPE_APPLICATION_OVERLAY. NOT_FOCUSABLE and NOT_TOUCH_MODAL
        // let key input and touches outside the bar go to the app underneath.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            params = new WindowManager.LayoutParams(
                    buttonWidth, buttonHeight,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_SPLIT_TOUCH |
                            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);

        } else {


            // Before O, behindKeyboard selects TYPE_SYSTEM_ERROR with layout-in-screen; otherwise
            // TYPE_PRIORITY_PHONE with split-touch and alt-focusable flags.
            if (behindKeyboard) {
                params = new WindowManager.LayoutParams(
                        buttonWidth, buttonHeight,
                        WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);
            } else {
                params = new WindowManager.LayoutParams(
                        buttonWidth, buttonHeight,
                        WindowManager.LayoutParams.TYPE_PRIORITY_PHONE,
                        WindowManager.LayoutParams.FLAG_SPLIT_TOUCH |
                                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);
            }
        }
        
        // The bottom padding equals bottomMargin, which is also counted in buttonHeight, so the
        // visible button sits above that gap.
        barView.setPadding(baseMargin, baseMargin, baseMargin, bottomMargin);

        params.x = offsetX;
        // y is the long side minus the window height minus the bottom margin; longSide 1920,
        // buttonHeight 60 and bottomMargin 14 give y 1846.
        params.y = (longSide - buttonHeight) - (bottomMargin);

        windowManager.addView(barView, params);
    }

    private void removeBarView() {
        // Failures from removeView are swallowed; barView ends null either way, so addBarView can
        // run again.
        try {
            windowManager.removeView(barView);
        } catch (IllegalArgumentException e){
        }catch (NullPointerException e) {
            barView = null;
        }
        barView = null;
    }

    private void addTouchDetector(){

        if (!serviceActive) {
            return;
        }
        
        // Runs on each layout pass of the detector. A screen location of (0,0) removes the bar;
        // any other location re-adds it when it is missing.
        if (layoutListener == null) {
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int[] loc = new int[2];
                    touchDetectorView.getLocationOnScreen(loc);


                    if (loc[0] == 0 && loc[1] == 0) {
                        removeBarView();
                    } else {
                        if (barView == null) {
                            addBarView();
                        }
                    }
                }
            };
        }

        // A fresh detector view each time; removeTouchDetector must have removed the previous one.
        touchDetectorView = new View(this);
        touchDetectorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        WindowManager.LayoutParams touchDetectParams = new WindowManager.LayoutParams();
        touchDetectParams.flags = WindowManager.LayoutParams.FLAG_SPLIT_TOUCH | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // From O on, TYPE_PHONE is refused, as in addBarView.
        touchDetectParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // One pixel at the top-left corner takes no visible space, yet its screen position still
        // follows the layout.
        touchDetectParams.width = 1;
        touchDetectParams.height = 1;
        touchDetectParams.gravity = Gravity.TOP | Gravity.LEFT;

        windowManager.addView(touchDetectorView, touchDetectParams);
    }

    private void removeTouchDetector(){

        try {
            // The shared listener is detached first so it does not stay on the discarded view's
            // observer.
            touchDetectorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            windowManager.removeView(touchDetectorView);
        } catch (IllegalArgumentException e){
        }catch (NullPointerException e) {
            barView = null;
            touchDetectorView = null;
        }

        // Only references are cleared here; the bar window itself is removed by removeBarView,
        // which onConfigurationChanged calls first.
        barView = null;
        touchDetectorView = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not used
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Both windows are rebuilt with the values already loaded. longSide is not measured again,
        // so y still uses the longer display side found in onCreate.
        removeBarView();
        removeTouchDetector();

        addBarView();
        if (hideFullScreen) {
            addTouchDetector();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Without overlay permission on M and later, no settings load and no windows are added,
        // but the receiver below is still registered.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)){

            loadSettings();

            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            Point size = new Point();

            display.getSize(size);

            // Sides are sorted so longSide is the larger dimension whatever the current
            // orientation.
            if (size.x < size.y) {
                shortSide = size.x;
                longSide = size.y;
            } else {
                shortSide = size.y;
                longSide = size.x;
            }

            addBarView();
            if (hideFullScreen) {
                addTouchDetector();
            }
        }

        // Registered in every case, which is why onDestroy unregisters inside a try block.
        IntentFilter filter = new IntentFilter();
        filter.addAction(DeviceUtils.touchableUpdateAction);
        registerReceiver(actionReceiver,filter);
        
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


        try {
            unregisterReceiver(actionReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stops the minute timer so no restart alarms are scheduled after destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        // Windows are removed only when onCreate got as far as setting windowManager.
        if (barView != null && windowManager != null) {
            removeBarView();
        }
        if (touchDetectorView != null && windowManager != null) {
            removeTouchDetector();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Without overlay permission the service neither schedules restarts nor goes foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            return super.onStartCommand(intent, flags, startId);
        }

        // Every minute, while the service is still active, schedule a restart broadcast
            final PendingIntent sender = PendingIntent.getBroadcast(
                    ButtonOverlayService.this, 0,
                    new Intent(this, RestartServiceReceiver.class),
                    PendingIntent.FLAG_CANCEL_CURRENT);
            final AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

            // Ticks every 60 s. While SIMPLE_SERVICE_ACTIVE is true, each tick sets a one-shot
            // alarm 1 s ahead that sends the restart broadcast. Setting the same PendingIntent
            // again replaces the pending alarm. The earlier start's timer is cleared first.
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (TrayPrefs.getBoolean(ButtonOverlayService.this,
                            "SIMPLE_SERVICE_ACTIVE", true)) {
                        alarmManager.set(AlarmManager.ELAPSED_REALTIME,
                                SystemClock.elapsedRealtime() + 1000, sender);
                    }

                    sendEmptyMessageDelayed(0, 60000);
                }
            };

            handler.sendEmptyMessageDelayed(0, 60000);
        
        // Settings are reloaded on every start, but windows already added keep the sizes they were
        // built with until the next configuration change.
        loadSettings();

        // When inactive the service stays sticky but neither goes foreground nor shows a
        // notification.
        if (!serviceActive){
            return START_STICKY;
        }

        Intent mainIntent = new Intent(this, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, mainIntent, 0);

        // The two deactivate intents differ only in EXTRA_ORDER. Since extras alone do not tell
        // PendingIntents apart, request codes 1 and 2 keep them separate, and FLAG_ONE_SHOT makes
        // each usable once.
        Intent deactIntent = new Intent(this, DeactivateService.class);
        deactIntent.putExtra("EXTRA_ORDER", 0);
        PendingIntent deactivateIntent = PendingIntent.getService(this, 1, deactIntent, PendingIntent.FLAG_ONE_SHOT);

        Intent deactDelayIntent = new Intent(this, DeactivateService.class);
        deactDelayIntent.putExtra("EXTRA_ORDER", 1);
        PendingIntent deactivateDelayIntent = PendingIntent.getService(this, 2, deactDelayIntent, PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_status)
                .setContentTitle(getString(R.string.home_button_activated))
                .setContentText(getString(R.string.notification_description));
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setColor(getResources().getColor(R.color.colorPrimary));
        mBuilder.setPriority(Notification.PRIORITY_MIN);
        mBuilder = mBuilder.addAction(new NotificationCompat.Action(R.drawable.ic_close, getString(R.string.notification_action_deactivate), deactivateIntent));
        mBuilder = mBuilder.addAction(new NotificationCompat.Action(R.drawable.ic_clock, getString(R.string.notification_action_deactivate_10sec), deactivateDelayIntent));
        // Each start uses notification id 69, so a repeated call updates the one notification
        // instead of adding another.
        startForeground(69, mBuilder.build());
        return START_STICKY;
    }
    
    /**
     * Stores the broadcast's int extra, keyed by the same action string, into receivedValue; 1
     * when the extra is absent.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
           
            if (intent == null || intent.getAction() == null) return;
            String action = intent.getAction();
            if (DeviceUtils.touchableUpdateAction.equals(action)) {
                receivedValue = intent.getIntExtra(DeviceUtils.touchableUpdateAction,1);
            }
        }
    }; 
}
