/*
 * Hosts one media-browsing fragment picked from the intent's type string and drives a shared
 * header bar for it. Search text, sort, play, pause and back are passed to that fragment through
 * the MediaListener it registers with setMediaCallback. Device discovery runs in
 * CastDeviceSearchServices, which is started and then bound; its listener adds matching devices to
 * the static devices list and refreshes the adapter that the nested DeviceBottomSheet builds. The
 * sheet reaches the activity only through the static instance set in onCreate. A tapped device is
 * posted as a DeviceEvent on EventBus, and this activity's subscriber refreshes the cast buttons.
 * Cast, sort and switch taps first show an interstitial, and their action runs once the ad closes.
 */
package com.tv.casting.lg.screenmirroring.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.castsdk.device.ConnectableDevice;
import com.castsdk.discovery.DiscoveryManager;
import com.castsdk.discovery.DiscoveryManagerListener;
import com.castsdk.service.command.ServiceCommandError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.microsoft.appcenter.analytics.Analytics;
import com.tv.casting.lg.screenmirroring.R;
import com.tv.casting.lg.screenmirroring.app.MyApplication;
import com.tv.casting.lg.screenmirroring.nativeTemplate.TemplateView;
import com.tv.casting.lg.screenmirroring.service.CastDeviceSearchServices;
import com.tv.casting.lg.screenmirroring.utils.CustomDialogs;
import com.tv.casting.lg.screenmirroring.utils.DialogHelper;
import com.tv.casting.lg.screenmirroring.utils.AdManager;
import com.tv.casting.lg.screenmirroring.utils.AppState;
import com.tv.casting.lg.screenmirroring.utils.AppLog;

