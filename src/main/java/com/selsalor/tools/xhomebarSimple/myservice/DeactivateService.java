/*
 * Acts on one order per start, then stops itself. It returns START_NOT_STICKY so the system does
 * not restart it without an intent. Order 0 also records SIMPLE_SERVICE_ACTIVE as false, while
 * order 1 leaves that preference alone. Any other value, including a missing extra, only stops
 * this service.
 */
package com.selsalor.tools.xhomebarSimple.myservice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.selsalor.tools.xhomebarSimple.helper.TrayPrefs;
import com.selsalor.tools.xhomebarSimple.reciever.RestartServiceReceiver;

/**
 * Started by the bar notification's actions. EXTRA_ORDER 0 turns the bar off until the user turns
 * it on again; 1 stops it now and has RestartServiceReceiver bring it back 10 seconds later.
 */
public class DeactivateService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int order = intent.getIntExtra("EXTRA_ORDER", -1);
        if (order == 0) {
            TrayPrefs.putBoolean(this, "SIMPLE_SERVICE_ACTIVE", false);
            stopService(new Intent(this, ButtonOverlayService.class));
        } else if (order == 1) {
            stopService(new Intent(this, ButtonOverlayService.class));
            // FLAG_CANCEL_CURRENT replaces any pending restart, so pressing the action twice
            // leaves one alarm, timed from the later press.
            PendingIntent restart = PendingIntent.getBroadcast(this, 0,
                    new Intent(this, RestartServiceReceiver.class), PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            // ELAPSED_REALTIME does not wake the device, so if the device sleeps, the restart
            // waits until it wakes.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 10000, restart);
        }
        stopSelf();
        return START_NOT_STICKY;
    }
}
