/*
 * Runs a bound service that casts one media item at a time to a connected device and reports
 * playback back to the bound client over a Messenger. The client sends numbered requests to
 * IncomingHandler, which calls play, pause, seek, stop or the image slideshow methods. playMedia
 * picks video, image or audio by media type, launches it, and keeps the returned launch session
 * and media control for later commands. Play-state callbacks, a one-second position timer and a
 * connectivity broadcast update the shared isPlaying flag and the stored playing state, then
 * redraw the foreground notification or call stopCast. attachDevice must run before anything is
 * cast, and setPlaylist before the slideshow starts.
 */
package com.tv.casting.lg.screenmirroring.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.castsdk.core.MediaInfo;
import com.castsdk.device.ConnectableDevice;
import com.castsdk.service.capability.MediaControl;
import com.castsdk.service.capability.MediaPlayer;
import com.castsdk.service.capability.listeners.ResponseListener;
import com.castsdk.service.command.ServiceCommandError;
import com.castsdk.service.sessions.LaunchSession;
import com.tv.casting.lg.screenmirroring.R;
import com.tv.casting.lg.screenmirroring.activities.MediaActivity;
import com.tv.casting.lg.screenmirroring.app.MyApplication;
import com.tv.casting.lg.screenmirroring.utils.AppLog;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import model.MediaItem;

import app.webserver.ServerNetUtils;

import org.json.JSONException;

import receivers.NotificationActionReceiver;

public class ConnectionService extends Service {
    private Context context;
    /**
     * Handed out by onBind so that an in-process client can reach this service instance directly
     * through LocalBinder.getService.
     */
    public final IBinder binder = new LocalBinder();
    /**
     * Wraps IncomingHandler so that clients can send numbered requests. Replies go the other way,
     * through clientMessenger.
     */
    private final Messenger messenger = new Messenger(new IncomingHandler());
    /**
     * Drives which of the notification's play and pause buttons is shown. Every change to it is
     * copied into the app's storage through setMediaPlaying.
     */
    private boolean isPlaying = false;
    /**
     * At most one timer exists at a time: startPositionTimer cancels any earlier one before making
     * a new one, and cancelPositionTimer sets this back to null.
     */
    private Timer positionTimer;
    public NotificationManager notificationManager;
    /**
     * Set only by attachDevice. The playVideo, displayImage and playAudio methods launch media
     * through it.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Set only when a video or audio launch succeeds. While it stays null, play, pause, seek,
     * fastForward, rewind and the position and duration polls do nothing.
     */
    public MediaControl mediaControl = null;
    public LaunchSession launchSession;
    /**
     * The item that the notification and the play-state messages describe. setPlaylist, message 7
     * and playMedia each replace it.
     */
    MediaItem currentMedia;
    public ConnectableDevice device;
    private List<MediaItem> playlist;
    /**
     * Reply channel set by attachDevice. Until it is set, sendToClient builds each message and
     * then drops it.
     */
    Messenger clientMessenger;
    NotificationActionReceiver castReceiver;
    /**
     * Only ever set to true and never cleared, so the connectivity receiver stops casting at most
     * once for the life of this service.
     */
    boolean networkAlerted = false;

    /**
     * Position of the item now being cast within playlist. autoPlayRunnable advances it by one on
     * each tick.
     */
    private int playlistIndex;
    private Handler autoPlayHandler;
    /**
     * Initial value is never used, because startAutoPlay and each slideshow tick overwrite it with
     * the stored slideshow duration before posting.
     */
    private int autoPlayTime = 5000;

    private Handler deviceCheckHandler;

