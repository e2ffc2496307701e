/*
 * Rasterizes a drawable resource for places that need a Bitmap rather than a Drawable.
 */
package com.dralaza.ourschoolbus.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v7.content.res.AppCompatResources;

public class ResourceUtil {

    /**
     * Draws a drawable, vector ones included, into a bitmap of its intrinsic size.
     */
    public static Bitmap getBitmap(Context context, @DrawableRes int drawableId) {
        Drawable drawable = AppCompatResources.getDrawable(context, drawableId);
        // Sizes the bitmap from the intrinsic size, so a 24dp vector gives 24dp converted to
        // pixels at the screen density. createBitmap needs both sizes to be positive.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before drawing, or the drawable draws into empty bounds.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
