/*
 * Abstract base for screens that list users by account id. init inflates the list and registers
 * this view with a PCListAdapter as its row filler, so fillView draws each row from the profile
 * ChatData holds for that id. Subclasses provide the id list, the waiting text and the event that
 * signals loading. fillVIew shows a wait dialog while the list is null and otherwise fills the
 * adapter. It runs whenever the window becomes visible and when the screen is restored. Each row's
 * tag holds its account id, which is read back by item clicks and the context menu.
 */
package com.fenritor.pca.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenritor.pca.R;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.PCListAdapter;
import com.fenritor.pca.datamodel.ViewFiller;
import com.fenritor.pca.datamodel.chat.MyIMail;
import com.fenritor.pca.datamodel.chat.Profile;
import com.fenritor.pca.utils.PCAUtils;
import com.fenritor.pca.view.controls.ContextMenuFactory;
import com.fenritor.pca.view.controls.GUIFactory;
import com.fenritor.pca.view.controls.HeaderOption;
import com.fenritor.pca.view.controls.NavigationController;
import com.fenritor.pca.view.controls.PCHandler;
import com.fenritor.pca.view.controls.StackItem;
import com.fenritor.pca.view.dialogs.PCDialogs;

/**
 * Basic view with user list in it. 
 * 
 */
