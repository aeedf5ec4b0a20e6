/*
 * Lets the user choose a paired Bluetooth device as the main ticket printer. onCreate asks for
 * Bluetooth to be turned on if it is off, then turns the bonded devices into DeviceItem rows shown
 * through DeviceAdapter. Tapping a row opens a yes/no dialog. On yes, the device address is stored
 * under "SGL_PRINTER_BLTH" in the "blthPrinter" preferences and PrinterbltActivity is opened. When
 * the enable request comes back with RESULT_OK, the activity is recreated so the bonded list is
 * read again.
 */
package com.example.lotto;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import adapter.DeviceAdapter;

import model.DeviceItem;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Set;

public class ConnecterbluetoothActivity extends AppCompatActivity {
    /**
     * Backs the adapter in the same order, so a list position indexes straight into it in the
     * click handler.
     */
    public ArrayList<DeviceItem> devices = new ArrayList<>();
    public ListView deviceList;
    public String selectedPrinterAddress;
    public BluetoothAdapter bluetoothAdapter;
    /**
     * Request code matched in onActivityResult to recognise the answer to the enable-Bluetooth
     * prompt.
     */
    public static final int REQUEST_ENABLE_BT = 1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connecterbluetooth);
        deviceList = (ListView) findViewById(R.id.listblueth);
try {
    // bluth actievation
    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    // getDefaultAdapter returns null on devices without Bluetooth. The catch below then swallows
    // the error and the list stays empty.
    if (!bluetoothAdapter.isEnabled()) {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // While Bluetooth is off the bonded list below is empty; onActivityResult reads it again
        // once the user has turned Bluetooth on.
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    }
    Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
    if (pairedDevices.size() > 0) {
        for (BluetoothDevice device : pairedDevices) {
            // Each row keeps only the device's name and hardware address; the address is what gets
            // saved as the printer.
            DeviceItem deviceItem = new DeviceItem(device.getName(), device.getAddress());
            devices.add(deviceItem);
        }
    }
    // afiche la nan page
    DeviceAdapter deviceAdapter = new DeviceAdapter(this, devices);
    deviceList.setAdapter(deviceAdapter);
}catch (Exception e)
{
    e.printStackTrace();
}

        // The listener is registered outside the try, so it is set even when Bluetooth setup
        // failed; in that case the list is simply empty.
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                new AlertDialog.Builder(ConnecterbluetoothActivity.this)
                        .setTitle("Ajoute Enprimant")
                        .setMessage("Ajoute enprimant sa kom enprimant prensipal pou enprime fich yo.")
                        .setPositiveButton("Wi", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // position comes from the enclosing onItemClick and is read when
                                // the user confirms, picking the same entry that was tapped.
                                selectedPrinterAddress = devices.get(position).getAddress();

                                // store data to session
                                SharedPreferences sharedPref = getSharedPreferences("blthPrinter", MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putString("SGL_PRINTER_BLTH", selectedPrinterAddress);
                                // apply writes to disk in the background, but the new value is
                                // visible to reads in this process at once.
                                editor.apply();

                                // This activity stays on the back stack underneath
                                // PrinterbltActivity.
                                Intent intent = new Intent(ConnecterbluetoothActivity.this, PrinterbltActivity.class);
                                startActivity(intent);
                            }
                        }).setNegativeButton("non", null).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the user declines or cancels, nothing is reloaded and the list stays as it was built
        // while Bluetooth was off.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
            // recreate runs onCreate on a new instance with a fresh devices list, so the reread
            // does not duplicate rows.
            recreate();
        }
    }
}
