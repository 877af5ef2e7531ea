/*
 * Lists the device's images from MediaStore, first as one tile per folder and then, after a folder
 * tap, as that folder's images, inside a RecyclerView owned by a MediaActivity host. Loads run
 * through MediaLoadTask, which calls queryMedia on a background thread and hands the result to
 * showMedia. showMedia picks the grid, builds a MediaAdapter and reapplies the stored sort order
 * through sortMedia. The host drives layout switches, sorting, back navigation and filtered lists
 * through the MediaListener callbacks, and this fragment reports title, progress and layout state
 * back through MediaHostListener. The mediaItems field and the AppState fields mediaList,
 * mediaItems and screenState carry the current list between these steps and to the image player,
 * while folder and image taps, both layout switches and the first load wait for an interstitial ad
 * to close.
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

import app.ui.adapter.MediaAdapter;

import com.tv.casting.lg.screenmirroring.R;
import com.tv.casting.lg.screenmirroring.activities.ImagePlayerActivity;
import com.tv.casting.lg.screenmirroring.activities.MediaActivity;
import com.tv.casting.lg.screenmirroring.app.MyApplication;
import com.tv.casting.lg.screenmirroring.utils.AdManager;
import com.tv.casting.lg.screenmirroring.utils.AppLog;
import com.tv.casting.lg.screenmirroring.utils.AppState;
import com.tv.casting.lg.screenmirroring.utils.DialogHelper;

import listener.MediaHostListener;
import model.MediaItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The host calls the MediaListener methods below; onAttach registers this fragment with it.
 */
public class ImageFragment extends Fragment implements MediaActivity.MediaListener {

    RecyclerView recyclerView;
    LinearLayout noMediaLayout;
    TextView noMediaText;

    DialogHelper dialogHelper;
    String TAG = "ImageFragment";
    // 101: list layout, 102: grid layout
    private int layoutMode = 101;
    // 5: image folders, 2: images of a single folder
    private int mediaType = 5;
    /**
     * The list on screen: MediaLoadTask replaces it, showFilteredList swaps in the host's list,
     * and sortMedia reorders it in place, so the layout switches and sorting act on whatever it
     * holds at that moment.
     */
    @SuppressLint("StaticFieldLeak")
    private ArrayList<MediaItem> mediaItems;
    /**
     * Set to the host in onAttach; each use below checks it for null.
     */
    MediaHostListener listener;
    /**
     * Replaced by a new MediaAdapter on each showMedia call; sortMedia only notifies it.
     */
    MediaAdapter adapter;

    /**
     * Starts ImagePlayerActivity at the tapped index, tagged as images and not documents, and does
     * nothing unless AppState.device is set or AppState.deviceConnected is true.
     */
    private void openPlayer(int position) {
        if (AppState.device != null || AppState.deviceConnected) {


            Intent intent = new Intent(requireActivity(), ImagePlayerActivity.class);
            intent.putExtra("position", position);
            intent.putExtra("media_type", "images");
            intent.putExtra("DOCUMENTS", false);

            startActivity(intent);

        }
    }

