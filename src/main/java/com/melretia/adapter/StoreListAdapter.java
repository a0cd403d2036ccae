/*
 * Lists stores one row each, with name, outlet code, address and two cooler counts queried from
 * SQLite on every bind, plus a button that opens StoreDetailsActivity for that store.
 * updateArrayListData replaces the whole data set while holding the adapter's monitor. Before the
 * details screen starts, the optional ScanStopCallback is told to stop the device scan.
 */
package com.melreTia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.melreTia.common.ScanStopCallback;
import com.melreTia.main.R;
import com.melreTia.main.StoreDetailsActivity;
import com.zendeto.androidlelibrary.sqlite.SqLiteCoolerModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteStoreModel;

import java.util.List;

public class StoreListAdapter extends ArrayAdapter<SqLiteStoreModel> {
    private Context appContext = null;
    private ScanStopCallback scanStopCallback = null;

    public StoreListAdapter(List<SqLiteStoreModel> deviceList, Context context, ScanStopCallback scanStopCallback) {
        super(context, 0, deviceList);
        this.appContext = context;
        this.scanStopCallback = scanStopCallback;
    }

    /**
     * synchronized makes concurrent refreshes on this adapter take turns, so their clear and
     * addAll steps do not interleave; an exception is printed and the adapter keeps whatever state
     * it had reached.
     */
    public synchronized void updateArrayListData(List<SqLiteStoreModel> deviceList) {
        try {
            // Notification is off during clear so the emptied state is not drawn. It is back on
            // before addAll, which then notifies once; with nothing to add the clear is notified.
            setNotifyOnChange(false);
            clear();
            setNotifyOnChange(true);
            if (deviceList != null && deviceList.size() > 0) {
                addAll(deviceList);
            } else {
                notifyDataSetChanged();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any failure while binding, such as a null store field or a failed query, is printed, and
        // the possibly half-filled row is still returned.
        try {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.store_list, parent, false);
            }

            SqLiteStoreModel sqLiteStoreModel = getItem(position);
            TextView storeName = convertView.findViewById(R.id.store_name);
            // toString is called on name, code and address, so each must be non-null, or the catch
            // below ends the bind at that field.
            storeName.setText(sqLiteStoreModel.getStoreName().toString());
            TextView storeCode = convertView.findViewById(R.id.store_Code);
            storeCode.setText(sqLiteStoreModel.getStoreOutletCode().toString());
            TextView storeAddress = convertView.findViewById(R.id.store_address);
            storeAddress.setText(sqLiteStoreModel.getAddress().toString());

            TextView coolersCounts = convertView.findViewById(R.id.coolers_counts);
            Button setupButton = convertView.findViewById(R.id.SetupInstallationBtn);
            // The row position is stored on the button so that the click handler reads the
            // position of the row the button currently belongs to.
            setupButton.setTag(position);

            SqLiteCoolerModel sqLiteCoolerModel = new SqLiteCoolerModel();
            String where = "StoreId = ?";
            String[] args = {Integer.toString(sqLiteStoreModel.getStoreId())};
            // Each bind runs a query counting every cooler with this StoreId, so a store with 3
            // coolers shows "Coolers-3".
            List<SqLiteCoolerModel> smCoolerList = sqLiteCoolerModel.list(appContext, 0, where, args);
            String coolerCount = "Coolers-" + Integer.toString(smCoolerList.size());
            coolersCounts.setText(coolerCount);

            setupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (scanStopCallback != null) {
                        scanStopCallback.stopDeviceScan();
                    }
                    // Reads the position saved on the button at bind time and looks the store up
                    // again from the adapter.
                    int position = (int) view.getTag();
                    SqLiteStoreModel sqLiteStoreModel = getItem(position);
                    Intent intent = new Intent(view.getContext(), StoreDetailsActivity.class);
                    intent.putExtra("storeId", sqLiteStoreModel.getStoreId());
                    intent.putExtra("isManual", true);
                    // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when view.getContext() is
                    // not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(intent);
                }
            });
            TextView smartCoolerCounts = convertView.findViewById(R.id.smart_cooler_counts);
            SqLiteCoolerModel sqLiteSmartCoolerModel = new SqLiteCoolerModel();
            // A second query counts the store's coolers whose SmartDeviceSerial differs from the
            // first argument; in SQL a NULL serial also fails <>, so such rows are not counted,
            // and 3 coolers with 2 serials show "Assigned-2".
            String whereClause = " (SmartDeviceSerial <> ? AND StoreId = ?)";
            String[] whereArgs = {"", Integer.toString(sqLiteStoreModel.getStoreId())};
            List<SqLiteCoolerModel> smSmartCoolerList = sqLiteSmartCoolerModel.list(appContext, 0, whereClause, whereArgs);
            String smartCoolerCount = "Assigned-" + Integer.toString(smSmartCoolerList.size());
            smartCoolerCounts.setText(smartCoolerCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }
}
