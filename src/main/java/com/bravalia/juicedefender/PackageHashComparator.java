package com.bravalia.juicedefender;

import java.util.Comparator;

final class PackageHashComparator implements Comparator {

	public final int compare(Object o1, Object o2) {
		AppInfo local1 = (AppInfo) o1;
		AppInfo local2 = (AppInfo) o2;
		return Integer.valueOf(local1.packageName.hashCode())
				.compareTo(local2.packageName.hashCode());
	}
}
