package com.bravalia.juicedefender;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/*
 * Paired audio devices to reconnect, in order: BluetoothScanTask lists them (turning Bluetooth on first if needed),
 * a tap adds a device at the end of the order or takes it out; on leaving, the addresses in order and their names
 * go to the store.
 */
public class BluetoothDevices extends ListActivity {
	List<ListItem> deviceItems;
	BluetoothDeviceAdapter deviceAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ProgressDialog dialog = ProgressDialog.show(this, null, getString(R.string.pleasewait), true);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		Thread thread = new Thread(new BluetoothScanTask(this, adapter, dialog));
		if (adapter.isEnabled()) {
			thread.start();
		} else {
			registerReceiver(new BluetoothReceiver(this, thread), new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
			adapter.enable();
		}
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		ListItem item = deviceItems.get(position);
		if (item.position == 0) {
			for (ListItem other : deviceItems) {
				item.position = Math.max(item.position, other.position);
			}
			item.position++;
		} else {
			for (ListItem other : deviceItems) {
				if (other.position > item.position) {
					other.position--;
				}
			}
			item.position = 0;
		}
		deviceAdapter.notifyDataSetChanged();
	}

	@Override
	public void finish() {
		if (deviceAdapter != null) {
			List<ListItem> chosen = new ArrayList<ListItem>();
			for (ListItem item : deviceItems) {
				if (item.position > 0) {
					int i = 0;
					while (i < chosen.size() && chosen.get(i).position < item.position) {
						i++;
					}
					chosen.add(i, item);
				}
			}
			String[] addresses = new String[chosen.size()];
			StringBuilder names = new StringBuilder();
			for (int i = 0; i < addresses.length; i++) {
				addresses[i] = chosen.get(i).key;
				names.append(i > 0 ? ", " : "").append(chosen.get(i).title);
			}
			Database.putStringArray(825458763, addresses);
			Database.putString(-1993093667, names.toString());
			Database.logInfo("JuiceDefender.Bluetooth", "Stored " + addresses.length + " devices");
			setResult(RESULT_OK);
		}
		super.finish();
	}
}
