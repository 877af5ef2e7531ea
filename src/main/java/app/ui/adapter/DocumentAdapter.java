/*
 * Lists stored documents as RecyclerView rows, each with a type glyph, a formatted size and a
 * name, and lets the user open or delete each one. A row tap goes straight to
 * OnDocumentClickListener. The delete control opens a full-window confirm dialog, and only its yes
 * button calls removeDocument. removeDocument deletes the record through DeviceManager on a
 * background thread. Then, on the main thread, it deletes the file, drops the item from the list,
 * refreshes the view and reports the new count to OnSizeChangedListener. The list is held by
 * reference, so removals change the caller's list.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tv.casting.lg.screenmirroring.R;
import com.tv.casting.lg.screenmirroring.utils.AppLog;
import com.tv.casting.lg.screenmirroring.utils.PathUtil;

import java.util.List;

import database.DeviceManager;
import model.MediaItem;

public class DocumentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<MediaItem> documents;
    Context context;
    int viewType;
    LayoutInflater inflater;
    private OnDocumentClickListener itemClickListener;
    /**
     * Only the latest dialog is kept, and showRemoveDialog dismisses one still showing before
     * creating another.
     */
    Dialog confirmDialog;
    private OnSizeChangedListener sizeChangedListener;

    public DocumentAdapter(Context context, List<MediaItem> documents, int viewType, int layoutMode) {
        this.documents = documents;
        this.context = context;
        this.viewType = viewType;

        this.inflater = LayoutInflater.from(this.context);
    }

    public void setDocumentCallback(DocumentCallback documentCallback) {
    }

    public void setOnItemClickListener(OnDocumentClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the index, so a row's id changes when an earlier row is removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Only 4 and 8 pass through, and any other constructor viewType gives -1.
        // onCreateViewHolder ignores the type, so every row uses the same layout.
        if (viewType == 4) {
            return 4;
        } else if (viewType == 8) {
            return 8;
        } else {
            return -1;
        }
    }

    private void showRemoveDialog(Context context, MediaItem mediaItem, int position) {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        confirmDialog = new Dialog(context, R.style.ThemeDialog);
        confirmDialog.setContentView(R.layout.dialog_for_remove_items);
        // Because it is not cancelable, back presses and outside touches do nothing, and the
        // dialog closes only through yes or no.
        confirmDialog.setCancelable(false);

        FrameLayout yesButton = confirmDialog.findViewById(R.id.btnYes);
        FrameLayout noButton = confirmDialog.findViewById(R.id.btnNo);


        // Yes starts highlighted. The touch listeners move the highlight on press and return
        // false, so the touch still goes on to produce the click.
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


        yesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                yesButton.setSelected(true);
                noButton.setSelected(false);
                // The dialog is dismissed before removal starts, so it is gone while the
                // background delete runs.
                confirmDialog.dismiss();
                removeDocument(mediaItem, position);

            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                yesButton.setSelected(false);
                noButton.setSelected(true);
                confirmDialog.dismiss();
            }
        });
        // The dialog fills the window.
        confirmDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        confirmDialog.show();
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        sizeChangedListener = listener;
    }

    @SuppressLint({"SetTextI18n", "CheckResult", "StaticFieldLeak"})
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final MediaItem item = documents.get(position);
        DocumentViewHolder documentViewHolder = (DocumentViewHolder) holder;
        // Icon glyph chosen from the file extension.
        TextView textView;
        StringBuilder sb;
        Resources resources;
        int glyphRes;
        // The checks use contains, not endsWith, and run in order. A title like "a.pdf.txt" gets
        // the PDF glyph, and ".doc" and ".xls" already match ".docx" and ".xlsx".
        if (item.getTitle().contains(".pdf")) {
            textView = documentViewHolder.typeIcon;
            sb = new StringBuilder();
            sb.append("");
            resources = context.getResources();
            glyphRes = R.string.fa_pdf_file;
        } else if (item.getTitle().contains(".doc") || item.getTitle().contains(".docx")) {
            textView = documentViewHolder.typeIcon;
            sb = new StringBuilder();
            sb.append("");
            resources = context.getResources();
            glyphRes = R.string.fa_word_file;
        } else if (item.getTitle().contains(".xls") || item.getTitle().contains(".xlsx")) {
            textView = documentViewHolder.typeIcon;
            sb = new StringBuilder();
            sb.append("");
            resources = context.getResources();
            glyphRes = R.string.fa_excel_file;
        } else {
            textView = documentViewHolder.typeIcon;
            sb = new StringBuilder();
            sb.append("");
            resources = context.getResources();
            glyphRes = R.string.fa_other_file;
        }
        // sb starts empty, so the text is just the glyph string.
        textView.setText(sb.append(resources.getString(glyphRes)).toString());
        // getSize must hold a decimal long, because Long.parseLong throws NumberFormatException
        // for null, empty or non-numeric text.
        AppLog.log("TAG", "onBindViewHolder: " + AppLog.formatSize(Long.parseLong(item.getSize())));
        documentViewHolder.sizeText.setText("" + AppLog.formatSize(Long.parseLong(item.getSize())));
        documentViewHolder.nameText.setText(item.getTitle());
        // deleteButton is this row's delete control.
        documentViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured at bind time, but removeDocument finds the row by the item
                // itself.
                showRemoveDialog(context, item, position);
            }
        });

        documentViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // Reports the bind-time position together with the item.
                    itemClickListener.onDocumentClick(position, item);
                }
            }
        });
    }

    public void removeDocument(MediaItem item, int position) {
        (new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... voids) {
                // This runs off the main thread; the file and the list are touched only in
                // onPostExecute, on the main thread, after this finishes.
                DeviceManager.with(context).delete(item);
                return null;
            }

            @SuppressLint("StaticFieldLeak")
            protected void onPostExecute(Void aVoid) {
                // The file at the item's path is deleted before the list lookup, so it goes even
                // when the item is no longer listed.
                super.onPostExecute(aVoid);
                // The row is looked up by its item: an earlier removal may have moved it up since
                // it was bound at position.
                new PathUtil(context).deleteFileFromExternal(item.getPath());
                int index = documents.indexOf(item);
                // indexOf relies on MediaItem.equals, and -1 means another removal already dropped
                // the item, so nothing is notified or reported.
                if (index < 0) return;
                documents.remove(index);

                notifyItemRangeRemoved(index, documents.size());
                notifyItemRemoved(index);
                notifyDataSetChanged();
                if (sizeChangedListener != null) {
                    // The count is taken after the removal, e.g. 0 once the last document is gone.
                    sizeChangedListener.onSizeChanged(documents.size());
                }
            }
        }).execute();
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type inflates this same layout.
        View view = inflater.inflate(R.layout.cardview_media_document_list, parent, false);
        return new DocumentViewHolder(view);
    }

    /**
     * DocumentCallback declares no methods.
     */
    public interface DocumentCallback {
    }

    public interface OnDocumentClickListener {
        void onDocumentClick(int position, MediaItem item);
    }

    public interface OnSizeChangedListener {
        void onSizeChanged(int newSize);
    }

    public class DocumentViewHolder extends RecyclerView.ViewHolder {
        private final TextView sizeText;
        private final TextView deleteButton;
        private final TextView nameText;
        private final TextView typeIcon;

        private DocumentViewHolder(View view) {
            super(view);

            typeIcon = view.findViewById(R.id.img_for_type_of_doc);
            deleteButton = view.findViewById(R.id.bucket_audio_duration);
            nameText = view.findViewById(R.id.bucket_folder_name);
            sizeText = view.findViewById(R.id.bucket_video_count);
        }
    }
}
