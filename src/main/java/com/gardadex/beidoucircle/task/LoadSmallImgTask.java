/*
 * Background task that fetches image bytes for one source string, decodes them into a bitmap, and
 * reports the result on the UI thread through an OnLoadImageListener, which must be set before the
 * task finishes.
 */
package com.gardadex.beidoucircle.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import com.gardadex.beidoucircle.interfaces.OnLoadImageListener;
import com.gardadex.beidoucircle.utils.ImageUtils;

public class LoadSmallImgTask extends AsyncTask<String,Void,Bitmap> {

	private OnLoadImageListener imageListener;

	@Override
	protected Bitmap doInBackground(String... params) {
		byte[] data = null;
		try {
			data = ImageUtils.getImage(params[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Bitmap bitmap = null;
		// A failed fetch leaves data null, so decoding is skipped and null is returned;
		// decodeByteArray also yields null for bytes it cannot decode.
		if(data!=null)

			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap image) {
		BitmapDrawable drawable = null;
		if(image!=null)
			drawable = new BitmapDrawable(image);
		if(drawable!=null){
			imageListener.loadFinishImg(drawable);
		}else{
			imageListener.loadFailImg();
		}
	}

	public void setOnLoadImageListene(OnLoadImageListener imageListener){
		this.imageListener = imageListener;
	}

}
