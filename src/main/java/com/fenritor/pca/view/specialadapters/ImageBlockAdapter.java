/*
 * Shows a fixed Media array in one of two modes chosen by viewType, using the images, mContext,
 * iWidth and iHeight fields of MediaAdapter. In "gallery" mode each item is a bare ImageView
 * loaded from Cache2 at the iWidth by iHeight size. Any other mode inflates the photo button
 * layout and loads from Cache2 with the 0 argument. A missing bitmap shows a progress indicator in
 * either mode.
 */
package com.fenritor.pca.view.specialadapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Gallery;
import android.widget.ImageView;

import com.fenritor.pca.R;
import com.fenritor.pca.cache2.Cache2;
import com.fenritor.pca.datamodel.chat.Media;
import com.fenritor.pca.utils.PCAUtils;
import com.fenritor.pca.view.controls.GUIFactory;

public class ImageBlockAdapter extends MediaAdapter {
	public ImageBlockAdapter(Context c, String viewType, Media[] p_images, int p_currentPosition) {
		super(c, viewType, p_images, p_currentPosition);
	}

	public int getCount() {
		// A null array gives a count of 0.
		return images == null ? 0 : images.length;
	}

	public Object getItem(int position) {
		return images[position];
	}

	public long getItemId(int position) {
		return images[position].getMediaId();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ImageView i;
		Bitmap bitmap;
		Media imgBlock = (Media) getItem(position);

		// A null entry returns convertView unchanged, which may be null.
		if (imgBlock != null) {
			if ("gallery".equals(viewType)) {
				if (convertView == null) {
					i = new ImageView(mContext);
					// Gallery views fill the parent's width and wrap their height.
					i.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					i.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				} else
					i = (ImageView) convertView;
				bitmap = Cache2.get(imgBlock.getMediaUrl(), 3, iWidth, iHeight);
				v = i;
			} else {
				if (convertView == null) {
					v = View.inflate(mContext, R.layout.btn_sf_photo, null);
					// The value -2 is WRAP_CONTENT in both directions.
					v.setLayoutParams(new AbsListView.LayoutParams(-2, -2));
				}
				i = (ImageView) v.findViewById(R.id.icon);
				bitmap = Cache2.get(imgBlock.getMediaUrl(), 0);
			}
			PCAUtils.log("Gallery", "GETGALLERY IMAGEBLOCK YYY" + " bitmap =" + bitmap + " position=" + position);

			if (bitmap != null) {
				PCAUtils.log("Gallery", "GETGALLERY FILL " + i + " bitmap=" + bitmap + " current=" + i.getDrawable());
				// The bitmap is fitted inside the view.
				GUIFactory.fillImageWithBitmapInside(i, bitmap);
			} else {
				GUIFactory.showProgress(i);
			}
		}
		return v;
	}
}
