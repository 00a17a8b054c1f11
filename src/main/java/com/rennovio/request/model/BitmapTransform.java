package com.rennovio.request.model;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Scales a bitmap to MAXWIDTH pixels wide, keeping its aspect ratio.
 */
public class BitmapTransform implements Transformation {
    public static final int MAXWIDTH = 1048;

    public BitmapTransform() {
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // Example: a 2000x1500 source gives 1048 * (1500 / 2000.0) = 786; narrower sources are
        // enlarged to the same width.
        int targetHeight = (int) (MAXWIDTH * (source.getHeight() / (double) source.getWidth()));

        Bitmap result = Bitmap.createScaledBitmap(source, MAXWIDTH, targetHeight, false);
        // Picasso expects the source to be recycled when a different bitmap is returned.
        if (result != source) {
            // Same bitmap is returned if sizes are the same
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        return "resizeTransformation";
    }
}
