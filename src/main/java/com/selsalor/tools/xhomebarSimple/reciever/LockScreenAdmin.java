package com.selsalor.tools.xhomebarSimple.reciever;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device admin whose force-lock policy lets the bar lock the screen.
 */
public class LockScreenAdmin extends DeviceAdminReceiver {
}
