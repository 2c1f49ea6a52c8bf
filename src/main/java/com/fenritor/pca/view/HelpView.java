/*
 * Overlay dialog that steps through a string array of help messages, moving on with each tap. Each
 * item is split on ";" into the text, the tag of the view to point at, an optional comma-separated
 * list of arrow tags, and an optional login flag. prepareView renders the current item and places
 * the bubble and arrow next to the tagged view. nextHelp picks the next item that suits the login
 * state. The index is static and reset in each constructor, so all instances share one position,
 * and the help id is recorded in ChatData when the dialog is built.
 */
package com.fenritor.pca.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenritor.pca.MainActivity;
import com.fenritor.pca.R;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.utils.PCAUtils;
import com.fenritor.pca.view.controls.NavigationController;
import com.fenritor.pca.view.controls.TabNavigator;
import com.fenritor.pca.view.notification.Dialog;

public class HelpView extends Dialog {

    private static int index = 0;
    private String helpId = "";
    private float font_size = 1;
    private float alfa = (float) 1.2;

    /**
     * Taps on the text or the background advance the tour. nextHelp returns -1 when no item is
     * left, so the index > 0 test fails and the dialog just hides. For a further item, hide then
     * show re-lays out the overlay around the new target.
     */
    View.OnClickListener bgClick = new View.OnClickListener() {
        public void onClick(View v) {
            index = nextHelp();
            if (index < items.length && index > 0) {
                hide();
                prepareView();
                show();
            } else {
                hide();
            }
        }

    };

    final CharSequence[] items;

