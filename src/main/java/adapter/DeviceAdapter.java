/*
 * Shows each DeviceItem in a row_device row with its name and address, for picking a printer.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.lotto.R;

import java.util.ArrayList;

import model.DeviceItem;

/**
 * Lists bonded Bluetooth devices by name and address.
 */
public class DeviceAdapter extends ArrayAdapter<DeviceItem> {

    public DeviceAdapter(Context context, ArrayList<DeviceItem> items) {
        super(context, R.layout.row_device, items);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // Only a null view is inflated; a recycled row is just given the new item's text.
            view = LayoutInflater.from(getContext()).inflate(R.layout.row_device, parent, false);
        }
        // Both fields are set on every call, so a reused row never keeps an earlier device's text.
        DeviceItem item = getItem(position);
        ((TextView) view.findViewById(R.id.row_name)).setText(item.name);
        ((TextView) view.findViewById(R.id.row_address)).setText(item.address);
        return view;
    }
}
