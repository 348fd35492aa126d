package com.bravalia.widgets;

public interface RangeBarListener {

    public void onRangeBarSelected(RangeBar segment);
    public void onRangeBarChanged(RangeBar segment, int[] positions, boolean dragging);
}
