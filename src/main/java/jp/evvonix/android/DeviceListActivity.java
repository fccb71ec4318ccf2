/*
 * Lists Bluetooth devices in a plain ListView and returns the chosen one's address to the caller.
 * onCreate first adds the bonded devices, then registers the ACTION_FOUND receiver and starts
 * discovery, so every found device also goes through addDevice. onDestroy stops discovery and
 * unregisters the receiver. m_addresses and m_list are kept in step by index, which lets a clicked
 * row position map straight to an address.
 */
package jp.evvonix.android;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Device picker for BluetoothChat: paired devices first, then those a discovery scan finds.
 * A pick returns RESULT_OK with the address in EXTRA_DEVICE_ADDRESS; Back returns RESULT_CANCELED.
 */
public class DeviceListActivity extends Activity {
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    private BluetoothAdapter m_adapter;
    private ArrayAdapter<String> m_list;
    /**
     * Parallel to m_list: entry i holds the address shown in row i, so both must only ever grow
     * together in addDevice.
     */
    private final ArrayList<String> m_addresses = new ArrayList<String>();

    // Adds each device the scan finds
    private final BroadcastReceiver m_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            addDevice(device);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);	// titleバーを表示しない
        // This is the default result until a row is clicked, so any exit without a pick reports
        // cancelled.
        setResult(Activity.RESULT_CANCELED);

        m_list = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView lv = new ListView(this);
        lv.setAdapter(m_list);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Stops the scan before returning, so it does not keep running while the caller
                // uses the picked device.
                m_adapter.cancelDiscovery();
                Intent intent = new Intent();
                intent.putExtra(EXTRA_DEVICE_ADDRESS, m_addresses.get(position));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        setContentView(lv);

        m_adapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothDevice device : m_adapter.getBondedDevices()) {
            addDevice(device);
        }
        registerReceiver(m_receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        m_adapter.startDiscovery();
    }

    private void addDevice(BluetoothDevice device) {
        // A device that is both bonded and found, or found twice, is listed once, keyed by
        // address. A null name shows as the text "null" through string concatenation.
        if (!m_addresses.contains(device.getAddress())) {
            m_addresses.add(device.getAddress());
            m_list.add(device.getName() + "\n" + device.getAddress());
        }
    }

    @Override
    protected void onDestroy() {
        m_adapter.cancelDiscovery();
        // Pairs with the registerReceiver in onCreate, and unregistering a receiver that was never
        // registered throws.
        unregisterReceiver(m_receiver);
        super.onDestroy();
    }
}
