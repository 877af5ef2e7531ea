/*
 * All members are static, and the class holds no state beyond constants. The network helpers read
 * the active network from ConnectivityManager, and isFreeAccessExpired reads the shared app
 * storage.
 */
package com.tv.casting.lg.screenmirroring.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.tv.casting.lg.screenmirroring.app.MyApplication;
import com.tv.casting.lg.screenmirroring.service.NetJobService;

import java.text.ParseException;
import java.util.Locale;

/**
 * Logging and the small helpers the screens and services share: network checks, toasts, the
 * free-access expiry rule, formatting and MediaStore counts.
 */
public class AppLog {
    /** Minutes of free keypad access that one rewarded ad buys. */
    public static final int freeAccessMinutes = 2;

    /**
     * A fixed job id, so each scheduleJob call replaces the pending job instead of adding another.
     */
    private static final int NET_JOB_ID = 1001;
    /**
     * The minimum wait before the job may run. The deadline is twice this, so the job runs between
     * 5 and 10 seconds after scheduling.
     */
    private static final long NET_JOB_INTERVAL_MS = 5000;

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** Per-screen window setup, called right after setContentView: the screen stays on. */
    public static void setupWindow(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static boolean isInternetAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Wi-Fi means a connected active network of Wi-Fi type. A connected mobile or ethernet
        // network returns false here.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static void openWifiSettings(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        // A non-activity context, such as a service or the application, needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** True unless a rewarded ad bought free access that ends in the future. */
    public static boolean isFreeAccessExpired() throws ParseException {
        // Compares the current time with the stored reward end time, both in epoch milliseconds. A
        // stored time at or before now counts as expired.
        return System.currentTimeMillis() >= MyApplication.Companion.getInstance().getStorage().getRewardTime();
    }

    public static String twoDigits(long value) {
        // Pads to at least two digits: 5 gives "05", and 123 stays "123".
        return String.format(Locale.US, "%02d", value);
    }

    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double size = bytes;
        int unit = -1;
        // Divides by 1024 per step, up to TB. For example, 1,572,864 bytes becomes 1536.0, then
        // 1.5 with unit MB, giving "1.5 MB". The early return for under 1024 bytes keeps unit from
        // staying at -1.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", size, units[unit]);
    }

    /** Milliseconds as "mm:ss", or "hh:mm:ss" from one hour up. */
    public static String formatDuration(long millis) {
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        // For example, 3,725,000 ms is 3725 s, which is 1 hour, 2 minutes and 5 seconds, giving
        // "01:02:05"; 65,000 ms gives "01:05". Minutes wrap at 60 because hours are printed
        // separately.
        String minutesAndSeconds = twoDigits(seconds / 60 % 60) + ":" + twoDigits(seconds % 60);
        return hours > 0 ? twoDigits(hours) + ":" + minutesAndSeconds : minutesAndSeconds;
    }

    /** Rows of a MediaStore table matching one selection argument, e.g. the media of one bucket. */
    public static int countMediaInBucket(Context context, Uri uri, String selection, String selectionArg) {
        try (Cursor cursor = context.getContentResolver().query(uri, null, selection, new String[]{selectionArg}, null)) {
            // A null cursor counts as zero rows. Try-with-resources closes the cursor and skips
            // the close when it is null.
            return cursor == null ? 0 : cursor.getCount();
        }
    }

    /** Schedules the network check job again a few seconds from now. */
    public static void scheduleJob(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = new JobInfo.Builder(NET_JOB_ID, new ComponentName(context, NetJobService.class))
                .setMinimumLatency(NET_JOB_INTERVAL_MS)
                .setOverrideDeadline(2 * NET_JOB_INTERVAL_MS)
                .build();
        scheduler.schedule(job);
    }
}
