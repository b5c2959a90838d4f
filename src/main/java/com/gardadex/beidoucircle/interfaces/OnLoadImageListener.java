/*
 * Success or failure callback for image loading; LoadSmallImgTask reports through it.
 */
package com.gardadex.beidoucircle.interfaces;

import android.graphics.drawable.BitmapDrawable;

public interface OnLoadImageListener {
    void loadFinishImg(BitmapDrawable drawable);

    void loadFailImg();
}
