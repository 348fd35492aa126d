/*
 * Caches a list row's position and views for reuse by a list adapter.
 */
package com.bravalia.juicedefender;

import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

final class RadioViewHolder {
	RadioViewHolder() {
	}

	int position;
	ImageView iconView;
	TextView titleView;
	RadioGroup radioGroup;
}
