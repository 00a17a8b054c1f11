/*
 * Copies an image picked through an intent into the app cache, turns it into a thumbnail of a
 * given height that is rotated by its EXIF orientation, and hides the soft keyboard. getImageFile
 * hands the intent's URI to getFileFromUri, which always writes the same cache file, so a second
 * call overwrites the file an earlier call returned. getThumbnail reopens that file and decodes it
 * through getAsBitmap, retrying with coarser sampling. It then scales the bitmap with
 * ThumbnailUtils and rotates it by the angle getRotation reads from the same file.
 */
package com.rennovio.request.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.util.SparseIntArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ActivityHelper {
    private static final String CACHE_IMG_FILE = "cacheFile.img";
    /**
     * Maps EXIF orientation codes to clockwise degrees; any code not listed, such as a mirrored or
     * undefined orientation, reads as SparseIntArray's default 0.
     */
    private static final SparseIntArray EXIF_ROTATIONS = new SparseIntArray() {
        {
            put(ExifInterface.ORIENTATION_NORMAL, 0);
            put(ExifInterface.ORIENTATION_ROTATE_180, 180);
            put(ExifInterface.ORIENTATION_ROTATE_90, 90);
            put(ExifInterface.ORIENTATION_ROTATE_270, 270);
        }
    };

    /**
     * Decodes with inSampleSize 1, 2, 4 and so on up to sample, stopping at the first non-null
     * bitmap; with sample 8 that is at most four attempts. An OutOfMemoryError or a null decode
     * moves on to the next size, any other exception ends the loop, and going past sample returns
     * null.
     */
    private static Bitmap getAsBitmap(InputStream in, int sample) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        Bitmap bitmap = null;
        // Marked at its start, so that each attempt decodes the whole stream again.
        in = new BufferedInputStream(in);
        in.mark(Integer.MAX_VALUE);
        while (bitmap == null && options.inSampleSize <= sample) {
            try {
                in.reset();
                bitmap = BitmapFactory.decodeStream(in, null, options);
            } catch (OutOfMemoryError e) {
                options.inSampleSize *= 2;
                continue;
            } catch (Exception e) {
                break;
            }
            if (bitmap == null) {
                options.inSampleSize *= 2;
            }
        }
        return bitmap;
    }

    /**
     * Copies the content behind uri into one fixed cache file, so each call overwrites the
     * previous copy. An I/O error, a null stream among them, is logged and gives null, so a
     * partial copy is never returned.
     */
    private static File getFileFromUri(Activity context, Uri uri) throws IOException {
        File file = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);

            if (in == null) {
                throw new IOException("Not a valid image file.");
            }

            file = new File(context.getCacheDir(), CACHE_IMG_FILE);
            out = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            file = null;
        } finally {
            if (in != null) in.close();
            if (out != null) out.close();
        }
        return file;

    }

    public static File getImageFile(Activity context, Intent intent) {
        File file = null;
        try {

            if (intent != null && intent.getData() != null) {
                file = getFileFromUri(context, intent.getData());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    public static int getRotation(String filePath) {
        try {
            ExifInterface exif = new ExifInterface(filePath);
            int oritentationExif = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            return EXIF_ROTATIONS.get(oritentationExif);
        } catch (IOException e) {
            return 0;
        }
    }


    public static Bitmap getThumbnail(Activity context, File file, int desiredHeight) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(Uri.fromFile(file));

        // The stream is closed only after decoding, and a null bitmap then becomes an IOException
        // rather than a null return.
        Bitmap bitmap = getAsBitmap(in, 8);
        in.close();

        if (bitmap == null) {
            throw new IOException("Not a valid image file.");
        }

        // Keeps the aspect ratio at the requested height: a 4000x3000 bitmap with desiredHeight
        // 200 gives 4000 / 3000 * 200 = 266.67, truncated to 266.
        int desiredWidth = (int) (bitmap.getWidth() * 1.0 / bitmap.getHeight() * desiredHeight);
        // A non-positive height, or a width truncated to 0 for a very tall, narrow image, returns
        // null instead of throwing.
        if (desiredWidth <= 0 || desiredHeight <= 0) return null;
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, desiredWidth, desiredHeight);
        // Rotation is applied after scaling, so at 90 or 270 degrees the result swaps its sides,
        // turning 266x200 into 200x266.
        int rotation = getRotation(file.getPath());
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    public static void hideKeyboard(Activity context) {
        View view = context.getCurrentFocus();
        // Without a focused view a new View stands in, so getWindowToken is never called on null.
        if (view == null) view = new View(context);
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


}
