/*
 * Shows a list of devices as RecyclerView rows, in one of two layouts picked by the view mode
 * given at construction, and sends taps to a DeviceActionListener. A row tap records
 * selectedPosition, reports it and rebinds every row, so only that row is drawn selected. The
 * row's more control does one of two things. In remove mode it deletes the row in place; otherwise
 * it opens a PopupWindow whose PopupMenuAdapter maps the chosen label back to a listener callback.
 * The device list is kept by reference, so updateDevice and deletions change the caller's list
 * too.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.microsoft.appcenter.analytics.Analytics;
import com.tv.casting.lg.screenmirroring.R;
import com.tv.casting.lg.screenmirroring.utils.AppState;

import java.util.ArrayList;
import java.util.List;

import model.DeviceModel;

public class DeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    List<DeviceModel> devices;
    /**
     * -1 means no row is selected; any other value is compared with each row's bound position.
     */
    int selectedPosition = -1;
    LayoutInflater inflater;
    int viewMode;
    /**
     * Only one menu is kept, and showPopupMenu dismisses the previous one before building the
     * next.
     */
    private PopupWindow popupWindow;

    DeviceActionListener actionListener;
    /**
     * When true, bound rows show a close glyph on the more control, and tapping it deletes the row
     * instead of opening the menu.
     */
    private boolean removeMode = false;

    public DeviceAdapter(Context context, List<DeviceModel> devices, int viewMode) {
        this.context = context;
        this.devices = devices;
        this.viewMode = viewMode;

        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row gets the same type, so all rows share one layout: bottomSheetViewType only
        // when the constructor's viewMode equals it, and cardViewType for any other value.
        if (viewMode == AppState.bottomSheetViewType) {
            return AppState.bottomSheetViewType;
        } else {
            return AppState.cardViewType;
        }
    }

    /**
     * Nothing is redrawn here, so rows already on screen pick up the new mode only when they are
     * next bound.
     */
    public void setRemoveMode(boolean removeMode) {
        this.removeMode = removeMode;
    }


    public void setActionListener(DeviceActionListener listener) {
        this.actionListener = listener;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void updateDevice(DeviceModel deviceModel, int position) {
        // List.set replaces in place, so position must be within 0..size-1 or it throws; every row
        // is then rebound, not just this one.
        devices.set(position, deviceModel);
        notifyDataSetChanged();
    }

    @SuppressLint({"SetTextI18n", "UseCompatLoadingForDrawables"})
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        DeviceViewHolder deviceViewHolder = (DeviceViewHolder) holder;
        DeviceModel deviceModel = devices.get(position);

        // The "" + prefix turns a null value into the text "null" rather than passing null to
        // setText.
        deviceViewHolder.deviceNameText.setText("" + deviceModel.getName());
        deviceViewHolder.deviceTypeText.setText("" + deviceModel.getFriendlyName());
        deviceViewHolder.deviceIpText.setText("" + deviceModel.getIp());
        if (removeMode) {
            // In remove mode the more control shows the close glyph from the string resources.
            deviceViewHolder.moreOpenText.setText(context.getResources().getString(R.string.fa_close));
        }

        // Rows are rebound after each tap, and this is what moves the highlight: only the row
        // whose bound position equals selectedPosition is marked selected.
        holder.itemView.setSelected(selectedPosition == position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onClick(View v) {
                // position is the value captured at bind time. The rebind happens only when a
                // listener is set; without one, selectedPosition changes but nothing is redrawn
                // until something else rebinds.
                selectedPosition = position;
                if (actionListener != null) {
                    actionListener.onItemSelected(deviceModel, selectedPosition);
                    notifyDataSetChanged();
                }
            }
        });
        deviceViewHolder.moreOpenText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is told before the row leaves the list, so it still sees the device
                // at its position. That is the row's position now: an earlier delete may have moved
                // it up before it was bound again.
                if (removeMode) {
                    int current = deviceViewHolder.getBindingAdapterPosition();
                    // NO_POSITION: this row was already deleted.
                    if (current == RecyclerView.NO_POSITION) return;
                    if (actionListener != null) {
                        actionListener.onItemDeleted(deviceModel, current);
                    }
                    // The removal also changes the caller's list, since it is held by reference.
                    devices.remove(current);
                    notifyItemRemoved(current);
                    // Rows from the removed index on are marked changed, so they are rebound and
                    // capture their new positions for later clicks.
                    notifyItemRangeChanged(current, devices.size());
                } else {
                    // Outside remove mode the menu is given the bind-time position.
                    showPopupMenu(view, actionListener, position, deviceModel);
                }
            }
        });
    }

    // Shows the connect/disconnect, remove and rename menu below the anchor view.
    private void showPopupMenu(View anchor, DeviceActionListener listener, int position, DeviceModel deviceModel) {
        // Dismissing first keeps at most one menu from this adapter on screen.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated with a null parent because it becomes the PopupWindow's content,
        // not a child of a view group.
        View popupView = inflater.inflate(R.layout.layout_popup, null);
        RecyclerView recyclerView = popupView.findViewById(R.id.recycler_popup);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // The final true makes the window focusable, so the menu receives key and D-pad input.
        popupWindow = new PopupWindow(popupView,
                (int) (context.getResources().getDimension(R.dimen.popup_dialog_width)),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true);

        ArrayList<String> items = new ArrayList<>();

        // The first entry follows the global connection state, not this row. It reads Disconnect
        // when AppState.device is connected, and Connect otherwise.
        if (AppState.device != null && AppState.device.isConnected()) {
            items.add(context.getResources().getString(R.string.disconnect_devices));
        } else {
            items.add(context.getResources().getString(R.string.connect_devices));
        }
        items.add(context.getResources().getString(R.string.remove_device));
        items.add(context.getResources().getString(R.string.edit_name));

        PopupMenuAdapter adapter = new PopupMenuAdapter(context, items, new PopupMenuAdapter.OnPopupItemClickListener() {
            @Override
            public void onItemClick(PopupMenuAdapter.PopupViewHolder holder, int itemPosition) {
                // The entry is picked by matching its label against the string resources, ignoring
                // case, not by index. A label that matches none of them just closes the menu.
                String title = items.get(itemPosition);

                if (title.equalsIgnoreCase(context.getResources().getString(R.string.connect_devices))) {
                    if (listener != null) {
                        listener.onConnect(deviceModel, position);
                    }
                } else if (title.equalsIgnoreCase(context.getResources().getString(R.string.disconnect_devices))) {
                    if (listener != null) {
                        listener.onDisconnect(deviceModel, position);
                    }
                } else if (title.equalsIgnoreCase(context.getResources().getString(R.string.remove_device))) {
                    // The event name is the app name with spaces turned to underscores, then a
                    // colon, then the action string; an app name "My App" gives "My_App:" followed
                    // by that string.
                    Analytics.trackEvent(context.getResources().getString(R.string.app_name).replace(" ", "_") + ":" + context.getResources().getString(R.string.str_remove_device_clicked));
                    if (listener != null) {
                        listener.onRemove(deviceModel, position);
                    }
                } else if (title.equalsIgnoreCase(context.getResources().getString(R.string.edit_name))) {
                    Analytics.trackEvent(context.getResources().getString(R.string.app_name).replace(" ", "_") + ":" + context.getResources().getString(R.string.str_edit_device_clicked));
                    if (listener != null) {
                        listener.onEditName(deviceModel, position, anchor);
                    }
                }
                // The menu closes after every entry, whether or not a listener was set.
                popupWindow.dismiss();
            }
        });
        recyclerView.setAdapter(adapter);
        // popupWindow was just assigned, so only a null anchor stops the menu from showing.
        if (popupWindow != null && anchor != null) {
            popupWindow.showAsDropDown(anchor, 0, 0);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        if (viewType == AppState.bottomSheetViewType) {
            // attachToRoot is false because RecyclerView adds the row itself; parent is passed so
            // the layout params from the XML apply.
            view = inflater.inflate(R.layout.bottom_sheet_device_item, parent, false);
        } else {
            view = inflater.inflate(R.layout.cardview_device, parent, false);
        }

        return new DeviceViewHolder(view);
    }

    /**
     * Callbacks receive the device and the position it had when its row was bound; onItemDeleted
     * receives its position at the tap.
     */
    public interface DeviceActionListener {
        void onItemSelected(DeviceModel device, int position);

        void onConnect(DeviceModel device, int position);

        void onDisconnect(DeviceModel device, int position);

        /**
         * onRemove comes from the menu's remove entry and leaves the list unchanged here.
         * onItemDeleted comes from remove mode, just before this adapter drops the row.
         */
        void onRemove(DeviceModel deviceModel, int position);

        void onItemDeleted(DeviceModel deviceModel, int position);

        void onEditName(DeviceModel deviceModel, int position, View anchor);
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        // Each row keeps its own views; onBindViewHolder fills the holder it is given.
        private ImageView deviceImage;
        private TextView deviceNameText, deviceTypeText, deviceIpText, moreOpenText;

        public DeviceViewHolder(View itemView) {
            super(itemView);

            deviceImage = itemView.findViewById(R.id.device_image);
            deviceNameText = itemView.findViewById(R.id.device_name);
            deviceTypeText = itemView.findViewById(R.id.device_type);
            deviceIpText = itemView.findViewById(R.id.deviceIP);
            moreOpenText = itemView.findViewById(R.id.txtMoreOpen);
        }
    }
}