    // Message codes are shared with the bound client.
    @SuppressLint("HandlerLeak")
    private class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Codes 1 to 5, 9, 10, 12 and 15 map to the service's control methods, and code 7
            // carries an item to cast. Any other code falls through to the default handling.
            switch (msg.what) {

                case 7:

                    AppLog.log("test12341231_playclicked11", "MSG_ON_MEDIA_BEGIN");

                    // The item arrives as a Serializable under the "model" key. playMedia assigns
                    // currentMedia again, so this assignment only matters to the log line below.
                    currentMedia = (MediaItem) msg.getData().getSerializable("model");
                    AppLog.log("mediaModel1234_playclicked" , currentMedia.toString());

                    try {
                        playMedia(currentMedia);
                    } catch (JSONException | UnsupportedEncodingException e) {
                        Log.e("ConnectionService", "handleMessage: " + e.getMessage());
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    ConnectionService.this.play();
                    break;
                case 2:
                    ConnectionService.this.pause();
                    break;
                case 3:
                    ConnectionService.this.stopCast();
                    break;
                case 4:
                    ConnectionService.this.fastForward();
                    break;
                case 5:
                    ConnectionService.this.rewind();
                    break;
                case 15:
                    // The seek target comes in as an int under the same "model" key and is widened
                    // to the long that seek takes.
                    int seekPosition = msg.getData().getInt("model");
                    try {
                        ConnectionService.this.seek(seekPosition);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case 9:
                    ConnectionService.this.startAutoPlay();
                    break;
                case 10:
                    ConnectionService.this.stopAutoPlay();
                    break;

                case 12:
                    try {
                        ConnectionService.this.subscribePlayState();
                    } catch (JSONException e) {
                        AppLog.log("ConnectionService", "handleMessage: " + e.getMessage());
                        e.printStackTrace();
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * Lets a client in the same process call the public methods of the service directly, bypassing
     * the message codes.
     */
    public class LocalBinder extends Binder {
        public ConnectionService getService() {
            return ConnectionService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("net_connectivity_local_check");
        // The receiver is registered here rather than in onCreate, so connectivity broadcasts are
        // handled only once a client has bound.
        registerReceiver(connectivityReceiver, filter);
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        AppLog.log("device123422_ConnectionService", "onCreate");

        castReceiver = new NotificationActionReceiver(this.context, this);
        // The network check job broadcasts the Wi-Fi state that connectivityReceiver watches.
        AppLog.scheduleJob(this);

        // Starts the one-second connection log loop. The null check keeps a second handler from
        // being created.
        if (deviceCheckHandler == null) {
            deviceCheckHandler = new Handler();
            deviceCheckHandler.postDelayed(deviceCheckRunnable, 1000);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        AppLog.log("service12345_onServiceDestroy", "onDestroy");

        // castReceiver is registered only after showNotification runs, and unregisterReceiver
        // throws IllegalArgumentException for a receiver that is not registered, so that case is
        // caught here.
        try {
            if (castReceiver != null) {
                unregisterReceiver(castReceiver);
            }
        } catch (Exception e) {
        }

        unregisterReceiver(connectivityReceiver);

        if (notificationManager != null) {
            notificationManager.cancelAll();
        }

        if (deviceCheckHandler != null)
            deviceCheckHandler.removeCallbacks(deviceCheckRunnable);
    }

    public List<MediaItem> getPlaylist() {
        return playlist;
    }

    public MediaItem getCurrentMedia() {
        return currentMedia;
    }

    public Messenger getMessenger() {
        return messenger;
    }


    /**
     * Asks the device for the playback position and sends it to the client as message 17. It does
     * nothing until a launch has set mediaControl, or when the device lacks the position
     * capability.
     */
    public void updatePosition() throws JSONException {
        if (mediaControl != null && device != null && device.hasCapability("MediaControl.Position")) {
            mediaControl.getPosition(new MediaControl.PositionListener() {
                @Override
                public void onSuccess(Long position) {
                    AppLog.log("ConnectionService", "onSuccess getPosition : " + position);
                    // The listener gets a Long, and intValue truncates it to fit the int that the
                    // client reads.
                    sendToClient(17, position.intValue());
                }

                @Override
                public void onError(ServiceCommandError error) {
                    AppLog.log("ConnectionService", "onError: " + error.getMessage());
                }
            });
        }
    }

    /**
     * One second, so the position and duration are each polled about once per second.
     */
    public final int UPDATE_INTERVAL_MS = (int) TimeUnit.SECONDS.toMillis(1);
    public void startPositionTimer() {
        // Cancelling first keeps two timers from polling at once when Playing is reported again or
        // a seek completes.
        if (positionTimer != null) {
            positionTimer.cancel();
            positionTimer = null;
        }

        positionTimer = new Timer();
        // Delay 0 runs the first poll at once, and then it repeats every UPDATE_INTERVAL_MS on the
        // Timer's own background thread, not on the main thread.
        positionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                AppLog.log("LG", "Updating information");

                try {
                    updatePosition();
                } catch (JSONException e) {
                    AppLog.log("ConnectionService", "run getPosition: " + e.getMessage());
                    e.printStackTrace();
                }

                try {
                    updateDuration();
                } catch (JSONException e) {
                    AppLog.log("ConnectionService", "run getDuration: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }, 0, UPDATE_INTERVAL_MS);
    }

    /**
     * Safe to call repeatedly: after the first call the field is null and later calls return at
     * once.
     */
    private void cancelPositionTimer() {
        if (positionTimer == null)
            return;

        positionTimer.cancel();
        positionTimer = null;
    }

    @SuppressLint({"NewApi", "CheckResult"})
    public void showNotification(MediaItem itemModel) {
        if (itemModel == null)
            return;

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        RemoteViews contentView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.layout_small_notification);

        Bitmap bitmap;
        // A null or empty thumbnail path falls back to the app icon. For a video, the frame is
        // taken from the media path itself rather than from the thumbnail path.
        if (itemModel.getThumbnailPath() == null || itemModel.getThumbnailPath().equalsIgnoreCase("")) {
            AppLog.log("device123422_ConnectionService123", "elseeeee");
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon);
        } else {
            if (itemModel.getMediaType() == 1) {
                bitmap = ThumbnailUtils.createVideoThumbnail(
                        (itemModel.getPath()),
                        MediaStore.Video.Thumbnails.MINI_KIND);
            } else {
                bitmap = BitmapFactory.decodeFile(itemModel.getThumbnailPath());

            }
        }

        contentView.setImageViewBitmap(R.id.notification_image, bitmap);
        contentView.setTextViewText(R.id.notification_main_text, itemModel.getTitle());
        contentView.setTextViewText(R.id.notification_sub_text, device != null && device.getFriendlyName() != null ? "Casting to " + device.getFriendlyName() : "Casting");

        // The notification's stop, pause and play buttons are wired to broadcasts on every redraw,
        // because each call builds a fresh RemoteViews.
        registerNotificationActions(contentView);

        // Only one of the two buttons is visible. For example, once a play command succeeds,
        // isPlaying is true, so pause shows and play is hidden.
        if (this.isPlaying) {
            contentView.setViewVisibility(R.id.notification_btn_play, View.GONE);
            contentView.setViewVisibility(R.id.notification_btn_pause, View.VISIBLE);
        } else {
            contentView.setViewVisibility(R.id.notification_btn_play, View.VISIBLE);
            contentView.setViewVisibility(R.id.notification_btn_pause, View.GONE);
        }

        // Type 2, an image, has no play or pause control, so the whole play/pause layout is hidden
        // for it.
        if (itemModel.getMediaType() == 2) {
            contentView.setViewVisibility(R.id.si_play_pause_layout, View.GONE);
        } else {
            contentView.setViewVisibility(R.id.si_play_pause_layout, View.VISIBLE);
        }



        // Tapping the notification opens MediaActivity on the tab for the item's type: 1 opens
        // videos, 3 opens audios, and any other type opens images.
        Intent mediaScreenIntent = itemModel.getMediaType() == 1 ? MediaActivity.createIntent(getApplicationContext(), getString(R.string.menu_videos), "Videos")
                : itemModel.getMediaType() == 3 ? MediaActivity.createIntent(getApplicationContext(), getString(R.string.menu_audios), "Audios")
                : MediaActivity.createIntent(getApplicationContext(), getString(R.string.menu_images), "Images");
        PendingIntent contentIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Log.e("ConnectionService", "newNotification if....: ");
            contentIntent =
                    PendingIntent.getActivity(this.context, 0, mediaScreenIntent, PendingIntent.FLAG_MUTABLE);
        } else {
            contentIntent =
                    PendingIntent.getActivity(this.context, 0, mediaScreenIntent, 0);

        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);




        builder.setSmallIcon(R.drawable.app_icon);
        builder.setAutoCancel(false)
                .setCustomContentView(contentView)
                .setContentIntent(contentIntent);

        // Notification channels exist only from Android 8. Creating a channel that already exists
        // with the same ID does not make a duplicate, so calling this on each redraw is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel("com.example.me.10001", "Cast Notification", importance);
            notificationChannel.enableVibration(false);
            builder.setChannelId("com.example.me.10001");
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Notification notification = builder.build();

        // The ongoing flag stops the user from swiping the notification away while casting.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        // Every redraw reuses notification ID 1, so it replaces the single foreground notification
        // instead of adding another.
        startForeground(1, notification);
    }

    /**
     * All three PendingIntents share request code 0 but have distinct actions, so they stay
     * separate instead of overwriting one another. The action strings in the intents and in the
     * filter below must match. From Android 12 (API 31) a PendingIntent must declare its
     * mutability; these need no filling in, so they are immutable.
     */
    public void registerNotificationActions(RemoteViews contentView) {
        Intent deleteIntent = new Intent("com.example.me.castnewproject1.delete");
        Intent pauseIntent = new Intent("com.example.me.castnewproject1.pause");
        Intent playIntent = new Intent("com.example.me.castnewproject1.play");


        PendingIntent pausePendingIntent = PendingIntent.getBroadcast(
                getApplicationContext(), 0, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(
                getApplicationContext(), 0, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent playPendingIntent = PendingIntent.getBroadcast(
                getApplicationContext(), 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        contentView.setOnClickPendingIntent(R.id.notification_btn_stop, deletePendingIntent);
        contentView.setOnClickPendingIntent(R.id.notification_btn_pause, pausePendingIntent);
        contentView.setOnClickPendingIntent(R.id.notification_btn_play, playPendingIntent);


        IntentFilter filter = new IntentFilter();

        filter.addAction("com.example.me.castnewproject1.delete");
        filter.addAction("com.example.me.castnewproject1.pause");
        filter.addAction("com.example.me.castnewproject1.play");

        registerReceiver(castReceiver, filter);
    }

    /**
     * Must be called before startAutoPlay. The slideshow runnable reads playlist and playlistIndex
     * and starts from the index given here.
     */
    public void setPlaylist(MediaItem currentMedia, List<MediaItem> playlist, int playlistIndex) {
        this.currentMedia = currentMedia;
        this.playlist = playlist;
        this.playlistIndex = playlistIndex;
    }

    /**
     * Provides the device, the player used to launch media, and the messenger used for replies.
     * playMedia and stopCast do nothing without the device.
     */
    public void attachDevice(ConnectableDevice connectedDevice, MediaPlayer mediaPlayer, Messenger clientMessenger) {
        this.device = connectedDevice;
        this.mediaPlayer = mediaPlayer;
        this.clientMessenger = clientMessenger;
        AppLog.log("ConnectionService", "setConnectableDevice: " + connectedDevice.toString());
    }
    /**
     * Each tick moves playlistIndex one step forward and casts that item, then reschedules itself.
     * The loop ends with stopCast once the incremented index passes the last item. It requires
     * playlist to be set through setPlaylist first.
     */
    Runnable autoPlayRunnable = new Runnable() {
        @Override
        public void run() {
            AppLog.log("current53445_bbbppp_list", String.valueOf(playlist.size()));
            AppLog.log("current53445_bbbppp", String.valueOf(playlistIndex));

            // For example, with a four-item playlist and an index of 2, the index becomes 3 and
            // item 3 is cast. On the next tick it becomes 4, which is not less than 4, so stopCast
            // runs.
            playlistIndex += 1;
            if (playlistIndex < playlist.size()) {

                AppLog.log("current53445_aaaappp", String.valueOf(playlistIndex));
                MediaItem model = playlist.get(playlistIndex);

                AppLog.log("current53445_temo_model", String.valueOf(model.getDuration()));
                // When no internet is available, the item is not cast but is sent to the client as
                // message 11. The slideshow still goes on to the next tick.
                if (AppLog.isInternetAvailable(ConnectionService.this)) {
                    try {
                        playMedia(playlist.get(playlistIndex));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    ConnectionService.this.sendToClient(11, model);
                }
                // The stored duration is read again on each tick and counted in seconds, so a
                // stored value of 5 gives a 5000 ms delay.
                autoPlayTime = MyApplication.Companion.getInstance().getStorage().getImageSlideShowDuration();
                autoPlayHandler.postDelayed(this, autoPlayTime * 1000);
            } else {
                AppLog.log("current53445_elseeee", "elseeee");
                stopCast();
            }
        }
    };
    /**
     * Only logs the device's connection state. If no device is attached when it runs, it does not
     * repost itself, so the loop ends for good.
     */
    Runnable deviceCheckRunnable = new Runnable() {
        @Override
        public void run() {

            if (device != null) {
                AppLog.log("device123456123_", device.isConnected() ? "connected" : "disconnected");
                deviceCheckHandler.postDelayed(this, 1000);
            }

        }
    };

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.log("castnet12345_service", "onReceive_service");
            if (intent.getAction().equalsIgnoreCase("net_connectivity_local_check")) {

                // A broadcast without the status extra reads as -1 and is handled like any other
                // status that is not Wi-Fi.
                int status = intent.getIntExtra("status", -1);

                AppLog.log("castnet12345_service_status", String.valueOf(status));

                // On the first status that is not Wi-Fi, casting stops. The client gets message 18
                // only when no internet is available either.
                if (status != NetworkService.STATUS_WIFI && !networkAlerted) {
                    networkAlerted = true;
                    stopCast();

                    AppLog.log("castnet12345_service_iffff", "iffff");
                    if (!AppLog.isInternetAvailable(ConnectionService.this.context)) {
                        sendToClient(18, null);
                    }
                }

            }
        }
    };


    /**
     * Same pattern as updatePosition, but the duration goes to the client as message 16, and an
     * error goes out as message 6 with the error object as its payload.
     */
    public void updateDuration() throws JSONException {
        if (mediaControl != null && device.hasCapability("MediaControl.Duration")) {
            mediaControl.getDuration(new MediaControl.DurationListener() {
                @Override
                public void onSuccess(Long duration) {
                    sendToClient(16, duration.intValue());
                }

                @Override
                public void onError(ServiceCommandError error) {
                    sendToClient(6, error);
                }
            });
        }
    }

    @SuppressLint("LongLogTag")
    public String buildMediaUrl(MediaItem model) throws UnsupportedEncodingException, JSONException {

        String address = model.getPath();

        if (address != null && address.startsWith("/")) {
            address = "file://" + address;
        }

        return ServerNetUtils.getFileUrl(this.context, address);

    }


    public int getPlaylistIndex() {
        return playlistIndex;
    }


    /**
     * Subscribes once per launch so that state changes on the device drive the flag, the position
     * timer, the notification and the client messages. Image launches never subscribe.
     */
    public void subscribePlayState() throws JSONException {
        // currentMedia must be set whenever mediaControl is, because its type is read here before
        // subscribing.
        if (mediaControl != null && currentMedia.getMediaType() != 2) {
            mediaControl.subscribePlayState(new MediaControl.PlayStateListener() {
                @Override
                public void onSuccess(MediaControl.PlayStateStatus playState) {
                    switch (playState) {
                        case Unknown:
                            AppLog.log("playstate1234_Unknown", "Unknown");

                            cancelPositionTimer();

                            break;
                        // Playing sends message 1 with the item, redraws the notification with the
                        // pause button, and starts the one-second position polling.
                        case Playing:

                            AppLog.log("playstate1234_Playing", "Playing");

                            isPlaying = true;
                            MyApplication.Companion.getInstance().getStorage().setMediaPlaying(isPlaying);

                            sendToClient(1, currentMedia);
                            showNotification(currentMedia);
                            if (currentMedia.getMediaType() != 2) {
                                startPositionTimer();
                            }
                            break;
                        // Paused sends message 2 with the item, shows the play button again, and
                        // stops polling.
                        case Paused:
                            AppLog.log("playstate1234_Paused", "Paused");
                            isPlaying = false;

                            MyApplication.Companion.getInstance().getStorage().setMediaPlaying(isPlaying);

                            sendToClient(2, currentMedia);
                            showNotification(currentMedia);
                            cancelPositionTimer();
                            break;
                        // Buffering stops polling and sends message 13, but it does not redraw the
                        // notification.
                        case Buffering:
                            isPlaying = false;
                            cancelPositionTimer();

                            MyApplication.Companion.getInstance().getStorage().setMediaPlaying(isPlaying);

                            AppLog.log("playstate1234_Buffering", "Buffering");

                            if (currentMedia.getMediaType() != 2) {
                                sendToClient(13, currentMedia);
                            }
                            break;
                        // Finished goes through stopCast, which closes the session and ends the
                        // service, so it does not move on to another item.
                        case Finished:
                            if (currentMedia.getMediaType() != 2) {
                                isPlaying = false;
                                MyApplication.Companion.getInstance().getStorage().setMediaPlaying(isPlaying);
                                stopCast();
                                cancelPositionTimer();
                                AppLog.log("playstate1234_Finished", "Finished");
                            }
                            break;
                        // Idle only clears the flag and stops polling. The client gets no message
                        // and the notification is not redrawn.
                        case Idle:
                            AppLog.log("playstate1234_Idle", "Idle");
                            isPlaying = false;
                            MyApplication.Companion.getInstance().getStorage().setMediaPlaying(isPlaying);
                            cancelPositionTimer();
                            break;
                    }
                }

                @Override
                public void onError(ServiceCommandError error) {

                }
            });
        }
    }


    /**
     * Tears down a cast. It closes the launch session, stops polling, sends message 3, turns off
     * the playing and autoplay flags and the slideshow, removes the notification, and calls
     * stopSelf.
     */
    public void stopCast() {
        // Without an attached device, none of the teardown steps run.
        if (device != null) {
            if (launchSession != null)
                launchSession.close(null);
            launchSession = null;
            cancelPositionTimer();
            // The client receives message 3 before any error message that a launch failure sends
            // right after calling this method.
            sendToClient(3, null);

            isPlaying = false;
            MyApplication.Companion.getInstance().getStorage().setMediaPlaying(isPlaying);

            MyApplication.Companion.getInstance().getStorage().setAutoplayOn(false);


            if (autoPlayHandler != null)
                stopAutoPlay();

            // After stopAutoPlay, which redraws the notification and so would bring it back.
            stopForeground(true);

            // A service that is still bound is not destroyed by stopSelf. It keeps running until
            // the last client unbinds.
            stopSelf();
        }
    }

    /**
     * On success it resumes playback through play and then sends message 4. On failure it shows
     * the error as a toast and sends it as message 6.
     */
    public void fastForward() {
        if (mediaControl != null) {
            try {
                mediaControl.fastForward(new ResponseListener<Object>() {
                    @Override
                    public void onError(ServiceCommandError error) {
                        AppLog.showToast(context, String.valueOf(error));
                        sendToClient(6, String.valueOf(error));
                    }

                    @Override
                    public void onSuccess(Object object) {

                        // Resumes playback and redraws the notification through play, whose own
                        // success also sends message 1.
                        play();

                        sendToClient(4, null);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Works like fastForward, except that it first clears the playing flag, then calls play and
     * sends message 5.
     */
    public void rewind() {
        if (mediaControl != null) {
            try {
                mediaControl.rewind(new ResponseListener<Object>() {
                    @Override
                    public void onError(ServiceCommandError error) {
                        AppLog.showToast(context, String.valueOf(error));
                        sendToClient(6, String.valueOf(error));
                    }

                    @Override
                    public void onSuccess(Object object) {

                        isPlaying = false;
                        MyApplication.Companion.getInstance().getStorage().setMediaPlaying(isPlaying);

                        play();

                        sendToClient(5, null);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On success it clears the flag, sends message 2 without a payload, and redraws the
     * notification with the play button showing.
     */
    public void pause() {
        if (mediaControl != null) {
            try {
                mediaControl.pause(new ResponseListener<Object>() {
                    @Override
                    public void onError(ServiceCommandError error) {
                        AppLog.showToast(context, String.valueOf(error));
                        sendToClient(6, String.valueOf(error));
                    }

                    @Override
                    public void onSuccess(Object object) {

                        isPlaying = false;
                        MyApplication.Companion.getInstance().getStorage().setMediaPlaying(isPlaying);

                        sendToClient(2, null);

                        showNotification(currentMedia);

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On success it sets the flag, sends message 1 without a payload, and redraws the notification
     * with the pause button showing.
     */
    public void play() {
        if (mediaControl != null) {
            try {
                mediaControl.play(new ResponseListener<Object>() {
                    @Override
                    public void onError(ServiceCommandError error) {
                        AppLog.showToast(context, String.valueOf(error));
                        sendToClient(6, String.valueOf(error));
                    }

                    @Override
                    public void onSuccess(Object object) {
                        isPlaying = true;
                        MyApplication.Companion.getInstance().getStorage().setMediaPlaying(isPlaying);

                        sendToClient(1, null);
                        showNotification(currentMedia);

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the image slideshow. The first automatic step comes after the stored duration in
     * seconds, and it advances from the playlistIndex given to setPlaylist.
     */
    public void startAutoPlay() {

        AppLog.log("current53445_onImageAutoPlayStart", "onImageAutoPlayStart");
        AppLog.log("current53445_AUTOPLAY_TIME", String.valueOf(autoPlayTime));

        // Marks autoplay and playback as on before drawing the notification, so the pause button
        // shows during the slideshow.
        isPlaying = true;
        MyApplication.Companion.getInstance().getStorage().setAutoplayOn(isPlaying);

        MyApplication.Companion.getInstance().getStorage().setMediaPlaying(isPlaying);

        showNotification(currentMedia);

        autoPlayHandler = new Handler();

        autoPlayTime = MyApplication.Companion.getInstance().getStorage().getImageSlideShowDuration();
        AppLog.log("current53445_AUTOPLAY_TIME111", String.valueOf(autoPlayTime));
        // Each call makes a new Handler, and removeCallbacks in stopAutoPlay and playMedia reaches
        // only the most recently made one.
        autoPlayHandler.postDelayed(autoPlayRunnable, autoPlayTime * 1000);

        sendToClient(9, null);
    }

    /**
     * Ends the slideshow, sends message 10, and redraws the notification with the play button. A
     * pending tick is removed only if startAutoPlay has made a handler.
     */
    public void stopAutoPlay() {

        isPlaying = false;
        MyApplication.Companion.getInstance().getStorage().setAutoplayOn(isPlaying);

        MyApplication.Companion.getInstance().getStorage().setMediaPlaying(isPlaying);

        showNotification(currentMedia);

        sendToClient(10, null);

        if (autoPlayHandler != null)
            autoPlayHandler.removeCallbacks(autoPlayRunnable);
    }

    /**
     * The position timer restarts whether the seek succeeds (message 15) or fails (message 6), so
     * polling goes on either way.
     */
    public void seek(long position) throws JSONException {
        if (mediaControl != null) {
            mediaControl.seek(position, new ResponseListener<Object>() {
                @Override
                public void onError(ServiceCommandError error) {
                    sendToClient(6, null);
                    startPositionTimer();
                }

                @Override
                public void onSuccess(Object object) {
                    sendToClient(15, null);
                    startPositionTimer();
                }
            });
        }
    }

    /**
     * The payload, if given, must be Serializable because of the cast below, and it is stored
     * under the "extra" key. A null payload sends a message with no data.
     */
    public void sendToClient(int what, Object param) {
        Message msg = Message.obtain(null, what);
        if (param != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("extra", (Serializable) param);
            msg.setData(bundle);
        }
        if (clientMessenger != null)
            try {

                AppLog.log("test1234123_try", "try");

                clientMessenger.send(msg);
            } catch (RemoteException e) {

                AppLog.log("test1234123_eeeee", String.valueOf(e));

                e.printStackTrace();
            }
    }

    /**
     * Launches a video and, on success, stores the launch session and media control that the later
     * control methods use.
     */
    private void playVideo(String address, MediaItem model)  throws JSONException {

        String iconUrl = ServerNetUtils.getFileUrl(this.context, model.getThumbnailPath());

        Log.e("ConnectionService", "playVideo: " + address);

        MediaInfo videoInfo = model.getTitle().contains(".mp4") || model.getTitle().contains(".flv") || model.getTitle().contains(".mkv")
                || model.getTitle().contains(".webm") || model.getTitle().contains(".3gp") || model.getTitle().contains(".rmvb") || model.getTitle().contains(".mov") || model.getTitle().contains(".ts")
                || model.getTitle().contains(".m3u8") ? new MediaInfo.Builder(address, "video/*").setTitle(model.getTitle()).setIcon(iconUrl).build()
                : new MediaInfo.Builder(address, "video/mp4").setTitle(model.getTitle()).setIcon(iconUrl).build();

        // A failed launch calls stopCast, then sends message 8 with the error text, and then
        // clears the notifications.
        mediaPlayer.playMedia(videoInfo, false, new MediaPlayer.LaunchListener() {

            @Override
            public void onSuccess(MediaPlayer.MediaLaunchObject object) {

                launchSession = object.launchSession;
                mediaControl = object.mediaControl;

                // subscribePlayState reads mediaControl, so it runs once this launch's control is
                // set.
                try {
                    subscribePlayState();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                isPlaying = true;
                MyApplication.Companion.getInstance().getStorage().setMediaPlaying(isPlaying);

                showNotification(model);
            }

            @Override
            public void onError(ServiceCommandError error) {

                AppLog.log("test12341231_error", String.valueOf(error));

                ConnectionService.this.stopCast();

                ConnectionService.this.sendToClient(8, String.valueOf(error));

                if (notificationManager != null) {
                    notificationManager.cancelAll();
                }
            }
        });
    }

    /**
     * Images keep the launch session but not a media control, so play, pause and seek have no
     * effect on them.
     */
    private void displayImage(String address, MediaItem model) {

        String iconUrl = ServerNetUtils.getFileUrl(this.context, model.getThumbnailPath());

        MediaInfo imageInfo = model.getTitle().contains(".jpg") || model.getTitle().contains(".jpeg") || model.getTitle().contains(".png") || model.getTitle().contains(".gif") || model.getTitle().contains(".bmp")
                ? new MediaInfo.Builder(address, "image/*").setTitle(model.getTitle()).setIcon(iconUrl).build()
                : new MediaInfo.Builder(address, "image/jpeg").setTitle(model.getTitle()).setIcon(iconUrl).build();


        mediaPlayer.displayImage(imageInfo, new MediaPlayer.LaunchListener() {
            @Override
            public void onSuccess(MediaPlayer.MediaLaunchObject object) {

                launchSession = object.launchSession;

                // The flag is taken from storage, which startAutoPlay sets to true, so a slide
                // shown during the slideshow draws the pause button.
                isPlaying = MyApplication.Companion.getInstance().getStorage().isMediaPlaying();

                showNotification(model);

                if (notificationManager != null) {
                    notificationManager.cancelAll();
                }
            }

            @Override
            public void onError(ServiceCommandError error) {
                AppLog.log("ConnectionService", "onError: " + error.getMessage());

                ConnectionService.this.stopCast();

                ConnectionService.this.sendToClient(8, String.valueOf(error));
                if (notificationManager != null) {
                    notificationManager.cancelAll();
                }
            }
        });
    }

    /**
     * Mirrors playVideo for audio. It stores the session and control, subscribes to play state,
     * and marks playback as started.
     */
    private void playAudio(String url, MediaItem model) throws JSONException {
        String iconUrl = ServerNetUtils.getFileUrl(this.context, model.getThumbnailPath());

        AppLog.log("iconurl1234_", iconUrl);

        MediaInfo audioInfo = model.getTitle().contains(".mp3") || model.getTitle().contains(".wav") || model.getTitle().contains(".ogg")
                || model.getTitle().contains(".flac")
                ? new MediaInfo.Builder(url, "audio/*").setTitle(model.getTitle()).setIcon(iconUrl).build()
                : new MediaInfo.Builder(url, "audio/mp3").setTitle(model.getTitle()).setIcon(iconUrl).build();


        mediaPlayer.playMedia(audioInfo, false, new MediaPlayer.LaunchListener() {
            @Override
            public void onSuccess(MediaPlayer.MediaLaunchObject object) {

                launchSession = object.launchSession;
                mediaControl = object.mediaControl;

                try {
                    subscribePlayState();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                isPlaying = true;
                MyApplication.Companion.getInstance().getStorage().setMediaPlaying(isPlaying);

                showNotification(model);
            }

            @Override
            public void onError(ServiceCommandError error) {

                AppLog.log("test12341231_error", String.valueOf(error));

                stopCast();

                sendToClient(8, String.valueOf(error));
                if (notificationManager != null) {
                    notificationManager.cancelAll();
                }
            }
        });
    }

    /**
     * Builds the media URL first, so an exception from buildMediaUrl leaves currentMedia
     * unchanged. Casting is then chosen by type: 1 is video, 2 is image, 3 is audio.
     */
    public void playMedia(MediaItem model) throws JSONException, UnsupportedEncodingException {
        String address = buildMediaUrl(model);

        AppLog.log("ConnectionService", "playCast: " + address);
        AppLog.log("device123422_" , address);
        AppLog.log("device123422_type", String.valueOf(model.getMediaType()));

        // currentMedia is replaced before the device check, so even without a device the
        // notification and play-state callbacks refer to this item.
        currentMedia = model;

        // Any type other than 1, 2 or 3 matches no branch and casts nothing.
        if (device != null) {
            if (model.getMediaType() == 1) {
                AppLog.log("ConnectionService", "playCast: " + currentMedia.getMediaType());
                // casting a video ends the image auto play
                if (autoPlayHandler != null) {
                    MyApplication.Companion.getInstance().getStorage().setAutoplayOn(false);
                    autoPlayHandler.removeCallbacks(autoPlayRunnable);
                }

                // A device that lacks the capability gets nothing cast, and the client receives
                // message 8 with a fixed compatibility text.
                if (device.hasCapability("MediaPlayer.Play.Video")) {
                    playVideo(address, model);
                } else {
                    sendToClient(8, "Your Device is not compatible with this feature");
                }
            } else if (currentMedia.getMediaType() == 2) {

                // Unlike the video and audio branches, casting an image leaves the slideshow
                // handler running, so slides keep advancing.
                if (device.hasCapability("MediaPlayer.Display.Image")) {
                    displayImage(address, model);
                    if (notificationManager != null) {
                        notificationManager.cancelAll();
                    }
                } else {
                    sendToClient(8, "Your Device is not compatible with this feature");
                }

            } else if (currentMedia.getMediaType() == 3) {

                // casting audio ends the image auto play
                if (autoPlayHandler != null) {
                    MyApplication.Companion.getInstance().getStorage().setAutoplayOn(false);
                    autoPlayHandler.removeCallbacks(autoPlayRunnable);
                }


                if (device.hasCapability("MediaPlayer.Play.Audio")) {

                    playAudio(address, model);
                } else {
                    sendToClient(8, "Your Device is not compatible with this feature");
                }

            }

        }
    }
}
