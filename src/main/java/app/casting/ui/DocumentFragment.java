/*
 * Lists the documents the app has imported, lets the user import a new one, and sends the pages of
 * a chosen document to the image player for casting. A picked file is copied into a folder named
 * after the app under the primary external files directory and handed to UnzipTask; each file it
 * reports becomes an image item in AppState.mediaList. saveAndLoadFile then stores or updates a
 * DocumentRecord through DeviceManager and opens the player when pages were collected. Tapping a
 * listed document first requires Wi-Fi and a connected device, then rebuilds the pages from the
 * matching folder and goes down the same save-and-open path. Stored records are loaded on a pool
 * thread and shown on the main thread, and documentList is created in onCreateView, so
 * onCreateView must run before onResume.
 */
package app.casting.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.tv.casting.lg.screenmirroring.R;
import com.tv.casting.lg.screenmirroring.activities.ImagePlayerActivity;
import com.tv.casting.lg.screenmirroring.activities.MediaActivity;
import com.tv.casting.lg.screenmirroring.app.MyApplication;
import com.tv.casting.lg.screenmirroring.nativeTemplate.TemplateView;
import com.tv.casting.lg.screenmirroring.utils.AdManager;
import com.tv.casting.lg.screenmirroring.utils.AppLog;
import com.tv.casting.lg.screenmirroring.utils.AppState;
import com.tv.casting.lg.screenmirroring.utils.DialogHelper;
import com.tv.casting.lg.screenmirroring.utils.PathUtil;

import app.ui.adapter.DocumentAdapter;

import adstyle.AdStyles;
import database.DeviceManager;
import listener.MediaHostListener;
import models.DocumentRecord;
import model.MediaItem;
import tasks.UnzipTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The host MediaActivity forwards its filter, sort, back and play actions to this fragment through
 * MediaListener, after onAttach registers it.
 */
public class DocumentFragment extends Fragment implements MediaActivity.MediaListener {

    /**
     * The rows the adapter shows. onCreateView creates the list, and the background loads change
     * it only in onPostExecute, on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    private ArrayList<MediaItem> documentList;
    /**
     * Passed to the adapter. With layoutType 4, a value of 102 gives a three-column grid and any
     * other value gives one column.
     */
    private int layoutMode = 101;
    MediaHostListener listener;
    RecyclerView recyclerView;
    DocumentAdapter adapter;
    /**
     * 4 is the list mode with item clicks and the empty-state listener. 8 is the two-column mode
     * with the selection callback.
     */
    private int layoutType = 4;
    private static String TAG = DocumentFragment.class.getSimpleName();
    LinearLayout noMediaLayout;
    TextView emptyText;
    LinearLayout pickFileLayout;
    DialogHelper dialogHelper;
    UnzipTask unzipTask;
    /**
     * Set whenever the native ad load started in onCreateView succeeds. It stays null if the load
     * fails or has not finished.
     */
    NativeAd nativeAd;
    /**
     * Shared by showProgressDialog, which replaces it, and by the import and save callbacks, which
     * dismiss it once their work ends.
     */
    Dialog progressDialog;

    /**
     * The filtered list becomes both AppState.mediaList and the new adapter's data, drawn with the
     * current layout type and mode.
     */
    @Override
    public void showFilteredList(ArrayList<MediaItem> list) {
        AppState.mediaList = list;
        showDocuments(list, layoutType, layoutMode);

    }

    @Override
    public void onPauseClicked() {
    }

    /**
     * Codes 1, 2 and 3 mean name, oldest first and newest first. Each is saved to storage before
     * sorting, so the next showDocuments call sorts the same way.
     */
    @Override
    public void onSortClicked() {
        if (dialogHelper != null) {

            dialogHelper.showSortDialog(requireActivity(), layoutType, new DialogHelper.SortListener() {
                @Override
                public void onSortByName(Dialog dialog) {
                    MyApplication.Companion.getInstance().getStorage().setDocumentSortingType(1);
                    sortDocuments(1);
                }

                @Override
                public void onSortByDateDesc(Dialog dialog) {
                    MyApplication.Companion.getInstance().getStorage().setDocumentSortingType(3);
                    sortDocuments(3);
                }

                @Override
                public void onSortByDate(Dialog dialog) {
                    MyApplication.Companion.getInstance().getStorage().setDocumentSortingType(2);
                    sortDocuments(2);
                }
            });
        }
    }

    /**
     * Only resets the mode to the list layout. Nothing is redrawn until showDocuments runs again.
     */
    @Override
    public void onBackRequested() {
        layoutType = 4;
        if (listener != null) {
            listener.setRefreshEnabled(false);
        }
    }

