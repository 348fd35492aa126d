/*
 * Callbacks for a range bar's selection and position changes, with drag state.
 */
package com.bravalia.widgets;

public interface RangeBarListener {

    public void onRangeBarSelected(RangeBar rangeBar);
    public void onRangeBarChanged(RangeBar rangeBar, int[] positions, boolean dragging);
}
