/*
 * Exposes one image file from the app's private files directory to other apps through a content
 * URI, read-only; the file name comes from a string resource. Every insert, query, update and
 * delete method is a stub returning 0 or null, so only openFile, getType and getStreamTypes do
 * real work.
 */
package com.rennovio.request.model;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.rennovio.request.R;

import java.io.File;
import java.io.FileNotFoundException;

public class GalleryContentProvider extends ContentProvider {

    /**
     * Returned as-is by getStreamTypes for any URI and any filter.
     */
    private static String[] mimeTypes = {"image/*"};

    public GalleryContentProvider() {
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String[] getStreamTypes(Uri uri, String mimeTypeFilter) {
        return mimeTypes;
    }

    /**
     * Ignores both the URI and the requested mode, so every URI opens the same file read-only; a
     * missing file surfaces as FileNotFoundException from ParcelFileDescriptor.open.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File path = new File(getContext().getFilesDir(),
                getContext().getString(R.string.thumbnail_image));
        return ParcelFileDescriptor.open(path, ParcelFileDescriptor.MODE_READ_ONLY);
    }
}