    @Override
    public void onPlayClicked() {
    }

    /**
     * Request code 7 is the one pickDocument uses. A cancelled picker or any other request is
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 7 && resultCode == Activity.RESULT_OK) {
            // Index 0 of getExternalFilesDirs is the primary shared storage. loadFromFolder builds
            // the same root path, so imported files and their page folders sit side by side.
            String rootPath = ContextCompat.getExternalFilesDirs(requireActivity(), null)[0].getAbsolutePath()
                    + File.separator + getResources().getString(R.string.app_name);
            File folder = new File(rootPath);
            if (!folder.exists()) {
                folder.mkdirs(); // create if not exists
            }

            PathUtil pathUtil = new PathUtil(requireActivity());
            // The picked content URI is copied into that folder, and importFile works from the
            // copy's path.
            String copiedPath = pathUtil.copyFileToInternalStorage(data.getData(), folder.getAbsolutePath());
            pathUtil.getFileName(data.getData());


            // The dialog stays up while the file is extracted. It is dismissed in onFinished and
            // checked again after the record is saved.
            showProgressDialog();
            importFile(copiedPath);

        }

    }

    /**
     * Starts AppState.mediaList afresh so that pages from an earlier document are not mixed in.
     * Every extracted file becomes one page titled with the imported file's name.
     */
    private void importFile(String path) {
        AppState.mediaList = new ArrayList<>();
        final String fileName = new File(path).getName();


        unzipTask = new UnzipTask(requireActivity(), fileName, path);
        unzipTask.unzip(new UnzipTask.UnzipListener() {
            @Override
            public void onFileExtracted(File page) {
                AppLog.log(TAG, "getUnZipFile Path: " + page.getAbsolutePath());
                AppLog.log(TAG, "getUnZipFile name: " + fileName);
                MediaItem pageItem = new MediaItem();
                pageItem.setPath(page.getAbsolutePath());
                pageItem.setBucketName(MyApplication.Companion.getAppContext().getResources().getString(R.string.app_name));
                pageItem.setTitle(fileName);
                // Type 2 and the "jpg" extension mark the page as an image item for the player.
                pageItem.setType(2);
                pageItem.setExtension("jpg");
                AppState.mediaList.add(pageItem);
            }

            @Override
            public void onFinished(boolean extracted) {
                AppLog.log(TAG, "fileDownload: " + extracted);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();

                }

                saveAndLoadFile(fileName, path);


            }
        });


    }

    /**
     * Rebuilds the list from every stored record. The database is read on the pool executor, and
     * the list swap and the view changes happen in onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadDeviceDocuments() {
        // Filled off the main thread; documentList, which the adapter shows, changes only on it.
        ArrayList<MediaItem> stored = new ArrayList<>();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                List<DocumentRecord> savedItems = DeviceManager.with(MyApplication.Companion.getAppContext())
                        .getAllDocuments();
                for (DocumentRecord record : savedItems) {
                    MediaItem item = new MediaItem();
                    item.setTitle(record.getName());
                    item.setType(record.getType());
                    item.setPath(record.getPath());
                    // The size is read from the file on disk, so for a path that no longer exists
                    // File.length gives "0".
                    item.setSize(String.valueOf(new File(record.getPath()).length()));
                    item.setExtension(record.getExtension());
                    // The time is stored as text, and sortDocuments compares it as text. The order
                    // follows time only while the strings have equal length, for example "120"
                    // sorts before "345".
                    item.setDateAdded(String.valueOf(record.getTime()));
                    stored.add(item);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void voids) {
                super.onPostExecute(voids);
                // The user may have left the screen while the load ran.
                if (!isAdded()) return;
                // Replaced, not appended to, so repeated onResume calls do not stack copies of the
                // stored documents.
                documentList.clear();
                documentList.addAll(stored);

                if (documentList.size() > 0) {
                    // The same list object is published, not a copy, so later changes to
                    // documentList are seen through AppState.mediaItems too.
                    AppState.mediaItems = documentList;

                    if (listener != null) {
                        listener.setProgressVisible(false);
                    }
                    recyclerView.setVisibility(View.VISIBLE);
                    noMediaLayout.setVisibility(View.GONE);

                    layoutType = 4;
                    if (listener != null) {
                        listener.setRefreshEnabled(false);
                    }
                    showDocuments(documentList, layoutType, layoutMode);
                }

                // One second later the empty state is shown if the list is still empty. The
                // Handler uses the main looper, since onPostExecute runs there. The try block
                // catches requireActivity throwing if the fragment has been detached by then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            if (documentList != null && documentList.isEmpty()) {
                                if (listener != null) {
                                    listener.setProgressVisible(false);
                                }

                                recyclerView.setVisibility(View.GONE);
                                noMediaLayout.setVisibility(View.VISIBLE);
                                if (listener != null) {
                                    listener.hideCastControls();
                                }

                                emptyText.setText(requireActivity().getResources().getString(R.string.str_no_document_found));

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, 1000);


            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Stores the document as a type-4 record stamped with the current time. Only a record that
     * findDocument does not already have adds a row, so opening a stored document again updates
     * its record and does not duplicate its row.
     */
    @SuppressLint("StaticFieldLeak")
    void saveAndLoadFile(String fileName, String path) {
        // A new record's row, added to documentList on the main thread.
        ArrayList<MediaItem> added = new ArrayList<>();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                DocumentRecord record = new DocumentRecord();
                record.setName(fileName);
                record.setPath(path);
                record.setType(4);
                record.setTime(System.currentTimeMillis());
                DocumentRecord saved = DeviceManager.with(MyApplication.Companion.getAppContext())
                        .findDocument(record);
                if (saved == null) {
                    DeviceManager.with(MyApplication.Companion.getAppContext()).insertDocument(record);

                    MediaItem item = new MediaItem();
                    item.setTitle(record.getName());
                    item.setType(record.getType());
                    item.setPath(record.getPath());
                    item.setSize(String.valueOf(new File(record.getPath()).length()));
                    item.setExtension(record.getExtension());
                    item.setDateAdded(String.valueOf(record.getTime()));
                    added.add(item);
                } else {
                    DeviceManager.with(MyApplication.Companion.getAppContext()).updateDocument(record);

                }

                return null;
            }

            @Override
            protected void onPostExecute(Void voids) {
                super.onPostExecute(voids);

                // The dialog is dismissed before the isAdded check, so it does not stay on screen
                // when the fragment has gone.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();

                }
                // The user may have left the screen while the save ran; the record is kept.
                if (!isAdded()) return;
                documentList.addAll(added);

                // Pages collected by importFile or loadFromFolder start the player at the first
                // page. Without pages only a log line is written.
                if (AppState.mediaList != null && !AppState.mediaList.isEmpty()) {
                    openImagePlayer(0);

                } else {
                    AppLog.log(TAG, "content Not load");

                }


                if (documentList.size() > 0) {
                    AppState.mediaItems = documentList;

                    if (listener != null) {
                        listener.setProgressVisible(false);
                    }
                    recyclerView.setVisibility(View.VISIBLE);
                    noMediaLayout.setVisibility(View.GONE);

                    layoutType = 4;
                    if (listener != null) {
                        listener.setRefreshEnabled(false);
                    }
                    showDocuments(documentList, layoutType, layoutMode);
                }


                // The same delayed empty check as in loadDeviceDocuments, for the case where no
                // row was added and none were stored.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            if (documentList != null && documentList.isEmpty()) {
                                if (listener != null) {
                                    listener.setProgressVisible(false);
                                }

                                recyclerView.setVisibility(View.GONE);
                                noMediaLayout.setVisibility(View.VISIBLE);
                                if (listener != null) {
                                    listener.hideCastControls();
                                }

                                emptyText.setText(requireActivity().getResources().getString(R.string.str_no_document_found));

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000);
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Looks for the page folder of a stored document. Its name is the document name with each dot
     * replaced by an underscore, so "report.pdf" is matched by a folder named "report_pdf". Files
     * in any other folder are ignored.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadFromFolder(String documentName, String path) {
        AppState.mediaList = new ArrayList<>();
        ArrayList<MediaItem> documents = new ArrayList<>();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {

                String rootPath = ContextCompat.getExternalFilesDirs(MyApplication.Companion.getAppContext(), null)[0].getAbsolutePath()
                        + File.separator + MyApplication.Companion.getAppContext().getResources().getString(R.string.app_name);

                File directory = new File(rootPath);

                AppLog.log("Files", "Path: " + directory.getAbsolutePath());


                final File[] folders = directory.listFiles();
                // listFiles gives null if the root folder is missing or unreadable. In that case
                // no pages are found, and the save path still runs.
                if (folders != null && folders.length > 0) {

                    for (int i = 0; i < folders.length; i++) {
                        if (folders[i].isDirectory()) {
                            if (documentName.replace(".", "_").equals(folders[i].getName())) {

                                AppLog.log("Files", "Folder Name :" + folders[i].getName());
                                File[] files = folders[i].listFiles();
                                // listFiles gives no order; the pages go in name order.
                                Arrays.sort(files);

                                for (int j = 0; j < files.length; j++) {
                                    final MediaItem pageItem = new MediaItem();
                                    pageItem.setTitle(documentName);
                                    pageItem.setPath(files[j].getAbsolutePath());
                                    pageItem.setBucketName(MyApplication.Companion.getAppContext().getResources().getString(R.string.app_name));
                                    pageItem.setType(2);
                                    pageItem.setExtension("jpg");
                                    documents.add(pageItem);
                                }


                            }
                        }
                    }
                }


                return null;
            }

            @Override
            protected void onPostExecute(Void voids) {
                super.onPostExecute(voids);

                // The found pages, possibly none, replace AppState.mediaList on the main thread.
                // saveAndLoadFile then updates the record and opens the player if there are pages.
                AppState.mediaList = documents;
                saveAndLoadFile(documentName, path);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Sorts documentList in place, using the codes described in onSortClicked. A comparator
     * exception, such as one from a null title or date, is caught and printed, which can leave the
     * list partly ordered. The adapter shows the new order only when it was built on documentList
     * itself.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void sortDocuments(final int sortType) {

        if (documentList != null) {
            try {
                Collections.sort(documentList, new Comparator<MediaItem>() {
                    @Override
                    public int compare(MediaItem lhs, MediaItem rhs) {
                        if (sortType == 1) {
                            return lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
                        } else if (sortType == 2) {
                            return lhs.getDateAdded().compareToIgnoreCase(rhs.getDateAdded());
                        } else if (sortType == 3) {
                            return rhs.getDateAdded().compareToIgnoreCase(lhs.getDateAdded());
                        } else return -1;

                    }
                });


            } catch (Exception e) {
                e.printStackTrace();
            }

            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * Hides the grid, tells the host to hide its progress and cast controls, and shows the
     * no-documents text. It calls requireActivity, so the fragment must be attached.
     */
    public void showEmptyState() {
        if (listener != null) {
            listener.setProgressVisible(false);
        }

        recyclerView.setVisibility(View.GONE);
        noMediaLayout.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.hideCastControls();
        }

        emptyText.setText(requireActivity().getResources().getString(R.string.str_no_document_found));

    }

    /**
     * After the interstitial closes, the order of checks is Wi-Fi first, then a device that is
     * either connected or flagged as connected in AppState. Only when both pass does it load the
     * document's pages and cast them.
     */
    DocumentAdapter.OnDocumentClickListener itemClickListener = new DocumentAdapter.OnDocumentClickListener() {
        @Override
        public void onDocumentClick(int position, MediaItem mediaItem) {

            AdManager.Companion.showInterstitialAd(requireActivity(), false, new AdManager.Companion.OnAdClosedListener() {
                @Override
                public void onAdClosed() {
                    if (AppLog.isWifiConnected(requireActivity())) {
                        if (AppState.device != null && (AppState.device.isConnected() || AppState.deviceConnected)) {

                            showProgressDialog();

                            loadFromFolder(mediaItem.getTitle(), mediaItem.getPath());


                        } else {

                            dialogHelper.showConnectionDialog(requireActivity(), requireActivity().getResources().getString(R.string.str_device_connection_issue_msg), new DialogHelper.BottomSheetListener() {
                                @Override
                                public void onPrimary(Dialog dialog) {

                                }

                                // The secondary button of the connection dialog asks the host to
                                // open its device sheet. The primary button does nothing.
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
     * Shows the empty state once the adapter reports that it holds no rows.
     */
    DocumentAdapter.OnSizeChangedListener itemEmptyListener = new DocumentAdapter.OnSizeChangedListener() {
        @Override
        public void onSizeChanged(int newSize) {
            if (newSize == 0) {
                showEmptyState();
            }
        }
    };
    DocumentAdapter.DocumentCallback adapterSelectionListener = new DocumentAdapter.DocumentCallback() {
    };

    /**
     * Stores the layout type even when the list is empty. An empty or null list only swaps the
     * visible views, without touching the host's progress or cast controls.
     */
    @SuppressLint("LongLogTag")
    public void showDocuments(List<MediaItem> docs, int layoutType, final int layoutMode) {

        this.layoutType = layoutType;
        if (docs == null || docs.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            noMediaLayout.setVisibility(View.VISIBLE);

        } else {
            noMediaLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // 8 gives a two-column grid with the selection callback; 4 gives three columns for
            // layout mode 102, otherwise one column, plus click and size listeners. Any other
            // value keeps the current layout and adapter.
            if (layoutType == 8) {
                // AppState.screenState records which of the two modes is showing.
                AppState.screenState = 8;
                recyclerView.setLayoutManager(new GridLayoutManager(requireActivity(), 2));
                adapter = new DocumentAdapter(requireActivity(),
                        docs, 8, layoutMode);
                adapter.setDocumentCallback(adapterSelectionListener);

                recyclerView.setAdapter(adapter);
            } else if (layoutType == 4) {
                AppState.screenState = 4;
                if (layoutMode == 102) {
                    recyclerView.setLayoutManager(new GridLayoutManager(requireActivity(), 3));

                } else {
                    recyclerView.setLayoutManager(new GridLayoutManager(requireActivity(), 1));
                }

                adapter = new DocumentAdapter(requireActivity(),
                        docs, 4, layoutMode);
                adapter.setOnItemClickListener(itemClickListener);
                recyclerView.setAdapter(adapter);
                adapter.setOnSizeChangedListener(itemEmptyListener);

            }
            // Every call builds a new adapter on docs and then reapplies the saved sort order to
            // documentList.
            sortDocuments(MyApplication.Companion.getInstance().getStorage().getDocumentSortingType());

        }

    }

    public void setListener(MediaHostListener listener) {
        this.listener = listener;
    }

    /**
     * Dismisses any dialog still showing, so only one progress dialog exists at a time. The new
     * one fills the screen and cannot be cancelled. It shows the native ad if one had loaded by
     * then and hides the ad template otherwise.
     */
    protected Dialog showProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = new Dialog(requireActivity(), R.style.ThemeDialog);
        progressDialog.setContentView(R.layout.dialog_for_progress_please_wait);
        progressDialog.setCancelable(false);

        TemplateView templateView = progressDialog.findViewById(R.id.my_template);

        if (nativeAd!=null){
            templateView.setVisibility(View.VISIBLE);
            AdStyles styles = new AdStyles.AdStylesBuilder().build();
            templateView.setStyles(styles);
            templateView.setNativeAd(nativeAd);
        }else{
            templateView.setVisibility(View.GONE);
        }
        progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        progressDialog.show();
        return progressDialog;
    }

    @SuppressLint("StaticFieldLeak")
    private void openImagePlayer(int position) {
        MyApplication.Companion.getInstance().getStorage().setImageAlwaysInTv(true);
        if (AppState.device != null) {
            Intent intent = new Intent(requireActivity(), ImagePlayerActivity.class);
            intent.putExtra("position", 0);
            intent.putExtra("media_type", "images");
            intent.putExtra("DOCUMENTS", true);
            startActivity(intent);
        }
    }

    /**
     * The context is cast to MediaActivity, so attaching to any other host throws
     * ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        MediaActivity activity = (MediaActivity) context;
        activity.setMediaCallback(DocumentFragment.this);
        setListener(activity);
        // 101 matches this fragment's layoutMode field used for the adapter.
        activity.setLayoutState(101);
        AppLog.log(TAG, "onAttach: " + context.getClass().getSimpleName());
    }

    /**
     * documentList and the dialog helper are created here, before onResume first loads the stored
     * records. The native ad load starts now so that it may be ready before a progress dialog is
     * shown.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_document, container, false);
        documentList = new ArrayList<>();
        dialogHelper = new DialogHelper(requireActivity());
        pickFileLayout = view.findViewById(R.id.pick_file_layout);
        recyclerView = view.findViewById(R.id.recyclerView);
        noMediaLayout = view.findViewById(R.id.linear_no_media);
        emptyText = view.findViewById(R.id.txt_not_media_found);

        AdManager.Companion.loadNativeAdWithFallback(requireActivity(), new AdManager.Companion.NativeCallback() {
            @Override
            public void onNativeLoaded(NativeAd ad) {
                nativeAd = ad;
            }

            @Override
            public void onCallbackFailed() {

            }
        });

        pickFileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    // The picker opens only after the interstitial's close callback.
                    AdManager.Companion.showInterstitialAd(requireActivity(), false, new AdManager.Companion.OnAdClosedListener() {
                        @Override
                        public void onAdClosed() {
                            pickDocument();
                        }
                    });

            }
        });

        return view;
    }

    /**
     * Reloads the stored records on every resume, so documents imported while away from the screen
     * are shown. The reload replaces the list, so repeated resumes do not duplicate rows.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadDeviceDocuments();
    }

    /**
     * The system document picker needs the wildcard type when EXTRA_MIME_TYPES narrows the choice.
     * The result arrives in onActivityResult under request code 7.
     */
    private void pickDocument() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{
                "application/pdf",
                "application/msword", // doc
                "application/vnd.ms-excel", // xls
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document", // docx
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", // xlsx
                "application/rtf", // rtf
                "text/*" // plain text
        });
        startActivityForResult(intent, 7);
    }
}
