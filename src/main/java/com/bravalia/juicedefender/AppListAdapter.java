package com.bravalia.juicedefender;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/*
 * Rows of the Apps list: icon, label and category of an app (a tap on the row cycles the category), with check boxes
 * for mobile data, WiFi and forced WiFi while it runs. Section headers (category 100) show their label only.
 */
final class AppListAdapter extends ArrayAdapter<AppInfo> {
	private static final int[] categoryLabels = { R.string.notconfigured, R.string.enable, R.string.enablewhenscreenoff,
			R.string.disable, R.string.noaction };

	final List<AppInfo> apps;
	final boolean forcingAllowed = App.level >= 3;
	private final Apps owner;
	private final Controller controller = new Controller(this);
	private final LayoutInflater inflater;

	AppListAdapter(Apps owner, Activity context, List<AppInfo> items) {
		super(context, 0, items);
		this.owner = owner;
		this.apps = items;
		this.inflater = context.getLayoutInflater();
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		SettingsViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.appentry, null);
			holder = new SettingsViewHolder();
			holder.iconView = (ImageView) convertView.findViewById(R.id.appicon);
			holder.titleView = (TextView) convertView.findViewById(R.id.applabel);
			holder.summaryView = (TextView) convertView.findViewById(R.id.appcategory);
			holder.mobileCheckBox = (CheckBox) convertView.findViewById(R.id.appdata);
			holder.wifiCheckBox = (CheckBox) convertView.findViewById(R.id.appwifi);
			holder.forcedCheckBox = (CheckBox) convertView.findViewById(R.id.appforced);
			convertView.setTag(holder);
			holder.mobileCheckBox.setTag(holder);
			holder.wifiCheckBox.setTag(holder);
			holder.forcedCheckBox.setTag(holder);
			convertView.setOnClickListener(new LevelCycleListener(controller));
			holder.mobileCheckBox.setOnClickListener(new ItemCheckListener(controller));
			holder.wifiCheckBox.setOnClickListener(new EnabledToggleListener(controller));
			holder.forcedCheckBox.setOnClickListener(new ForcedToggleListener(controller));
		} else {
			holder = (SettingsViewHolder) convertView.getTag();
		}
		holder.position = position;
		AppInfo info = apps.get(position);
		holder.iconView.setImageDrawable(info.icon);
		holder.titleView.setText(info.label);
		int visibility = info.category == 100 ? View.GONE : View.VISIBLE;
		holder.summaryView.setVisibility(visibility);
		holder.mobileCheckBox.setVisibility(visibility);
		holder.wifiCheckBox.setVisibility(visibility);
		holder.forcedCheckBox.setVisibility(visibility);
		if (info.category != 100) {
			holder.summaryView.setText(owner.getString(categoryLabels[info.category]));
			holder.mobileCheckBox.setChecked(info.defaultEnabled);
			holder.wifiCheckBox.setChecked(info.defaultDisabled);
			holder.forcedCheckBox.setChecked(info.forcedOn);
		}
		return convertView;
	}
}
