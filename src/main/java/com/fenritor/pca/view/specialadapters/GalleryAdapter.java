/*
 * Shows thumbnails of the device's images using a MediaStore cursor of image ids. The constructor
 * queries external images and falls back to internal ones when that query returns null; the column
 * index and count are read once and never refreshed. getItemId moves the cursor to a position and
 * reads the id, getItem loads the mini thumbnail for that id, and getView places it in a 100 by
 * 100 cropped ImageView.
 */
package com.fenritor.pca.view.specialadapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenritor.pca.MainActivity;
import com.fenritor.pca.utils.PCAUtils;

public class GalleryAdapter extends BaseAdapter {

	private Cursor imageCursor;
	private Context mContext;
	private int columnIndex;
	private int count;

	public GalleryAdapter(Context context) {
		mContext = context;
		String[] IMG = { MediaStore.Images.Media._ID };
		// The sort clause orders rows by _ID ascending.
		imageCursor = MainActivity.instance.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMG, null, null, MediaStore.Images.Media._ID + " ");
		if (imageCursor == null)
			imageCursor = MainActivity.getInstance().managedQuery(MediaStore.Images.Media.INTERNAL_CONTENT_URI, IMG, null, null, MediaStore.Images.Media._ID + " ");
		// From here on the code needs one of the two queries to have returned a cursor.
		imageCursor.moveToFirst();
		columnIndex = imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
		count = imageCursor.getCount();
		PCAUtils.log("PHONEGALLERY", "PHONEGALLERY item=" + count);
	}

	public int getCount() {
		return count;
	}

	public Object getItem(int position) {
		// MediaStore.Images.Thumbnails retrieves thumbnails from the media content provider
		return MediaStore.Images.Thumbnails.getThumbnail(mContext.getContentResolver(), getItemId(position), MediaStore.Images.Thumbnails.MINI_KIND, null);
	}

	/**
	 * Images are identified by their internal media content provider id.
	 */
	public long getItemId(int position) {
		// A closed cursor is requeried before it is moved; any exception makes the id 0.
		try {
			if (!imageCursor.isClosed())
				imageCursor.moveToPosition(position);
			else if (imageCursor != null)
				if (imageCursor.requery())
					imageCursor.moveToPosition(position);

			return imageCursor.getLong(columnIndex);
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * Here we create the image view, and we load the image at the given position of the adapter into the created ImageView.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;

		if (imageView == null) {
			imageView = new ImageView(mContext.getApplicationContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The size is 100 by 100 pixels, with 2 pixels of padding on a black background.
			imageView.setLayoutParams(new AbsListView.LayoutParams(100, 100));
			imageView.setPadding(2, 2, 2, 2);
			imageView.setBackgroundColor(Color.BLACK);
		}
		// Logging calls getItemId, so the cursor is moved a second time for each row.
		PCAUtils.log("PHONEGALLERY", "PHONEGALLERY item=" + getItemId(position));
		imageView.setImageBitmap((Bitmap) getItem(position));
		return imageView;
	}
}
