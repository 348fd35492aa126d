package com.bravalia.juicedefender;

import android.accounts.Account;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Sync interval per authority and account: SyncDataLoader lists the authorities with their accounts, SyncListAdapter
 * lets the user choose an interval; on leaving, one SyncAccountEntry per account goes to the store.
 */
public class Sync extends ListActivity {
	// intervals in ms of the radio buttons: always, 30 min, 1 h, 2 h, 6 h, 24 h, off
	static final long[] frequencyValues = { 0L, 1800000L, 3600000L, 7200000L, 21600000L, 86400000L, -1L };
	static final int[] frequencyButtonIds = { R.id.syncalways, R.id.sync30min, R.id.sync1h, R.id.sync2h, R.id.sync6h,
			R.id.sync24h, R.id.syncoff };

	final List<SyncEntry> entries = new ArrayList<SyncEntry>();
	final Map<String, List<SyncEntry>> childrenByAuthority = new HashMap<String, List<SyncEntry>>();
	SyncListAdapter listAdapter;
	Boolean loaded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ProgressDialog dialog = ProgressDialog.show(this, null, getString(R.string.pleasewait), true);
		new Thread(new SyncDataLoader(this, dialog)).start();
	}

	void refreshList() {
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public void finish() {
		if (loaded) {
			List<SyncAccountEntry> accounts = new ArrayList<SyncAccountEntry>();
			for (List<SyncEntry> children : childrenByAuthority.values()) {
				for (SyncEntry child : children) {
					int[] cellIds = new int[child.packageNames.length];
					for (int i = 0; i < cellIds.length; i++) {
						cellIds[i] = child.packageNames[i].hashCode();
					}
					accounts.add(new SyncAccountEntry(child.authority, new Account(child.accountName, child.accountType),
							child.frequency, cellIds));
				}
			}
			Database.saveSyncAccounts(accounts);
			Database.logInfo("JuiceDefender.Sync", "Stored " + accounts.size() + " sync accounts");
		}
		super.finish();
	}
}
