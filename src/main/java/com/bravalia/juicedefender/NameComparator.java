/*
 * Orders AppInfo entries by label after lowercasing and trimming, so "  Notes" and "notes" compare
 * equal; any other argument type throws ClassCastException.
 */
package com.bravalia.juicedefender;

import java.util.Comparator;

final class NameComparator implements Comparator {
	NameComparator() {
	}
	
	@Override
	public final int compare(Object left, Object right) {
	    AppInfo appLeft = (AppInfo)left;
	    AppInfo appRight = (AppInfo)right;
	    return appLeft.label.toString().toLowerCase().trim().compareTo(appRight.label.toString().toLowerCase().trim());
	}
}
