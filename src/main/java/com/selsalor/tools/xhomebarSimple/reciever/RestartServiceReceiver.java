/*
 * Receives the alarm broadcast that DeactivateService schedules and starts ButtonOverlayService
 * again. It reads nothing from the intent.
 */
package com.selsalor.tools.xhomebarSimple.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selsalor.tools.xhomebarSimple.myservice.ButtonOverlayService;

/**
 * Brings ButtonOverlayService back when its restart alarm fires.
 */
public class RestartServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, ButtonOverlayService.class));
    }
}
