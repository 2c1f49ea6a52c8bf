/*
 * Help index screen. It inflates the help_content layout through HelpItemView and wires each topic
 * entry to open its own help page. Every listener passes a layout resource to
 * NavigationController.openHelpItemView. Each clickable entry's id matches the layout it opens;
 * for example, R.id.h_terms opens R.layout.h_terms.
 */
package com.fenritor.pca.view;

import android.content.Context;
import android.view.View;

import com.fenritor.pca.R;
import com.fenritor.pca.view.controls.NavigationController;

public class HelpContentView extends HelpItemView {

    /**
     * The context is final so the anonymous listeners can capture it and pass it on when a topic
     * is tapped.
     */
    public HelpContentView(final Context context) {
        super(context, R.layout.help_content);
        
        // These lookups run on the view the super constructor has just inflated, so every id must
        // exist in help_content, or setOnClickListener is called on null and throws.
        findViewById(R.id.h_chatfaq).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                NavigationController.openHelpItemView(context, R.layout.h_chatfaq);
            }
        });
        
        findViewById(R.id.h_chattips).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                NavigationController.openHelpItemView(context, R.layout.h_chattips);
            }
        });

        findViewById(R.id.h_abjum).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                NavigationController.openHelpItemView(context, R.layout.h_abjum);
            }
        });

        findViewById(R.id.h_terms).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                NavigationController.openHelpItemView(context, R.layout.h_terms);
            }
        });

        findViewById(R.id.h_immod).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                NavigationController.openHelpItemView(context, R.layout.h_immod);
            }
        });

        findViewById(R.id.h_supnum).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                NavigationController.openHelpItemView(context, R.layout.h_supnum);
            }
        });

        findViewById(R.id.h_powerplays).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                NavigationController.openHelpItemView(context, R.layout.h_powerplays);
            }
        });
    }

}
