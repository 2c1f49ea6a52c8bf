/*
 * Displays a grid of media thumbnails, either for one profile's gallery through a MediaAdapter or
 * for a given Media array through an ImageBlockAdapter. init inflates the gallery layout, nests
 * the grid layout inside its frame and wires item taps. A tap opens a MediaView when logged in and
 * the login screen otherwise. handleMessage refreshes the adapter when galleries, top media or
 * pictures finish loading, and shows a toast with the result of a picture removal. As a
 * HeaderOption the view supplies the header title and, for the logged-in user's own gallery, an
 * add-media button that opens DialogAddPhotoView.
 */
package com.fenritor.pca.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenritor.pca.MainActivity;
import com.fenritor.pca.R;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.chat.Media;
import com.fenritor.pca.datamodel.chat.Profile;
import com.fenritor.pca.mediator.MainScreenMediator;
import com.fenritor.pca.utils.PCAUtils;
import com.fenritor.pca.view.controls.GUIFactory;
import com.fenritor.pca.view.controls.HeaderOption;
import com.fenritor.pca.view.controls.NavigationController;
import com.fenritor.pca.view.controls.PCHandler;
import com.fenritor.pca.view.controls.StackItem;
import com.fenritor.pca.view.controls.TabNavigator;
import com.fenritor.pca.view.dialogs.PCDialogs;
import com.fenritor.pca.view.specialadapters.ImageBlockAdapter;
import com.fenritor.pca.view.specialadapters.MediaAdapter;

/**
 * This is the media content.
 */
