/*
 * Fills the inherited items list from the gallery of the profile whose id was given, then posts a
 * notification through GUIFactory.postAction. A tap opens the full-screen viewer on the whole
 * gallery, starting at the tapped item.
 */
package com.fenritor.pca.view.specialadapters;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.chat.Media;
import com.fenritor.pca.utils.PCAUtils;
import com.fenritor.pca.view.controls.GUIFactory;
import com.fenritor.pca.view.controls.NavigationController;
import com.fenritor.pca.view.scenefinder.ScenePhotosAdapter;

public class ProfilePhotosAdapter extends ScenePhotosAdapter {

	String profileId;
	
	public ProfilePhotosAdapter(Context context, String profileId) {
		super(context);
		
		this.profileId = profileId;
	}

	public void update(){
		try{
			// A null anywhere along this chain throws NullPointerException. It is caught below and
			// logged, leaving the list unchanged.
			Media[] items = ChatData.getInstance().getProfileById(profileId).getGallery().getGallery();
			
			if(items==null){
				return;
			}

			boolean ni = false;

			// Clearing and refilling happen under the list's lock, so code locking the same list
			// never sees it half filled.
			synchronized(this.items){
				// A size change leads to notifyDataSetInvalidated, while the same count leads to
				// notifyDataSetChanged. For example, going from 4 to 5 photos invalidates.
				if(this.items.size()!=items.length){
					ni = true;
				}

				this.items.clear();
				
				for(Media item : items){
					this.items.add(item);
				}
			}
			
			final boolean n = ni;

			GUIFactory.postAction(context, new Runnable() {
				public void run() {
					if(n){
						notifyDataSetInvalidated();
					}else {
						notifyDataSetChanged();
					}
				}
			});
		} catch (NullPointerException e) {
			PCAUtils.log(e);
		}
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final Media item = (Media)getItem(position);
		// The gallery is read again from ChatData rather than from items.
		NavigationController.openFullScreenImage(view, ChatData.getInstance().getProfileById(profileId).getGallery().getGallery(), item);
	};
}
