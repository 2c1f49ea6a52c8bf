/*
 * A full-screen, swipeable photo viewer built on a PCGallery, with a pull-up horizontal strip of
 * thumbnails beneath it. Each constructor fills a MediaAdapter, either from a profile's gallery or
 * from a Media array. It relies on init to inflate the layout and wire the gallery listeners, then
 * builds the strip over the same list. Changing the selection moves imgBlock, profile,
 * currentPosition and previewPosition, and may start a paid feature request through checkNeedBuy.
 * The answers to those requests, and to data loads, come back through handleMessage, which
 * refreshes the adapter and strip or opens a payment dialog. The header contents are derived from
 * profile and isMyImage.
 */
package com.fenritor.pca.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;
import com.fenritor.pca.MainActivity;
import com.fenritor.pca.R;
import com.fenritor.pca.controller.DialogAcceptPayment;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.chat.CreditsFeature;
import com.fenritor.pca.datamodel.chat.ImageInfo;
import com.fenritor.pca.datamodel.chat.Media;
import com.fenritor.pca.datamodel.chat.Profile;
import com.fenritor.pca.mediator.MainScreenMediator;
import com.fenritor.pca.utils.PCAUtils;
import com.fenritor.pca.view.controls.GUIFactory;
import com.fenritor.pca.view.controls.HeaderOption;
import com.fenritor.pca.view.controls.NavigationController;
import com.fenritor.pca.view.controls.PCGallery;
import com.fenritor.pca.view.controls.PCHandler;
import com.fenritor.pca.view.controls.StackItem;
import com.fenritor.pca.view.controls.TabNavigator;
import com.fenritor.pca.view.dialogs.PCDialogs;
import com.fenritor.pca.view.scenefinder.ScenePhotosAdapter;
import com.fenritor.pca.view.specialadapters.MediaAdapter;
import com.fenritor.pca.view.specialadapters.ProfilePhotosAdapter;

import java.util.List;

public class MediaView extends FrameLayout implements PCHandler, StackItem, HeaderOption {
	/**
	 * The nick label refreshed by the array constructor's selection listener; it is null-checked
	 * before every use.
	 */
	TextView tv;
	/**
	 * The media shown right now. getMedia and getImageId prefer it over the gallery's selected
	 * item, so it must track each selection.
	 */
	Media imgBlock = null;

	Context mContext;

	/**
	 * The owner of the shown media. Selection, update, invalidateMediaList and PROFILE_LOADED all
	 * reassign it, and it may become null when the owner is not cached.
	 */
	Profile profile = null;

	/**
	 * The adapter index of the selected item. The credits messages use it to find which media a
	 * reply concerns.
	 */
	int currentPosition = 0;
	PCGallery gallery = null;

	// position that was selected before the current one
    int previewPosition = 0;

	/**
	 * When the image is not the user's own, this decides whether the header offers the
	 * view-profile button.
	 */
	boolean showGoProfile = true;

	/**
	 * The credits feature key. It is passed to useFeature and looked up in the credits feature
	 * list by isNeedBuy.
	 */
	public static final String featureId = "view_photo";
	/**
	 * It starts at 0, which equals TOP_PICTURES, so a view whose type is never set only reacts to
	 * top-media loads, not gallery loads.
	 */
	int type = 0;

	/**
	 * These are the values compared against type in handleMessage.
	 */
	public static int TOP_PICTURES = 0;
    public static int MY_PICTURES = 1;
    public static int USER_PICTURES = 2;

	MediaAdapter adapter = null;
	View mediaView;

	RelativeLayout.LayoutParams lp = null;
	/**
	 * The last payment dialog shown. It is hidden before a new one replaces it, so only one stays
	 * open.
	 */
	DialogAcceptPayment dialog = null;

	/**
	 * This stores only the context and a null profile; it calls no init, so no layout, gallery or
	 * adapter is created.
	 */
	public MediaView(Context context) {
		super(context);
		mContext = context;
		profile = null;
	}

