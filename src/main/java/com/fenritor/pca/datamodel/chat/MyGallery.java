package com.fenritor.pca.datamodel.chat;

import com.fenritor.pca.datamodel.util.RequestMaker;

/**
 * Refreshing asks the server for the current user's gallery.
 */
public class MyGallery extends Gallery {
    public void sendServerRequest() {
        RequestMaker.getInstance().myGallery();
    }
}
