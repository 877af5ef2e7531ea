/*
 * Runs a remote player screen for media cast to a connected device. onCreate reads the shared
 * playlist and the chosen index from AppState and the launching intent. It then either binds to an
 * already running ConnectionService through localServiceConnection, which adopts the service's
 * playlist, or goes through playCast, which starts and binds the service through
 * serviceConnection; that path hands the playlist over and sends code 7. Buttons, the seek bar and
 * the media key send integer codes through sendMessage to the service's Messenger, and the service
 * answers through PlayerMessageHandler, which updates the play/pause buttons, progress and
 * duration, and may close the screen. service, serviceMessenger and bound are shared by both
 * connection callbacks; sendMessage delivers nothing until service and serviceMessenger are both
 * set.
 */
package com.tv.casting.lg.screenmirroring.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.castsdk.device.ConnectableDevice;
import com.castsdk.service.capability.MediaPlayer;
import com.google.android.gms.ads.nativead.NativeAd;
import com.tv.casting.lg.screenmirroring.R;
import com.tv.casting.lg.screenmirroring.app.MyApplication;
import com.tv.casting.lg.screenmirroring.nativeTemplate.TemplateView;
import com.tv.casting.lg.screenmirroring.service.ConnectionService;
import com.tv.casting.lg.screenmirroring.utils.AdManager;
import com.tv.casting.lg.screenmirroring.utils.AppLog;
import com.tv.casting.lg.screenmirroring.utils.AppState;
import com.tv.casting.lg.screenmirroring.utils.CustomDialogs;
import com.tv.casting.lg.screenmirroring.utils.DialogHelper;
import model.MediaItem;
import adstyle.AdStyles;

import java.io.Serializable;
import java.util.List;

public class RemotePlayerActivity extends BaseActivity {

    /**
     * Its max comes from duration code 16 and its progress from position code 17, so its units are
     * whatever the service reports; onStopTrackingTouch sends the progress back as code 15.
     */
    AppCompatSeekBar seekBar;
    TextView playButton, pauseButton, nextButton, prevButton, rewindButton, forwardButton, positionText, durationText;
    ProgressBar progressFrame;
    TextView messageText;
    private Dialog stopDialog;
    TemplateView templateView;

    /**
     * True between the start and the end of a touch drag on the seek bar.
     */
    private boolean seeking;

    Vibrator vibrator;
    private DialogHelper dialogHelper;
    private CustomDialogs disconnectHelper;
    Context context;
    /**
     * Built from the runtime class, so a subclass would log under its own simple name.
     */
    String logTag = getClass().getSimpleName();

    /**
     * The device's MediaPlayer capability, handed to the service in attachDevice along with the
     * device and replyMessenger.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Obtained from the bound service; sendMessage delivers only while this and service are both
     * non-null.
     */
    public Messenger serviceMessenger;
    /**
     * Holds the message most recently built by sendMessage; each call replaces it.
     */
    Message pendingMessage;

    /**
     * Last duration reported by code 16; null until that code arrives.
     */
    Integer durationMs;

    /**
     * Set when no service is running in onCreate and in localServiceConnection; playCast and the
     * forward and rewind buttons do nothing while it is null.
     */
    private ConnectableDevice device;
    private List<MediaItem> playlist;
    private int position;
    private MediaItem currentMedia;
    private String currentTitle;
    /**
     * Set by either connection callback and cleared on disconnect; it keeps bindService from being
     * called a second time.
     */
    private boolean bound = false;
    private ConnectionService service;
    /**
     * Mirrors the remote play state as reported by the service's reply codes; togglePlayPause and
     * the media key read it.
     */
    private boolean playing = false;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById and getHeader() are used below, or every
        // view lookup fails.
        setContentView(R.layout.dmp_activity);
        AppLog.setupWindow(this);
        context = RemotePlayerActivity.this;

