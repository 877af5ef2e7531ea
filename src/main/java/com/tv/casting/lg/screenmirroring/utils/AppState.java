package com.tv.casting.lg.screenmirroring.utils;

import com.castsdk.core.AppInfo;
import com.castsdk.device.ConnectableDevice;
import com.castsdk.service.sessions.LaunchSession;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;

import java.util.ArrayList;

import model.MediaFolder;
import model.MediaItem;

/**
 * State shared by the screens, services and ad callbacks of one process.
 */
public class AppState {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_MEDIA_TYPE = "media_type";

    // Row layouts of the device lists.
    public static final int bottomSheetViewType = 1;
    public static final int cardViewType = 2;
    public static int savedListMode = cardViewType;
    public static int discoveredListMode = bottomSheetViewType;

    // The TV in use and the casting state.
    public static ConnectableDevice device;
    public static boolean deviceConnected;
    public static LaunchSession currentSession;
    public static final ArrayList<AppInfo> appInfoArrayList = new ArrayList<>();

    // Media lists: mediaItems is the shown list (searched), mediaList the list a player walks.
    public static ArrayList<MediaItem> mediaItems = new ArrayList<>();
    public static ArrayList<MediaItem> mediaList = new ArrayList<>();
    public static MediaItem currentMedia;
    public static MediaFolder currentFolder;
    public static int screenState;
    public static int slideshowInterval;

    // Ads and the keypad's free presses.
    public static boolean ADS_ENABLED = true;
    public static boolean skipAdKeyUpdate;
    public static boolean isTestMode;
    public static InterstitialAd interstitialAd;
    public static RewardedAd rewardedAd;
    public static int interstitialCount;
    public static int keyClickCount;
}
