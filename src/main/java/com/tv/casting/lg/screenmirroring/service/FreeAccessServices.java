/*
 * Started service that reports the remaining free-access time once a second. onStartCommand starts
 * a Timer whose task broadcasts the stored reward time minus the current clock, in the Time extra
 * of a TIME_FREE_ACCESS intent. When the expiry check reports true, the task zeroes the stored
 * time, broadcasts 0 and cancels the timer. onDestroy cancels it too.
 */
package com.tv.casting.lg.screenmirroring.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tv.casting.lg.screenmirroring.app.MyApplication;
import com.tv.casting.lg.screenmirroring.utils.AppLog;

import java.text.ParseException;
import java.util.Timer;
import java.util.TimerTask;

public class FreeAccessServices extends Service {
    private TimerTask timerTask;
    private Timer timer;

    public static String ACTION_FREE_ACCESS_TIME = "TIME_FREE_ACCESS";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        startTimer();
        return START_STICKY;
    }

    Intent broadcastIntent;

    private void broadcastRemainingTime(long remainingTime) {
        broadcastIntent.putExtra("Time", remainingTime);
        sendBroadcast(broadcastIntent);
    }

    public void createTimerTask() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    if (AppLog.isFreeAccessExpired()) {
                        MyApplication.Companion.getInstance().getStorage().setRewardTime(0L);
                        broadcastRemainingTime(0L);
                        stopTimer();
                    } else {
                        // Example: a reward time 90,000 ms ahead of now is sent as 90000, and it
                        // drops by about 1000 on each tick.
                        broadcastRemainingTime(MyApplication.Companion.getInstance().getStorage().getRewardTime() - System.currentTimeMillis());
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public void startTimer() {
        timer = new Timer();
        createTimerTask();
        timer.schedule(timerTask, 1000, 1000);
        broadcastIntent = new Intent(ACTION_FREE_ACCESS_TIME);
    }

    /**
     * The null check makes repeated stops harmless, whether they come from the task or from
     * onDestroy.
     */
    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopTimer();
    }
}