    public HelpView(Context context, int helpMessageResource) {
        super(context, R.layout.sv_help);
        index = 0;
        helpId = "" + helpMessageResource;
        items = getResources().getTextArray(helpMessageResource);

        findViewById(R.id.help_msg).setOnClickListener(bgClick);
        findViewById(R.id.bg).setOnClickListener(bgClick);
        
        findViewById(R.id.img_faq).setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		hide();
        		NavigationController.openHelpContextView(getContext());
        	}
		});
        
        prepareView();
        ChatData.addHelpId(helpId);
    }

    /**
     * Scans forward from index+1. An item with other than four fields is always shown; flag "0" is
     * shown only when logged out, flag "1" only when logged in, and any other flag is skipped.
     * Example: for items [a, "b;x;;1", c] while logged out, starting from 0 it skips 1 and returns
     * 2. split drops trailing empty fields, so "b;x;;" counts as two fields and is always shown.
     */
    int nextHelp() {
        int i = index + 1;
        while (i < items.length) {
            String msg[] = items[i].toString().split(";");

            if (msg.length != 4) return i;

            if ("0".equals(msg[3])) {
                if (!ChatData.getInstance().isLoggedIn()) return i;
            } else if ("1".equals(msg[3])) {
                if (ChatData.getInstance().isLoggedIn()) return i;
            }

            i++;
        }

        return -1;
    }

    /**
     * First hides both arrows, the view tagged "4" and the slide image, then reveals each view
     * whose tag is listed. Tags with no matching view are ignored. The try guards only the
     * resetting block.
     */
    void setArrow(String arrows) {
        try {
            findViewById(R.id.help_arrow_down).setVisibility(View.INVISIBLE);
            findViewById(R.id.help_arrow_up).setVisibility(View.INVISIBLE);
            findViewWithTag("4").setVisibility(View.GONE);
            findViewById(R.id.img_slide).setVisibility(View.INVISIBLE);
        } catch (NullPointerException ex) {
            PCAUtils.log(ex);
        }

		if(!"".equals(arrows)) {
			String[] arr = arrows.split(",");
			for (String i : arr) {
				if (findViewWithTag(i) != null) {
					findViewWithTag(i).setVisibility(View.VISIBLE);
				}
			}
		}
    }

    void prepareView() {
        try {
            // An item with a single field throws at msg[1] below. The catch logs it after the text
            // has been set, so the bubble is left unpositioned.
            String msg[] = items[index].toString().split(";");
            String s = msg[0];
            TextView txt_msg = ((TextView) findViewById(R.id.help_msg));
            if (txt_msg != null) {
            	txt_msg.setVisibility(View.VISIBLE);
            	// The text size is captured before setText because imageGetter reads it to scale
            	// the inline images.
            	font_size = txt_msg.getTextSize();
            	// this help text takes the nick of the profile being shown
            	if (helpId.equals("2131230731")) {
            		try {
                        String tmp = ChatData.getInstance().getProfileById(
                        		((ProfileView)TabNavigator.currentView()).getProfileId()).getNick();
                        txt_msg.setText(Html.fromHtml("<html><body>"+String.format(msg[0], tmp)+"</body></html>", imageGetter, null));
            		}
            		catch(Exception e) {
            			// Used when the current view is not a ProfileView or the nick lookup
            			// fails; the text is then shown without formatting.
            			txt_msg.setText(Html.fromHtml("<html><body>"+msg[0]+"</body></html>", imageGetter, null));
            		}
            	}
            	else {
            		txt_msg.setText(Html.fromHtml("<html><body>"+msg[0]+"</body></html>", imageGetter, null));
            	}
                // Items with fewer than three fields show no arrows.
                if (msg.length > 2) {
                    setArrow(msg[2]);
                } else
                    setArrow("");
                setPositionView(msg[1]);
            }
        } catch (Exception ex) {
            PCAUtils.log(ex);
        }
    }

    /**
     * Places the bubble above or below the target, whichever side has more room, and points the
     * matching arrow at the target's horizontal centre. The target is looked up by tag in the
     * current tab view, then in the header. If neither has it, "center", "top" or "bottom" picks a
     * fixed placement and no arrow is shown.
     */
    void setPositionView(String tagElement) {
        int[] location = new int[2];
        try {
            int arrowWidth = 20;
            View view = TabNavigator.currentView().findViewWithTag(tagElement);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            RelativeLayout.LayoutParams lpArrow = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            if (view == null) {
                view = MainActivity.getInstance().findViewById(R.id.header);
                if (view != null)
                    view = view.findViewWithTag(tagElement);
            }

			if (view == null) {
				if (tagElement.equals("center"))
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				else if(tagElement.equals("top"))
					lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				else if(tagElement.equals("bottom"))
					lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            } else {
                TabNavigator.currentView().getLocationOnScreen(location);
                // The tab view's top on screen is subtracted so that location[1] becomes the
                // target's offset inside that view.
                int headerHeight = location[1];
                int viewedHeight = TabNavigator.currentView().getHeight();
                int viewedWidth = TabNavigator.currentView().getWidth();

                view.getLocationOnScreen(location);
                location[1] = location[1] - headerHeight;

                View arrow;
                // Compares the space above the target with the space below it. Example:
                // viewedHeight 800 and a 50-high target at y 500 give 500 > 250, so the bubble
                // sits above with bottomMargin 300 and uses the down arrow.
                if (location[1] > viewedHeight - location[1] - view.getHeight()) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    lp.bottomMargin = viewedHeight - location[1];
                    if (lp.bottomMargin < 0)
                        lp.bottomMargin = 0;
                    arrow = findViewById(R.id.help_arrow_down);
                } else {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    lp.topMargin = location[1] + view.getHeight();
                    if (lp.topMargin < 0)
                        lp.topMargin = 0;
                    arrow = findViewById(R.id.help_arrow_up);
                }

                if (arrow.getWidth() > 0)
                    arrowWidth = arrow.getWidth();

                lpArrow.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                // Centres the arrow on the target. Example: target x 100, width 60 and arrow width
                // 20 give leftMargin 120. The width falls back to 20 until the arrow has been
                // measured, and an arrow that would pass the right edge is pinned 5 pixels inside
                // it.
                lpArrow.leftMargin = location[0] + (view.getWidth() - arrowWidth) / 2;
                if (lpArrow.leftMargin + arrowWidth > viewedWidth) {
                    lpArrow.leftMargin = viewedWidth - (arrowWidth + 5);
                }

                arrow.setLayoutParams(lpArrow);
                arrow.setVisibility(View.VISIBLE);
            }
            // Reached in both branches. For an unknown tag that is not one of the three names, lp
            // carries no alignment rule.
            findViewById(R.id.main_bg).setLayoutParams(lp);
        } catch (Exception ex) {
            PCAUtils.log(ex);
        }

    }

    public void handleMessage(Message msg) {

    }

    private Html.ImageGetter imageGetter = new Html.ImageGetter() {
        public Drawable getDrawable(String source) {
        	Drawable dr;
    		try {
    			// Finds a drawable named after the img src in the app package; a missing name is
    			// caught and gives null, so no image is drawn. alfa scales the image to 1.2 times
    			// the text size, capped at 1.2. Example: text 24px and an icon 48px high give alfa
    			// 0.6, so the height becomes 28.
    			dr =  getResources().getDrawable(getResources().getIdentifier("drawable/"+source, null, getContext().getPackageName()));
    			alfa = (float) (font_size*1.2/dr.getIntrinsicHeight());
    			if (alfa > 1.2)
    				alfa = (float) 1.2;
    			dr.setBounds(0, 0, (int) (dr.getIntrinsicWidth()*alfa), (int) (dr.getIntrinsicHeight()*alfa));
            } catch (Resources.NotFoundException nfe) { dr = null; }
            return dr;
        }
    };
    
    /**
     * Builds a complete HTML page with a style header and a centred welcome body containing inline
     * icons.
     */
    public String getHtml() {
    	String header = "<head> " +
				"<style> " +
				"@font-face {font-family: 'ANGELINA'; src: url('angelina.ttf');} " +
				" body {font-family: 'ANGELINA';font-size: 1em; align: center; color: #707070; max-height: 10em} " +
				" img.center {vertical-align:middle; height:1em;} " +
				" </style>" +
				"</head>";
		String body = "\t<body> <div align='center'>\tFor signing up you have received 5 free PowerPlays <img class='center' src='ico_power.png' />. " +
						" </div><div align='center'> You can get help by clicking the <img class='center' src='footer_help.png'/> in the footer at any time. " +
						" Enjoy!" +
						" </div></body>";
		
		return "<html>"+header+""+body+"</html>";
		
		
    }
}
