/*
 * Holds two TextView references, a title and a subtitle.
 */
package com.bravalia.juicedefender;

import android.widget.TextView;

final class ViewHolder {
	TextView title;

	TextView subtitle;
	

	ViewHolder() {
	}
}
