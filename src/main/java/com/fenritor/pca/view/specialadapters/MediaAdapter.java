/*
 * Holds an array of Media and renders each one as an image view in one of two modes, chosen by the
 * type string given to the constructor. In "gallery" mode getView builds full-width ImageViews,
 * fetches bitmaps scaled to the display size and may drop the bitmap when the feature needs
 * buying. Any other type inflates a photo button layout and uses a plainer cache lookup. Display
 * size is read once in the constructor, and getView reaches items through getItem, which turns bad
 * positions into null.
 */
package com.fenritor.pca.view.specialadapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;

import com.fenritor.pca.MainActivity;
import com.fenritor.pca.R;
import com.fenritor.pca.cache2.Cache2;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.chat.Media;
import com.fenritor.pca.utils.PCAUtils;
import com.fenritor.pca.view.controls.GUIFactory;

import java.util.List;

public class MediaAdapter extends BaseAdapter implements SpinnerAdapter {
	
	protected Media[] images;
	/**
	 * Refreshed by setNeedBuy on every gallery getView; true only when the credits feature list
	 * contains featureId.
	 */
	protected boolean needBuy;
	protected final Context mContext;
	protected String viewType;
	protected int iWidth;
	protected int iHeight;
	protected int galleryItemBackground;
	protected String featureId;

	public MediaAdapter(Context c, String type, Media[] images, int position){
		this.images = new Media[0];
		galleryItemBackground = 0;
		featureId = "view_photo";
		mContext = c;
		// A null array is replaced by the empty one assigned above, so getCount returns 0 rather
		// than failing.
		if (images != null)
			this.images = images;
		viewType = type;
		setDisplaySize();
        // Only gallery mode reads the styled MediaView attribute; the TypedArray is recycled right
        // after reading.
        if("gallery".equals(viewType)){
            TypedArray attr = mContext.obtainStyledAttributes(R.styleable.MediaView);
            galleryItemBackground = attr.getResourceId(0, 0);
            attr.recycle();
        }
	}
	
    /**
     * needBuy becomes true only when the feature list exists and contains featureId ("view_photo"
     * by default). A NullPointerException anywhere in the ChatData chain is swallowed, leaving
     * needBuy at its previous value. The first log line therefore prints the old value.
     */
    void setNeedBuy() {
    	try {
	    	List<String> lstFeature = ChatData.getInstance().getCredits().getFeatureList();
			PCAUtils.log("MESSAGETHREAD","needBuyd="+needBuy);
	    	if (lstFeature == null) 
	    		needBuy = false;
	    	else {
	    		if (!lstFeature.contains(featureId)) 
	    			needBuy = false;
	    		else
	    			needBuy = true;
	    	}
			PCAUtils.log("MESSAGETHREAD","needBuyd="+needBuy);
    	} catch(NullPointerException e){
    	}
    }

	/**
	 * Relies on MainActivity.instance being set. A display reporting zero falls back to 400 wide
	 * or 240 high, each side independently.
	 */
	protected void setDisplaySize() {
		iWidth = MainActivity.instance.getWindowManager().
				   getDefaultDisplay().getWidth();
        iHeight = MainActivity.instance.getWindowManager().
				   getDefaultDisplay().getHeight();
		if (iWidth == 0)
			iWidth = 400;
		if (iHeight == 0)
			iHeight = 240;
	}
    
	/**
	 * Null becomes an empty array. Observers are not notified here.
	 */
	public void setList(Media [] o) {
		if (o == null)
			images = new Media[0];
		else
			images = o;
	}

	public Media [] getList() {
		return images;
	}

	public int getCount() {
		return ((images == null) ? 0 : images.length);         
    }

    /**
     * Any exception, such as an out-of-range index, yields null. For example, position 5 with 3
     * items returns null, and getView then hands back convertView unchanged.
     */
    public Object getItem(int position) {
        Media o = null;
        try{
        	o = images[position];
        } catch (Exception e) {
        }
        return o;
    }

    public long getItemId(int position) {
    	return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	ImageView i;
    	Bitmap bitmapImage;
    	Media m;
    	View result = convertView;
        
        m = getMedia(position);
        if (m != null) {
	        if("gallery".equals(viewType)){
	        	setNeedBuy();
	            if (convertView == null) {
	                i = new ImageView(mContext);
	                i.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT,
	                		Gallery.LayoutParams.WRAP_CONTENT));
	                i.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	            } else {
	                i = (ImageView) convertView;
	            }
	            // The bitmap is fetched at display size. It is discarded when the media may not be
	            // shown and purchase is required, so the progress indicator appears instead.
	            bitmapImage = Cache2.get(m.getMediaUrl(), 3, iWidth, iHeight);
				if (!m.isCanShow() && needBuy) {
       			 	bitmapImage = null;
				}
                PCAUtils.log("Gallery","GETGALLERY bitmap ="+bitmapImage+" position="+position+" rating="+getMedia(position).getRating());
	        	result = i;
	        }else{
	            View v = null;
				if (convertView == null)
					v = View.inflate(mContext, R.layout.btn_sf_photo, null);
				else
					v = convertView;
					
				// Layout params are set on every call, including recycled views.
				v.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.WRAP_CONTENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));
	            i = (ImageView)v.findViewById(R.id.icon);
	            bitmapImage = Cache2.get(m.getMediaUrl(), 0);
	        	result = v;
	        }
          	
			PCAUtils.log("Gallery","GETGALLERY bitmap ="+bitmapImage+" position="+position);
			// Whenever no bitmap is available, the progress indicator is shown in the image view.
			if (bitmapImage != null) {
                GUIFactory.fillImageWithBitmapInside(i, bitmapImage);
			}
			else
    			GUIFactory.showProgress(i);
        }
    	return result;
    }

    private Media getMedia(int position) {
    	return (Media)getItem(position);
    }
}
