/*
 * Plain holder for one list row: its position, its shown title and its key.
 */
package com.bravalia.juicedefender;

final class ListItem {
	ListItem() {
	}

	int position;
	CharSequence title;
	String key;
}
