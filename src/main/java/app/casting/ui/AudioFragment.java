/*
 * Loads audio entries from MediaStore on a background task and shows them in a RecyclerView,
 * either as bucket (folder) cards or as a list or two-column grid of files, and sends taps on to
 * bucket loading or to the remote player. A load starts with LoadAudioTask, whose queryAudioFiles
 * result replaces mediaItems. onPostExecute then publishes the list to AppState, picks layoutType
 * from the query and calls showMediaList, which rebuilds the adapter and reapplies the stored sort
 * type. The host MediaActivity drives the rest through the MediaListener callbacks (filtered
 * lists, the two modes, sort and back), and gets progress, title, back-button and dialog requests
 * through MediaHostListener. Item taps, play taps, the two mode switches and the first load all
 * wait for an interstitial ad to close before they run.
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

import com.castsdk.device.ConnectableDevice;
import com.tv.casting.lg.screenmirroring.R;
import com.tv.casting.lg.screenmirroring.activities.MediaActivity;
import com.tv.casting.lg.screenmirroring.activities.RemotePlayerActivity;
import com.tv.casting.lg.screenmirroring.app.MyApplication;
import com.tv.casting.lg.screenmirroring.utils.AdManager;
import com.tv.casting.lg.screenmirroring.utils.AppLog;
import com.tv.casting.lg.screenmirroring.utils.AppState;
import com.tv.casting.lg.screenmirroring.utils.DialogHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.ui.adapter.MediaListAdapter;
import listener.MediaHostListener;
import model.MediaItem;

/**
 * Lists device audio from MediaStore, either as one entry per folder (type 6) or as playable files
 * (type 3), and reports progress to the host through MediaHostListener.
 */
public class AudioFragment extends Fragment implements MediaActivity.MediaListener {
    String tag = "AudioFragment";

    /**
     * Host callbacks, set in onAttach; every use is null-checked, so an unset host simply gets no
     * updates.
     */
    MediaHostListener listener;

    RecyclerView recyclerView;

    /**
     * Empty-state views, shown by the delayed check in LoadAudioTask when a load returns nothing.
     */
    LinearLayout noMediaLayout;
    TextView noMediaText;
    /**
     * Current list behind the adapter and the sort. It is replaced as a whole: onPreExecute
     * empties it, doInBackground replaces it from the worker thread, and showFilteredList replaces
     * it with the host's list.
     */
    @SuppressLint("StaticFieldLeak")
    private ArrayList<MediaItem> mediaItems;

    // List mode handed to the adapter: 101 or 102
    private int mode = 101;
    // 3 lists audio files, 6 lists folders
    private int layoutType = 3;
    /**
     * Rebuilt by every showMediaList call that has items; null until the first non-empty list is
     * shown, which sortMediaItems allows for.
     */
    MediaListAdapter adapter;

    /**
     * Created in onCreateView, so onSortClicked checks it for null before the view exists.
     */
    private DialogHelper dialogHelper;

    public AudioFragment() {
    }