public class MediaGridView extends FrameLayout 
    implements
    PCHandler,
    StackItem,
    HeaderOption {

    protected Context mContext;
    /**
     * A null profile means the grid shows an explicit Media array instead of a profile's gallery;
     * most branches below test for this.
     */
    protected Profile profile;

    /**
     * Stays null until init finds a profile or the Media[] constructor installs one; handleMessage
     * does nothing while it is null.
     */
    protected MediaAdapter adapter;

    protected GridView gallery;
    protected View mediaView;

    boolean showGoProfile = false;
    /**
     * Decides whether TOP_IMEDIA_LOADED updates the list and which type the opened MediaView gets.
     */
    boolean isTopMedia = false;

    /**
     * images is the list given to MediaView only when there is no profile; title is the header
     * text that getTitle falls back to.
     */
    Media[] images;
    String title = "";

    /**
     * This constructor only sets fields and does not call init, so no layout or grid exists after
     * it runs.
     */
    public MediaGridView(Context context) {
        super(context);
        mContext = context;

        profile = null;
        showGoProfile = true;
    }

    /**
     * A null profile clears showGoProfile; with a profile, init builds a MediaAdapter over that
     * profile's gallery.
     */
    public MediaGridView(Context context, Profile profile) {
        super(context);
        mContext = context;

        this.profile = profile;
        if (profile == null) {
            showGoProfile = false;
        }

        init();

    }

    /**
     * Because profile is null here, init creates no adapter, so the ImageBlockAdapter is attached
     * afterwards, once init has created gallery.
     */
    public MediaGridView(Context context, Media[] data) {
        super(context);
        mContext = context;

        profile = null;

        if (profile == null) {
            showGoProfile = false;
        }

        init();

        title = "Photos";

        images = data;

        adapter = new ImageBlockAdapter(context, "grid", data, 0);
        gallery.setAdapter(adapter);
    }

    public void setIsTopMedia(boolean isTop) {
        isTopMedia = isTop;
    }

    /**
     * Any NullPointerException during layout setup is logged and the rest of setup is skipped, but
     * initText still runs afterwards.
     */
    protected void init() {
        try {
            LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            this.setLayoutParams(p);

            mediaView = View.inflate(mContext, R.layout.sv_gallery, null);
            GUIFactory.tiledBackgroundWorkaround(mediaView.findViewById(R.id.gallery_view));
            // The gallery_view part of sv_gallery is hidden; only the grid inserted into
            // gallery_frame is shown.
            mediaView.findViewById(R.id.gallery_view).setVisibility(View.GONE);
            RelativeLayout frame = (RelativeLayout) mediaView.findViewById(R.id.gallery_frame);
            View gridView = View.inflate(mContext, R.layout.media, null);

            GUIFactory.tiledBackgroundWorkaround(gridView.findViewById(R.id.gridview));

            frame.addView(gridView);

            this.addView(mediaView);

            gallery = (GridView) mediaView.findViewById(R.id.gridview);
            gallery.setOnItemClickListener(openFullScreen);

            if (profile != null) {
                adapter = new MediaAdapter(mContext, "", profile.getGallery().getGallery(), 0);
                gallery.setAdapter(adapter);
            }

            // Both native buttons start hidden but still get listeners, so making them visible
            // later is enough for them to work.
            findViewById(R.id.btn_native_add_media).setVisibility(View.GONE);
            findViewById(R.id.btn_native_take_photo).setVisibility(View.GONE);

            findViewById(R.id.btn_native_add_media).setOnClickListener(onClickNativeAddPhoto);
            findViewById(R.id.btn_native_take_photo).setOnClickListener(onClickNativeTakePhoto);

            GUIFactory.help(this);
            try {
                throw new RuntimeException("INITED MEDIA GRID VIEW");
            } catch (Throwable ex) {
                PCAUtils.log(ex);
            }
        } catch (NullPointerException ex) {
            PCAUtils.log(ex);
        }
        initText();

    }

    /**
     * Clears the empty-list message first, then fills it only when the profile's gallery is loaded
     * and holds zero items; a null gallery leaves it blank. The text says "you" or "user"
     * depending on whether the profile id matches the logged-in user's id.
     */
    private void initText() {
        TextView emptyListMessage = (TextView) mediaView.findViewById(R.id.empty_list_message);
        if (emptyListMessage != null) {
            emptyListMessage.setText("");
        }

        if (emptyListMessage != null && profile != null && profile.getGallery()
            != null && profile.getGallery().getGallery() != null && profile.getGallery()
                .getGallery().length == 0) {
            if (profile.getId().equals(ChatData.getInstance().getMyProfile().getId())) {
                emptyListMessage.setText(getContext().getResources()
                    .getString(R.string.you_currently_have_no_photos));
            } else {
                emptyListMessage.setText(getContext().getResources()
                    .getString(R.string.user_currently_have_no_photos));
            }
        }
    }

    protected OnClickListener onClickNativeTakePhoto = new OnClickListener() {
        public void onClick(View v) {
            try {  
                // Asks a camera app to save the photo to a file URI supplied by MainActivity; the
                // result goes back to MainActivity under TAKE_IMAGE, not to this view. Any
                // exception, such as having no matching activity, becomes a toast.
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                Uri fileUri = MainActivity.getOutputMediaFileUri(1);  // create a file to save the image
                camera.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);  // set the image file name
                MainActivity.instance.startActivityForResult(camera, MainActivity.TAKE_IMAGE);
            }
            catch(Exception exception) {
                PCDialogs.toast(getContext(), R.string.no_camera);
            }    
        }
    };

    protected OnClickListener onClickNativeAddPhoto = new OnClickListener() {
        public void onClick(View v) {
            try {
                // Asks for an image of any type from a picker app; the result goes back to
                // MainActivity under SELECT_IMAGE.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_PICK);
                intent.setType("image/*");
                MainActivity.instance.startActivityForResult(intent, MainActivity.SELECT_IMAGE);
            }
            catch(Exception exception) {
                PCDialogs.toast(getContext(), R.string.no_photos);
            }       
        }
    };

    /**
     * Returned as the header's right-button listener, so tapping add-media opens the add-photo
     * dialog.
     */
    public OnClickListener onClickAddPhoto = new OnClickListener() {
        public void onClick(View v) {
            DialogAddPhotoView media = new DialogAddPhotoView(v.getContext());
            media.show();
        }
    };

    public void setShowGoProfile(boolean val) {
        showGoProfile = val;
    }

    public boolean getShowGoProfile() {
        return showGoProfile;
    }

    /**
     * With a profile, MediaView gets the profile and the tapped index. Without one, it gets the
     * whole images array and the Media item the adapter holds at that position.
     */
    private AdapterView.OnItemClickListener openFullScreen = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            if (ChatData.getInstance().isLoggedIn()) {
                final MediaView galleryView;
                if (profile != null) {
                    galleryView = new MediaView(v.getContext(), profile, position);    
                } else {
                    galleryView = new MediaView(v.getContext(), images, (Media) ((Adapter) parent.getAdapter()).getItem(position));
                }

                if (isTopMedia) {
                    galleryView.setType(MediaView.TOP_PICTURES);
                } else {
                    galleryView.setType(MediaView.USER_PICTURES);
                }

                TabNavigator.openView(galleryView);
            } else {
                NavigationController.openLoginView(getContext());
            }
        }   
    };

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    /**
     * Message codes are checked only while an adapter exists; the log line runs for every message,
     * including ones that are ignored.
     */
    public void handleMessage(Message msg) {
        PCAUtils.log("GL", "ADAPTER: " + adapter + ":" + msg.what);
        if (adapter == null) {     
            
        } else if (msg.what == MainScreenMediator.TOP_IMEDIA_LOADED) {
            try {
                // Only a grid marked as top media takes the top pictures list; a
                // NullPointerException from missing top media data is swallowed.
                if (isTopMedia) {
                    adapter.setList(ChatData.getInstance().getTopMedia().getTopPictures());
                    adapter.notifyDataSetChanged();                
                }  
            } catch (NullPointerException npe) {} 
         
        } else  if (msg.what == MainScreenMediator.GALLERY_LOADED) {
            PCAUtils.log("GL", "ADAPTER: " + adapter + ": GALLERY_LOADED");
            // For both gallery messages, the empty message and the list are refreshed only when
            // the profile's gallery exists, but the adapter is notified either way.
            if (profile != null && profile.getGallery() != null) {
                initText();
                adapter.setList(profile.getGallery().getGallery());
            }
            adapter.notifyDataSetChanged();
        } else if (msg.what == MainScreenMediator.MY_GALLERY_LOADED) {
            PCAUtils.log("GL", "ADAPTER: " + adapter + ": MY_GALLERY_LOADED");
            if (profile != null && profile.getGallery() != null) {
                initText();
                adapter.setList(profile.getGallery().getGallery());
            } 
            adapter.notifyDataSetChanged();
        } else if (msg.what == MainScreenMediator.PICTURE_LOADED) {
            PCAUtils.log("GL", "ADAPTER: " + adapter + ": PICTURE_LOADED obj=" + msg.obj
                + " arg1=" + msg.arg1 + " arg2=" + msg.arg2);
            adapter.notifyDataSetChanged();
        } else if (msg.what == MainScreenMediator.REMOVE_PICTURE_STATUS) {
            // arg1 of 0 means success. Codes 1 and 98 have their own messages, and every other
            // value falls through default to unknown_error. The non-interface-thread toast variant
            // is used.
            if (msg.arg1 == 0) {
                PCDialogs.toastFromNonInterfaceThread(getContext(), 
                    R.string.media_item_has_been_successfully_removed);
            } else {
                int statusCode = R.string.unknown_error;
                switch (msg.arg1) {
                    case 1: statusCode = R.string.empty_mediaid; break;
                    case 98: statusCode = R.string.not_logged_in; break;
                    default:
                    case 100: statusCode = R.string.unknown_error; break;
                }
                PCDialogs.toastFromNonInterfaceThread(getContext(), statusCode);
            }
            // After any removal result, the list is reloaded from the logged-in user's own gallery
            // rather than from profile, and the adapter is invalidated so the grid redraws every
            // cell.
            initText();
            adapter.setList(ChatData.getInstance().getMyProfile().getGallery().getGallery());
            adapter.notifyDataSetInvalidated();
            update();
        }

    }

    public void update() {
    }

    /**
     * When the view is restored, it reloads the profile's gallery into the adapter; any exception
     * thrown while notifying is ignored.
     */
    public void notifyRestored() {
        if (profile != null && profile.getGallery() != null) {
            adapter.setList(profile.getGallery().getGallery());
        }
        try {
            adapter.notifyDataSetChanged();
        } catch (Exception ex) {
        }
    }

    public void notifyHide() {
    }

    /**
     * For the logged-in user's own profile the title is header_users_media, and for another
     * profile it is that profile's nick. With no profile, profile.getNick() throws, and the caught
     * NullPointerException returns title, which is "Photos" for the Media[] constructor and empty
     * otherwise.
     */
    public String getTitle() {
        String s = "";
        
        try {
            if (profile != null && ChatData.getInstance().isLoggedIn()
                && ChatData.getInstance().getMyProfile().getId().equals(profile.getId())) {
                s =  getResources().getString(R.string.header_users_media);
            } else {
                s = profile.getNick();
            }
        } catch (NullPointerException ex) {
            s = title;
        }
         
        return s;
    }

    /**
     * Only the logged-in user's own gallery gets the add-media drawable; a null return means no
     * right button image.
     */
    public Drawable getRightButtonDrawable() {
        if (profile != null && ChatData.getInstance().isLoggedIn() 
            && ChatData.getInstance().getMyProfile().getId().equals(profile.getId())) {
            return getResources().getDrawable(R.drawable.mymedia_addmedia);   
        }
        
        return null;
    }

    public OnClickListener getRightButtonClickListener() {
        return onClickAddPhoto;
    }

    public int getTopRipVisibility() {
        return View.VISIBLE;
    }

    public View[] getRightCustomContent() {
        return null;
    }
    
    public OnClickListener getLeftButtonClickListener() {
        return null;
    }

    public Drawable getLeftButtonDrawable() {
        return null;
    }

    public OnLongClickListener getLeftButtonLongClickListener() {
        return null;
    }

    public View[] getLeftCustomContent() {
        return null;
    }
}
