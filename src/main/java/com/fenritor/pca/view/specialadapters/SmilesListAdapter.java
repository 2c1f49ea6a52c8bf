/*
 * The grid's first BUTTONS_COUNT positions are special buttons, and each later position p shows
 * smile p - BUTTONS_COUNT, drawn from the smile pack by file name. getItem returns null and
 * getItemId returns 0 for every position. Callers tell the two kinds apart with isCloseButton and
 * reach a smile with getSmile.
 */
package com.fenritor.pca.view.specialadapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenritor.pca.R;
import com.fenritor.pca.utils.ResourceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for a selectable smiles list, preceded by a close button.
 *
 */
public class SmilesListAdapter extends BaseAdapter {

	private Context context;
	private List<Smile> smiles;

	/**
	 * Position of the close button among the leading special positions.
	 */
	private final static int CLOSE_BUTTON = 0;
	/**
	 * Number of leading special positions. Adding a button means raising this and adding a case in
	 * getSpecialButtonResource.
	 */
	private final static int BUTTONS_COUNT = 1;
	
	public SmilesListAdapter(final Context context, ArrayList<Smile> smilesArray) {
		super();
		this.context = context;
		this.smiles = smilesArray;
	}

	@Override
	public int getCount() {
		// For example, 10 smiles give 11 positions.
		return smiles.size() + BUTTONS_COUNT;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View layout = convertView;
		if (convertView == null) {
			layout = View.inflate(context, R.layout.btn_chat_smile, null);
		}
			
		ImageView imageView = (ImageView) layout.findViewById(R.id.image_smile);

		if(position < BUTTONS_COUNT){
			
			int specialBtnRes = getSpecialButtonResource(position);
			
			// When the resource is 0, or a smile has no drawable, the image view keeps whatever a
			// recycled view showed before.
			if(specialBtnRes != 0){
				imageView.setImageResource(specialBtnRes);
			}
		}else{
			Smile smile = smiles.get(position - BUTTONS_COUNT);
			
			final Drawable drawable = ResourceManager.getSmileDrawableFromPack(smile.getFileName());
			if(drawable!=null){
				imageView.setImageDrawable(drawable);
			}
		}

		return layout;
	}
	
	/**
	 * Maps a special position to its drawable; 0 means no image.
	 */
	private int getSpecialButtonResource(int position){
		
		int res = 0;
		
		switch(position){
		case CLOSE_BUTTON:
			res = R.drawable.cross;
			break;
		}
		
		return res;
	}
	
	public boolean isCloseButton(int position){
		return position < BUTTONS_COUNT;
	}

	public Smile getSmile(int position) {
		// Position 3 gives smiles[2]. Position 0 gives index -1 and throws, so check isCloseButton
		// first.
		return smiles.get(position - BUTTONS_COUNT);
	}

	/**
	 * Pairs a smile's file name in the pack with its text form.
	 */
	public static class Smile{

		public Smile(final String fileName, final String asText){
			setFileName(fileName);
			setAsText(asText);
		}
		
		private String fileName;
		private String asText;

		public String getFileName() {
			return fileName;
		}

		public void setFileName(String filename) {
			this.fileName = filename;
		}

		public String getAsText() {
			return asText;
		}

		public void setAsText(String asText) {
			this.asText = asText;
		}
	}

}
