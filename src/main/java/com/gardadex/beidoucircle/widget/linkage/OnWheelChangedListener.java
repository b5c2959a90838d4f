package com.gardadex.beidoucircle.widget.linkage;

/**
 * Old and new values arrive together, so listeners need not track state.
 */
public interface OnWheelChangedListener
{
	// Callback method to be invoked when current item changed

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
