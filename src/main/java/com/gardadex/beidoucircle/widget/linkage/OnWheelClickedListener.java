package com.gardadex.beidoucircle.widget.linkage;

/**
 * Reports the source wheel together with the clicked item's index.
 */
public interface OnWheelClickedListener
{
	// Callback method to be invoked when current item clicked

	void onItemClicked(WheelView wheel, int itemIndex);

}