        // Switches the shared header from its default bar to the media bar, showing only the stop
        // button among the action buttons.
        getHeader().mediaBar.setVisibility(View.VISIBLE);
        getHeader().defaultBar.setVisibility(View.GONE);
        getHeader().btnToolbarSearch.setVisibility(View.GONE);
        getHeader().btnSettings.setVisibility(View.GONE);
        getHeader().btnPremium.setVisibility(View.GONE);
        getHeader().btnStop.setVisibility(View.VISIBLE);

        seekBar = findViewById(R.id.seek_bar);
        playButton = findViewById(R.id.btn_play);
        pauseButton = findViewById(R.id.btn_pause);
        nextButton = findViewById(R.id.btn_next);
        prevButton = findViewById(R.id.btn_prev);
        rewindButton = findViewById(R.id.btn_rewind);
        forwardButton = findViewById(R.id.btn_forward);
        positionText = findViewById(R.id.txt_position);
        durationText = findViewById(R.id.txt_duration);
        progressFrame = findViewById(R.id.progress_frame);
        messageText = findViewById(R.id.txt_message);
        templateView = findViewById(R.id.my_template);
        seekBar.setOnSeekBarChangeListener(seekListener);
        // Must be fetched before vibrateOnce runs a few lines below, which uses it.
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        dialogHelper = new DialogHelper(this);
        disconnectHelper = new CustomDialogs(this);

        // Takes the AppState.mediaList reference itself, so it must be non-null here: isEmpty is
        // called on it before the null check further down.
        playlist = AppState.mediaList;
        vibrateOnce();
        if (!playlist.isEmpty()) {
            Log.e(logTag, "onCreate: " + playlist.size());
        }
        // The handler is created on the thread running onCreate, so replies passed to attachDevice
        // are handled on the UI thread and can touch views.
        replyMessenger = new Messenger(new PlayerMessageHandler());

