package tended.tended.utils;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.auth.FirmwareRecord;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import tended.tended.R;

/**
 * Shows one card per FirmwareRecord. A card is outlined when its firmware version string equals
 * the selected Bluetooth device's address.
 */
public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceViewHolder>
        implements PositionListener {

    public interface OnDeviceClickListener {
        /** Called when the user presses on a device tile. */
        void onDeviceClick(FirmwareRecord device);
    }

    static class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /** The view that will draw a highlighted outline around the device. */
        FrameLayout outlineView;

        TextView connectedText;
        CardView container;

        /**
         * Held weakly so a view holder does not keep the adapter alive.
         */
        private WeakReference<PositionListener> clickHandler;

        /**
         * Instantiates the ViewHolder.
         *
         * @param itemView     The View that the holder will be used with.
         * @param clickHandler A reference to the object to pass click events to.
         */
        DeviceViewHolder(View itemView, PositionListener clickHandler) {
            super(itemView);
            this.clickHandler = new WeakReference<>(clickHandler);
            ImageView deviceImageView = itemView.findViewById(R.id.deviceImage);
            TextView deviceTitleTextView = itemView.findViewById(R.id.deviceName);
            connectedText = itemView.findViewById(R.id.deviceConnectedText);
            container = itemView.findViewById(R.id.deviceContainer);
            outlineView = itemView.findViewById(R.id.deviceOutlineView);
            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                clickHandler.get().onPositionClick(position);
            }
        }
    }

    private List<FirmwareRecord> devices = new ArrayList<>();

    private OnDeviceClickListener listener;

    /**
     * The device that is connected to the phone.
     * <p>
     *     Used to show a mark on the device item.
     * </p>
     */
    private BluetoothDevice selectedDevice;

    public DeviceListAdapter(OnDeviceClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public void onPositionClick(int position) {
        listener.onDeviceClick(devices.get(position));
    }

    /**
     * Sets the device that should have the selected outline and updates the UI.
     * @param device The device that is currently selected, or null if no device is selected.
     */
    public void setSelectedDevice(BluetoothDevice device) {
        this.selectedDevice = device;
        // Every card is rebound because the outline can move from one item to another.
        notifyDataSetChanged();
    }

    /**
     * Sets the list of devices to display and updates the UI.
     * @param devices The new list of devices to display.
     */
    public void setDevices(List<FirmwareRecord> devices) {
        // The given list is kept by reference and is not copied. Changing it later without calling
        // this again leaves the cards out of step.
        this.devices = devices;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position) {
        FirmwareRecord item = devices.get(position);
        Context context = holder.itemView.getContext();
        // fetch the drawable
        Drawable drawable = context.getResources().getDrawable(R.drawable.card_edge);
        // compare the selected device address with device address then show or hide connected text
        if (selectedDevice != null && selectedDevice.getAddress().equals(item.getFirmwareVersion())) {
            holder.connectedText.setText(context.getString(R.string.connected));
            holder.outlineView.setBackground(drawable);  // set the card background
        } else {
            // show last connected
            String lastConnected = context.getString(R.string.last_connected,
                    DateFormat.getDateInstance(DateFormat.SHORT).format(item.getReleaseDate()));
            holder.connectedText.setText(lastConnected);
            // The background is cleared explicitly because holders are reused and may still carry
            // the outline from an item bound earlier.
            holder.outlineView.setBackground(null); // set the card background
        }
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.cardview_settings_devices_list, parent, false);
        // The adapter hands itself in as the click target, so holder clicks come back through
        // onPositionClick.
        return new DeviceViewHolder(itemView, this);
    }
}