    /**
     * Requires the host to be a MediaActivity; any other host fails here with a
     * ClassCastException. Registers this fragment for the host's media callbacks, makes the host
     * the listener, sets layout state 101 to match the initial mode, and starts AppState.mediaList
     * as an empty list until a load finishes.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        MediaActivity host = (MediaActivity) context;
        host.setMediaCallback(this);
        setListener(host);
        host.setLayoutState(101);

        AppLog.log(tag, "onAttach: " + context.getClass().getSimpleName());

        AppState.mediaList = null;
        AppState.mediaList = new ArrayList<>();

    }

    /**
     * Attached only to bucket cards (layoutType 6). After the interstitial closes, it titles the
     * screen with the bucket name unless that name is null, empty or the text "null", shows
     * progress and loads the files of the tapped bucket.
     */
    MediaListAdapter.OnItemClickListener itemClickListener = new MediaListAdapter.OnItemClickListener() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onItemClick(int position, MediaItem item) {

            AdManager.Companion.showInterstitialAd(requireActivity(), false, new AdManager.Companion.OnAdClosedListener() {
                @Override
                public void onAdClosed() {
                    if (item.getBucketName() != null && !item.getBucketName().isEmpty() && !item.getBucketName().equalsIgnoreCase("") && !item.getBucketName().equalsIgnoreCase("null")) {
                        if (listener != null)
                            listener.setTitle("" + item.getBucketName());
                    }

                    if (listener != null) listener.setProgressVisible(true);

                    // The bucket id becomes the query. A non-empty id makes onPostExecute switch
                    // to the file layout (3) in mode 101, while a null or empty id would yield
                    // folder cards again.
                    new LoadAudioTask(item.getBucketId()).execute();
                }
            });
        }
    };

    /**
     * Stores the audio-always-in-TV preference before the check, so it is set even when no
     * activity starts. Opens RemotePlayerActivity only if a device object exists or
     * AppState.deviceConnected is true, passing the tapped position and marking the media as
     * audio.
     */
    private void startRemotePlayer(int position) {
        MyApplication.Companion.getInstance().getStorage().setAudioAlwaysInTv(true);
        if (AppState.device != null || AppState.deviceConnected) {
            Intent activityIntent = new Intent(requireActivity(), RemotePlayerActivity.class);
            activityIntent.putExtra("position", position);
            activityIntent.putExtra("media_type", "audio");
            activityIntent.putExtra("remoteorlocal", true);
            startActivity(activityIntent);
        }
    }

    /**
     * Attached only to file entries (layoutType 3). After the interstitial it first needs Wi-Fi,
     * then a device that reports itself connected or is flagged by AppState.deviceConnected. A
     * failed device check shows a connection dialog; no Wi-Fi shows a dialog that can open Wi-Fi
     * settings.
     */
    MediaListAdapter.OnItemPlayListener playClickListener = new MediaListAdapter.OnItemPlayListener() {
        @Override
        public void onItemPlay(final int position, final MediaItem item) {
            AdManager.Companion.showInterstitialAd(requireActivity(), false, new AdManager.Companion.OnAdClosedListener() {
                @Override
                public void onAdClosed() {
                    if (AppLog.isWifiConnected(requireActivity())) {
                        ConnectableDevice device = AppState.device;
                        if (device != null && (device.isConnected() || AppState.deviceConnected)) {
                            startRemotePlayer(position);
                        } else {

                            // Only the secondary button acts, asking the host to show its device
                            // sheet; the primary button does nothing here.
                            dialogHelper.showConnectionDialog(requireActivity(), requireActivity().getResources().getString(R.string.str_device_connection_issue_msg), new DialogHelper.BottomSheetListener() {
                                @Override
                                public void onPrimary(Dialog dialog) {

                                }

                                @Override
                                public void onSecondary(Dialog dialog) {
                                    if (listener != null)
                                        listener.onDeviceSheetRequested();
                                }
                            });

                        }

                    } else {
                        // Wi-Fi not connected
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
     * Lists delivered by the host become the current list and are drawn with the current layout
     * and mode; sorting and mode switches then act on them.
     */
    @Override
    public void showFilteredList(ArrayList<MediaItem> mediaList) {
        AppState.mediaList = mediaList;
        mediaItems = mediaList;
        showMediaList(mediaList, layoutType, mode);
    }

    /**
     * Mode 101 is drawn by showMediaList as a single-column list of files; the host's layout state
     * is updated to match before the redraw. Nothing happens while mediaItems is null.
     */
    @Override
    public void onPlayClicked() {
        AdManager.Companion.showInterstitialAd(requireActivity(), false, new AdManager.Companion.OnAdClosedListener() {
            @Override
            public void onAdClosed() {
                if (mediaItems != null) {
                    mode = 101;
                    if (listener != null) listener.setLayoutState(mode);
                    showMediaList(mediaItems, layoutType, mode);
                }
            }
        });
    }

    /**
     * Same as onPlayClicked but with mode 102, which showMediaList draws as a two-column grid for
     * files; folder cards use two columns in either mode.
     */
    @Override
    public void onPauseClicked() {
        AdManager.Companion.showInterstitialAd(requireActivity(), false, new AdManager.Companion.OnAdClosedListener() {
            @Override
            public void onAdClosed() {
                if (mediaItems != null) {
                    mode = 102;
                    if (listener != null) listener.setLayoutState(mode);
                    showMediaList(mediaItems, layoutType, mode);
                }
            }
        });
    }

    /**
     * Each choice saves the sort type before sorting, so showMediaList reapplies it on every later
     * redraw. Does nothing before onCreateView has created the dialog helper.
     */
    @Override
    public void onSortClicked() {
        if (dialogHelper != null) {
            dialogHelper.showSortDialog(requireActivity(), layoutType, new DialogHelper.SortListener() {
                @Override
                public void onSortByName(Dialog dialog) {
                    MyApplication.Companion.getInstance().getStorage().setAudioSortingType(1);
                    sortMediaItems(1);
                }

                @Override
                public void onSortByDateDesc(Dialog dialog) {
                    MyApplication.Companion.getInstance().getStorage().setAudioSortingType(3);
                    sortMediaItems(3);
                }

                @Override
                public void onSortByDate(Dialog dialog) {
                    MyApplication.Companion.getInstance().getStorage().setAudioSortingType(2);
                    sortMediaItems(2);
                }
            });
        }
    }

    /**
     * Goes from one bucket back to all files: the "ALL" query returns every file that has a
     * duration. If that result is non-empty, onPostExecute draws it as layout 3 in mode 101 with
     * the back button shown.
     */
    @Override
    public void onBackRequested() {
        // Reset to all media
        layoutType = 3;
        if (listener != null) listener.setProgressVisible(true);
        new LoadAudioTask("ALL").execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_audio, container, false);

        // Starts with an empty list, so callbacks that arrive before the first load find a
        // non-null list.
        mediaItems = new ArrayList<>();

        dialogHelper= new DialogHelper(requireActivity());

        recyclerView = root.findViewById(R.id.recyclerView);
        noMediaLayout = root.findViewById(R.id.linear_no_media);
        noMediaText = root.findViewById(R.id.txt_not_media_found);

        // The first load waits for the interstitial to close; until then the list stays empty and
        // no progress is shown.
        AdManager.Companion.showInterstitialAd(requireActivity(), false, new AdManager.Companion.OnAdClosedListener() {
            @Override
            public void onAdClosed() {
                layoutType = 3;
                if (listener != null) listener.setProgressVisible(true);
                new LoadAudioTask("ALL").execute();
            }
        });


        return root;
    }

    // 1 sorts by title, 2 by date ascending, 3 by date descending
    @SuppressLint("NotifyDataSetChanged")
    public void sortMediaItems(final int sortType) {
        // Sorts mediaItems in place, the list the adapter shows. The adapter is notified even
        // when compare throws, for example on a null title or date.
        if (mediaItems != null) {
            try {
                // Types 2 and 3 compare the date strings as text; type 3 swaps the operands. With
                // "1600" and "1700", type 2 puts "1600" first and type 3 puts "1700" first.
                Collections.sort(mediaItems, new Comparator<MediaItem>() {
                    @Override
                    public int compare(MediaItem lhs, MediaItem rhs) {
                        if (sortType == 1) {
                            AppLog.log(tag, "compare: " + lhs.getTitle() + " =  " + rhs.getTitle());
                            return lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
                        } else if (sortType == 2) {
                            return lhs.getDateAdded().compareToIgnoreCase(rhs.getDateAdded());
                        } else if (sortType == 3) {
                            return rhs.getDateAdded().compareToIgnoreCase(lhs.getDateAdded());
                        }
                        return -1;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The adapter is null until the first non-empty list is shown; after that the
            // reordered list is redrawn without rebuilding the adapter.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Runs one MediaStore query off the main thread. A null or empty query gives one card per
     * bucket, "ALL" gives every file, and any other value gives the files whose bucket id equals
     * it. Each phase writes the shared mediaItems field instead of passing the list through the
     * task's result.
     */
    @SuppressLint("StaticFieldLeak")
    class LoadAudioTask extends AsyncTask<Void, Integer, Void> {

        private String query;

        LoadAudioTask(String bucket) {
            this.query = bucket;
        }


        @Override
        protected Void doInBackground(Void... voids) {
            // Assigned on the worker thread; onPostExecute reads the field afterwards on the main
            // thread.
            mediaItems = queryAudioFiles(query);
            return null;
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The user may have left the screen while the query ran.
            if (!isAdded()) return;
            // A non-empty result is published to both AppState lists and drawn. An empty result is
            // left to the delayed check below, which shows the no-audio message.
            if (mediaItems.size() > 0) {
                if (listener!=null) {
                    listener.setProgressVisible(false);
                }

                AppState.mediaItems = mediaItems;
                AppState.mediaList = mediaItems;

                recyclerView.setVisibility(View.VISIBLE);
                noMediaLayout.setVisibility(View.GONE);

                // Only a null or empty query produces bucket cards, so it selects layout 6 without
                // a back button and keeps the current mode.
                if (query == null || query.equalsIgnoreCase("")) {

                    layoutType = 6;
                    if (listener != null) listener.setBackButtonVisible(false);
                    showMediaList(mediaItems, layoutType, mode);

                } else {
                    AppLog.log("service123_", String.valueOf(AppState.currentMedia));
                    // File lists always restart in mode 101 with the back button shown.
                    layoutType = 3;
                    if (listener != null) listener.setBackButtonVisible(true);
                    mode = 101;
                    showMediaList(mediaItems, layoutType, mode);
                }
            }

            // One second later the field is checked again, as it stands then, which a newer load
            // may have replaced. If it is empty, progress and cast controls are hidden and the
            // no-audio message is shown. requireActivity throws if the fragment has detached by
            // then, and the catch absorbs that.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mediaItems != null) {
                            if (mediaItems.isEmpty()) {
                                if (listener != null) {
                                    listener.setProgressVisible(false);
                                    listener.hideCastControls();
                                }
                                recyclerView.setVisibility(View.GONE);
                                noMediaLayout.setVisibility(View.VISIBLE);
                                noMediaText.setText(requireActivity().getResources().getString(R.string.str_no_audio_found));
                            }
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            },1000);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Empties the list before the query, so a mode switch during the load draws an empty
            // list, which showMediaList hides.
            mediaItems = new ArrayList<>();

        }

    }

    /**
     * Reads every audio row, newest first, and builds either bucket cards or file items depending
     * on bucket; only one of the two branches can match in a call. Any exception, such as a
     * non-numeric duration or size reaching Long.parseLong, ends the scan, and the items gathered
     * so far are returned. A null cursor gives an empty list.
     */
    public ArrayList<MediaItem> queryAudioFiles(String bucket) {

        ArrayList<MediaItem> audios = new ArrayList<>();

        // Runs on the background thread, where the fragment may already be detached.
        ContentResolver contentResolver = MyApplication.Companion.getAppContext().getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        String sortOrder = MediaStore.MediaColumns.DATE_ADDED + " DESC";


        // Bucket ids already added as folders
        ArrayList<String> bucketIds = new ArrayList<>();

        // All columns are requested with no selection; the bucket is matched in Java for each row.
        Cursor cursor = contentResolver.query(uri, null, null, null, sortOrder);

        if (cursor != null) {
            try {
                int position = 0;
                while (cursor.moveToNext()) {

                    // Indexes are looked up again on every row. DURATION and SIZE use
                    // getColumnIndexOrThrow, so if either is missing the first row throws and the
                    // catch below returns an empty list.
                    int bucketIdColumn = cursor.getColumnIndex(MediaStore.Audio.Media.BUCKET_ID);
                    int pathColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    int bucketNameColumn = cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME);
                    int titleColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
                    int idColumn = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                    int mimeTypeColumn = cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE);
                    int addedColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED);
                    int durationColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
                    int artistColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                    int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);

                    String bucketId = cursor.getString(bucketIdColumn);
                    long id = cursor.getLong(idColumn);
                    String title = cursor.getString(titleColumn);
                    String folder = cursor.getString(bucketNameColumn);
                    String path = cursor.getString(pathColumn);
                    String added = cursor.getString(addedColumn);
                    String mimeType = cursor.getString(mimeTypeColumn);
                    String duration = cursor.getString(durationColumn);
                    String artist = cursor.getString(artistColumn);
                    String size = cursor.getString(sizeColumn);

                    // No bucket given: one folder entry per bucket
                    if (bucket == null || bucket.isEmpty() || bucket.equals("")) {
                        // The bucket id decides uniqueness, so a later row from a bucket already
                        // seen adds nothing. Example: rows from buckets A, B, A give two cards, A
                        // then B.
                        if (!bucketIds.contains(bucketId)) {
                            bucketIds.add(bucketId);
                            // The card's count comes from a separate count query on the same URI
                            // filtered by this bucket id, not from the rows scanned here.
                            int audioCount = AppLog.countMediaInBucket(requireActivity(), uri, MediaStore.Audio.Media.BUCKET_ID + " =?", bucketId);

                            // Rows arrive newest first, so the card takes its title, path and
                            // artist from the bucket's most recently added file.
                            MediaItem folderItem = new MediaItem();
                            folderItem.setType(6);
                            folderItem.setBucketName(folder);
                            folderItem.setTitle(title);
                            folderItem.setBucketId(String.valueOf(bucketId));
                            folderItem.setPath(path);
                            folderItem.setArtist(artist);
                            folderItem.setCount(String.valueOf(audioCount));
                            audios.add(folderItem);
                        }
                    }

                    // Files of the given bucket, or of all buckets for "ALL"
                    if (bucket != null && !bucket.isEmpty() && (bucket.equals(bucketId) || bucket.equalsIgnoreCase("ALL"))) {


                        MediaItem item = AppState.currentMedia;

                        if (item != null) {
                            path.equalsIgnoreCase(item.getPath());
                        }


                        MediaItem audioItem = new MediaItem();
                        audioItem.setType(3);
                        // position counts only the files actually added, so each position equals
                        // the item's index in the returned list.
                        audioItem.setPosition(position);
                        audioItem.setTitle(title);
                        audioItem.setBucketName(folder);
                        audioItem.setPath(path);
                        audioItem.setId(String.valueOf(id));
                        audioItem.setMimeType(mimeType);
                        // A missing duration, or the text "null", becomes "00:00", which the check
                        // below uses to drop the entry; a numeric value goes through
                        // formatDuration.
                        if (duration != null && !duration.equalsIgnoreCase("null")) {
                            audioItem.setDuration(AppLog.formatDuration(Long.parseLong(duration)));
                        } else {
                            audioItem.setDuration("00:00");
                        }

                        // A missing size is shown as formatSize(0) and does not drop the item.
                        if (size != null && !size.equalsIgnoreCase("null")) {
                            audioItem.setSize(AppLog.formatSize(Long.parseLong(size)));
                        } else {
                            audioItem.setSize(AppLog.formatSize(0));
                        }


                        audioItem.setArtist(artist);
                        audioItem.setDateAdded(added);

                        // Entries without a duration are skipped
                        if (!audioItem.getDuration().equals("00:00")) {
                            // Example: three matching rows where the second has no duration give
                            // two items, with positions 0 and 1.
                            audios.add(audioItem);
                            position++;
                        }


                    }
                }
            } catch (Exception e) {

                // Logs the failure and falls through to return the partial list.
                AppLog.log("bucket1234_eeeeeeeee", String.valueOf(e));

            } finally {
                cursor.close();
            }
        }

        return audios;
    }

    /**
     * Stores newLayoutType even when the list is empty. Layout 6 shows bucket cards in two columns
     * with the bucket click listener. Layout 3 shows files in two columns for mode 102 and one
     * column otherwise, with the play listener. AppState.screenState mirrors the layout, and any
     * other layout value keeps the old adapter. Afterwards the stored sort type is applied to
     * mediaItems, which every caller here passes as items.
     */
    @SuppressLint("LongLogTag")
    public void showMediaList(ArrayList<MediaItem> items, int newLayoutType, int mode) {

        layoutType = newLayoutType;

        if (items != null && !items.isEmpty()) {
            recyclerView.setVisibility(View.VISIBLE);

            if (layoutType == 6) {
                AppState.screenState = 6;

                recyclerView.setLayoutManager(new GridLayoutManager(requireActivity(), 2));

                adapter = new MediaListAdapter(requireActivity(), items, 6, mode);
                adapter.setOnItemClickListener(itemClickListener);
                recyclerView.setAdapter(adapter);

            } else if (layoutType == 3) {
                AppState.screenState = 3;

                if (mode == 102) {
                    recyclerView.setLayoutManager(new GridLayoutManager(requireActivity(), 2));
                    adapter = new MediaListAdapter(requireActivity(), items, 3, mode);
                    recyclerView.setAdapter(adapter);
                } else {
                    recyclerView.setLayoutManager(new GridLayoutManager(requireActivity(), 1));
                    adapter = new MediaListAdapter(requireActivity(), items, 3, mode);
                    recyclerView.setAdapter(adapter);
                }

                adapter.setOnItemPlayListener(playClickListener);
            }

            int sortBy = MyApplication.Companion.getInstance().getStorage().getAudioSortingType();
            sortMediaItems(sortBy);

        } else {
            // A null or empty list only hides the recycler; the adapter and the empty-state views
            // are left as they were.
            recyclerView.setVisibility(View.GONE);

        }

    }

    public void setListener(MediaHostListener listener) {
        this.listener = listener;
    }
}
