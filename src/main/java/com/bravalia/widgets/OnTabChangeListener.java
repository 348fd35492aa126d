/*
 * Callback contract that receives a tab's index when it is selected.
 */
package com.bravalia.widgets;

public interface OnTabChangeListener {
    public void onTabSelected(int index);
}
