package com.bravalia.juicedefender;

/*
 * The mobile data widget: the data state and its cause; opens the mobile data box.
 */
public class DataWidget extends Widget {

	public DataWidget() {
		super(1053564557, "com.bravalia.juicedefender.action.DATAWIDGET_UPDATE", R.layout.datawidget, 112975009, MobileDataBox.class);
	}
}
