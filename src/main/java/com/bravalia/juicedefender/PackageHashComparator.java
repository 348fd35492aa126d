/*
 * Orders `AppInfo` objects by ascending package-name hash, the same int order
 * `Arrays.binarySearch` needs.
 */
package com.bravalia.juicedefender;

import java.util.Comparator;

final class PackageHashComparator implements Comparator {

	public final int compare(Object o1, Object o2) {
		AppInfo appLeft = (AppInfo) o1;
		AppInfo appRight = (AppInfo) o2;
		return Integer.valueOf(appLeft.packageName.hashCode())
				.compareTo(appRight.packageName.hashCode());
	}
}