	/**
	 * This opens a profile's gallery at position 0. profile is dereferenced for its gallery below,
	 * so it must be non-null, and showGoProfile therefore always ends up false here.
	 */
	public MediaView(Context context, Profile profile) {
		super(context);
		mContext = context;
		this.profile = profile;
		currentPosition =  0;
		
		
		if (profile==null){
			showGoProfile=true;
		} else {
			showGoProfile=false;
		}

		// init has to run first because it is what finds the gallery. Its trailing update call
		// sees no adapter yet, so it only refreshes the root view.
		init();

		adapter = new MediaAdapter(mContext, "gallery", profile.getGallery()
				.getGallery(), currentPosition);
		gallery.setAdapter(adapter);
		// The selection fires init's listener later, which replaces profile with the selected
		// item's owner.
		gallery.setSelection(currentPosition);


		// This must follow the adapter setup, because the strip copies adapter.getList().
		createPhotoView(context, profile.getId());
	}


	/**
	 * This is the same as the profile constructor, but it starts at the given index and uses the
	 * scene strip adapter.
	 */
	public MediaView(Context context, Profile profile, int current) {
		super(context);
		mContext = context;
		this.profile = profile;
		currentPosition =  current;
		
		
		if (profile==null){
			showGoProfile=true;
		} else {
			showGoProfile=false;
		}

		init();

		adapter = new MediaAdapter(mContext, "gallery", profile.getGallery()
				.getGallery(), currentPosition);
		gallery.setAdapter(adapter);
		gallery.setSelection(currentPosition);

		createPhotoViewSc(context);
	}


    /**
     * The starting index is found by matching media URLs. For example, with imgs URLs [a, b, c]
     * and the current one b, the index is 1; with no match it stays 0. imgs may be null, but
     * imagecurrent may not.
     */
    public MediaView(Context context, Media[] imgs, Media imagecurrent){
        super(context);

		mContext = context;

        int cnt = 0;

        if(imgs != null)
            for(Media im: imgs){
                if(im.getMediaUrl().equals(imagecurrent.getMediaUrl())){
                    currentPosition = cnt;
                    break;
                }
                cnt++;
            }
        imgBlock = imagecurrent;
        // The profile is looked up only when an owner is set; otherwise it stays null until a
        // selection happens.
        if(imagecurrent.getOwner() != null){
            profile = ChatData.getInstance().getProfileById(imagecurrent.getOwner());
        }
		init();
        adapter = new MediaAdapter(mContext, "gallery", imgs, currentPosition);
        gallery.setAdapter(adapter);
        gallery.setSelection(currentPosition );


        // This replaces the selection listener installed by init. It repeats the same state
        // updates and also shows the owner's nick and profile button when that owner's profile is
        // cached.
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                PCAUtils.log("FULLSCREEN", "onItemSelected is activated currentPosition="+currentPosition);
                PCAUtils.log("FULLSCREEN", "onItemSelected is activated position="+arg2);
                imgBlock = (Media)arg0.getItemAtPosition(arg2);

                checkNeedBuy(imgBlock);

                // This may be null for an uncached owner; the header methods check profile before
                // using it.
                profile = ChatData.getInstance().getProfileById(imgBlock.getOwner());
                previewPosition = currentPosition;
                currentPosition = arg2;

                if(ChatData.getInstance().getProfileById(imgBlock.getOwner()) != null){
                    if(tv != null){
                        tv.setText(ChatData.getInstance().getProfileById(imgBlock.getOwner()).getNick());
                        tv.setTag(imgBlock.getOwner());
                        tv.setVisibility(View.VISIBLE);
                    }
                    if(btnProfile != null){
                        btnProfile.setVisibility(View.VISIBLE);
                        btnProfile.setTag(imgBlock.getOwner());
                        btnProfile.setOnClickListener(onProfileClickListener);
                    }
                }

                // This refreshes the header so its title and buttons follow the new owner.
                TabNavigator.updateRootView();

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // The selection is applied again now that this listener is attached.
        gallery.setSelection(currentPosition);
        createPhotoViewSc(context);
        gallery.postInvalidate();

    }

