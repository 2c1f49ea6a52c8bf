/*
 * Full-size container that shows whatever help layout is passed in by resource id. It acts as a
 * navigation stack item with the fixed title "HELP" and does nothing on restore or hide.
 */
package com.fenritor.pca.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.fenritor.pca.R;
import com.fenritor.pca.view.controls.GUIFactory;
import com.fenritor.pca.view.controls.StackItem;

public class HelpItemView extends FrameLayout implements StackItem {

    public HelpItemView(final Context context, final int layout) {
        super(context);
        init(layout);
    }

    public String getTitle() {
        return "HELP";
    }

    private void init(final int layout) {
        final FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        this.setLayoutParams(p);
        final View view = View.inflate(getContext(), layout, null);
        // Every layout passed in must contain R.id.help_item_layout, because its background is
        // adjusted before the view is added.
        GUIFactory.tiledBackgroundWorkaround(view.findViewById(R.id.help_item_layout));
		addView(view);

    }

    public void notifyRestored() {
    }

    public void notifyHide() {
    }

    public int getTopRipVisibility() {
        return View.VISIBLE;
    }

}
