/*
 * Binds each VirtualHubMessage to a row showing the device name and MAC, the RSSI in brackets, the
 * tags, a combined data and image status line, and a status text. The message decides the status
 * text colour and the row background. getView looks up the child views on every call, and any
 * exception is printed while the view is still returned.
 */
package com.melreTia.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TableLayout;
import android.widget.TextView;

import com.melreTia.common.VirtualHubMessage;
import com.melreTia.main.R;

import java.util.ArrayList;

public class VirtualHubDeviceListAdapter extends ArrayAdapter<VirtualHubMessage> {
    private static final String TAG = VirtualHubDeviceListAdapter.class.getSimpleName();

    public VirtualHubDeviceListAdapter(ArrayList<VirtualHubMessage> hubMessageList, Context context) {
        super(context, 0, hubMessageList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.virtualhub_listitem_device, null);
            }

            // A new holder is built and the lookups are repeated on every bind, whether or not the
            // view is recycled.
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.deviceName = convertView.findViewById(R.id.device_name);
            viewHolder.deviceRssi = convertView.findViewById(R.id.device_rssi);
            viewHolder.deviceTags = convertView.findViewById(R.id.device_tags);
            viewHolder.deviceDataImageStatus = convertView.findViewById(R.id.device_data_image_status);
            viewHolder.deviceStatus = convertView.findViewById(R.id.device_status);
            viewHolder.itemBackground = convertView.findViewById(R.id.item_background);
            convertView.setTag(viewHolder);

            VirtualHubMessage hubMessage = getItem(position);
            // With no device name only the MAC address shows; otherwise the name sits above the
            // MAC on a second line.
            String deviceName = hubMessage.getDeviceName() == null ? "" + hubMessage.getMacAddress() : hubMessage.getDeviceName() + "\n" + hubMessage.getMacAddress();
            viewHolder.deviceName.setText(deviceName);

            // Tags show only for named devices whose name does not contain "SBB-SB"; unnamed
            // devices and SBB-SB names get empty text.
            if (hubMessage.getDeviceName() != null && hubMessage.getDeviceName().indexOf("SBB-SB") < 0) {

                viewHolder.deviceTags.setText(hubMessage.getTags());
            } else {
                viewHolder.deviceTags.setText("");
            }

            viewHolder.deviceRssi.setText("(" + hubMessage.getRssi() + ")");

            // Joins the three parts and skips null or empty ones: status "OK", data "12" and image
            // status "Done" give "OK/12 Done", while data alone gives "/12".
            String strDeviceDataImageStatus = "";
            if (hubMessage.getDeviceDataStatus() != null && hubMessage.getDeviceDataStatus().length() > 0) {
                strDeviceDataImageStatus += hubMessage.getDeviceDataStatus();
            }
            if (hubMessage.getDeviceData() != null && hubMessage.getDeviceData().length() > 0) {
                strDeviceDataImageStatus += "/" + hubMessage.getDeviceData();
            }
            if (hubMessage.getDeviceImageStatus() != null && hubMessage.getDeviceImageStatus().length() > 0) {
                strDeviceDataImageStatus += " " + hubMessage.getDeviceImageStatus();
            }

            viewHolder.deviceDataImageStatus.setText(strDeviceDataImageStatus);
            viewHolder.deviceStatus.setText(hubMessage.getDeviceStatus());
            // The first bind of each status view saves its original text colours under the
            // device_status key, so a later message with no colour can restore them on a recycled
            // view.
            if (viewHolder.deviceStatus.getTag(R.id.device_status) == null) {
                viewHolder.deviceStatus.setTag(R.id.device_status, viewHolder.deviceStatus.getTextColors());
            }
            if (hubMessage.getColor() != null) {
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse,
                // and the catch below then leaves the rest of the row unbound.
                viewHolder.deviceStatus.setTextColor(Color.parseColor(hubMessage.getColor()));
            } else {
                viewHolder.deviceStatus.setTextColor((ColorStateList) viewHolder.deviceStatus.getTag(R.id.device_status));
            }
            // An updating device gets a solid green background; otherwise the selector drawable is
            // put back, replacing any green left from an earlier bind of this view.
            if (hubMessage.isUpdating()) {
                viewHolder.itemBackground.setBackgroundColor(Color.parseColor("#4CC417"));
            } else {
                viewHolder.itemBackground.setBackgroundResource(R.drawable.bluetooth_list_row_selector);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    static class ViewHolder {
        TextView deviceName;
        TextView deviceRssi;
        TextView deviceTags;
        TextView deviceDataImageStatus;
        TextView deviceStatus;
        TableLayout itemBackground;
    }

}