    /**
     * A credits request is sent only for media that is not the user's own, and only while the
     * view_photo feature is listed. The wait dialog is keyed to CREDITS_FEATURE_USE_LOADED, whose
     * reply handleMessage processes. A NullPointerException from missing credits data closes all
     * dialogs.
     */
    void checkNeedBuy(Media mediaData){
        PCAUtils.log("FULLSCREEN", "onItemSelected is activated ImageBlock="+mediaData);
        if(mediaData != null){
            try{
                if( !mediaData.isMy() && isNeedBuy()){

                    PCAUtils.log("FULLSCREEN", "send request isNeedBuy="+isNeedBuy());

                    ChatData.getInstance().getCredits().useFeature(featureId, ""+mediaData.getMediaId());
                    PCDialogs.wait(R.string.loading, MainScreenMediator.CREDITS_FEATURE_USE_LOADED);
                }
              }catch(NullPointerException ex){
                  PCDialogs.hideAllDialogs(getContext());
                  PCAUtils.log(ex);
              }
        }
    }
	
	/**
	 * This is true only when profile has a non-empty id equal to the user's own profile id. Any
	 * null along the way leaves it false.
	 */
	public boolean isMyImage(){
		boolean result=false;
		try{
			if (profile != null && !"".equals(profile.getId())){
				result = profile.getId().equals(ChatData.getInstance().getMyProfile().getId());
			}
		} catch (NullPointerException ex){
		
		}
			
		return result;	
	}