public abstract class UserListView extends FrameLayout implements
        AdapterView.OnItemClickListener, ViewFiller<String>, PCHandler, StackItem,
        View.OnCreateContextMenuListener, HeaderOption {

    /** Adapter which fills list view. */
    protected final PCListAdapter<String> adapter = new PCListAdapter<String>();

    /** Search button handler. */
    private OnClickListener search = new OnClickListener() {

        public void onClick(View v) {
            // Opens user search, and this listener is served as the right header button's action.
            NavigationController.openSearch(getContext());
        }

    };

    /**
     * Creates instance.
     * 
     * @param context View context.
     */
    public UserListView(Context context) {
        super(context);
        // This constructor builds the UI right away, so subclasses get a ready list.
        init();
    }

    /**
     * Creates instance without initialising the UI.
     *
     * @param context View context.
     * @param resource unused.
     */
    public UserListView(Context context, int resource) {
        // init is not called here, so until a subclass calls it there is no list, and lookups by
        // id find nothing. The resource argument is ignored.
        super(context);
    }

    public void notifyHide() {
    }

    /**
     * Basic initialisation
     */
    protected void init() {
        // The list fills the parent in both directions.
        setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT));
        View view = View.inflate(getContext(), R.layout.sv_userlist, null);
        addView(view);

        ListView list = (ListView) findViewById(R.id.ulist);
        // The layout's empty view is shown while the adapter has no rows.
        list.setEmptyView(view.findViewById(R.id.empty));
        list.setOnItemClickListener(this);
        // Rows use the li_inbox layout with its title text. With this view registered as the
        // filler, the adapter calls fillView for each row.
        adapter.registerContext(list, R.layout.li_inbox, R.id.title, this);
        // The help button is looked up inside this view, and subclasses may pass a different root
        // by overriding setHelp.
        setHelp(this);
    }

    protected void setHelp(View view) {
        NavigationController.initHelpContextButton(view, R.id.img_help, R.array.userlist_help_msg);
    }

    protected abstract int getIdOfLoadedEvent();

    protected abstract String getTextForWaiting();

    protected abstract String[] getUserList();

    protected void fillVIew() {
        // A null list means the data is not loaded yet. The wait dialog is tied to the subclass's
        // load event, and a subclass handler can call fillVIew again when that event arrives.
        String[] t = getUserList();

        if (t == null) {
            PCDialogs.wait(getTextForWaiting(), getIdOfLoadedEvent());
        } else {
            adapter.fillOrderAdapter(t);
        }
    }

    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // The list is refilled each time the window becomes visible, so returning to the screen
        // picks up changes.
        if (visibility == View.VISIBLE) {
            fillVIew();
        }
    }

    protected void update() {
        // Redraws existing rows without re-reading the id list.
        adapter.update();
    }

    /**
     * Fills a list row with the profile of the specified user.
     */
    public void fillView(View view, final String accId, int position) {
        try {

            // If the lookup or any later step throws, the catch below only logs it, leaving the
            // row partly filled.
            Profile data = ChatData.getInstance().getProfileById(accId);
            // onItemClick and onCreateContextMenu both read the account id from this tag.
            view.setTag(accId);
            @SuppressWarnings("unused")
            int age = data.getAge();

            ImageView iv = (ImageView) view.findViewById(R.id.img);
            Bitmap upic = data.getUpicImage(0);
            // Profile picture index 0 is used. Until it exists a progress indicator is shown, and
            // a later update redraws the row.
            if (upic != null) {
                GUIFactory.fillImageWithBitmap(iv, upic);
            } else {
                GUIFactory.showProgress(iv);
            }
            ((TextView) view.findViewById(R.id.title)).setText(data.getNick());
            ((TextView) view.findViewById(R.id.motto)).setText(data.getMotto());
            // An empty profile keeps the nick but hides the detail fields and buttons through
            // showEmptyView.
            if (data.isEmpty()) {
                showEmptyView(view);
            } else {
                TextView tv = (TextView) view.findViewById(R.id.txt_age);
                tv.setText(String.format(getResources().getString(R.string.userlist_age),
                        data.getAge()));
                tv.setTextColor(getResources().getColor(R.color.black_text));
                // Any sex value other than male or female, including null, shows the neutral icon.
                if ("male".equals(data.getSex())) {
                    ((ImageView) view.findViewById(R.id.gender)).setImageResource(R.drawable.men);
                } else if ("female".equals(data.getSex())) {
                    ((ImageView) view.findViewById(R.id.gender)).setImageResource(R.drawable.women);
                } else {
                    ((ImageView) view.findViewById(R.id.gender)).setImageResource(R.drawable.nogender);
                }
                // Online users get an active chat button wired to askForChat. For offline users
                // the listener is cleared so a reused row view keeps no stale handler.
                if (data.isIsOnline()) {
                    ((ImageView) view.findViewById(R.id.online)).setImageResource(R.drawable.userlist_on);
                    ((ImageView) view.findViewById(R.id.img_im)).setImageResource(R.drawable.userlist_im_button);
                    view.findViewById(R.id.img_im).setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            NavigationController.askForChat(view, view.getContext(), accId);
                        }
                    });
                } else {
                    ((ImageView) view.findViewById(R.id.online)).setImageResource(R.drawable.userlist_off);
                    ((ImageView) view.findViewById(R.id.img_im)).setImageResource(R.drawable.userlist_im_button_grey);
                    view.findViewById(R.id.img_im).setOnClickListener(null);
                }

                ImageView flag = (ImageView) view.findViewById(R.id.flag);
                // The flag is set only when the row layout contains one.
                if (flag != null) {
                    flag.setImageDrawable(ChatData.getInstance().getCountries().getFlagUserList(data.getCountry()));
                }
                // The order matters: buttonBoxPrepare can override the chat button set above, and
                // the age is hidden only after showView, because showView would make it visible
                // again.
                showDetails(view, data, position);
                buttonBoxPrepare(view, data);
                showView(view);
                if (data.getAge() <= 0) {
                    tv.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Throwable e) {
            PCAUtils.log(e);
        }
    }

    protected void buttonBoxPrepare(View view, Profile data) {
        // The thread list is scanned for the first thread whose sender is this profile, and that
        // thread's new-message count is used. If none matches, the count stays 0.
        MyIMail[] mailThreads = ChatData.getInstance().getThreadList();
        TextView cntMSG = ((TextView) view.findViewById(R.id.txt_cnt_msg));
        int newThreads = 0;
        // set counter
        for (MyIMail thread : mailThreads) {
            if (thread.getFrom().equals(data.getId())) {
                newThreads = thread.getNewInThread();
                break;
            }
        }
        if (cntMSG != null) {
            // The counter is shown only when there are new messages, for example 3 shows "3",
            // while 0 hides it.
            if (newThreads > 0) {
                cntMSG.setVisibility(View.VISIBLE);
                cntMSG.setText(String.valueOf(newThreads));
            } else {
                cntMSG.setVisibility(View.INVISIBLE);
            }
        }

        // set can inbox
        if (data.isCanInbox()) {
            // The id is stored on the button and read back in its click handler instead of being
            // captured from the profile.
            view.findViewById(R.id.img_msg).setTag(data.getId());
            ((ImageView) view.findViewById(R.id.img_msg)).setImageResource(R.drawable.userlist_inbox_button);
            view.findViewById(R.id.img_msg).setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    NavigationController.openMailThread(v.getContext(), (String) v.getTag());
                }
            });

        } else {
            ((ImageView) view.findViewById(R.id.img_msg)).setImageResource(R.drawable.userlist_inbox_button_grey);
            view.findViewById(R.id.img_msg).setOnClickListener(null);
        }

        // set can im
        if (!data.isCanRequest1To1()) {
            // When requests are not allowed, the chat button is greyed out and disabled even for
            // online users. When allowed and online, the active icon stays. When allowed but
            // offline, the grey icon from fillView stays.
            view.findViewById(R.id.img_im).setOnClickListener(null);
            ((ImageView) view.findViewById(R.id.img_im)).setImageResource(R.drawable.userlist_im_button_grey);
        } else if (data.isIsOnline()) {
            ((ImageView) view.findViewById(R.id.img_im)).setImageResource(R.drawable.userlist_im_button);
        }
    }

    protected void showDetails(View view, Profile data, int position) {
        // The default row shows only the message and chat buttons. Subclasses can override this,
        // using position if needed, to show status or action icons.
        view.findViewById(R.id.img_msg_status).setVisibility(View.GONE);
        view.findViewById(R.id.img_action).setVisibility(View.GONE);
        view.findViewById(R.id.img_msg).setVisibility(View.VISIBLE);
        view.findViewById(R.id.img_im).setVisibility(View.VISIBLE);
    }

    /**
     * Sets user data fields (buttons, gender, age, online, motto, flag) invisible
     *
     * @param view row view of profile
     */
    protected void showEmptyView(View view) {
        showData(view, View.INVISIBLE);
    }

    /**
     * Sets user data fields (buttons, gender, age, online, motto, flag) visible
     *
     * @param view row view of profile
     */
    protected void showView(View view) {
        showData(view, View.VISIBLE);
    }

    /**
     * A single helper sets the same visibility on all six detail views, so the empty and filled
     * states stay symmetric.
     */
    protected void showData(View view, int v) {
        view.findViewById(R.id.button_box).setVisibility(v);
        view.findViewById(R.id.gender).setVisibility(v);
        view.findViewById(R.id.txt_age).setVisibility(v);
        view.findViewById(R.id.online).setVisibility(v);
        view.findViewById(R.id.motto).setVisibility(v);
        view.findViewById(R.id.flag).setVisibility(v);
    }

    /**
     * Builds context menu with user options.
     *
     * @see OnCreateContextMenuListener
     */
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // The tag is the account id set in fillView. The signed-in user's own row gets no menu
        // entries.
        String userId = (String) view.getTag();
        // set context menu
        if (!userId.equals(ChatData.getInstance().getAccId())) {
            // The menu is titled with the user's nick, then offers profile viewing and user
            // options.
            ContextMenuFactory c = new ContextMenuFactory(view, menu, ChatData.getInstance().getProfileById(userId).getNick());
            c.viewProfile(userId);
            if (!userId.equals(ChatData.getInstance().getAccId())) {
                c.userOptions(userId);
            }
        }

    }

    public void notifyRestored() {
        // Restoring the screen refills the list, which shows the wait dialog again if the data is
        // still missing.
        fillVIew();
    }

    /**
     * Listener for user's contact pressed.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String userId = (String) view.getTag();
        // Rows with a null or empty tag are ignored, for example a row whose fill failed before
        // the tag was set.
        if ((userId != null) && !"".equals(userId)) {
            NavigationController.openProfile(getContext(), userId);
        }
    }

    public OnClickListener getRightButtonClickListener() {
        return search;
    }

    public Drawable getRightButtonDrawable() {
        if (this instanceof SearchByParametersResultsView) {
        } else if (this instanceof SearchByNickResultsView) {
        }
        // The base class supplies no right drawable. Subclasses such as TopChattersView override
        // this to show an icon.
        return null;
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

    public String getTitle() {
        return getResources().getString(R.string.header_users_top);
    }

    public int getTopRipVisibility() {
        // The top rip is visible on every user list unless a subclass overrides this.
        return View.VISIBLE;
    }

    public OnLongClickListener getLeftButtonLongClickListener() {
        return null;
    }
}