        Intent intent = getIntent();
        // Without extras, position stays 0, and no media is loaded or cast.
        if (intent.getExtras() != null) {
            // The index defaults to 0 and must lie within the playlist, because playlist.get is
            // called with it directly.
            position = intent.getIntExtra("position", 0);
            if (playlist != null && !playlist.isEmpty()) {
                currentMedia = playlist.get(position);
                currentTitle = currentMedia.getTitle();
                AppState.currentMedia = currentMedia;
                getHeader().titleText.setText("" + currentTitle);
                // With no stored device nothing is cast, but every listener below is still
                // attached.
                if (AppState.device == null) {
                    mediaPlayer = null;
                } else {
                    messageText.setVisibility(View.VISIBLE);
                    // Only when the connected service names include that name are rewind and
                    // forward shown, with the seek bar's touches consumed.
                    if(AppState.device.getConnectedServiceNames().contains("Roku")){
                        rewindButton.setVisibility(View.VISIBLE);
                        forwardButton.setVisibility(View.VISIBLE);
                        // seeking by touch is blocked on Roku; rewind/forward buttons are used instead
                        seekBar.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return true;
                            }
                        });
                    }else {
                        rewindButton.setVisibility(View.GONE);
                        forwardButton.setVisibility(View.GONE);
                    }
                    mediaPlayer = AppState.device.getCapability(MediaPlayer.class);
                    if (AppState.device.isConnected()) {

                        // Binding with flags 0 does not create the service, so this only attaches
                        // to the instance already running; localServiceConnection then restores
                        // the player from the service's own playlist.
                        if (AppLog.isServiceRunning(context, ConnectionService.class)) {
                            AppLog.log("serviceStatus1234_isServiceRunning", "ifffff");
                            Intent serviceIntent = new Intent(context, ConnectionService.class);
                            if (!bound) {
                                context.bindService(serviceIntent, localServiceConnection, 0);
                            }
                        } else {
                            AppLog.log("serviceStatus1234_isServiceRunning", "elseeee");
                            AppLog.log("serviceStatus1234_running", "stopping");
                            // Copying the device lets playCast below go ahead, which will start
                            // and bind a new service.
                            device = AppState.device;
                            updateConnectionViews();
                        }

                        // In the running-service branch, device has not been set yet because
                        // binding finishes later, so this playCast does nothing and
                        // onServiceConnected restores the state instead.
                        currentMedia = playlist.get(position);
                        playCast(currentMedia, playlist, position);
                    }
                }
            }
        } else {
            position = 0;
        }

        playButton.setOnClickListener(playClickListener);
        pauseButton.setOnClickListener(pauseClickListener);
        getHeader().btnStop.setOnClickListener(stopClickListener);
        getHeader().backButton.setOnClickListener(stopClickListener);
        nextButton.setOnClickListener(nextClickListener);
        prevButton.setOnClickListener(prevClickListener);
        // Runs again here so the header's cast button is right even when the device branch above
        // was skipped.
        updateConnectionViews();
        // The connected-state button confirms a disconnect and the disconnected-state button opens
        // device selection, each only after an interstitial ad closes.
        getHeader().castOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdManager.Companion.showInterstitialAd(RemotePlayerActivity.this, false, new AdManager.Companion.OnAdClosedListener() {
                    @Override
                    public void onAdClosed() {
                        showDisconnectConfirm();
                    }
                });

            }
        });
        getHeader().castOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdManager.Companion.showInterstitialAd(RemotePlayerActivity.this, false, new AdManager.Companion.OnAdClosedListener() {
                    @Override
                    public void onAdClosed() {
                        onCastButtonClick();
                    }
                });

            }
        });
        // Forward sends code 4 and rewind code 5, each with the current media, and only while the
        // device is connected.
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (device == null) return;
                if (device.isConnected()) {
                    sendMessage(4, currentMedia);
                    return;
                }
            }
        });
        rewindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (device == null) return;
                if (device.isConnected()) {
                    sendMessage(5, currentMedia);
                    return;
                }
            }
        });
    }

    /**
     * Sends stop code 3 with the current media only while the device is connected, then closes the
     * screen either way; the stop dialog's yes action and error code 8 both come here.
     */
    private void disconnectAndFinish() {
        if (device != null && device.isConnected()) {
            sendMessage(3, currentMedia);

        }
        finish();
    }

    /**
     * Gives a 50 ms vibration, once on opening the screen.
     */
    private void vibrateOnce() {

        vibrator.vibrate(50);
    }

    /**
     * && binds tighter than ||, so an active cast alone shows the disconnect button even when
     * AppState.device is null.
     */
    private void updateConnectionViews() {


        if (AppState.device != null && AppState.device.isConnected() || AppState.deviceConnected) {

            // Connected state
            getHeader().castOnButton.setVisibility(View.VISIBLE);

            getHeader().castOffButton.setVisibility(View.GONE);

        } else {

            // Disconnected default
            getHeader().castOffButton.setVisibility(View.VISIBLE);

            getHeader().castOnButton.setVisibility(View.GONE);

        }
    }

    /**
     * Refreshes the header, then opens the device sheet on MediaActivity's instance if the app has
     * discovered devices; otherwise it shows a connection-issue dialog whose secondary action
     * opens the same sheet and whose primary action does nothing.
     */
    private void onCastButtonClick() {

        updateConnectionViews();

        // Relies on MediaActivity.getInstance() returning a live activity when the sheet is shown.
        if (MyApplication.Companion.getInstance().getDevices() != null && !MyApplication.Companion.getInstance().getDevices().isEmpty()) {
            MediaActivity.getInstance().showDeviceSheet();
        } else {

            dialogHelper.showConnectionDialog(context, getResources().getString(R.string.str_device_connection_issue_msg), new DialogHelper.BottomSheetListener() {
                @Override
                public void onPrimary(Dialog dialog) {

                }

                @Override
                public void onSecondary(Dialog dialog) {
                    MediaActivity.getInstance().showDeviceSheet();
                }
            });

        }
    }


    //------------------------------------------ Stop dialog
    private void showStopDialog() {
        // Closing any earlier dialog first keeps only one stop dialog on screen.
        if  (stopDialog != null && stopDialog.isShowing()) {
            stopDialog.dismiss();
        }

        stopDialog = new Dialog(context, R.style.ThemeDialog);
        stopDialog.setContentView(R.layout.dialog_for_stop_player);
        // Not cancelable, so back presses and outside touches leave it open; only yes or no closes
        // it.
        stopDialog.setCancelable(false);
       FrameLayout yesButton= stopDialog.findViewById(R.id.btnYes);
       FrameLayout noButton= stopDialog.findViewById(R.id.btnNo);


       // Selection state is used as the highlight. The touch listeners move it and return false,
       // so the click listeners below still fire.
       yesButton.setSelected(true);
       noButton.setSelected(false);

        yesButton.setOnTouchListener(new View.OnTouchListener() {
           @Override
           public boolean onTouch(View view, MotionEvent motionEvent) {
               yesButton.setSelected(true);
               noButton.setSelected(false);
               return false;
           }
       });
        noButton.setOnTouchListener(new View.OnTouchListener() {
           @Override
           public boolean onTouch(View view, MotionEvent motionEvent) {
               yesButton.setSelected(false);
               noButton.setSelected(true);

               return false;
           }
       });

        // Yes closes the dialog, shows an interstitial, and stops and closes the screen only after
        // the ad closes.
        yesButton.setOnClickListener(v -> {
            stopDialog.dismiss();
            AdManager.Companion.showInterstitialAd(RemotePlayerActivity.this, false, new AdManager.Companion.OnAdClosedListener() {
                @Override
                public void onAdClosed() {
                    disconnectAndFinish();
                }
            });
        });

        noButton.setOnClickListener(v -> stopDialog.dismiss());

        // Stretches the dialog window to the full screen.
        stopDialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);

        stopDialog.show();
    }

    //------------------------------------------ SeekBar
    public SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            seeking = true;
            // Secondary progress marks where the drag began until the touch ends, when it is reset
            // to 0.
            seekBar.setSecondaryProgress(seekBar.getProgress());
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            seeking = false;
            seekBar.setSecondaryProgress(0);
            // The progress goes out as an Integer, so sendMessage stores it with putInt under the
            // key "model".
            sendMessage(15, seekBar.getProgress());
        }
    };

    @SuppressLint("SetTextI18n")
    private void playNext() {
        // Advances only while a later item exists. With 5 items, position 3 becomes 4, and at 4
        // the toast shows instead.
        if (position < playlist.size() - 1) {
            position++;
            AppLog.log("onNext123_position", String.valueOf(position));
            // The bound comes from the playlist field and the item from AppState.mediaList, so
            // both must hold the same items for the index to match.
            currentMedia = AppState.mediaList.get(position);
            AppState.currentMedia = currentMedia;
            // The header keeps its old title unless the new one is non-null, non-empty and not the
            // text "null" in any case.
            if (currentMedia != null && currentMedia.getTitle() != null && !currentMedia.getTitle().equalsIgnoreCase("null") && !currentMedia.getTitle().isEmpty())
                showTitle(currentMedia.getTitle()+"");
            // Without a connected device only the index, the stored media and the title move on;
            // nothing is cast.
            if (AppState.device != null && AppState.device.isConnected()) {
                playCast(currentMedia, playlist, position);
            }
        } else {
            // Media type 1 picks the video message; any other type, or no current media, picks the
            // audio one.
            Toast.makeText(context, currentMedia != null && currentMedia.getMediaType() == 1 ? getResources().getString(R.string.str_no_next_video) : getResources().getString(R.string.str_no_next_audio), Toast.LENGTH_SHORT).show();
        }
    }

    //------------------------------------------ NEXT
    public View.OnClickListener nextClickListener = new View.OnClickListener() {
        // The move to the next item waits until the interstitial closes, whether or not one was
        // shown.
        @Override
        public void onClick(View view) {
            AdManager.Companion.showInterstitialAd(RemotePlayerActivity.this, false, new AdManager.Companion.OnAdClosedListener() {
                @Override
                public void onAdClosed() {
                    playNext();
                }
            });

        }
    };

    @SuppressLint("SetTextI18n")
    private void playPrevious() {
        // Steps back only while position is above 0; at 0 the matching "no previous" toast shows.
        if (position > 0) {
            position--;
            AppLog.log("position12345_btn_swipe_left1111", String.valueOf(position));
            // Uses the same index lookup rule as playNext, so AppState.mediaList and the playlist
            // field must agree.
            currentMedia = AppState.mediaList.get(position);
            AppState.currentMedia = currentMedia;
            if (currentMedia != null && currentMedia.getTitle() != null && !currentMedia.getTitle().equalsIgnoreCase("null") && !currentMedia.getTitle().isEmpty())
                showTitle(currentMedia.getTitle()+"");

            if (AppState.device != null && AppState.device.isConnected()) {
                playCast(currentMedia, playlist, position);
            }
        } else {
            Toast.makeText(context, currentMedia != null && currentMedia.getMediaType() == 1 ? getResources().getString(R.string.str_no_prev_video) : getResources().getString(R.string.str_no_prev_audio), Toast.LENGTH_SHORT).show();
        }
    }

    private void showTitle(String title) {
        getHeader().titleText.setText(title);
    }

    //------------------------------------------ PREVIOUS
    public View.OnClickListener prevClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The move to the previous item waits for the interstitial to close, as next does.
            AdManager.Companion.showInterstitialAd(RemotePlayerActivity.this, false, new AdManager.Companion.OnAdClosedListener() {
                @Override
                public void onAdClosed() {
                    playPrevious();
                }
            });
        }
    };

    //------------------------------------------ Binding to an already running service
    public ServiceConnection localServiceConnection = new ServiceConnection() {
        // Used when a service was already running. The activity takes the service's playlist,
        // index and media rather than pushing its own, pushes them back through setPlaylist, and
        // restores the playing flag from storage.
        public void onServiceConnected(ComponentName className, IBinder binder) {
            AppLog.log("serviceStatus1234_service_connection", "service_connection");
            ConnectionService.LocalBinder localBinder = (ConnectionService.LocalBinder) binder;
            service = localBinder.getService();
            serviceMessenger = service.getMessenger();
            device = AppState.device;
            // Reads the device again from AppState, because the field may not have been set before
            // this binding finished.
            mediaPlayer = AppState.device == null ? null : AppState.device.getCapability(MediaPlayer.class);
            updateConnectionViews();
            service.attachDevice(device, mediaPlayer, replyMessenger);
            AppLog.log("serviceStatus1234_mService", String.valueOf(service));
            bound = true;
            playing = MyApplication.Companion.getInstance().getStorage().isMediaPlaying();
            playlist = service.getPlaylist();
            position = service.getPlaylistIndex();
            currentMedia = service.getCurrentMedia();
            service.setPlaylist(currentMedia, playlist, position);
            AppLog.log("mediaModel1234_model", String.valueOf(currentMedia));
            // The play/pause buttons are refreshed only when the service already holds a current
            // media item.
            if (currentMedia != null) {
                AppLog.log("PREPARED1234", "11111");
                togglePlayPause();
            }
        }

        // Clears only the service references and the flag; device, mediaPlayer and the playlist
        // keep their values.
        public void onServiceDisconnected(ComponentName arg0) {
            AppLog.log("serviceStatus1234_onServiceDisconnected", "onServiceDisconnected");
            service = null;
            bound = false;
            serviceMessenger = null;
        }
    };

    //------------------------------------------ Connection
    public ServiceConnection serviceConnection = new ServiceConnection() {
        // Used for a freshly started service. serviceMessenger must be set before sendMessage
        // below, or code 7, which starts playback of the current media, would be dropped.
        public void onServiceConnected(ComponentName className, IBinder binder) {
            AppLog.log("serviceStatus1234_service_connection", "service_connection");
            ConnectionService.LocalBinder localBinder = (ConnectionService.LocalBinder) binder;
            service = localBinder.getService();
            serviceMessenger = service.getMessenger();
            bound = true;
            // Hands over device, mediaPlayer and replyMessenger, then the activity's playlist, so
            // the service knows what to play before code 7 arrives.
            service.attachDevice(device, mediaPlayer, replyMessenger);
            service.setPlaylist(currentMedia, playlist, position);
            AppLog.log("serviceStatus1234_mService", service.toString());
            sendMessage(7, currentMedia);
        }

        public void onServiceDisconnected(ComponentName arg0) {
            AppLog.log("serviceStatus1234_onServiceDisconnected", "onServiceDisconnected");
            service = null;
            bound = false;
            serviceMessenger = null;
        }
    };

    //------------------------------------------ play service
    private Messenger replyMessenger;

    /**
     * Codes 1 and 9 mark playing. Codes 2, 4, 5 and 10 mark paused. Code 3 (the cast stopped) closes the screen,
     * and code 8 toasts the error and closes it. All payloads come under the "extra" key.
     */
    @SuppressLint("HandlerLeak")
    class PlayerMessageHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    playing = true;
                    progressFrame.setVisibility(View.GONE);
                    AppLog.log("PREPARED1234", "77777");
                    togglePlayPause();
                    break;
                case 2:
                    playing = false;
                    AppLog.log("PREPARED1234", "8888888");
                    togglePlayPause();
                    break;
                case 3:
                    playing = false;
                    AppLog.log("PREPARED1234", "999999");
                    togglePlayPause();
                    finish();
                    break;
                case 4:
                    playing = false;
                    AppLog.log("PREPARED1234", "101010");
                    togglePlayPause();
                    break;
                case 5:
                    playing = false;
                    AppLog.log("PREPARED1234", "121212");
                    togglePlayPause();
                    break;
                case 9:
                    playing = true;
                    AppLog.log("PREPARED1234", "131313");
                    togglePlayPause();
                    break;
                case 10:
                    playing = false;
                    AppLog.log("PREPARED1234", "141414");
                    togglePlayPause();
                    break;
                case 13:
                    // Code 13 shows the loading frame; code 1 hides it again once playback is
                    // reported.
                    progressFrame.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    // Code 6 shows a toast only when the payload is a String; other payloads are
                    // ignored.
                    Serializable extra = message.getData().getSerializable("extra");
                    if (extra instanceof String) AppLog.showToast(context, (String) extra);
                    break;
                case 8:
                    playing = false;
                    // Code 8's payload is cast straight to String before being shown.
                    String error = (String) message.getData().getSerializable("extra");
                    Toast.makeText(context, error, Toast.LENGTH_LONG).show();
                    disconnectAndFinish();
                    break;
                case 16:
                    // Code 16 stores the duration even when it is null, but sets the seek bar max
                    // and duration text only for a non-null value.
                    Serializable duration = message.getData().getSerializable("extra");
                    durationMs = (Integer) duration;
                    if (duration != null) {
                        seekBar.setMax(((Integer) duration).intValue());
                        durationText.setText(AppLog.formatDuration(((Integer) duration).intValue()));
                    }
                    break;
                case 17:
                    Serializable playPosition = message.getData().getSerializable("extra");
                    // Code 17 skips any payload that is not an Integer, leaving the position text
                    // and seek bar unchanged.
                    if (playPosition instanceof Integer) {

                        positionText.setText(AppLog.formatDuration(((Integer) playPosition).intValue()));
                        AppLog.log(logTag, "handleMessage: " + positionText.getText().toString() + " ===  Duration " + durationText.getText().toString());
                        seekBar.setProgress(((Integer) playPosition).intValue());
                    }


                    break;
                case 11:
                    // Code 11 only logs the media type of a reported MediaItem.
                    Serializable reportedMedia = message.getData().getSerializable("extra");
                    if (reportedMedia instanceof MediaItem)
                        AppLog.log("current53445_getMedia_type", String.valueOf(((MediaItem) reportedMedia).getMediaType()));
                    break;

                case 7:
                    AppLog.log("test1234123_baseDataBase", "play");
                    Serializable playedMedia = message.getData().getSerializable("extra");

                    // Code 7 marks playing for any media type except 2; for type 2 the flag is
                    // left as it was.
                    if (playedMedia instanceof MediaItem && ((MediaItem) playedMedia).getMediaType() != 2) {
                        playing = true;
                    }
                    AppLog.log("PREPARED1234", "6666");
                    break;

                case 18:
                    // Code 18 asks what to do after a disconnect. No stops the service, clears the
                    // device and state, and stays on this screen. Yes stops the service and opens
                    // MediaActivity on videos for media type 1 or audios otherwise, then closes
                    // this screen; context is this activity, so the cast to Activity holds.
                    new DialogHelper(context).showDisconnectedDialog(context, new DialogHelper.DisconnectListener() {
                        @Override
                        public void onNo(Dialog dialog) {
                            playing = false;
                            service = null;
                            bound = false;
                            AppState.device = null;
                            Intent intent = new Intent(context, ConnectionService.class);
                            context.stopService(intent);
                            updateConnectionViews();
                        }

                        @Override
                        public void onYes(Dialog dialog) {
                            Intent intent = new Intent(context, ConnectionService.class);
                            context.stopService(intent);
                            Intent mediaIntent = currentMedia != null && currentMedia.getMediaType() == 1 ? MediaActivity.createIntent(context, getString(R.string.menu_videos), "Videos")
                                    : MediaActivity.createIntent(context, getString(R.string.menu_audios), "Audios");
                            context.startActivity(mediaIntent);
                            ((Activity) context).finish();
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Shows exactly one of the play and pause buttons: pause while playing, play otherwise.
     */
    public void togglePlayPause() {
        AppLog.log("PREPARED1234_", "togglePlayPause");
        AppLog.log("PREPARED1234_", String.valueOf(playing));
        if (playing) {
            pauseButton.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);
        } else {
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
        }
    }

    public View.OnClickListener playClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            AppLog.log("click1224_local_btn_pause", "playListener1111");
            // Neither play nor pause changes the playing flag here; the buttons switch when the
            // service replies with a state code.
            sendMessage(1, null);
        }
    };

    public View.OnClickListener pauseClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            sendMessage(2, null);
        }
    };
    /**
     * The stop button and the header's back button both open the stop dialog.
     */
    public View.OnClickListener stopClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            showStopDialog();
        }
    };

    /**
     * Does not call super, so the back key never closes the screen directly; it goes through the
     * stop dialog.
     */
    @Override
    public void onBackPressed() {
        showStopDialog();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLog.log(logTag, "onDestroy() is called");
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AppLog.log(logTag, "onKeyDown: keyCode" + keyCode);
        AppLog.log(logTag, "onKeyDown: event" + event.getKeyCode());
        AppLog.log(logTag, "onKeyDown: event" + event.getAction());

        // Only the play/pause media key is handled. Because playing changes only when the service
        // replies, togglePlayPause here redraws the old state, and super still gets the key.
        if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            // Handle media play/pause key: code 2 pauses, code 1 plays, as the buttons do
            sendMessage(playing ? 2 : 1, null);
            togglePlayPause();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLog.log(logTag, "onPause() was called");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Preloads an interstitial on every resume, so later showInterstitialAd calls can find
        // one, and reloads the native ad.
        AdManager.Companion.loadInterstitialWithFallback(this);
        loadNativeAd();
    }

    @Override
    protected void onStop() {
        AppLog.log(logTag, "onStop() was called");
        super.onStop();
    }

    NativeAd nativeAd;

    /**
     * On failure the template is made INVISIBLE, so it keeps its layout space. On success the ad
     * reference is kept and shown with default styles.
     */
    public void loadNativeAd() {

        AdManager.Companion.loadNativeAdWithFallback(this, new AdManager.Companion.NativeCallback() {
            @Override
            public void onCallbackFailed() {
                templateView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onNativeLoaded(NativeAd ad) {
                nativeAd = ad;
                templateView.setVisibility(View.VISIBLE);
                AdStyles styles = new AdStyles.AdStylesBuilder().build();

                templateView.setStyles(styles);
                templateView.setNativeAd(ad);
            }
        });

    }

    //------------------------------------------disconnect device
    public void showDisconnectConfirm() {
        // disconnectHelper is created in onCreate, so after that the dialog always shows.
        if (disconnectHelper != null)
            disconnectHelper.showStopCastDialog(context, new CustomDialogs.StopCastListener() {
                @Override
                public void onCancel(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onConfirm(Dialog dialog) {

                    // Code 3 goes out before the device is cleared, while the service references
                    // still exist. Then the device disconnects, AppState is cleared and the header
                    // refreshed, and the screen closes after the interstitial, called here with
                    // true.
                    sendMessage(3, null);


                    if (AppState.device != null && AppState.device.isConnected()) {
                        AppState.device.disconnect();
                        AppState.device = null;
                    }
                    AppState.currentMedia = null;
                    updateConnectionViews();

                    dialog.dismiss();
                    AdManager.Companion.showInterstitialAd(RemotePlayerActivity.this, true, new AdManager.Companion.OnAdClosedListener() {
                        @Override
                        public void onAdClosed() {
                            finish();
                        }
                    });
                }
            });
    }

    /**
     * startService keeps the service running beyond the binding, and because it was just started,
     * binding with flags 0 attaches once it is created; serviceConnection then finishes the setup.
     */
    public void startAndBindService() {
        AppLog.log("test12341231_onServiceStart", "onServiceStart");
        Intent serviceIntent = new Intent(context, ConnectionService.class);

        // Start the service
        context.startService(serviceIntent);
        if (!bound) {
            context.bindService(serviceIntent, serviceConnection, 0);
        }
    }

    /**
     * Does nothing when device is null. Otherwise it records the playlist, index and media, then
     * either starts and binds the service, where code 7 follows in serviceConnection, or updates
     * the bound service's playlist and sends code 7 at once.
     */
    public void playCast(MediaItem model, List<MediaItem> list, int playAt) {

        if (device != null) {
            playlist = list;
            position = playAt;
            currentMedia = model;
            AppLog.log("serviceStatus1234_playCast", "playCast");

            // Media type 2 (an image) sets the stored started-from-image flag; any other type
            // clears it.
            MyApplication.Companion.getInstance().getStorage().setServiceStartedFromImage(model.getMediaType() == 2);
            if (service == null && !bound) {
                AppLog.log("serviceStatus1234_mService", "mService");
                startAndBindService();
            } else {
                AppLog.log("serviceStatus1234_else", "else");
                service.setPlaylist(currentMedia, list, position);
                sendMessage(7, model);
            }
        }
    }

    /**
     * Builds a new Message for each call with the given code. A MediaItem is stored as
     * Serializable and an Integer with putInt, both under "model"; any other payload type is left
     * out, and the message still goes without data. Nothing is sent unless service and
     * serviceMessenger are both set, and a RemoteException is only logged.
     */
    public void sendMessage(int what, Object extra) {
        AppLog.log("test12341231_playclicked", "clickaks");
        AppLog.log("test12341231_playclicked", String.valueOf(what));

        pendingMessage = Message.obtain(null, what);
        // Each message carries its own reply handler, created on the calling thread's looper;
        // callers here run on the UI thread.
        pendingMessage.replyTo = new Messenger(new PlayerMessageHandler());
        if (extra != null) {
            Bundle data = new Bundle();

            if (extra instanceof MediaItem) {
                data.putSerializable("model", (MediaItem) extra);
            } else if (extra instanceof Integer) {
                data.putInt("model", (Integer) extra);
            }
            pendingMessage.setData(data);
        }
        AppLog.log("test12341231_playclicked", String.valueOf(service));
        AppLog.log("test12341231_playclicked", String.valueOf(serviceMessenger));
        if (service != null && serviceMessenger != null) {
            try {
                serviceMessenger.send(pendingMessage);

            } catch (RemoteException e) {
                AppLog.log("test1234123_eeeee", String.valueOf(e));
                e.printStackTrace();
            }
        }
    }


}
