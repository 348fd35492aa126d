package com.bravalia.juicedefender;

/*
 * Row-click controller of the Apps list: the listeners change the rules of model.apps, then refresh() redraws the rows.
 */
final class Controller {
	final AppListAdapter model;

	Controller(AppListAdapter model) {
		this.model = model;
	}

	void refresh() {
		model.notifyDataSetChanged();
	}
}
