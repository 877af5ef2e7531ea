/*
 * Lists the device's videos from MediaStore, first as one grid entry per folder and then as the
 * videos inside a chosen folder, and starts remote playback of a video on the connected TV.
 * Loading runs in VideoLoadTask: onPreExecute resets the videos field, doInBackground fills it
 * through loadVideos, and onPostExecute publishes it to AppState and renders it through showVideos
 * with the matching view mode. Clicking a folder starts another load for that bucket, and
 * long-clicking a video checks Wi-Fi and the device before opening RemotePlayerActivity. The host
 * activity drives sorting, the column toggles, back navigation and filtered lists through the
 * MediaListener methods. Those methods all act on the shared videos, viewMode and layoutMode
 * fields.
 */
package app.casting.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tv.casting.lg.screenmirroring.R;
import com.tv.casting.lg.screenmirroring.activities.MediaActivity;
import com.tv.casting.lg.screenmirroring.activities.RemotePlayerActivity;
import com.tv.casting.lg.screenmirroring.app.MyApplication;
import com.tv.casting.lg.screenmirroring.utils.AdManager;
import com.tv.casting.lg.screenmirroring.utils.AppLog;
import com.tv.casting.lg.screenmirroring.utils.AppState;
import com.tv.casting.lg.screenmirroring.utils.DialogHelper;
import listener.MediaHostListener;
import model.MediaItem;
import app.ui.adapter.VideoAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class VideoFragment extends Fragment implements MediaActivity.MediaListener {

    /**
     * Column setting for the video view: 102 gives two columns and any other value one column. It
     * starts at 101 and is switched by onPlayClicked and onPauseClicked.
     */
    private int layoutMode = 101;

    String TAG = "VideoFragment";
    RecyclerView recyclerView;
    /**
     * The list currently shown. Each load replaces this object, while sorting reorders it in
     * place, so the adapter and AppState lists built from it see the new order.
     */
    @SuppressLint("StaticFieldLeak")
    private ArrayList<MediaItem> videos;
    /**
     * Rebuilt on every showVideos call, so only the adapter from the latest render gets notified
     * after a sort.
     */
    VideoAdapter adapter;

    MediaHostListener listener;
    TextView emptyText;
    LinearLayout noMediaLayout;
    /**
     * Created in onCreateView. Until then onSortClicked does nothing, because it checks this for
     * null.
     */
    private DialogHelper dialogHelper;
    /**
     * 7 means folder entries are shown and 1 means videos of one folder are shown. showVideos
     * overwrites it with its mode argument.
     */
    private int viewMode = 7;
    /**
     * Only folder-mode adapters get this listener, so a click always carries a type-7 folder entry
     * whose bucket id selects the next load.
     */
    VideoAdapter.OnItemClickListener itemClickListener = new VideoAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position, MediaItem item) {
            AdManager.Companion.showInterstitialAd(requireActivity(), false, new AdManager.Companion.OnAdClosedListener() {
                @Override
                public void onAdClosed() {

                    // The literal text "null" is also treated as no name, so it never becomes the
                    // title.
                    if (item.getBucketName() != null && !item.getBucketName().isEmpty()
                            && !item.getBucketName().equalsIgnoreCase("")
                            && !item.getBucketName().equalsIgnoreCase("null")) {


                        if (listener != null)
                            listener.setTitle("" + item.getBucketName());
                    }
                    AppLog.log(TAG, "bucket_listener: " + item.getBucketName());
                    if (listener != null)
                        listener.setProgressVisible(true);
                    // The new load replaces the folder list with that bucket's videos, and
                    // onPostExecute then switches to video mode because the bucket is not empty.
                    new VideoLoadTask(item.getBucketId()).execute();
                }
            });
        }
    };
    /**
     * Only video-mode adapters get this listener. The position it passes indexes the list that
     * onPostExecute or showFilteredList placed in AppState.mediaList.
     */
    VideoAdapter.OnItemLongClickListener itemLongClickListener = new VideoAdapter.OnItemLongClickListener() {
        @Override
        public void onItemLongClick(int position, MediaItem item) {
            AdManager.Companion.showInterstitialAd(requireActivity(), false, new AdManager.Companion.OnAdClosedListener() {
                @Override
                public void onAdClosed() {
                    // Wi-Fi is checked first, so without it the user gets the Wi-Fi dialog even
                    // when a device is connected.
                    if (AppLog.isWifiConnected(requireActivity())) {
                        if (AppState.device != null && (AppState.device.isConnected() || AppState.deviceConnected)) {
                            playVideo(position);
                        } else {
                            // The primary action has no body, so it only closes the dialog if the
                            // helper does that. The secondary action hands off to the host to pick
                            // a device.
                            dialogHelper.showConnectionDialog(requireActivity(), requireActivity().getResources().getString(R.string.str_device_connection_issue_msg), new DialogHelper.BottomSheetListener() {
                                @Override
                                public void onPrimary(Dialog dialog) {

                                }

                                @Override
                                public void onSecondary(Dialog dialog) {
                                    if (listener != null) {
                                        listener.onDeviceSheetRequested();
                                    }
                                }
                            });

                        }
                    } else {
                        dialogHelper.showWifiDisconnectedDialog(requireActivity(), new DialogHelper.WifiDisconnectListener() {
                            @Override
                            public void onGoToSettings(Dialog dialog) {
                                AppLog.openWifiSettings(requireActivity());
                            }
                        });
                    }
                }
            });

        }
    };

    /**
     * The position is the adapter position. AppState.mediaList is the same list object as the
     * adapter's list and is sorted in place, so the index points at the item that was
     * long-clicked.
     */
    private void playVideo(int position) {
        // Stores the preference before the device check, so it is saved even when no activity is
        // started.
        MyApplication.Companion.getInstance().getStorage().setVideoAlwaysInTv(true);
        if (AppState.device != null || AppState.deviceConnected) {
            Intent intent = new Intent(requireActivity(), RemotePlayerActivity.class);
            // The receiving activity reads these extras by these exact keys, so renaming them
            // breaks that hand-off.
            intent.putExtra("position", position);

            intent.putExtra("media_type", "video");
            intent.putExtra("remoteorlocal", true);
            startActivity(intent);
        }
    }


    /**
     * Re-renders with the current view and layout modes. The delivered list becomes the one the
     * player reads and the one sorting and mode switches act on.
     */
    @Override
    public void showFilteredList(ArrayList<MediaItem> items) {
        AppState.mediaList = items;
        videos = items;
        showVideos(items, viewMode, layoutMode);

    }

    /**
     * Switches the current list to the two-column layout and tells the host about the new layout
     * state. The work runs inside the ad-closed callback and is skipped when there is no list.
     */
    @Override
    public void onPauseClicked() {
        AdManager.Companion.showInterstitialAd(requireActivity(), false, new AdManager.Companion.OnAdClosedListener() {
            @Override
            public void onAdClosed() {

                if (videos != null) {
                    layoutMode = 102;
                    if (listener != null)
                        listener.setLayoutState(layoutMode);
                    showVideos(videos, viewMode, layoutMode);
                }
            }
        });

    }

    /**
     * The chosen sort type is saved before sorting, so every later showVideos call reapplies it.
     * Type 1 sorts by title, type 2 by date added ascending and type 3 by date added descending.
     */
    @Override
    public void onSortClicked() {
        if (dialogHelper != null) {
            dialogHelper.showSortDialog(requireActivity(), viewMode, new DialogHelper.SortListener() {
                @Override
                public void onSortByName(Dialog dialog) {
                    MyApplication.Companion.getInstance().getStorage().setVideoSortingType(1);
                    sortVideos(1);
                }

                @Override
                public void onSortByDateDesc(Dialog dialog) {
                    MyApplication.Companion.getInstance().getStorage().setVideoSortingType(3);
                    sortVideos(3);

                }

                @Override
                public void onSortByDate(Dialog dialog) {
                    MyApplication.Companion.getInstance().getStorage().setVideoSortingType(2);
                    sortVideos(2);
                }
            });
        }
    }

    /**
     * Returns from a folder to the folder grid. It resets the title and view mode and then reloads
     * all buckets by passing an empty bucket.
     */
    @Override
    public void onBackRequested() {
        if (listener != null)
            listener.setTitle("" + requireActivity().getResources().getString(R.string.menu_videos));
        viewMode = 7;
        if (listener != null)
            listener.setProgressVisible(true);
        new VideoLoadTask("").execute();
    }

    /**
     * Restores the one-column layout (101) and re-renders the current list, the counterpart of
     * onPauseClicked.
     */
    @Override
    public void onPlayClicked() {
        AdManager.Companion.showInterstitialAd(requireActivity(), false, new AdManager.Companion.OnAdClosedListener() {
            @Override
            public void onAdClosed() {
                if (videos != null) {
                    layoutMode = 101;
                    if (listener != null)
                        listener.setLayoutState(layoutMode);
                    showVideos(videos, viewMode, layoutMode);
                }
            }
        });

    }


    @Override
    public void onAttach(Context context) {
        // Registers this fragment with the host activity as both its media listener and its
        // host listener.
        super.onAttach(context);
        ((MediaActivity) context).setMediaCallback(this);
        // The cast throws ClassCastException if this fragment is attached to any other activity.
        setListener(((MediaActivity) context));
        ((MediaActivity) context).setLayoutState(101);
        AppLog.log(TAG, "onAttach: " + context.getClass().getSimpleName());
        // Starts each attachment with an empty shared list, so a list left over from an earlier
        // screen is not used until a load finishes.
        AppState.mediaList = null;

        AppState.mediaList = new ArrayList<>();

    }

    /**
     * With a null or empty bucket, returns one type-7 entry per bucket with its video count.
     * Otherwise it returns type-1 entries for the matching videos. It returns an empty list if
     * MediaStore gives no cursor.
     */
    public ArrayList<MediaItem> loadVideos(String bucket) {
        // Folder entries and video entries go into this one list. Its type tells showVideos and
        // the adapters which kind it holds.
        ArrayList<MediaItem> mediaList = new ArrayList<>();

        // Runs on the background thread, where the fragment may already be detached.
        ContentResolver contentResolver = MyApplication.Companion.getAppContext().getContentResolver();
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        ArrayList<String> bucketList = new ArrayList<>();
        // Newest first, so each folder entry takes its path and thumbnail from the newest video in
        // that bucket. Folders also appear in the order of their newest video. With rows A in
        // bucket x, B in bucket y and C in bucket x, the result is x (from A), then y (from B),
        // and C is skipped.
        Cursor cursor = contentResolver.query(uri, null, null, null, "date_added DESC");
        if (cursor != null) {
            int position = 0;
            try {
                while (cursor.moveToNext()) {
                    int bucketIdColumn = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
                    int pathColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                    int bucketNameColumn = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                    int titleColumn = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
                    int idColumn = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                    int mimeTypeColumn = cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE);
                    int dateAddedColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED);
                    // Unlike getColumnIndex above, the OrThrow lookups throw if the column is
                    // absent. The catch below then ends the scan and returns the entries gathered
                    // so far.
                    int thumbnailColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                    int durationColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
                    int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
                    int heightColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT);
                    int widthColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH);

                    String bucketId = cursor.getString(bucketIdColumn);
                    long videoId = cursor.getLong(idColumn);
                    String title = cursor.getString(titleColumn);

                    AppLog.log(TAG, "getVideosOrDir: " + bucketNameColumn);

                    String bucketName = cursor.getString(bucketNameColumn);

                    String videoPath = cursor.getString(pathColumn);

                    String thumbnailPath = cursor.getString(thumbnailColumn);
                    String dateAdded = cursor.getString(dateAddedColumn);
                    String mimeType = cursor.getString(mimeTypeColumn);
                    String duration = cursor.getString(durationColumn);
                    String size = cursor.getString(sizeColumn);
                    String width = cursor.getString(widthColumn);
                    String height = cursor.getString(heightColumn);

                    // No folder given: one entry per bucket with its video count
                    if ((bucket == null || bucket.isEmpty()) && !bucketList.contains(bucketId)) {

                        // Marks the bucket as done, so later rows from the same bucket add no
                        // second folder entry.
                        bucketList.add(bucketId);
                        // The count comes from a separate query filtered on this bucket id, not
                        // from the rows read in this loop.
                        int count = AppLog.countMediaInBucket(requireActivity(), uri, MediaStore.Video.Media.BUCKET_ID + " =?", bucketId);

                        MediaItem videoItem = new MediaItem();
                        videoItem.setType(7);
                        videoItem.setBucketName(bucketName);
                        videoItem.setBucketId(String.valueOf(bucketId));
                        videoItem.setPath(videoPath);
                        videoItem.setThumbnailPath(String.valueOf(thumbnailPath));
                        videoItem.setCount(String.valueOf(count));

                        mediaList.add(videoItem);


                    }
                    // Matches rows whose bucket id equals bucket, or every row when bucket is "ALL"
                    // in any case. Folder entries and video entries can both be added only if
                    // bucket is empty, which this test excludes.
                    if (bucket != null && !bucket.isEmpty() && (bucket.equals(bucketId) || bucket.equalsIgnoreCase("ALL"))) {
                        MediaItem selected_video = AppState.currentMedia;


                        if (selected_video != null) {


                            if (videoPath.equalsIgnoreCase(selected_video.getPath())) {
                            }
                        }

                        AppLog.log("convertMili123_str", position + "  :  " + width + "*" + height);
                        MediaItem videoItem = new MediaItem();

                        videoItem.setType(1);

                        // position counts only the videos added, so positions are 0, 1, 2 and
                        // so on within the returned list, not cursor row numbers.
                        videoItem.setPosition(position);
                        videoItem.setTitle(title);
                        videoItem.setBucketName(bucketName);
                        videoItem.setPath(videoPath);
                        videoItem.setThumbnailPath(String.valueOf(thumbnailPath));
                        videoItem.setId(String.valueOf(videoId));
                        videoItem.setMimeType(mimeType);
                        // Missing durations show as "00:00". A non-numeric value makes parseLong
                        // throw, which stops the scan through the catch below.
                        if (duration == null || duration.equalsIgnoreCase("null")) {
                            videoItem.setDuration("00:00");

                        } else {
                            videoItem.setDuration(AppLog.formatDuration(Long.parseLong(duration)));

                        }
                        // A missing size is formatted as zero instead of being skipped.
                        if (size == null || size.equalsIgnoreCase("null")) {
                            videoItem.setSize(AppLog.formatSize(0));

                        } else {
                            videoItem.setSize(AppLog.formatSize(Long.parseLong(size)));

                        }
                        videoItem.setDateAdded(dateAdded);

                        mediaList.add(videoItem);
                        position++;
                    }

                }
            } catch (Exception e) {
                // Any failure while reading a row ends the loop without rethrowing, so callers get
                // a partial list and never an exception. The finally still closes the cursor.
                AppLog.log("bucket1234_eeeeeeeee", String.valueOf(e));
            } finally {
                cursor.close();
            }
        }
        return mediaList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        videos = new ArrayList<>();
        // Needs the activity, so it is created here and not in onAttach or a field initializer.
        dialogHelper = new DialogHelper(requireActivity());
        recyclerView = view.findViewById(R.id.recyclerView);
        noMediaLayout = view.findViewById(R.id.linear_no_media);
        emptyText = view.findViewById(R.id.txt_not_media_found);
        // The first load starts only inside the ad-closed callback, so the list stays empty until
        // that callback runs.
        AdManager.Companion.showInterstitialAd(requireActivity(), false, new AdManager.Companion.OnAdClosedListener() {
            @Override
            public void onAdClosed() {
                viewMode = 7;
                if (listener != null)
                    listener.setProgressVisible(true);
                new VideoLoadTask("").execute();
            }
        });

        return view;
    }

    /**
     * Sorts the videos field in place, and exceptions from the comparator are swallowed. Date
     * sorts compare the stored date strings as text, with case ignored. Any mode other than 1, 2
     * or 3 makes the comparator return -1 for every pair.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void sortVideos(int mode) {
        if (videos != null) {

            try {
                Collections.sort(videos, new Comparator<MediaItem>() {
                    @Override
                    public int compare(MediaItem lhs, MediaItem rhs) {
                        int result;
                        if (mode == 1) {
                            AppLog.log(TAG, "compare: " + lhs.getTitle() + " =  " + rhs.getTitle());
                            result = lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
                        } else if (mode == 2) {
                            result = lhs.getDateAdded().compareToIgnoreCase(rhs.getDateAdded());
                        } else if (mode == 3) {
                            result = rhs.getDateAdded().compareToIgnoreCase(lhs.getDateAdded());

                        } else {
                            result = -1;
                        }
                        return result;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after the sort even if the sort threw, so the adapter redraws whatever order
            // the list holds.
            if (adapter != null)
                adapter.notifyDataSetChanged();

        }
    }

    /**
     * Builds a new layout manager and adapter for the given mode, records it in
     * AppState.screenState, and then applies the stored sort. An empty or null list only hides the
     * grid. The empty-state view is shown by VideoLoadTask, not here.
     */
    @SuppressLint("LongLogTag")
    public void showVideos(ArrayList<MediaItem> videos, int mode, int layoutMode) {
        viewMode = mode;
        if (videos != null && !videos.isEmpty()) {
            recyclerView.setVisibility(View.VISIBLE);
            // Folder mode always uses two columns and passes layoutMode only to the adapter, so
            // the play and pause toggles do not change the folder grid's column count.
            if (mode == 7) {
                AppState.screenState = 7;
                GridLayoutManager layoutMgr = new GridLayoutManager(requireActivity(), 2);
                recyclerView.setLayoutManager(layoutMgr);
                adapter = new VideoAdapter(requireActivity(), videos, 7, layoutMode);
                adapter.setOnItemClickListener(itemClickListener);
                recyclerView.setAdapter(adapter);

            } else if (mode == 1) {

                AppState.screenState = 1;

                // 102 shows two columns, anything else a single column
                if (layoutMode == 102) {
                    GridLayoutManager layoutMgr = new GridLayoutManager(requireActivity(), 2);
                    recyclerView.setLayoutManager(layoutMgr);
                } else {
                    GridLayoutManager layoutMgr = new GridLayoutManager(requireActivity(), 1);
                    recyclerView.setLayoutManager(layoutMgr);
                }
                // Video mode gets the long-click listener but not the click listener, so a plain
                // tap on a video starts nothing from here.
                adapter = new VideoAdapter(requireActivity(), videos, 1, layoutMode);

                adapter.setOnItemLongClickListener(itemLongClickListener);
                recyclerView.setAdapter(adapter);
            }

            // The stored sort mode, not the layoutMode argument, decides the item order. The
            // argument only affects columns and the adapter.
            sortVideos(MyApplication.Companion.getInstance().getStorage().getVideoSortingType());
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Set from onAttach. Each use checks it for null, so the fragment keeps working without a host
     * listener.
     */
    public void setListener(MediaHostListener listener) {
        this.listener = listener;

    }


    /**
     * A non-static inner task that writes the fragment's videos field from a background thread and
     * reads it on the main thread. The folder it was built with decides the view mode that
     * onPostExecute picks.
     */
    @SuppressLint("StaticFieldLeak")
    class VideoLoadTask extends AsyncTask<Void, Integer, Void> {

        private String folder;

        VideoLoadTask(String bucket) {
            this.folder = bucket;
        }

        @Override
        protected Void doInBackground(Void... params) {


            // Replaces the list object that onPreExecute created instead of filling it, so earlier
            // references keep the old empty list.
            videos = loadVideos(folder);

            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The user may have left the screen while the query ran.
            if (!isAdded()) return;
            // An empty result skips this branch and leaves the progress indicator on until the
            // delayed check below clears it.
            if (videos.size() > 0) {
                if (listener != null)
                    listener.setProgressVisible(false);
                // Both shared lists point at the loaded list, which is what the player's position
                // index relies on.
                AppState.mediaItems = videos;
                AppState.mediaList = videos;
                recyclerView.setVisibility(View.VISIBLE);
                noMediaLayout.setVisibility(View.GONE);

                // A non-empty folder means one bucket was requested, so its videos are shown with
                // a back button. An empty folder shows the folder grid without one.
                if (folder != null && !folder.equalsIgnoreCase("")) {
                    AppLog.log("service123_", String.valueOf(AppState.currentMedia));

                    viewMode = 1;
                    if (listener != null)
                        listener.setBackButtonVisible(true);

                    showVideos(videos, viewMode, layoutMode);
                } else {
                    viewMode = 7;
                    if (listener != null)
                        listener.setBackButtonVisible(false);

                    showVideos(videos, viewMode, layoutMode);
                }

            }

            // The delayed check runs after one second and reads the videos field at that moment,
            // so a load started in between decides what it sees.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (videos != null && videos.isEmpty()) {
                            if (listener != null) {
                                listener.setProgressVisible(false);
                                listener.hideCastControls();
                            }
                            recyclerView.setVisibility(View.GONE);
                            noMediaLayout.setVisibility(View.VISIBLE);
                            // requireActivity throws once the fragment is detached. The catch
                            // absorbs that, so a late callback only logs a stack trace.
                            emptyText.setText(requireActivity().getResources().getString(R.string.str_no_video_found));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            }, 1000);

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears the list on the main thread before the background query starts, so the
            // delayed empty check sees an empty list if the query adds nothing.
            videos = new ArrayList<>();

        }
    }
}