import app.ui.adapter.DiscoveredDeviceAdapter;
import app.casting.ui.AudioFragment;
import app.casting.ui.DocumentFragment;
import app.casting.ui.ImageFragment;
import app.casting.ui.VideoFragment;
import listener.MediaHostListener;
import model.DeviceEvent;
import model.MediaItem;
import adstyle.AdStyles;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MediaActivity extends BaseActivity implements MediaHostListener {
    /**
     * Keeps the last sheet created so that showDeviceSheet can dismiss one that is still visible
     * before it opens a new one.
     */
    BottomSheetDialogFragment bottomSheet;
    /**
     * Set in onCreate to the newest activity. DeviceBottomSheet reads the context, views, adapter
     * and service helpers through it, so a sheet must only be shown after onCreate has run.
     */
    private static MediaActivity instance;
    public static synchronized MediaActivity getInstance()
    {
        return instance;
    }
    /**
     * Static list shared by the sheet's adapter, the discovery listener and the search filter. It
     * is reloaded from the application in onCreate, after a disconnect and when the sheet view is
     * built. It is cleared when the service connects and in stopSearchService.
     */
    public static ArrayList<ConnectableDevice> devices = new ArrayList<>();
    String title="",mediaType="";
    DialogHelper messageDialog;
private CustomDialogs customDialogs;
    Context context;
    /**
     * FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing instance in the task. The
     * type must be one of the four strings that showMediaFragment accepts, or onCreate throws.
     */
    public static Intent createIntent(Context ctx, String title, String type) {
        Intent intent = new Intent(ctx, MediaActivity.class);
        intent.putExtra(AppState.EXTRA_TITLE, title);
        intent.putExtra(AppState.EXTRA_MEDIA_TYPE, type);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }
    /**
     * The disconnect work runs in onConfirm (Yes). onCancel (No) only closes the dialog.
     */
    private void showDisconnectDialog() {
        if (customDialogs != null) {
            customDialogs.showStopCastDialog(context, new CustomDialogs.StopCastListener() {
                @Override
                public void onCancel(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onConfirm(Dialog dialog) {
                    if (AppState.device != null && AppState.device.isConnected()) {
                        AppState.device.disconnect();
                    }
                    updateCastButtons();
                    // Refills the shared list from the application's devices after the disconnect,
                    // so the next tap on the connect button sees that list.
                    devices = MyApplication.Companion.getInstance().getDevices();
                    AppState.deviceConnected = false;
                    AppState.currentSession = null;
                    dialog.dismiss();
                    // The close callback is empty, so the interstitial is the last step of a
                    // confirmed disconnect.
                    AdManager.Companion.showInterstitialAd(MediaActivity.this,true, new AdManager.Companion.OnAdClosedListener() {
                        @Override
                        public void onAdClosed() {
                        }
                    });

                }
            });
        }
    }
    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media);
        AppLog.setupWindow(this);
        // Must be set before any sheet is shown, because DeviceBottomSheet resolves every view and
        // helper through getInstance().
        instance = this;
        context = this;
        // EventBus rejects a second register of the same subscriber, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        title = getIntent().getStringExtra(AppState.EXTRA_TITLE);
        mediaType = getIntent().getStringExtra(AppState.EXTRA_MEDIA_TYPE);
        devices = MyApplication.Companion.getInstance().getDevices();
        customDialogs = new CustomDialogs(this);
        // Has to be assigned before loadNativeAd, whose callbacks write to templateView.
        templateView = findViewById(R.id.my_template);
        // Setup fragment + UI
        showMediaFragment(title, mediaType);
        loadNativeAd();
        getHeader().mediaBar.setVisibility(View.VISIBLE);
        getHeader().defaultBar.setVisibility(View.GONE);
        AdManager.Companion.loadInterstitialWithFallback(this);
        messageDialog = new DialogHelper(context);
        // Top app bar actions
        getHeader().backButton.setOnClickListener(v -> onBackPressed());
        getHeader().castOffButton.setOnClickListener(v -> {
            // The event name is the app name with spaces turned into underscores, then ":" and the
            // action string. For example, an app named "Cast Tool" logs "Cast_Tool:" followed by
            // the text.
            Analytics.trackEvent(getString(R.string.app_name).replace(" ","_")+":"+getResources().getString(R.string.str_cast_off_clicked));
            AdManager.Companion.showInterstitialAd(this,false, new AdManager.Companion.OnAdClosedListener() {
                @Override
                public void onAdClosed() {
                    // Runs after the ad closes. With no known devices, a connection dialog appears
                    // first: its secondary button opens the sheet and its primary button only
                    // leaves it open. With devices present, the sheet opens at once.
                    if (devices == null || devices.isEmpty()) {
                        messageDialog.showConnectionDialog(
                                context,
                                getResources().getString(R.string.str_device_connection_issue_msg),
                                new DialogHelper.BottomSheetListener() {
                                    @Override
                                    public void onPrimary(Dialog dialog) {
                                    }

                                    @Override
                                    public void onSecondary(Dialog dialog) {
                                        showDeviceSheet();
                                    }
                                }
                        );
                        return;


                    }else{
                        showDeviceSheet();
                    }

                }
            });
        });
        getHeader().castOnButton.setOnClickListener(v -> {
            Analytics.trackEvent(getString(R.string.app_name).replace(" ","_")+":"+getResources().getString(R.string.str_cast_on_clicked));
            AdManager.Companion.showInterstitialAd(this,false, new AdManager.Companion.OnAdClosedListener() {
                @Override
                public void onAdClosed() {
                    // The connected-state button leads to the stop-cast confirmation. The
                    // disconnect runs only if the user confirms.
                    showDisconnectDialog();
                }
            });
        });
        setupListeners();
        // Update UI based on control-state
        applyLayoutState(101);
        updateCastButtons();
        getHeader().sortButton.setOnClickListener(v -> {
            Analytics.trackEvent(getString(R.string.app_name).replace(" ","_")+":"+getResources().getString(R.string.str_sorting_clicked));
            AdManager.Companion.showInterstitialAd(this,false, new AdManager.Companion.OnAdClosedListener() {
                @Override
                public void onAdClosed() {
                    sortMedia();
                }
            });

        });
        getHeader().playButton.setOnClickListener(v -> {
            // Play and pause reach the fragment directly, with no ad. Before a fragment sets its
            // callback, these taps do nothing.
            if (mediaCallback != null) mediaCallback.onPlayClicked();
        });

        getHeader().pauseButton.setOnClickListener(v -> {
            if (mediaCallback != null) mediaCallback.onPauseClicked();
        });
    }
    @Override
    public void setTitle(String title) {
        getHeader().titleText.setText(title);
    }
    @Override
    public void setLayoutState(int state) {
        // Any value other than 101 or 102 leaves the header controls as they are.
        applyLayoutState(state);
    }
    @Override
    public void setProgressVisible(boolean visible) {
        getHeader().setProgressVisible(visible);
    }

    @Override
    public void setPlaceholderVisible(boolean visible) {
        getHeader().setPlaceholderVisible(visible);
    }
    @Override
    public void setRefreshEnabled(boolean enabled) {
        getHeader().setRefreshEnabled(enabled);
    }
    @Override
    public void setBackButtonVisible(boolean visible) {
        getHeader().backButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Re-checking the cast buttons here makes one of them visible again, even after
        // hideCastControls hid both.
        updateCastButtons();
    }
