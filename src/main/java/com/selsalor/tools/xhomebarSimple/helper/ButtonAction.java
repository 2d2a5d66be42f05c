/*
 * Pairs each action with the int written to preferences and the string resource shown for it.
 * fromValue maps a stored int back by scanning every constant.
 */
package com.selsalor.tools.xhomebarSimple.helper;

import com.selsalor.tools.xhomebarSimple.R;

/**
 * The actions a gesture of the bar can run. The preferences store value, so a value must not
 * change once released.
 */
public enum ButtonAction {
    HOME(0, R.string.action_home),
    RECENT_APPS(1, R.string.action_recent_apps),
    PULL_DOWN_NOTIF(2, R.string.action_pull_down_notif),
    LOCK_SCREEN(3, R.string.action_lock_screen),
    BACK(4, R.string.action_back),
    /**
     * Declaration order is not value order: SCREENSHOT is 6 but comes before APPLICATION at 5.
     * ordinal() must not stand in for value.
     */
    SCREENSHOT(6, R.string.action_screenshot),
    APPLICATION(5, R.string.action_application),
    QUICK_SETTINGS(7, R.string.action_quick_settings),
    POWER_DIALOG(8, R.string.action_power_dialog),
    SHOW_VOLUME(9, R.string.action_show_volume),
    SPLIT_SCREEN(10, R.string.action_split_screen),
    GOOGLE_NOW(11, R.string.action_google_now),
    GOOGLE_ASSISTANT(12, R.string.action_google_assistant),
    VOLUME_UP(13, R.string.action_volume_up),
    VOLUME_DOWN(14, R.string.action_volume_down),
    BRIGHTNESS_UP(15, R.string.action_brightness_up),
    BRIGHTNESS_DOWN(16, R.string.action_brightness_down),
    SWITCH_SOUND_VIBRATE(17, R.string.action_switch_sound_vibrate),
    LAST_APP(18, R.string.action_last_app),
    CONTROL_CENTER(19, R.string.action_control_center),
    /**
     * NONE, at -1, is also what fromValue returns for any number no other constant has.
     */
    NONE(-1, R.string.action_none);

    public final int value;
    public final int labelResId;

    ButtonAction(int value, int labelResId) {
        this.value = value;
        this.labelResId = labelResId;
    }

    /**
     * A value that no action has, such as one from a newer version, reads as NONE.
     */
    public static ButtonAction fromValue(int value) {
        // A linear scan over the 21 constants: input 5 returns APPLICATION, input 20 returns NONE.
        for (ButtonAction action : values()) {
            if (action.value == value) {
                return action;
            }
        }
        return NONE;
    }
}
