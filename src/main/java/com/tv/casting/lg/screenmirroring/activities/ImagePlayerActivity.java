/*
 * Shows a list of images in a swipeable pager with a horizontal thumbnail strip and, while a cast
 * device is connected, sends the selected image to ConnectionService for playback on that device.
 * The list comes from AppState.mediaList and the start index from the "position" intent extra. The
 * pager's page-change callback keeps position, the header title, the thumbnail selection and the
 * cast in step. The service is reached either by binding to a running instance (bindConnection,
 * which reads the playlist back from it) or by starting and then binding it (startConnection,
 * which pushes this screen's playlist and sends play). Commands go out as Messages through
 * serviceMessenger, and replies come back to IncomingHandler, which updates isPlaying and the
 * play/pause buttons; a slideshow Handler advances the pager on a timer whose length is read from
 * storage.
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
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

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

import app.ui.adapter.ImageAdapter;
import app.ui.adapter.ImagePagerAdapter;

import model.MediaItem;

import adstyle.AdStyles;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImagePlayerActivity extends BaseActivity {
    String tag = getClass().getSimpleName();
    Context context;
    MediaItem mediaItem;
    /**
     * Starts empty so size checks have a list before onCreate runs; onCreate then points it at the
     * AppState.mediaList object, and bindConnection or playCast may later swap in the service's
     * playlist or the list passed in.
     */
    private List<MediaItem> mediaItems = new ArrayList<>();
    TextView leftArrow, rightArrow, playButton, pauseButton, nextButton, prevButton;
    /**
     * Index of the image on screen; written by the page callback, the prev/next handlers, the
     * slideshow tick, bindConnection and playCast, and handed to the service together with the
     * playlist.
     */
    private int position;
    ViewPager viewPager;
    RecyclerView thumbnailRecycler;
    private MediaPlayer mediaPlayer;
    private ConnectionService service;
    /**
     * Set only in the two connection callbacks and cleared on disconnect; sendMessage sends
     * nothing while this or service is null.
     */
    public Messenger serviceMessenger;
    Message outgoingMessage;
    private boolean isPlaying, isConnected;
    private DialogHelper dialogManager;
    /**
     * Set true only inside the connection callbacks, so it stays false until a bind has actually
     * completed; it keeps bindService from being called a second time.
     */
    private boolean isServiceBound = false;
    /**
     * Stays null until the first startSlideshow, so every removeCallbacks on it checks for null
     * first.
     */
    private Handler slideshowHandler;
    /**
     * isPlayingImage gates updatePlayState; isSlideshowOn picks which of play or pause it shows.
     */
    boolean isPlayingImage = false, isSlideshowOn = false;
    ImageAdapter imageAdapter;
    private String title;
    /**
     * Kept in a field so a second open can dismiss the dialog still on screen instead of stacking
     * another.
     */
    private Dialog stopDialog;
    private CustomDialogs customDialogs;
    private ConnectableDevice device;
    /**
     * Given to the service through attachDevice so the service can post replies to
     * IncomingHandler.
     */
    Messenger clientMessenger;
    TemplateView nativeTemplate;
    NativeAd nativeAd;

    /**
     * Used when the service is already running: it attaches the current device, then reads the
     * playlist, index and current media back from the service instead of pushing this screen's,
     * and calls setPlaylist with those same values.
     */
    public ServiceConnection bindConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            AppLog.log("serviceStatus1234_service_connection", "service_connection");
            // The cast only holds for a binder of type ConnectionService.LocalBinder, which a
            // same-process bind returns; any other binder type throws ClassCastException here.
            ConnectionService.LocalBinder localBinder = (ConnectionService.LocalBinder) binder;
            service = localBinder.getService();
            serviceMessenger = service.getMessenger();
            device = AppState.device;
            // With no device in AppState, the media player capability stays null and is passed to
            // the service as null.
            mediaPlayer = (device == null) ? null :
                    device.getCapability(MediaPlayer.class);
            updateConnectionViews();
            service.attachDevice(device, mediaPlayer, clientMessenger);
            AppLog.log("serviceStatus1234_mService", String.valueOf(service));
            isServiceBound = true;
            isPlaying = MyApplication.Companion.getInstance().getStorage().isMediaPlaying();
            // These three reads overwrite the list, index and item chosen in onCreate with the
            // service's own, so the fields follow what the service holds; the pager is not moved
            // here.
            mediaItems = service.getPlaylist();
            position = service.getPlaylistIndex();
            mediaItem = service.getCurrentMedia();
            service.setPlaylist(mediaItem, mediaItems, position);
            AppLog.log("mediaModel1234_model", String.valueOf(mediaItem));
            // Update UI
            if (device != null) {
                AppLog.log(tag, "onServiceConnected: " + mediaItem.getMediaType());
                // Marks image playback active so updatePlayState below may swap buttons; when the
                // device is attached but not connected, both flags keep their earlier values.
                if (device.isConnected()) {
                    isPlayingImage = true;
                    isConnected = true;
                }
                AppLog.log("PREPARED1234", "11111");
                updatePlayState();
            }
        }

        // Android calls this only when the connection is lost, not on a normal unbind; clearing
        // the fields makes sendMessage stop sending and lets playCast take its start-and-bind path
        // again.
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            AppLog.log("serviceStatus1234_onServiceDisconnected", "onServiceDisconnected");
            service = null;
            isServiceBound = false;
            serviceMessenger = null;
        }
    };
    /**
     * Used when this screen starts the service itself: unlike bindConnection it pushes this
     * screen's device, playlist and index into the service and then sends play for mediaItem at
     * once.
     */
    public ServiceConnection startConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            AppLog.log("serviceStatus1234_service_connection", "service_connection");
            ConnectionService.LocalBinder localBinder = (ConnectionService.LocalBinder) binder;
            service = localBinder.getService();
            serviceMessenger = service.getMessenger();
            isServiceBound = true;
            // mediaPlayer here is the capability resolved in onCreate, not one re-read from the
            // device.
            service.attachDevice(AppState.device, mediaPlayer, clientMessenger);
            service.setPlaylist(mediaItem, mediaItems, position);
            AppLog.log("serviceStatus1234_mService", String.valueOf(service));
            // 7: play
            sendMessage(7, mediaItem);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            AppLog.log("serviceStatus1234_onServiceDisconnected", "onServiceDisconnected");
            service = null;
            isServiceBound = false;
            serviceMessenger = null;
        }
    };
    /**
     * These click listeners run their action from the interstitial's ad-closed callback, so the
     * slideshow or pager changes only after that callback fires.
     */
    public View.OnClickListener onPlayClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AdManager.Companion.showInterstitialAd(ImagePlayerActivity.this, false, new AdManager.Companion.OnAdClosedListener() {
                @Override
                public void onAdClosed() {
                    startSlideshow();
                }
            });
        }
    };
    public View.OnClickListener onPauseClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AdManager.Companion.showInterstitialAd(ImagePlayerActivity.this, false, new AdManager.Companion.OnAdClosedListener() {
                @Override
                public void onAdClosed() {
                    pauseSlideshow();
                }
            });
        }
    };
    /**
     * Goes straight to the confirmation dialog; the ad call is made by the dialog's own Yes and No
     * buttons.
     */
    public View.OnClickListener onStopPlayerClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showStopPlayerDialog();
        }
    };
    public View.OnClickListener onPrevClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AdManager.Companion.showInterstitialAd(ImagePlayerActivity.this, false, new AdManager.Companion.OnAdClosedListener() {
                @Override
                public void onAdClosed() {
                    showPreviousImage();
                }
            });
        }
    };
    public View.OnClickListener onNextClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AdManager.Companion.showInterstitialAd(ImagePlayerActivity.this, false, new AdManager.Companion.OnAdClosedListener() {
                @Override
                public void onAdClosed() {
                    goToNextImage();
                }
            });
        }
    };

    /**
     * Shows pause, then schedules the first tick after the stored duration in seconds, e.g. a
     * stored 3 posts the runnable 3000 ms later. The autoplay flag is persisted, and the duration
     * is also cached in AppState.slideshowInterval.
     */
    private void startSlideshow() {
        // Only an index equal to the list size blocks the start, with a toast.
        if (position == mediaItems.size()) {
            Toast.makeText(context, getResources().getString(R.string.str_no_next_image), Toast.LENGTH_LONG).show();
            return;
        } else {
            pauseButton.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);
        }
        isSlideshowOn = true;
        // A no-argument Handler binds to the looper of the thread calling startSlideshow, so ticks
        // run on that thread and may touch views only if it is the UI thread.
        slideshowHandler = new Handler();
        MyApplication.Companion.getInstance().getStorage().setAutoplayOn(isSlideshowOn);
        // The chained assignment caches the duration in AppState.slideshowInterval and keeps a
        // local copy for the first delay.
        int delayInSeconds = AppState.slideshowInterval = MyApplication.Companion.getInstance().getStorage().getImageSlideShowDuration();
        if (slideshowHandler != null) {
            slideshowHandler.postDelayed(slideshowRunnable, delayInSeconds * 1000);
        }
    }

    /**
     * Position is advanced before the pager moves. The next tick is scheduled before the end
     * check, so the removeCallbacks below cancels that just-posted tick when the last count is
     * reached.
     */
    Runnable slideshowRunnable = new Runnable() {
        @Override
        public void run() {
            position++;
            // The bound is the thumbnail adapter's item count.
            if (position <= imageAdapter.getItemCount()) {
                AppLog.log(tag, "run: " + position);
                AppLog.log("position12345_btn_swipe_right111", String.valueOf(position));
                viewPager.setCurrentItem(position);
                // The duration is read again on each tick, so a value changed in storage while the
                // slideshow runs applies from the next tick.
                AppState.slideshowInterval = MyApplication.Companion.getInstance().getStorage().getImageSlideShowDuration();

                slideshowHandler.postDelayed(this, AppState.slideshowInterval * 1000);
                if (position == imageAdapter.getItemCount()) {
                    slideshowHandler.removeCallbacks(this);
                    pauseButton.setVisibility(View.GONE);
                    playButton.setVisibility(View.VISIBLE);
                }

            }
        }
    };


    /**
     * Moving the pager fires onPageSelected, which updates the title, the thumbnails and the cast;
     * at index 0 only a toast is shown.
     */
    private void showPreviousImage() {
        if (position > 0) {
            position--;
            AppLog.log("position12345_btn_swipe_left1111", String.valueOf(position));
            viewPager.setCurrentItem(position);
        } else {
            Toast.makeText(context, getResources().getString(R.string.str_no_prev_image), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends stop only while the field device is set and connected, cancels pending slideshow ticks
     * so none fire after the activity ends, then finishes.
     */
    private void exitPlayer() {
        if (device != null && device.isConnected()) {
            // 3: stop
            sendMessage(3, mediaItem);
        }
        if (slideshowHandler != null) slideshowHandler.removeCallbacks(slideshowRunnable);
        finish();
    }

    /**
     * After this call exactly one of the castOn and castOff header buttons is visible.
     */
    private void updateConnectionViews() {
        // Either a live AppState.device or the AppState.deviceConnected flag counts as connected.
        if ((AppState.device != null && AppState.device.isConnected()) || (AppState.deviceConnected)) {
            getHeader().castOnButton.setVisibility(View.VISIBLE);
            getHeader().castOffButton.setVisibility(View.GONE);
        } else {
            getHeader().castOffButton.setVisibility(View.VISIBLE);
            getHeader().castOnButton.setVisibility(View.GONE);
        }
    }

    /**
     * Runs from the castOff header button. With a null or empty device list it shows a
     * connection-issue dialog whose secondary action opens MediaActivity's device sheet; otherwise
     * it opens that sheet directly.
     */
    private void handleStopCast() {
        updateConnectionViews();
        if (MyApplication.Companion.getInstance().getDevices() == null || MyApplication.Companion.getInstance().getDevices().isEmpty()) {
            dialogManager.showConnectionDialog(context, getResources().getString(R.string.str_device_connection_issue_msg), new DialogHelper.BottomSheetListener() {

                @Override
                public void onPrimary(Dialog dialog) {

                }

                @Override
                public void onSecondary(Dialog dialog) {
                    MediaActivity.getInstance().showDeviceSheet();
                }
            });

        } else {
            MediaActivity.getInstance().showDeviceSheet();
        }
    }

    /**
     * Yes and No both run from the ad callback; Yes also leaves through exitPlayer.
     * setCancelable(false) keeps back presses and outside touches from closing it, so one of the
     * two buttons must be chosen.
     */
    private void showStopPlayerDialog() {
        if (stopDialog != null && stopDialog.isShowing()) {
            stopDialog.dismiss();
        }
        stopDialog = new Dialog(context, R.style.ThemeDialog);
        stopDialog.setContentView(R.layout.dialog_for_stop_player);
        stopDialog.setCancelable(false);
        FrameLayout yesButton = stopDialog.findViewById(R.id.btnYes);
        FrameLayout noButton = stopDialog.findViewById(R.id.btnNo);

        // Manually apply selector behavior with setSelected
        yesButton.setSelected(true);
        noButton.setSelected(false);
        yesButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, MotionEvent motionEvent) {
                // Manually update the selected state
                yesButton.setSelected(true);
                noButton.setSelected(false);

                return false; // Return false so the click event is still triggered
            }
        });
        noButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Manually update the selected state
                yesButton.setSelected(false);
                noButton.setSelected(true);
                return false;
            }
        });
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdManager.Companion.showInterstitialAd(ImagePlayerActivity.this, true, new AdManager.Companion.OnAdClosedListener() {
                    @Override
                    public void onAdClosed() {
                        // Dismissing before finish keeps the dialog's window from outliving the
                        // activity.
                        stopDialog.dismiss();
                        exitPlayer();
                    }
                });
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdManager.Companion.showInterstitialAd(ImagePlayerActivity.this, true, new AdManager.Companion.OnAdClosedListener() {
                    @Override
                    public void onAdClosed() {
                        stopDialog.dismiss();
                    }
                });
            }
        });
        // Width matches the screen and height wraps the layout's content.
        stopDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        stopDialog.show();
    }

    /**
     * Upper bound is size - 1, so on index 3 of a 4-item list only a toast appears; otherwise the
     * pager change fires onPageSelected.
     */
    private void goToNextImage() {
        if (position < mediaItems.size() - 1) {
            position++;
            viewPager.setCurrentItem(position);
        } else {
            Toast.makeText(context, getResources().getString(R.string.str_no_next_image), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reverses startSlideshow by swapping buttons, clearing and persisting the autoplay flag and
     * removing pending ticks; position stays where the last tick left it.
     */
    private void pauseSlideshow() {
        pauseButton.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
        isSlideshowOn = false;
        MyApplication.Companion.getInstance().getStorage().setAutoplayOn(isSlideshowOn);
        if (slideshowHandler != null) {
            slideshowHandler.removeCallbacks(slideshowRunnable);
        }
    }

    /**
     * Back goes to the same stop confirmation as the header stop and back buttons.
     */
    @Override
    public void onBackPressed() {
        showStopPlayerDialog();
    }

    /**
     * Header setup always runs. The pager, the thumbnails and the page listener are built only
     * when extras exist, the list is non-empty and AppState.device is set and connected. Click
     * listeners are attached in every case.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_player_activity);
        AppLog.setupWindow(this);
        context=this;
        leftArrow = findViewById(R.id.btn_left_arrow);
        rightArrow = findViewById(R.id.btn_right_arrow);
        playButton = findViewById(R.id.btn_play);
        pauseButton = findViewById(R.id.btn_pause);
        nextButton = findViewById(R.id.btn_next);
        prevButton = findViewById(R.id.btn_prev);
        viewPager = findViewById(R.id.view_pager);
        thumbnailRecycler = findViewById(R.id.image_recyclerview);
        nativeTemplate = findViewById(R.id.my_template);

        getHeader().mediaBar.setVisibility(View.VISIBLE);
        getHeader().defaultBar.setVisibility(View.GONE);
        getHeader().btnPremium.setVisibility(View.GONE);
        getHeader().btnSettings.setVisibility(View.GONE);
        getHeader().btnStop.setVisibility(View.VISIBLE);

        dialogManager = new DialogHelper(this);
        customDialogs = new CustomDialogs(this);
        // Holds the same list object as AppState.mediaList; the page callback below reads
        // AppState.mediaList directly.
        mediaItems = AppState.mediaList;
        AppLog.log(tag, "onCreate: " + mediaItems.size());
        // The Handler behind this Messenger uses the main looper, since onCreate runs on the main
        // thread.
        clientMessenger = new Messenger(new IncomingHandler());
        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            // Defaults to 0 when extras exist but have no "position" key.
            position = intent.getIntExtra("position", 0);
            if (mediaItems != null && !mediaItems.isEmpty()) {
                mediaItem = mediaItems.get(position);
                title = mediaItem.getTitle();
                AppState.currentMedia = mediaItem;
                getHeader().titleText.setText("" + title);
                mediaPlayer = (AppState.device == null) ? null : AppState.device.getCapability(MediaPlayer.class);

                if (AppState.device != null) {
                    if (AppState.device.isConnected()) {
                        // A bind with flags 0 attaches only to a service that already exists and
                        // never creates one, so this path is used only after a running check;
                        // state then arrives through bindConnection.
                        if (AppLog.isServiceRunning(context, ConnectionService.class)) {
                            AppLog.log("serviceStatus1234_isServiceRunning", "ifffff");
                            Intent serviceIntent = new Intent(context, ConnectionService.class);
                            if (!isServiceBound) {
                                context.bindService(serviceIntent, bindConnection, 0);
                            }
                        } else {
                            AppLog.log("serviceStatus1234_isServiceRunning", "elseeee");
                            // With no service running, the device is stored here so the playCast
                            // below starts and binds the service.
                            device = AppState.device;
                            updateConnectionViews();
                        }

                        thumbnailRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                        // A thumbnail tap only moves the pager; onPageSelected then updates the
                        // rest, including the cast.
                        imageAdapter = new ImageAdapter(context, position, mediaItems, new ImageAdapter.OnImageSelectedListener() {
                            @Override
                            public void onImageSelected(MediaItem mediaItem, int position) {
                                AdManager.Companion.showInterstitialAd(ImagePlayerActivity.this, false, new AdManager.Companion.OnAdClosedListener() {
                                    @Override
                                    public void onAdClosed() {
                                        viewPager.setCurrentItem(position);
                                    }
                                });

                            }
                        });
                        if (mediaItems != null && !mediaItems.isEmpty()) {
                            ImagePagerAdapter adapter = new ImagePagerAdapter(this, mediaItems);
                            viewPager.setAdapter(adapter);
                            // This jump happens before the page listener is added, so it never
                            // reaches onPageSelected; the explicit playCast below covers the first
                            // image instead.
                            viewPager.setCurrentItem(position);
                        }
                        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                            }

                            @Override
                            public void onPageSelected(int position) {
                                Log.e(tag, "onPageSelected: " + position);
                                // The callback's parameter hides the field, so the field is
                                // written through ImagePlayerActivity.this.
                                ImagePlayerActivity.this.position = position;
                                // Reads AppState.mediaList, which is the same list as mediaItems
                                // unless bindConnection or playCast has swapped mediaItems.
                                mediaItem = AppState.mediaList.get(ImagePlayerActivity.this.position);
                                AppState.currentMedia = mediaItem;
                                if (AppState.currentMedia != null) {

                                    getHeader().titleText.setText(mediaItem.getTitle());
                                    thumbnailRecycler.scrollToPosition(ImagePlayerActivity.this.position);

                                    if (imageAdapter != null) {
                                        imageAdapter.setSelectedPosition(ImagePlayerActivity.this.position);
                                    }
                                    // Casts only when the field device is set, which
                                    // bindConnection or the no-service branch above does; with no
                                    // such device a swipe changes only the UI.
                                    if (device != null && device.isConnected()) {
                                        Log.e(tag, "onPageSelected: " + mediaItem.getTitle());
                                        playCast(mediaItem, mediaItems, ImagePlayerActivity.this.position);
                                    }
                                    // For a one-image list both checks match and the second one
                                    // wins: prev ends enabled and next disabled. For index 2 of 5
                                    // both end enabled.
                                    if (ImagePlayerActivity.this.position == 0) {
                                        prevButton.setEnabled(false);
                                        nextButton.setEnabled(true);
                                    } else {
                                        prevButton.setEnabled(true);
                                    }

                                    if (ImagePlayerActivity.this.position == mediaItems.size() - 1) {
                                        prevButton.setEnabled(true);
                                        nextButton.setEnabled(false);
                                    } else {
                                        nextButton.setEnabled(true);
                                    }
                                }
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {

                            }
                        });

                        // When the service was already running, device is still null here, because
                        // bindConnection assigns it later and asynchronously. This call therefore
                        // does nothing in that case, and the service keeps its own current media.
                        // Only the branch above where no service was running makes it cast right
                        // away.
                        playCast(mediaItem, mediaItems, position);
                        // The thumbnail adapter is attached only after the pager and listener are
                        // set up.
                        thumbnailRecycler.setAdapter(imageAdapter);
                        thumbnailRecycler.scrollToPosition(position);
                    }
                }

            }
        } else {
            position = 0;
        }
        // These bindings happen whether or not the pager branch ran above.
        playButton.setOnClickListener(onPlayClick);
        pauseButton.setOnClickListener(onPauseClick);
        getHeader().btnStop.setOnClickListener(onStopPlayerClick);
        getHeader().backButton.setOnClickListener(onStopPlayerClick);
        nextButton.setOnClickListener(onNextClick);
        prevButton.setOnClickListener(onPrevClick);
        // The side arrows share the next and previous handlers, so they show the same ads and
        // bound checks.
        rightArrow.setOnClickListener(onNextClick);
        leftArrow.setOnClickListener(onPrevClick);
        // castOn is visible while connected; tapping it offers to stop casting through
        // showDisconnectDialog.
        getHeader().castOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdManager.Companion.showInterstitialAd(ImagePlayerActivity.this, false, new AdManager.Companion.OnAdClosedListener() {
                    @Override
                    public void onAdClosed() {
                        showDisconnectDialog();
                    }
                });

            }
        });
        getHeader().castOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdManager.Companion.showInterstitialAd(ImagePlayerActivity.this, false, new AdManager.Companion.OnAdClosedListener() {
                    @Override
                    public void onAdClosed() {
                        handleStopCast();
                    }
                });

            }
        });
        // The info button opens the slideshow settings dialog, which the slideshow tick reads
        // through storage.
        getHeader().btnInfo.setVisibility(View.VISIBLE);
        getHeader().btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdManager.Companion.showInterstitialAd(ImagePlayerActivity.this, false, new AdManager.Companion.OnAdClosedListener() {
                    @Override
                    public void onAdClosed() {
                        customDialogs.showSlideShowSettingsDialog(context);
                    }
                });

            }
        });

    }

    /**
     * A native ad is requested on every resume, so returning to this screen loads a new one.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadNativeAd();
    }
    /**
     * On success shows the template with default styles and the ad; on failure uses INVISIBLE,
     * which keeps the template's space in the layout, unlike GONE.
     */
    public void loadNativeAd() {
        AdManager.Companion.loadNativeAd(this, new AdManager.Companion.NativeCallback() {
            @Override
            public void onNativeLoaded(NativeAd ad) {
                nativeAd = ad;
                nativeTemplate.setVisibility(View.VISIBLE);
                AdStyles styles = new AdStyles.AdStylesBuilder().build();
                nativeTemplate.setStyles(styles);
                nativeTemplate.setNativeAd(ad);
            }

            @Override
            public void onCallbackFailed() {
                nativeTemplate.setVisibility(View.INVISIBLE);
            }
        });
    }
    /**
     * On confirm it sends stop with no payload, disconnects and clears the global device, clears
     * currentMedia and refreshes the header; after the ad it cancels slideshow ticks and finishes.
     * Stop goes out before the disconnect, and sendMessage drops it if the service was never
     * bound.
     */
    public void showDisconnectDialog() {
        if (customDialogs != null) {
            customDialogs.showStopCastDialog(context, new CustomDialogs.StopCastListener() {
                @Override
                public void onCancel(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onConfirm(Dialog dialog) {
                    // 3: stop
                    sendMessage(3, null);
                    if (AppState.device != null && AppState.device.isConnected()) {
                        AppState.device.disconnect();
                        // With AppState.device null, updateConnectionViews shows castOff unless
                        // AppState.deviceConnected is still set.
                        AppState.device=null;
                    }
                    AppState.currentMedia = null;
                    updateConnectionViews();
                    dialog.dismiss();
                    AdManager.Companion.showInterstitialAd(ImagePlayerActivity.this, true, new AdManager.Companion.OnAdClosedListener() {
                        @Override
                        public void onAdClosed() {
                            if (slideshowHandler != null) slideshowHandler.removeCallbacks(slideshowRunnable);
                            finish();
                        }
                    });
                }
            });
        }
    }

    /**
     * Codes 1, 2, 3, 4, 5, 9 and 10 set isPlaying and break to the updatePlayState call after the
     * switch; codes 7, 8, 11 and 18 and any unknown code return early and skip it.
     */
    @SuppressLint("HandlerLeak")
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Replies from ConnectionService, identified by message code
            switch (msg.what) {
                case 1:
                    isPlaying = true;
                    AppLog.log("PREPARED1234", "77777");
                    break;
                case 2:
                    isPlaying = false;
                    AppLog.log("PREPARED1234", "8888888");
                    break;
                case 3:
                    isPlaying = false;
                    AppLog.log("PREPARED1234", "999999");
                    break;
                case 4:
                    isPlaying = false;
                    AppLog.log("PREPARED1234", "101010");
                    break;
                case 5:
                    isPlaying = false;
                    AppLog.log("PREPARED1234", "121212");
                    break;
                case 7:
                    AppLog.log("test1234123_baseDataBase", "play");
                    return;
                case 8:
                    AppLog.log("test1234123_baseDataBase", "error");
                    isPlaying = false;
                    return;
                case 9:
                    isPlaying = true;
                    AppLog.log("PREPARED1234", "131313");
                    break;
                case 10:
                    isPlaying = false;
                    AppLog.log("PREPARED1234", "141414");
                    break;
                case 11:
                    // Only logs the media type; a missing key or a payload of another type is
                    // ignored.
                    Serializable extra = msg.getData().getSerializable("extra");
                    if (extra instanceof MediaItem) {
                        MediaItem mediaItem = (MediaItem) extra;
                        AppLog.log("current53445_getMedia_type", String.valueOf(mediaItem.getMediaType()));
                    }
                    return;
                case 18:
                    // No clears the local service references and the global device, stops the
                    // service and stays on this screen. Yes stops the service, opens the matching
                    // MediaActivity list and finishes this screen.
                    new DialogHelper(context).showDisconnectedDialog(context, new DialogHelper.DisconnectListener() {
                        @Override
                        public void onNo(Dialog dialog) {
                            isPlaying = false;
                            // Clearing service and isServiceBound lets a later playCast take the
                            // start-and-bind path again.
                            service = null;
                            isServiceBound = false;
                            AppState.device = null;
                            Intent serviceIntent = new Intent(context, ConnectionService.class);
                            context.stopService(serviceIntent);
                            updateConnectionViews();
                        }

                        @Override
                        public void onYes(Dialog dialog) {

                            Intent serviceIntent = new Intent(context, ConnectionService.class);
                            context.stopService(serviceIntent);
                            // The boolean DOCUMENTS extra, false when absent, picks whether the
                            // documents or the images list screen opens.
                            Intent intent = getIntent().getBooleanExtra("DOCUMENTS", false) ? MediaActivity.createIntent(context, getString(R.string.menu_documents), "Documents")
                                    : MediaActivity.createIntent(context, getString(R.string.menu_images), "Images");

                            context.startActivity(intent);
                            if (slideshowHandler != null) slideshowHandler.removeCallbacks(slideshowRunnable);
                            ((Activity) context).finish();
                        }
                    });
                    return;
                default:
                    return;
            }
            updatePlayState();
        }
    }

    /**
     * Does nothing unless the field device is set. It adopts the given list, index and item and
     * stores in storage whether the item's media type equals 2. It then either starts and binds
     * the service, whose startConnection sends play, or pushes the playlist and sends play
     * directly.
     */
    public void playCast(MediaItem model, List<MediaItem> mediaList, int playAt) {
        if (device != null) {
            mediaItems = mediaList;
            position = playAt;
            mediaItem = model;
            AppLog.log("serviceStatus1234_playCast", "playCast");
            if (mediaItem.getMediaType() == 2) {
                MyApplication.Companion.getInstance().getStorage().setServiceStartedFromImage(true);
                isPlayingImage = true;

            } else {
                MyApplication.Companion.getInstance().getStorage().setServiceStartedFromImage(false);
                isPlayingImage = false;


            }
            // The service is started only when both the reference and the bound flag are absent;
            // if either one is present, the existing service is used.
            if (service == null && !isServiceBound) {
                AppLog.log("serviceStatus1234_mService", "mService");
                startConnectionService();
            } else {
                AppLog.log("serviceStatus1234_else", "else");
                service.setPlaylist(mediaItem, mediaList, position);
                // 7: play
                sendMessage(7, model);
            }
        }
    }

    /**
     * Starting before binding keeps the service running apart from this binding, and the flags-0
     * bind then attaches to that started instance without creating another one.
     */
    public void startConnectionService() {
        AppLog.log("test12341231_onServiceStart", "onServiceStart");
        Intent intent = new Intent(context, ConnectionService.class);
        context.startService(intent);
        Log.e(tag, "onServiceStart: " + isServiceBound);
        if (!isServiceBound) {
            context.bindService(intent, startConnection, 0);
        } else {
            AppLog.log(tag, "onServiceStart: " + isServiceBound);
        }
    }

    /**
     * Builds a Message with what set to messageType and, for a MediaItem or Integer payload, a
     * Bundle under the key "model"; any other non-null type gives an empty Bundle. Each call sets
     * replyTo to a new Messenger backed by IncomingHandler. Nothing is sent until both service and
     * serviceMessenger are set, e.g. a stop issued before binding completes goes nowhere.
     */
    public void sendMessage(int messageType, Object model) {
        AppLog.log("test12341231_playclicked", "clickaks");
        AppLog.log("test12341231_playclicked", String.valueOf(messageType));
        outgoingMessage = Message.obtain(null, messageType);
        outgoingMessage.replyTo = new Messenger(new IncomingHandler());
        if (model != null) {
            Bundle bundle = new Bundle();
            if (model instanceof MediaItem) {
                bundle.putSerializable("model", (MediaItem) model);
            } else if (model instanceof Integer) {
                // The cast unboxes the Integer so the Bundle stores a primitive int.
                bundle.putInt("model", (int) model);
            }
            outgoingMessage.setData(bundle);
        }

        AppLog.log("test12341231_playclicked", String.valueOf(service));
        AppLog.log("test12341231_playclicked", String.valueOf(serviceMessenger));
        if (service != null && serviceMessenger != null) {
            try {
                serviceMessenger.send(outgoingMessage);
            } catch (RemoteException e) {
                AppLog.log("test1234123_eeeee", String.valueOf(e));
                e.printStackTrace();
            }
        }
    }

    /**
     * Changes the buttons only while isPlayingImage is true, with pause shown while the slideshow
     * runs and play shown otherwise; when isPlayingImage is false the buttons are left as they
     * are.
     */
    public void updatePlayState() {
        if (isPlayingImage) {
            AppLog.log("PREPARED1234_", "isPlayingImage");
            if (isSlideshowOn) {
                pauseButton.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);
            } else {
                pauseButton.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