public void showDeviceSheet()
{
    // Each call builds a new sheet. A sheet that is still showing is dismissed first, so two are
    // never stacked.
    if (bottomSheet != null && bottomSheet.isVisible()) {
        bottomSheet.dismiss();
    }
    bottomSheet = new DeviceBottomSheet();
    bottomSheet.setCancelable(true);
    // A fragment that has not been added yet has a null tag, so the sheet is shown without a tag.
    bottomSheet.show(getSupportFragmentManager(), bottomSheet.getTag());
}
    @Override
    public void setScanning(boolean start) {
        getHeader().setScanning(start);
    }

    @Override
    public void onBackPressed() {
        Analytics.trackEvent(getString(R.string.app_name).replace(" ","_")+":"+getResources().getString(R.string.str_back_clicked));
        // In these four screen states, back finishes the activity at once. In every other state it
        // goes only to the fragment callback, and super.onBackPressed is never called. Without a
        // callback, back does nothing.
        if (AppState.screenState == 5 || AppState.screenState == 7
                || AppState.screenState == 3 || AppState.screenState == 4) {
            MediaActivity.this.finish();
            return;
        }

        if (mediaCallback != null) {
            mediaCallback.onBackRequested();
        }
    }

    public void setMediaCallback(MediaListener callback) {
        this.mediaCallback = callback;
    }

    void updateCastButtons() {
        // Posted to the UI thread so that callers off the main thread can use it. On the main
        // thread it runs at once.
        runOnUiThread(() -> {
            // If a device is connected (AppState), show the "disconnect" control (castOnButton) else show "connect" (castOffButton)
            if ((AppState.device != null && AppState.device.isConnected()) || AppState.deviceConnected) {
                getHeader().castOffButton.setVisibility(View.GONE);
                getHeader().castOnButton.setVisibility(View.VISIBLE);
            } else {
                getHeader().castOffButton.setVisibility(View.VISIBLE);
                getHeader().castOnButton.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void sortMedia() {
        if (mediaCallback != null) mediaCallback.onSortClicked();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the foreground re-checks the connection and requests a new native ad.
        updateCastButtons();
        loadNativeAd();
    }

/**
 * Static nested sheet with no fields for the list views. It stores them on the activity, so
 * updateDeviceList can update them while the sheet is open and keeps the last references after it
 * closes.
 */
public static class DeviceBottomSheet extends BottomSheetDialogFragment {


    @Override
    public void onAttach(@NonNull Context ctx) {
        // Replaces the activity's context with the activity the sheet attaches to. This must
        // happen before the service helpers use that context.
        getInstance().context = (FragmentActivity) ctx;
        super.onAttach(ctx);
    }

    FloatingActionButton refreshButton ;
        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // setStyle has to be called before the dialog is created, which is why it sits in
            // onCreate.
            setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
        }


    @SuppressLint("SetTextI18n")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Set the layout for the bottom sheet dialog fragment
        View view = inflater.inflate(R.layout.device_bottom_sheet_dialog, container, false);
        // Reloads the shared list so the adapter built below starts from the application's current
        // devices.
        devices = MyApplication.Companion.getInstance().getDevices();
        getInstance().recyclerView = view.findViewById(R.id.recyclerView);
        getInstance().noDevicesLayout = view.findViewById(R.id.linearNoDevicesFound);
        getInstance().animationView = view.findViewById(R.id.animationView);
        refreshButton = view.findViewById(R.id.refreshFloatBtn);
        // Refresh stops any bound search (which also empties the list), then shows the list area
        // and the animation. A new search starts only if the service is no longer running. After
        // 1500 ms, an empty list swaps in the no-devices layout and the animation is hidden.
        refreshButton.setOnClickListener(v ->{
            refreshButton.animate().rotationBy(360).setDuration(1000);
            getInstance().stopSearchService();
            getInstance().noDevicesLayout.setVisibility(View.GONE);
            getInstance().recyclerView.setVisibility(View.VISIBLE);
            getInstance().animationView.setVisibility(View.VISIBLE);
            getInstance().animationView.playAnimation();

            if (!AppLog.isServiceRunning(getInstance().context, CastDeviceSearchServices.class)) {
                // Service not running, start it
                devices.clear();
                getInstance().startSearchService(); // Start the service

                // The no-argument Handler posts to the current thread's looper, here the main
                // thread. The 1500 ms check runs once; devices found later arrive through
                // updateDeviceList.
                new Handler().postDelayed(() -> {
                    if (devices.isEmpty()){
                        getInstance().recyclerView.setVisibility(View.GONE);
                        getInstance().noDevicesLayout.setVisibility(View.VISIBLE);
                    }
                    getInstance().animationView.setVisibility(View.GONE);
                }, 1500);
                }
        });
        // The list gets its adapter in either case, so devices a search finds later are shown
        // through updateDeviceList. A tap posts a DeviceEvent for that device with true and
        // closes the sheet.
        getInstance().recyclerView.setLayoutManager(new LinearLayoutManager(getInstance().context, RecyclerView.VERTICAL, false));
        // The adapter is given the shared static list itself, along with the list mode kept in
        // AppState.
        getInstance().deviceAdapter = new DiscoveredDeviceAdapter(getInstance().context, devices, AppState.discoveredListMode);
        getInstance().recyclerView.setAdapter(getInstance().deviceAdapter);
        getInstance().deviceAdapter.setOnDeviceClickListener(new DiscoveredDeviceAdapter.OnDeviceClickListener() {
            @Override
            public void onDeviceClick(ConnectableDevice device, int position) {
                // The activity's subscriber refreshes the cast buttons only if this device already
                // reports as connected.
                EventBus.getDefault().post(new DeviceEvent(device,true));
                dismiss();
            }
        });
        // With known devices the list shows at once.
        if (devices != null && !devices.isEmpty()) {
            getInstance().noDevicesLayout.setVisibility(View.GONE);
            getInstance().recyclerView.setVisibility(View.VISIBLE);
            getInstance().animationView.setVisibility(View.GONE);
        } else {
            // With no known devices and no running service, a search starts, and the same 1500 ms
            // empty check as the refresh button applies. If the service is already running, the
            // views keep their layout defaults.
            if (!AppLog.isServiceRunning(getInstance().context, CastDeviceSearchServices.class)) {
                // Service not running, start it
                devices.clear();
                getInstance().startSearchService(); // Start the service
                new Handler().postDelayed(() -> {
                    if (devices.isEmpty()){
                        getInstance().recyclerView.setVisibility(View.GONE);
                        getInstance().noDevicesLayout.setVisibility(View.VISIBLE);
                    }
                    getInstance().animationView.setVisibility(View.GONE);
                }, 1500);
            }
        }


        return view;
    }

        @Override
        public void onStart() {
            super.onStart();

        }
    }
    /**
     * MAIN thread mode delivers the event on the main thread. Events for devices that are not
     * connected are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectableDeviceEvent(DeviceEvent event) {
        if (event != null && event.device.isConnected()) {
            updateCastButtons();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // The sheet's search, if one is bound, ends with this screen. Unlike stopSearchService,
        // this leaves the shared device list as it is.
        if (serviceBound && searchService != null) {
            searchService.stopSearch();
            context.unbindService(serviceConnection);
            context.stopService(new Intent(context, CastDeviceSearchServices.class));
        }
    }

    // Callbacks to the media fragments
    public interface MediaListener {
        /**
         * Receives either the filtered matches or the whole AppState.mediaItems list when the
         * search text is empty.
         */
        void showFilteredList(ArrayList<MediaItem> mediaItems);

        void onSortClicked();

        void onBackRequested();

        void onPlayClicked();

        void onPauseClicked();
    }

    // Set through setMediaCallback
    MediaListener mediaCallback;

    // templateView reference used by loadNativeAd
    TemplateView templateView;

    // Fragment helper
    public void showMediaFragment(String title, String type) {
        Fragment fragment;
        // Only these four exact, case-sensitive strings are accepted. Any other value throws, and
        // so does null, because a String switch on null throws a NullPointerException.
        switch (type) {
            case "Images":
                fragment = new ImageFragment();
                break;
            case "Videos":
                fragment = new VideoFragment();
                break;
            case "Documents":
                fragment = new DocumentFragment();
                break;
            case "Audios":
                fragment = new AudioFragment();
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + type);
        }

        // Set title + add fragment
        getHeader().titleText.setText(""+title);
        // replace drops any fragment already in the container, and addToBackStack records the
        // transaction. The back button still goes through onBackPressed above, not the fragment
        // manager.
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        tx.replace(R.id.fragment_container, fragment);
        tx.addToBackStack(null); // allow back
        tx.commit();
    }

    // ----- NATIVE AD -----
    NativeAd nativeAd;
    /**
     * On failure the template becomes INVISIBLE, so it keeps its space in the layout. On success
     * it is shown with default styles and the loaded ad.
     */
    public void loadNativeAd() {
        AdManager.Companion.loadNativeAdWithFallback(this, new AdManager.Companion.NativeCallback() {
            @Override
            public void onCallbackFailed() {
                templateView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onNativeLoaded(@NonNull NativeAd ad) {
                nativeAd = ad;
                templateView.setVisibility(View.VISIBLE);
                AdStyles styles = new AdStyles.AdStylesBuilder().build();
                templateView.setStyles(styles);
                templateView.setNativeAd(nativeAd);
            }
        });
    }

    @Override
    public void onDeviceSheetRequested() {
        showDeviceSheet();
    }

    /**
     * Filled in by onServiceConnected and cleared by onServiceDisconnected. serviceBound decides
     * whether startSearchService binds again and whether the stop paths unbind.
     */
    CastDeviceSearchServices searchService = null;
    boolean serviceBound = false;
    DiscoveryManagerListener discoveryListener;
    // Service connection
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            AppLog.log("castnet12345_onServiceConnected","onServiceConnected");
            // The binder is cast to the service's LocalBinder, so this only works with a service
            // in the same process.
            CastDeviceSearchServices.LocalBinder localBinder = (CastDeviceSearchServices.LocalBinder) binder;
            searchService = localBinder.getService();
            // Starts each search from an empty list. The listener is set before startSearch so
            // that the first devices found reach updateDeviceList.
            if (!devices.isEmpty()) {
                devices.clear();
            }
            searchService.setListener(discoveryListener);
            searchService.startSearch();
            serviceBound = true;

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this only when the service connection is lost, not after
            // unbindService, so the stop paths reset serviceBound themselves.
            serviceBound = false;
            searchService = null;
        }
    };
    /**
     * The listener is built at construction, so it exists before any bind. Only onDeviceAdded
     * changes state; the other callbacks just log.
     */
    public MediaActivity() {
        MyApplication.readConfig();
        discoveryListener = new DiscoveryManagerListener() {
            @Override
            public void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device) {
                updateDeviceList(device);
            }

            @Override
            public void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device) {
                AppLog.log("MediaActivity","onDeviceRemoved:"+device.toString());
            }

            @Override
            public void onDeviceUpdated(DiscoveryManager manager, ConnectableDevice device) {
                AppLog.log("MediaActivity","onDeviceUpdated:"+device.toString());
            }

            @Override
            public void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error) {
               AppLog.log("MediaActivity","onDiscoveryFailed: " + error.getMessage());
            }
        };
    }
    private void startSearchService() {
        // startService comes first because the bind uses flag 0, without BIND_AUTO_CREATE, and
        // connects only to a service that exists. The bind is skipped when one is already in
        // place.
        Intent intent = new Intent(context, CastDeviceSearchServices.class);
       context.startService(intent);
        if(!serviceBound)
            context.bindService(intent, serviceConnection, 0);
    }
    private void stopSearchService() {
        // The list is emptied even when no service is bound.
        if (!devices.isEmpty()){
            devices.clear();
                  }
        if (searchService != null) {
            if (serviceBound) {
                searchService.stopSearch();
                // Unbinding can throw if the connection is already gone. The finally block clears
                // serviceBound either way, so a later start binds again.
                try {
                    context.unbindService(serviceConnection);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    serviceBound = false;
                }

                // The service is stopped only in the bound case, so a running service that this
                // activity never bound keeps running.
                Intent intent = new Intent(context, CastDeviceSearchServices.class);
                context.stopService(intent);
            }
        }
    }
    private void updateDeviceList(ConnectableDevice device) {
        // A device is kept only if it is non-null, has a non-empty list of connected service names
        // and has the literal from the next check in its friendly name. contains uses equals, so a
        // device that is already in the list is not added twice.
        if (device != null&&!TextUtils.isEmpty(device.getConnectedServiceNames())) {
            if (device.getFriendlyName().contains("LG")){
                if (devices.isEmpty() || !devices.contains(device)) {
                    devices.add(device);
                }
            }

        }
        // Without an adapter, meaning no sheet was opened yet, the else branch runs. It only
        // touches views that are non-null.
        if (deviceAdapter != null && !devices.isEmpty()) {
            if (recyclerView != null) {
                recyclerView.setVisibility(View.VISIBLE);
            }
            if (noDevicesLayout != null) {
                noDevicesLayout.setVisibility(View.GONE);
            }
            deviceAdapter.updateDevices(devices);
        } else {
            if (recyclerView != null) {
                recyclerView.setVisibility(View.GONE);
            }
            if (noDevicesLayout != null) {
                noDevicesLayout.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Set by DeviceBottomSheet.onCreateView. They stay on the activity after the sheet closes, so
     * updateDeviceList may touch views that are no longer shown.
     */
    DiscoveredDeviceAdapter deviceAdapter;
    RecyclerView recyclerView ;
    LinearLayout noDevicesLayout;
    LottieAnimationView animationView ;

  public void setupListeners() {

      // The switch state changes only after the interstitial closes, not on the tap itself.
      getHeader().switchOnButton.setOnClickListener(view ->{
          AdManager.Companion.showInterstitialAd(this,false, new AdManager.Companion.OnAdClosedListener() {
              @Override
              public void onAdClosed() {
                  getHeader().setSwitchState(true);
              }
          });

      });
      getHeader().switchOffButton.setOnClickListener(view ->
              {
                  AdManager.Companion.showInterstitialAd(this,false, new AdManager.Companion.OnAdClosedListener() {
                      @Override
                      public void onAdClosed() {
                          getHeader().setSwitchState(false);
                      }
                  });

              }
      );
        getHeader().clearSearchButton.setOnClickListener(v -> getHeader().searchInput.setText(""));

        getHeader().searchInput.addTextChangedListener(new TextWatcher() {
            // A single list, reused and cleared on every keystroke. The list the callback received
            // earlier is therefore changed by the next change to the text.
            ArrayList<MediaItem> filteredItems = new ArrayList<>();

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filteredItems.clear();
                // Matching is a case-insensitive substring test on titles: typing "hol" keeps
                // "Holiday.jpg" and "WHOLE.mp3". Null items and items with null titles are
                // skipped.
                if (s.length() > 0) {
                    getHeader().clearSearchButton.setVisibility(View.VISIBLE);
                    for (int i = 0; i < AppState.mediaItems.size(); i++) {
                        if (AppState.mediaItems.get(i) != null) {
                            MediaItem item = AppState.mediaItems.get(i);
                            if (item != null && item.getTitle() != null) {
                                if (item.getTitle().toLowerCase().contains(s.toString().toLowerCase()))
                                    filteredItems.add(AppState.mediaItems.get(i));
                            }
                        }
                    }
                    if (mediaCallback != null) mediaCallback.showFilteredList(filteredItems);
                } else {
                    // Empty text restores the full AppState.mediaItems list and hides the clear
                    // button with INVISIBLE, so the header layout does not shift.
                    if (mediaCallback != null) mediaCallback.showFilteredList(AppState.mediaItems);
                    getHeader().clearSearchButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void hideCastControls() {
        // Both buttons stay hidden until updateCastButtons runs again, for example in onResume,
        // setBackButtonVisible or a connected-device event.
        getHeader().castOffButton.setVisibility(View.GONE);
        getHeader().castOnButton.setVisibility(View.GONE);
    }
    // 102 shows the play control, 101 the pause control
    public void applyLayoutState(int state) {
        if (state == 102) {
            // The switch-on control changes only when screenState is 2; in other states it keeps
            // its current visibility.
            if (AppState.screenState == 2) {
                getHeader().switchOnButton.setVisibility(View.GONE);
            }
            getHeader().pauseButton.setVisibility(View.GONE);
            getHeader().playButton.setVisibility(View.VISIBLE);

        } else if (state == 101) {
            if (AppState.screenState == 2) {
                getHeader().switchOnButton.setVisibility(View.VISIBLE);
            }
            getHeader().pauseButton.setVisibility(View.VISIBLE);
            getHeader().playButton.setVisibility(View.GONE);
        }
    }
    @Override
    public void updateConnectionUi() {
        // Connection changes reported by the fragment re-run the same check as onResume.
        updateCastButtons();
    }
}
