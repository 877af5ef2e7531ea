/*
 * Binds discovered TVs to a RecyclerView. Every row uses one layout, chosen from viewMode: the
 * bottom-sheet row when viewMode equals AppState.bottomSheetViewType, and the card otherwise.
 * getItemViewType and onCreateViewHolder must agree on that value. onBindViewHolder casts each
 * holder to DeviceViewHolder, which serves both layouts because they share view ids. The adapter
 * keeps the caller's list object, so any change to it needs updateDevices or another notify call
 * before the rows show it.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.castsdk.device.ConnectableDevice;
import com.tv.casting.lg.screenmirroring.R;
import com.tv.casting.lg.screenmirroring.utils.AppState;

import java.util.ArrayList;

/**
 * Lists discovered TVs in one of two row layouts chosen by viewMode, like DeviceAdapter. A row
 * shows the TV's friendly name, model and IP address; a tap reports the device and its position.
 */
public class DiscoveredDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * This is the caller's list object, not a copy. getItemCount and onBindViewHolder read it
     * directly, so it must not change behind the adapter without a notify.
     */
    ArrayList<ConnectableDevice> devices;
    LayoutInflater inflater;
    int viewMode;

    /**
     * Optional: while it is null, taps on rows do nothing.
     */
    private OnDeviceClickListener deviceClickListener;

    public DiscoveredDeviceAdapter(Context context, ArrayList<ConnectableDevice> devices, int viewMode) {
        this.context = context;
        this.devices = devices;
        this.viewMode = viewMode;

        this.inflater = LayoutInflater.from(context);
    }

    public void setOnDeviceClickListener(OnDeviceClickListener listener) {
        this.deviceClickListener = listener;
    }

    /**
     * Shows the given list; it may be the very list the adapter already holds.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void updateDevices(ArrayList<ConnectableDevice> devices) {
        this.devices = devices;
        // Rebinds every row, because no difference between old and new lists is computed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any value other than AppState.bottomSheetViewType falls back to the card layout.
        if (viewMode == AppState.bottomSheetViewType) {
            return AppState.bottomSheetViewType;
        } else {
            return AppState.cardViewType;
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        DeviceViewHolder deviceViewHolder = (DeviceViewHolder) holder;
        // The click handler set below reports the position captured at this bind. Rows must be
        // rebound after the list changes for that index to stay accurate.
        final ConnectableDevice device = devices.get(position);

        // Concatenating with an empty string shows a null name, model or IP as the text "null".
        deviceViewHolder.deviceNameText.setText("" + device.getFriendlyName());
        deviceViewHolder.deviceTypeText.setText("" + device.getModelName());
        deviceViewHolder.deviceIpText.setText("" + device.getIpAddress());
        // A discovered TV has no menu: the row itself is the only control.
        deviceViewHolder.moreOpenText.setVisibility(View.GONE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceClickListener != null) {
                    deviceClickListener.onDeviceClick(device, position);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        if (viewType == AppState.bottomSheetViewType) {
            view = inflater.inflate(R.layout.bottom_sheet_device_item, parent, false);
        } else {
            view = inflater.inflate(R.layout.cardview_device, parent, false);
        }

        // Both layouts must contain device_name, device_type, deviceIP and txtMoreOpen.
        // DeviceViewHolder looks up all four, and binding uses them without null checks.
        return new DeviceViewHolder(view);
    }

    public interface OnDeviceClickListener {
        void onDeviceClick(ConnectableDevice device, int position);
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        private TextView deviceNameText, deviceTypeText, deviceIpText, moreOpenText;

        public DeviceViewHolder(View itemView) {
            super(itemView);

            deviceNameText = itemView.findViewById(R.id.device_name);
            deviceTypeText = itemView.findViewById(R.id.device_type);
            deviceIpText = itemView.findViewById(R.id.deviceIP);
            moreOpenText = itemView.findViewById(R.id.txtMoreOpen);
        }
    }
}
