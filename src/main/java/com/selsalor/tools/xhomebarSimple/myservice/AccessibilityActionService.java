/*
 * Records the last two foreground apps from window-state-change accessibility events, and carries
 * out global actions sent to it as int codes in start intents. onAccessibilityEvent keeps
 * currentPackage/currentClass and previousPackage/previousClass up to date. onStartCommand reads
 * EXTRA_ACTION and runs the matching performGlobalAction, or, for code 8, reopens the previous
 * activity from that record. If the running Android version lacks an action, a toast is shown
 * instead.
 */
package com.selsalor.tools.xhomebarSimple.myservice;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Toast;

import com.selsalor.tools.xhomebarSimple.R;
import com.selsalor.tools.xhomebarSimple.helper.DeviceUtils;

public class AccessibilityActionService extends AccessibilityService {
    
    /**
     * The app that was in the foreground before the current one; case 8 of onStartCommand reopens
     * this activity. Both previous fields stay empty until two different apps have been seen.
     */
    private String previousClass = "";
    private String previousPackage = "";
    private String currentPackage = "";
    private String currentClass = "";
    /**
     * Package and class of the latest event that had a non-null package and class, set before any
     * filtering; case 8 checks eventPackage against the default launcher.
     */
    private String eventPackage = "";
    private String eventClass = "";
    
    /**
     * Looks the component up as an activity and returns null when the package manager has no
     * activity by that name, which separates real activities from other window classes.
     */
    private ActivityInfo findActivityInfo(ComponentName componentName){
        ActivityInfo info = null;
        try {
            info = getPackageManager().getActivityInfo(componentName, 0);
        } catch (PackageManager.NameNotFoundException e) {

        }
        return info;
    }
    
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {




        if (event != null && event.getPackageName() != null && event.getClassName() != null) {
            eventPackage = event.getPackageName().toString();
            eventClass = event.getClassName().toString();

            // Events whose class is not a declared activity of that package are dropped here, so
            // only real activities count as foreground apps.
            boolean componentExist = findActivityInfo(new ComponentName(eventPackage, eventClass)) != null;
            
            if (!componentExist){
                return;
            }
            
            // The record shifts only when a different app comes forward; the launcher and system
            // UI are skipped. Opening app A, then B, then the home screen leaves previous at A and
            // current at B.
            if (!currentPackage.equals(eventPackage) &&
                    !DeviceUtils.isDefaultLauncher(this, eventPackage) &&
                    !eventPackage.equals("com.android.systemui")){

                previousPackage = currentPackage;
                previousClass = currentClass;
                currentPackage = eventPackage;
                currentClass = eventClass;
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onInterrupt() {

    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();

        AccessibilityServiceInfo info = new AccessibilityServiceInfo();

        // Only window state changes are delivered, the one event type needed to follow activity
        // switches.
        info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        info.flags = AccessibilityServiceInfo.FLAG_RETRIEVE_INTERACTIVE_WINDOWS;

        setServiceInfo(info);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {

        // A missing extra yields 0, which runs the back action.
        int action = intent.getIntExtra("EXTRA_ACTION", 0);

        // Every case relies on performGlobalAction, which needs API 16; on older versions nothing
        // runs and the service only stops itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            switch (action) {
                case 0:
                    performGlobalAction(GLOBAL_ACTION_BACK);
                    break;
                case 1:
                    performGlobalAction(GLOBAL_ACTION_RECENTS);
                    break;
                case 2:
                    performGlobalAction(GLOBAL_ACTION_NOTIFICATIONS);
                    break;
                case 3:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        //noinspection InlinedApi
                        performGlobalAction(GLOBAL_ACTION_QUICK_SETTINGS);
                    } else {
                        Toast.makeText(this, getString(R.string.action_not_available_version_jb_mr1),
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                case 4:
                    performGlobalAction(GLOBAL_ACTION_HOME);
                    break;
                case 5:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        performGlobalAction(GLOBAL_ACTION_POWER_DIALOG);
                    } else {
                        Toast.makeText(this, getString(R.string.action_not_available_version_lollipop),
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                // Code 6 runs the same power dialog action as code 5.
                case 6:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        performGlobalAction(GLOBAL_ACTION_POWER_DIALOG);
                    } else {
                        Toast.makeText(this, getString(R.string.action_not_available_version_lollipop),
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                case 7:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        performGlobalAction(GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN);
                    } else {
                        Toast.makeText(this, getString(R.string.action_not_available_version_nougat),
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                case 8:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // When the latest event came from the default launcher, the recents screen
                        // is opened instead of jumping back.
                        if (previousPackage != null && previousClass != null) {
                            if (DeviceUtils.isDefaultLauncher(this, eventPackage)) {
                                performGlobalAction(GLOBAL_ACTION_RECENTS);
                                break;
                            }
                            try {
                                // Reopens the exact previous activity. NEW_TASK is needed to start
                                // an activity from a service context, and CLEAR_TOP clears any
                                // activities above an existing instance in its task.
                                ComponentName componentName = new ComponentName(previousPackage, previousClass);
                                Intent i = new Intent();
                                i.setComponent(componentName);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);

                            } catch (Exception e) {
                                // If starting the exact activity throws, the package's launch
                                // intent is used instead; a package without one is skipped.
                                Intent i = getPackageManager().getLaunchIntentForPackage(previousPackage);
                                if (i != null) {
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(i);
                                }
                            }
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.action_not_available_version_lollipop),
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    break;
            }
        }

        // Each start handles one command, then the service asks to stop.
        stopSelf();

        return super.onStartCommand(intent, flags, startId);
    }
}