	/**
	 * This inflates sv_gallery and sets the gallery spacing to a third of the display width, for
	 * example 360 px on a 1080 px display, with 200 ms animations. It also installs the tap and
	 * selection listeners.
	 */
	private void init() {

		LayoutParams p = new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		this.setLayoutParams(p);
		mediaView = View.inflate(mContext, R.layout.sv_gallery, null);
		GUIFactory.tiledBackgroundWorkaround(mediaView.findViewById(R.id.gallery_view));
		addView(mediaView);

		gallery = (PCGallery) mediaView.findViewById(R.id.gallery_view);
		gallery.setSpacing(MainActivity.instance.getWindowManager().getDefaultDisplay().getWidth()/3);
		gallery.setAnimationDuration(200);

		
		// A tap toggles the activity header and anim_box between VISIBLE and GONE. The footer
		// toggles only between INVISIBLE and GONE.
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			
				View mAnimHeader = MainActivity.getInstance().findViewById(R.id.header);				
				if (mAnimHeader != null) {
					if (mAnimHeader.getVisibility() == View.VISIBLE)
						mAnimHeader.setVisibility(View.GONE);
					else
						mAnimHeader.setVisibility(View.VISIBLE);
				}

				mAnimHeader = mediaView.findViewById(R.id.anim_box);
				if (mAnimHeader != null) {
					if (mAnimHeader.getVisibility() == View.VISIBLE)
						mAnimHeader.setVisibility(View.GONE);
					else
						mAnimHeader.setVisibility(View.VISIBLE);
				}

				mAnimHeader = mediaView.findViewById(R.id.footer);
				if (mAnimHeader != null) {
					if (mAnimHeader.getVisibility() == View.INVISIBLE)
						mAnimHeader.setVisibility(View.GONE);
					else
						mAnimHeader.setVisibility(View.INVISIBLE);
				}
				TabNavigator.updateRootView();
			}
		});

        // This is the default selection handling. It records the item, checks whether it needs
        // buying, follows the owner's profile and shifts the current position into
        // previewPosition.
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                imgBlock = (Media)arg0.getItemAtPosition(arg2);

                checkNeedBuy(imgBlock);

                profile = ChatData.getInstance().getProfileById(imgBlock.getOwner());
                previewPosition = currentPosition;
                currentPosition = arg2;


            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
		
		// This runs before any adapter is set, so only the header refresh takes effect here.
		update();
	}

	// Builds the pull-up photo strip for a profile gallery
	protected void createPhotoView(Context context, String profile) {

		// photoAdapter is typed ScenePhotosAdapter, so this assignment compiles only if
		// ProfilePhotosAdapter is a subtype of it.
		photoAdapter = new ProfilePhotosAdapter(context, profile);
		photoAdapter.update(adapter.getList());
		photoList = (HorizontalListView) mediaView
				.findViewById(R.id.profile_gallery);
		photoList.setAdapter(photoAdapter);
		photoList.setOnItemClickListener(onPullUpItemClick);

		ImageView img = (ImageView) mediaView
				.findViewById(R.id.img_photos_action);
		img.setVisibility(View.VISIBLE);
		// For the user's own images, the action icon opens the add-photo dialog. Otherwise it
		// opens a grid of the adapter's current list.
		if (isMyImage()) {
			img.setImageResource(R.drawable.pullup_photo_add_2);

			mediaView.findViewById(R.id.img_photos_action).setOnClickListener(
					new OnClickListener() {
						public void onClick(View v) {
							com.fenritor.pca.view.DialogAddPhotoView media = new com.fenritor.pca.view.DialogAddPhotoView(
									getContext());
							media.show();

						}
					});
		} else {
			img.setImageResource(R.drawable.pullup_photo_grid_2);
			mediaView.findViewById(R.id.img_photos_action).setOnClickListener(
					new OnClickListener() {
						public void onClick(View v) {
							MediaGridView media = new MediaGridView(
									getContext(), adapter.getList());
							TabNavigator.openView(media);

						}
					});
		}
		// This fills the strip header with the photo count now that the strip has an adapter.
		invalidateMediaList();

	}
	// Builds the pull-up photo strip for a list of scene photos
	protected void createPhotoViewSc(Context context) {

		// This builds the same strip as createPhotoView, but without a profile id for the adapter.
		photoAdapter = new ScenePhotosAdapter(context);
		photoAdapter.update(adapter.getList());
		photoList = (HorizontalListView) mediaView
				.findViewById(R.id.profile_gallery);
		photoList.setAdapter(photoAdapter);
		photoList.setOnItemClickListener(onPullUpItemClick);

		ImageView img = (ImageView) mediaView
				.findViewById(R.id.img_photos_action);
		img.setVisibility(View.VISIBLE);
		if (isMyImage()) {
			img.setImageResource(R.drawable.pullup_photo_add_2);

			mediaView.findViewById(R.id.img_photos_action).setOnClickListener(
					new OnClickListener() {
						public void onClick(View v) {
							com.fenritor.pca.view.DialogAddPhotoView media = new com.fenritor.pca.view.DialogAddPhotoView(
									getContext());
							media.show();

						}
					});
		} else {
			img.setImageResource(R.drawable.pullup_photo_grid_2);
			mediaView.findViewById(R.id.img_photos_action).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							MediaGridView media = new MediaGridView(
									getContext(), adapter.getList());
							TabNavigator.openView(media);

						}
					});
		}
		invalidateMediaList();

	}
	
	/**
	 * This does nothing until the strip has an adapter. It re-copies the list and re-reads
	 * profile, and appends "+" when more media exist than are loaded, unless the loaded count is
	 * 500. For example, 3 loaded of 10 gives "3+ photos", 1 gives "1 photo", and 0 gives "Photos".
	 */
	private void invalidateMediaList() {
		if (photoList != null && photoList.getAdapter() != null) {
			String extend = "";
			photoAdapter.update(adapter.getList());

			//try to read actual profile from storage
			if(profile != null){
				// This may set profile to null when storage no longer holds it; the next check
				// guards against that.
				profile = ChatData.getInstance().getProfileById(profile.getId());

				if(profile != null && profile.getTotalMediaCount() > profile.getCurrentMediaCount() && profile.getCurrentMediaCount() != 500L){
					extend = "+";
				}
			}

			photoList.postInvalidate();
			int cnt = photoList.getAdapter().getCount();
			String label = cnt == 1 ? "photo" : "photos";
			String img_header = "Photos";
			if (cnt > 0) {
				img_header = String.format("%s%s %s", cnt, extend, label);
			}

			((TextView) mediaView.findViewById(R.id.anim_header))
					.setText(img_header);
		}
	}

	/**
	 * This does not refresh the header or the strip; the next update or selection may overwrite
	 * it.
	 */
	public void setProfile(Profile profile) {
		this.profile = profile;
	}

	public void setShowImgRight(boolean val)
	{
		showGoProfile=val;
	}

	/**
	 * Each message code refreshes a different part of the view. The top-media load applies only to
	 * TOP_PICTURES views, and the gallery load only to every other type.
	 */
	public void handleMessage(Message msg) {
		if (msg.what == MainScreenMediator.TOP_IMEDIA_LOADED) {
			if (getType() == TOP_PICTURES){
				PCAUtils.log("MEDIA", "PTOP MEDIA LOADED");
				try{
					adapter.setList(ChatData.getInstance().getTopMedia().getTopPictures());
					adapter.notifyDataSetChanged();
					invalidateMediaList();
				}catch(NullPointerException ex){
					PCAUtils.log(ex);
				}
				
			}
		}else if (msg.what == MainScreenMediator.GALLERY_LOADED) {
			if (getType() != TOP_PICTURES){
				PCAUtils.log("MEDIA", "GALLERY LOADED");
				if(profile != null){
					adapter.setList(profile.getGallery().getGallery());
				}
				adapter.notifyDataSetChanged();
				invalidateMediaList();
				update();
			}
		}else if (msg.what == MainScreenMediator.PICTURE_LOADED) {
			PCAUtils.log("MEDIA", "PICTURE LOADED");
            ImageInfo info = null;
            // If the cast fails or no media is selected, the URL stays empty, and the full refresh
            // below is then skipped for any loaded URL that is not empty.
            String currentImageUrl = "";
            try{
                info = (ImageInfo)msg.obj;
                currentImageUrl = this.getMedia().getMediaUrl();
            }catch(Exception ex){
                PCAUtils.log(ex);
            }

			if(info != null &&  info.getMediaUrl().equals(currentImageUrl)){
				adapter.notifyDataSetChanged();
				update();
			}

			invalidateMediaList();

		} else if (msg.what == MainScreenMediator.PROFILE_LOADED) {
			try {

				// This re-reads the selected item's owner profile, since the load may have just
				// stored it.
				String profId = ((Media) gallery.getSelectedItem()).getOwner();
				profile = ChatData.getInstance().getProfileById(profId);
				TabNavigator.updateRootView();
			} catch (NullPointerException ex) {
				PCAUtils.log(ex);
			}
		}else if (msg.what == MainScreenMediator.CREDITS_FEATURE_USE_LOADED) {
            CreditsFeature feature = null;

            // arg1 carries the error code. 0 and 508 both take the CreditsFeature from obj; 98
            // shows the not-logged-in toast; any other code shows the unknown-error toast and
            // stops.
            int err = msg.arg1;

            if(err == 0 || err == 508){
                feature = (CreditsFeature) msg.obj;
            }else{
                int errStr = R.string.unknown_error;
                if(err == 98){
                    errStr = R.string.not_logged_in;
                }

                PCDialogs.toast(getContext(), errStr);
                return;
            }

            // When no purchase is needed, the matching media is found by id and marked showable.
            // Otherwise, only a reply for the current item opens the payment dialog, or the login
            // view if the user is logged out.
            if(feature.getElementId() != null){
                if(!feature.isNeedBuy()){
                    Media[] medias = adapter.getList();
                    for(Media med: medias){
                        if(feature.getElementId().equals("" + med.getMediaId())){
                            if(!feature.isNeedBuy()){
                                med.setCanShow(true);
                                adapter.notifyDataSetChanged();
                            }
                            break;
                        }
                    }
                }else{
                    String currMediaId = "";
                    if(adapter.getItem(currentPosition) != null ){
                        currMediaId = "" + ((Media)adapter.getItem(currentPosition)).getMediaId();
                    }
                   if(feature.getElementId().equals(currMediaId)){
                       if(ChatData.getInstance().isLoggedIn()){

                           if(dialog != null){
                               dialog.hide();
                           }
                           dialog = new DialogAcceptPayment(getContext(),null, feature);
                           dialog.show();
                       }else{
                           NavigationController.openLoginView(getContext());
                       }
                   }
                }
            }

			
		}else if (msg.what == MainScreenMediator.CREDITS_GET_ACL_LOADED) {
            // After the access list loads, the feature request is repeated for the current item if
            // it is still needed; otherwise the adapter is redrawn.
            try{
                if(isNeedBuy())
                    ChatData.getInstance().getCredits().useFeature(featureId, "" + ((Media)adapter.getItem(currentPosition)).getMediaId());
                else
                    adapter.notifyDataSetChanged();
            }catch(NullPointerException ex){
                PCAUtils.log(ex);
            }
		}
		
	}

    /**
     * This returns false when the feature list is null, and true when the list contains
     * view_photo. A NullPointerException while reading credits keeps the initial true.
     */
    private boolean isNeedBuy(){
        boolean result = true;
        try{
            List<String> lstFeature = ChatData.getInstance().getCredits().getFeatureList();
            if(lstFeature == null){
                return false;
            }
            result = lstFeature.contains(featureId);
        }catch(NullPointerException ex){

        }
        return result;
    }
	
	
	/**
	 * An empty owner id means the media is the user's own, so their profile id is used instead.
	 * profile is replaced by the stored profile in both cases.
	 */
	public void update() {
		if (gallery != null && gallery.getSelectedItem() != null) {
			String profId = ((Media) gallery.getSelectedItem()).getOwner();
			if (profId.equals("")) {
				profId = ChatData.getInstance().getMyProfile().getId();
			}
			profile = ChatData.getInstance().getProfileById(profId);
		}
		TabNavigator.updateRootView();		
		mediaView.postInvalidate();
	}

	/**
	 * There is no button without a profile. Others' images get the view-profile button while
	 * showGoProfile is set, and the user's own images get the edit button.
	 */
	public Drawable getRightButtonDrawable() {
		if (profile!=null){
			if (!isMyImage() && showGoProfile)	{
				return getResources().getDrawable(
					R.drawable.view_profile_header);
			}
			if (isMyImage()){
				return getResources().getDrawable(
					R.drawable.editpicture_headerbutton);
				}
		}
			return null;

	}

	/**
	 * The listener is chosen only by isMyImage, independently of the drawable choice above.
	 */
	public android.view.View.OnClickListener getRightButtonClickListener() {
		if (!isMyImage())
			return onProfileClickListener;
		else
			return onEditImageClickListener;
	}

	public View[] getRightCustomContent() {
		return null;
	}

	/**
	 * Returning to this view re-checks whether the selected item needs buying.
	 */
	public void notifyRestored() {
		PCAUtils.log("FULLSCREEN", "notifyRestore currentPosition="+currentPosition);
		checkNeedBuy((Media)gallery.getSelectedItem());
	}

	/**
	 * This undoes the tap toggles before the view leaves: the header and anim_box become visible
	 * again and the footer invisible.
	 */
	public void notifyHide() {

		PCAUtils.log("GALLERY", "NOTIFY HIDE");


		View mAnimHeader = MainActivity.getInstance().findViewById(R.id.header);
		if (mAnimHeader != null && mAnimHeader.getVisibility() != View.VISIBLE)
			mAnimHeader.setVisibility(View.VISIBLE);

		mAnimHeader = mediaView.findViewById(R.id.anim_box);
		if (mAnimHeader != null && mAnimHeader.getVisibility() != View.VISIBLE)
			mAnimHeader.setVisibility(View.VISIBLE);

		mAnimHeader = mediaView.findViewById(R.id.footer);
		if (mAnimHeader != null && mAnimHeader.getVisibility() != View.INVISIBLE)
			mAnimHeader.setVisibility(View.INVISIBLE);
	}

	/**
	 * The title is the own-gallery string when the user is logged in and viewing their own
	 * profile, and the owner's nick otherwise. A null profile throws inside the try and yields
	 * null.
	 */
	public String getTitle() {
		String res = null;
		try {	
			
			if (profile!=null && ChatData.getInstance().isLoggedIn() && ChatData.getInstance().getMyProfile().getId().equals(profile.getId())) {
				res = getResources().getString(R.string.header_users_media);

			} else {
				res = profile.getNick();

			}
			
			
				
		} catch (NullPointerException ex) {
		}
		return res;
	}

    /**
     * This prefers imgBlock and falls back to the gallery selection, which must be a Media then.
     */
    public String getImageId(){
        return imgBlock != null ? ""+ imgBlock.getMediaId() : "" + ((Media)gallery.getSelectedItem()).getMediaId();
    }

    public Media getMedia(){
        return imgBlock != null ? imgBlock : (Media)gallery.getSelectedItem();
    }



	/**
	 * This acts on whatever view is on top of the navigator. If that view is not a MediaView, the
	 * cast exception is swallowed and nothing happens.
	 */
	private OnClickListener onClickSetUpic = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				NavigationController.setUpic(((MediaView) TabNavigator
						.currentView()).getImageId());
				TabNavigator.back(true);
			} catch (ClassCastException e) {

			}

		}
	};

	private OnClickListener onClickDeletePhoto = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				NavigationController.deleteUpic(((MediaView) TabNavigator
						.currentView()).getImageId());
				TabNavigator.back(true);
			} catch (ClassCastException e) {

			}

		}
	};

	/**
	 * The profile is read at click time, so the button follows the latest selection.
	 */
	OnClickListener onProfileClickListener  = new OnClickListener() {
		@Override
		public void onClick(View v) {
			NavigationController.openProfile(v.getContext(), profile.getId());
		}
	};

	private View.OnClickListener onEditImageClickListener = new OnClickListener() {
		public void onClick(View v) {
			DialogEditPhotoView d = new DialogEditPhotoView(getContext());
			d.show();
		}
	};
	/**
	 * The strip and the gallery are built from the same list, so a thumbnail's position is also
	 * its gallery position.
	 */
	public AdapterView.OnItemClickListener onPullUpItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			gallery.setSelection(position);
		}
	};

	private ScenePhotosAdapter photoAdapter;
	View btnProfile;

	private HorizontalListView photoList;
	public View.OnLongClickListener getLeftButtonLongClickListener() {
		return null;
	}
	public android.view.View.OnClickListener getLeftButtonClickListener() {
		return null;
	}

	public Drawable getLeftButtonDrawable() {
		return null;
	}

	public View[] getLeftCustomContent() {
		return null;
	}
	/**
	 * This mirrors the activity header: when the header is hidden, the rip is INVISIBLE; when it
	 * is absent or shown, the rip is VISIBLE.
	 */
	@Override
	public int getTopRipVisibility() {
		View mAnimHeader = MainActivity.getInstance().findViewById(R.id.header);
		
		return mAnimHeader != null
				&& mAnimHeader.getVisibility() != View.VISIBLE ? View.INVISIBLE
				: View.VISIBLE;
	}

    public int getPreviewPosition() {
        return previewPosition;
    }

    /**
     * With no distinct earlier selection, this leaves the view. Otherwise it animates back. For
     * example, after moving from 2 to 5, goBack selects 2; the listener then sets previewPosition
     * to 5, so the next goBack selects 5.
     */
    public void goBack(){
        if(currentPosition == previewPosition){
            TabNavigator.back(true);
        }else{
            gallery.setSelection(previewPosition,true);
            gallery.postInvalidate();
        }
    }

	public Media getCurrentItem(){
		return (Media)gallery.getSelectedItem();
	}

	/**
	 * handleMessage reads this value to pick which load messages to apply.
	 */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}


}
