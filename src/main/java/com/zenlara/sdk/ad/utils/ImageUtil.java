/*
 * Loads images bundled in the app's assets, either as a Bitmap or wrapped in a BitmapDrawable.
 */
package com.zenlara.sdk.ad.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtil {
    public static Bitmap getImageFromAssets(Context context, String fileName) {
        try {
            // A missing asset throws here, and the method then returns null.
            InputStream in = context.getAssets().open(fileName);
            try {
                // decodeStream returns null for data that isn't an image; the finally block closes
                // the stream either way.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    public static Drawable getDrawableFromAssets(Context context, String fileName) {
        // The bitmap is passed through unchecked, so a missing asset still produces a drawable.
        return new BitmapDrawable(context.getResources(), getImageFromAssets(context, fileName));
    }
}