    /**
     * Handles a tap on an image tile once the interstitial closes: without Wi-Fi it offers the
     * Wi-Fi settings, with Wi-Fi and a connected device it opens the player, and otherwise it
     * shows the connection dialog.
     */
    MediaAdapter.OnImageClickListener imageClickListener = new MediaAdapter.OnImageClickListener() {
        @Override
        public void onImageClick(int position, MediaItem item) {


            AdManager.Companion.showInterstitialAd(requireActivity(), false, new AdManager.Companion.OnAdClosedListener() {
                @Override
                public void onAdClosed() {

                    if (AppLog.isWifiConnected(requireActivity())) {
                        // Requires a non-null device that either reports isConnected() itself or
                        // has the shared deviceConnected flag set.
                        if (AppState.device != null && (AppState.device.isConnected() || AppState.deviceConnected)) {
                            openPlayer(position);
                        } else {
                            dialogHelper.showConnectionDialog(requireActivity(), requireActivity().getResources().getString(R.string.str_device_connection_issue_msg), new DialogHelper.BottomSheetListener() {
                                @Override
                                public void onPrimary(Dialog dialog) {
                                }

                                // The secondary button asks the host to show its device picker;
                                // the primary button does nothing here.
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
     * Keeps the current mediaType and layoutMode, so a filtered list is drawn in the same mode as
     * before, and showMedia re-sorts it by the stored order.
     */
    @Override
    public void showFilteredList(ArrayList<MediaItem> mediaList) {
        // The delivered list becomes the one the player reads and the one sorting and layout
        // switches act on. AppState.mediaItems keeps the last query result.
        AppState.mediaList = mediaList;
        mediaItems = mediaList;
        showMedia(mediaList, mediaType, layoutMode);

    }
    /**
     * Opens a folder once the interstitial closes: progress shows and MediaLoadTask runs with the
     * folder's bucket id, so onPostExecute sees a non-empty query and switches to mediaType 2.
     */
    MediaAdapter.OnFolderClickListener folderClickListener = new MediaAdapter.OnFolderClickListener() {
        @Override
        public void onFolderClick(int position, MediaItem item) {



            AdManager.Companion.showInterstitialAd(requireActivity(), false, new AdManager.Companion.OnAdClosedListener() {
                @Override
                public void onAdClosed() {

                    // A null, empty or literal "null" bucket name is rejected, and the previous
                    // title then stays in place.
                    if (item.getBucketName() != null && !item.getBucketName().isEmpty() && !item.getBucketName().equalsIgnoreCase("") && !item.getBucketName().equalsIgnoreCase("null")) {
                        if (listener != null) {
                            listener.setTitle(item.getBucketName() + "");
                        }

                    }
                    if (listener != null) {
                        listener.setProgressVisible(true);
                    }


                    new MediaLoadTask(item.getBucketId()).execute();
                }
            });




        }
    };


    /**
     * Switches to layout 102 after the interstitial, so images show three per row while folders
     * stay at two, and the host gets the new state through setLayoutState. Nothing changes when no
     * list has loaded.
     */
    @Override
    public void onPauseClicked() {
        AdManager.Companion.showInterstitialAd(requireActivity(), false, new AdManager.Companion.OnAdClosedListener() {
            @Override
            public void onAdClosed() {
                if (mediaItems != null) {

                    layoutMode = 102;

                    if (listener != null) {
                        listener.setLayoutState(layoutMode);
                    }

                    showMedia(mediaItems, mediaType, layoutMode);
                }
            }
        });

    }

    /**
     * The chosen order is stored before it is applied, so showMedia uses it again on every later
     * load. No dialog appears before onCreateView has created dialogHelper.
     */
    @Override
    public void onSortClicked() {
        if (dialogHelper != null) {
            dialogHelper.showSortDialog(requireActivity(), mediaType, new DialogHelper.SortListener() {

                // sort orders: 1 by name, 2 by date ascending, 3 by date descending
                @Override
                public void onSortByName(Dialog dialog) {
                    MyApplication.Companion.getInstance().getStorage().setImageSortingType(1);
                    sortMedia(1);
                }

                @Override
                public void onSortByDateDesc(Dialog dialog) {
                    MyApplication.Companion.getInstance().getStorage().setImageSortingType(3);
                    sortMedia(3);
                }

                @Override
                public void onSortByDate(Dialog dialog) {
                    MyApplication.Companion.getInstance().getStorage().setImageSortingType(2);
                    sortMedia(2);
                }
            });
        }
    }

    /**
     * Returns to the folder list: the title resets to the images menu label, mediaType goes back
     * to 5 and a load with an empty query rebuilds the folders. Unlike the taps, this runs without
     * an interstitial.
     */
    @Override
    public void onBackRequested() {
        if (listener != null) {
            listener.setTitle(requireActivity().getResources().getString(R.string.menu_images) + "");
        }


        mediaType = 5;

        if (listener != null) {
            listener.setProgressVisible(true);
        }

        new MediaLoadTask("").execute();
    }

    /**
     * Switches to layout 101 after the interstitial, so images show one per row while folders keep
     * two columns. Nothing changes when no list has loaded.
     */
    @Override
    public void onPlayClicked() {



        AdManager.Companion.showInterstitialAd(requireActivity(), false, new AdManager.Companion.OnAdClosedListener() {
            @Override
            public void onAdClosed() {
                if (mediaItems != null) {

                    layoutMode = 101;

                    if (listener != null) {
                        listener.setLayoutState(layoutMode);
                    }

                    showMedia(mediaItems, mediaType, layoutMode);
                }
            }
        });

    }


    /**
     * Scans all images newest first by datetaken. With a null or empty query it returns one folder
     * entry per bucket, and since rows arrive newest first each folder's path is its newest image.
     * With a bucket id, or "ALL", it returns image entries whose position counts only the images
     * added, so it indexes the returned list. A null cursor gives an empty list.
     */
    public ArrayList<MediaItem> queryMedia(String query) {


        try {
            ArrayList<MediaItem> mediaItems = new ArrayList<>();
            // Runs on the background thread, where the fragment may already be detached.
            ContentResolver resolver = MyApplication.Companion.getAppContext().getContentResolver();

            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

            // Buckets already turned into folder entries, so each bucket yields exactly one entry.
            ArrayList<String> bucketIds = new ArrayList<>();
            Cursor cursor = resolver.query(uri, null, null, null, "datetaken DESC");

            if (cursor != null) {
                try {

                int position = 0;

                while (cursor.moveToNext()) {


                    int bucketIdColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                    int pathColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    int folderNameColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                    int fileNameColumn = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);

                    int mimeTypeColumn = cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);
                    int dateAddedColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
                    // Unlike the other lookups, a missing size column throws here, and the catch
                    // below then ends the scan with the items gathered so far.
                    int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);


                    String fileName = cursor.getString(fileNameColumn);
                    String bucketId = cursor.getString(bucketIdColumn);
                    String folderName = cursor.getString(folderNameColumn);
                    String path = cursor.getString(pathColumn);
                    String size = cursor.getString(sizeColumn);
                    String dateAdded = cursor.getString(dateAddedColumn);
                    String mimeType = cursor.getString(mimeTypeColumn);


                    if (dateAdded != null && !dateAdded.isEmpty()) {
                        AppLog.log(TAG, "getImagesOrDir: " + dateAdded);
                    }


                    // without a query, one entry per bucket (folder)
                    if ((query == null || query.isEmpty()) && !bucketIds.contains(bucketId)) {
                        bucketIds.add(bucketId);

                        // The folder's image count comes from AppLog.countMediaInBucket, given the
                        // bucket id as the selection argument.
                        int count = AppLog.countMediaInBucket(requireActivity(), uri, MediaStore.Images.Media.BUCKET_ID + " = ?", bucketId);
                        MediaItem folderItem = new MediaItem();
                        folderItem.setType(5);
                        folderItem.setBucketName(folderName);
                        folderItem.setBucketId(bucketId + "");
                        folderItem.setPath(path);
                        folderItem.setSize(size + "");
                        folderItem.setCount(count + "");
                        mediaItems.add(folderItem);

                    }

                    // with a query, the images of the matching bucket, or of all buckets for "ALL"
                    if (query != null && !query.isEmpty() && ((query.equals(bucketId)) || query.equalsIgnoreCase("ALL"))) {

                        MediaItem currentMedia = AppState.currentMedia;
                        boolean thisPlaying = false;
                        if (currentMedia != null) {
                            thisPlaying = path.equalsIgnoreCase(currentMedia.getPath());
                        }

                        // Example: the third matching image gets position 2 and index "2"; folder
                        // entries never advance position.
                        MediaItem item = new MediaItem();
                        item.setType(2);
                        item.setPosition(position);
                        item.setTitle(fileName);
                        item.setBucketName(folderName);
                        item.setPath(path);
                        item.setSize(size + "");
                        item.setIndex(position + "");
                        item.setMimeType(mimeType);
                        item.setDateAdded(dateAdded);


                        mediaItems.add(item);
                        position++;
                    }


                }

                }catch (Exception e){
                // A failure while reading rows is logged and the list keeps what was read before
                // it, while finally still closes the cursor.
                AppLog.log("bucket1234_eeeeeeeee",e+"");
                }finally {
                    cursor.close();
                }


            }


            return mediaItems;
        } catch (Throwable th) {

            throw th;
        }
    }


    /**
     * onPreExecute sets mediaItems to a new empty list on the main thread. doInBackground then
     * replaces it, and onPostExecute renders it. While the load runs, onPauseClicked and onPlayClicked
     * see an empty list and hide the grid.
     */
    @SuppressLint("StaticFieldLeak")
    class MediaLoadTask extends AsyncTask<Void, Integer, Void> {

        /**
         * Empty or null asks for folders; a bucket id or "ALL" asks for images.
         */
        private String query;

        MediaLoadTask(String query) {
            this.query = query;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Writes the shared field from the background thread; onPostExecute reads it back on
            // the main thread.
            mediaItems = queryMedia(query);

            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // The user may have left the screen while the query ran.
            if (!isAdded()) return;

            // Only a non-empty result is drawn here; an empty one is handled by the delayed check
            // below.
            if (mediaItems.size() > 0) {

                if (listener != null) {
                    listener.setProgressVisible(false);
                }
                recyclerView.setVisibility(View.VISIBLE);
                noMediaLayout.setVisibility(View.GONE);


                // Both shared lists now point at the same ArrayList that showMedia hands to the
                // adapter.
                AppState.mediaItems = mediaItems;


                AppState.mediaList = mediaItems;

                // A non-empty query selects image mode (2) and hides the host placeholder; an
                // empty one selects folder mode (5).
                if (query != null && !query.equalsIgnoreCase("")) {
                    mediaType = 2;
                    if (listener != null) {
                        listener.setPlaceholderVisible(false);

                    }
                    showMedia(mediaItems, mediaType, layoutMode);
                } else {
                    mediaType = 5;
                    if (listener != null) {
                        listener.setProgressVisible(false);
                    }
                    showMedia(mediaItems, mediaType, layoutMode);
                }



            }

            // After one second, if the list is still empty, the no-images layout replaces the grid
            // and the cast controls are hidden. The field is read when the runnable runs, so a
            // later load that has filled it by then skips this. Errors, such as getResources
            // failing once the fragment has detached, are printed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mediaItems != null && mediaItems.isEmpty()) {
                            if (listener != null) {
                                listener.setProgressVisible(false);
                            }
                            recyclerView.setVisibility(View.GONE);
                            noMediaLayout.setVisibility(View.VISIBLE);
                            if (listener != null) {
                                listener.hideCastControls();
                            }

                            noMediaText.setText(getResources().getString(R.string.str_no_image_found));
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
            mediaItems = new ArrayList<>();
        }
    }


    /**
     * Reorders mediaItems in place: 1 compares titles ignoring case, 2 compares the dateAdded text
     * ascending, and 3 compares the same text descending. Nothing happens for a null or empty
     * list, and an exception from sorting is printed while the adapter is still notified.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void sortMedia(int sortType) {
        if (mediaItems != null && !mediaItems.isEmpty()) {

            try {
                Collections.sort(mediaItems, new Comparator<MediaItem>() {
                    @Override
                    public int compare(MediaItem o1, MediaItem o2) {
                        int result = -1;
                        if (sortType == 1) {

                            AppLog.log(TAG, "compare: " + o1.getTitle() + " =  " + o2.getTitle());
                            result = o1.getTitle().compareToIgnoreCase(o2.getTitle());
                        } else if (sortType == 2) {
                            result = o1.getDateAdded().compareToIgnoreCase(o2.getDateAdded());
                        } else if (sortType == 3) {
                            result = o2.getDateAdded().compareToIgnoreCase(o1.getDateAdded());
                        }
                        return result;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }


            if (adapter != null) {

                adapter.notifyDataSetChanged();

            }


        }
    }

    /**
     * The context must be a MediaActivity, or the cast throws ClassCastException. The host becomes
     * both the MediaListener target and the MediaHostListener. The shared media list is reset to
     * empty on every attach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        MediaActivity mediaActivity = (MediaActivity) context;
        mediaActivity.setMediaCallback(this);
        setListener(mediaActivity);
        // Reports list layout (101) to the host, matching layoutMode's starting value.
        mediaActivity.setLayoutState(101);
        AppLog.log(TAG, "onAttach: " + context.getClass().getSimpleName());

        AppState.mediaList = null;
        AppState.mediaList = new ArrayList<>();

    }

    /**
     * Views and dialogHelper are ready before the first load, which runs with an empty query once
     * the interstitial closes, so folders appear first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_image, container, false);


        AppLog.log(TAG, "onCreateView: ");
        dialogHelper = new DialogHelper(requireActivity());

        recyclerView = root.findViewById(R.id.recyclerView);

        noMediaLayout = root.findViewById(R.id.linear_no_media);
        noMediaText = root.findViewById(R.id.txt_not_media_found);



        AdManager.Companion.showInterstitialAd(requireActivity(), false, new AdManager.Companion.OnAdClosedListener() {
            @Override
            public void onAdClosed() {
                mediaType = 5;
                if (listener != null) {
                    listener.setProgressVisible(true);
                }

                new MediaLoadTask("").execute();
            }
        });
        return root;
    }


    @Override
    public void onResume() {
        super.onResume();


    }

    /**
     * Draws a list and records mediaType and AppState.screenState. Folders use two columns
     * whatever the layout; images use three columns in layout 102 and one otherwise. Each call
     * builds a new adapter with the matching click listener. A null or empty list only hides the
     * grid and leaves noMediaLayout as it was.
     */
    @SuppressLint("LongLogTag")
    public void showMedia(ArrayList<MediaItem> mediaItems, int mediaType, int layoutMode) {
        this.mediaType = mediaType;

        if (mediaItems != null && !mediaItems.isEmpty()) {
            recyclerView.setVisibility(View.VISIBLE);
            if (mediaType == 5) {
                AppState.screenState = 5;
                recyclerView.setLayoutManager(new GridLayoutManager(requireActivity(), 2));
                adapter = new MediaAdapter(requireActivity(), mediaItems, mediaType, layoutMode);
                adapter.setFolderClickListener(folderClickListener);
                recyclerView.setAdapter(adapter);

            } else if (mediaType == 2) {
                AppState.screenState = 2;
                if (layoutMode == 102) {
                    recyclerView.setLayoutManager(new GridLayoutManager(requireActivity(), 3));
                } else {
                    recyclerView.setLayoutManager(new GridLayoutManager(requireActivity(), 1));
                }
                adapter = new MediaAdapter(requireActivity(), mediaItems, mediaType, layoutMode);
                adapter.setImageClickListener(imageClickListener);
                recyclerView.setAdapter(adapter);
            }

            // This sorts the field mediaItems, which every caller passes as the argument.
            sortMedia(MyApplication.Companion.getInstance().getStorage().getImageSortingType());
        } else {
            recyclerView.setVisibility(View.GONE);
        }

    }


    public void setListener(MediaHostListener listener) {
        this.listener = listener;
    }

}
