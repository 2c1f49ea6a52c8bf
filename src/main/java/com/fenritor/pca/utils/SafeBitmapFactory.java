package com.fenritor.pca.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.fenritor.pca.error.handler.OutOfMemoryErrorHandler;

import java.io.IOException;
import java.io.InputStream;

/**
 * Each decode is tried once more after the OutOfMemoryError handler runs, unless its stream
 * cannot be rewound to where the first attempt began, in which case null is returned. A second
 * OutOfMemoryError is thrown to the caller. A decode can still return null for data it cannot
 * read.
 */
public class SafeBitmapFactory {
    
    public static Bitmap decodeStream(InputStream is, Rect outPadding, BitmapFactory.Options opts) {
        Bitmap b;
        
        if (is != null && is.markSupported()) {
            is.mark(Integer.MAX_VALUE);
        }
        try {
            b = BitmapFactory.decodeStream(is, outPadding, opts);
        } catch (OutOfMemoryError e) {
            OutOfMemoryErrorHandler.handle(e);
            // Rewinds the stream to where the first attempt began before retrying; if it cannot
            // be rewound, null is returned.
            try {
                is.reset();
            } catch (IOException r) {
                return null;
            }
            b = BitmapFactory.decodeStream(is, outPadding, opts);
        }
        
        return b;
    }
    
    public static Bitmap decodeStream(InputStream is) {
        return decodeStream(is, null, null);
    }
    
    public static Bitmap decodeResource(Resources res, int id, BitmapFactory.Options opts) {
        Bitmap b;
        
        try {
            b = BitmapFactory.decodeResource(res, id, opts);
        } catch (OutOfMemoryError e) {
            OutOfMemoryErrorHandler.handle(e);
            b = BitmapFactory.decodeResource(res, id, opts);
        }
        
        return b;
    }
    
    public static Bitmap decodeResource(Resources res, int id) {
        return decodeResource(res, id, null);
    }
    
    public static Bitmap decodeByteArray(byte[] data, int offset, int length, BitmapFactory.Options opts) {
        Bitmap b;
        
        try {
            b = BitmapFactory.decodeByteArray(data, offset, length, opts);
        } catch (OutOfMemoryError e) {
            OutOfMemoryErrorHandler.handle(e);
            b = BitmapFactory.decodeByteArray(data, offset, length, opts);
        }
        
        return b;
    }
    
    public static Bitmap decodeByteArray(byte[] data, int offset, int length) {
        return decodeByteArray(data, offset, length, null);
    }

}
