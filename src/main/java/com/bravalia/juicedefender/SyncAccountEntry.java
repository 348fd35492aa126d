package com.bravalia.juicedefender;

import android.accounts.Account;

final class SyncAccountEntry {
	final String name;
	final String authority;
	final Account account;
	final long interval;
	final long frequency;
	final int[] cellIds;
	final int id;
	final int keyHash;
	long lastSync;

	SyncAccountEntry(String authority, Account account, long interval, int[] cellIds) {
		this.name = this.authority = authority;
		this.account = account;
		this.interval = this.frequency = interval;
		this.cellIds = cellIds;
		this.id = this.keyHash = (authority + account.type + account.name).hashCode();
	}
}
