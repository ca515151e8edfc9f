/*
 * Makes a billboard whose image is a white disc with the icon drawn inside it, and passes that
 * image, with the given width and height, to the billboard.
 */
package com.selrifen.hss;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.selrifen.androidar.data.BillboardModelData;

/**
 * A billboard showing an icon on a white disc.
 */
public class DiscSpriteModelData extends BillboardModelData {

    private static final long serialVersionUID = 1L;

    private static final int SIZE = 64;

    public DiscSpriteModelData(Drawable icon, float width, float height) {
        // The image is built inside the super call, before the object exists, which is why disc
        // must be static.
        super(disc(icon), width, height);
    }

    private static Bitmap disc(Drawable icon) {
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(SIZE / 2f, SIZE / 2f, SIZE / 2f, paint);
        // The icon is shared with other views, so its bounds are put back.
        Rect bounds = icon.copyBounds();
        // With SIZE 64, the icon fills the 48-pixel square from 8 to 56, centred in the disc.
        icon.setBounds(SIZE / 8, SIZE / 8, SIZE * 7 / 8, SIZE * 7 / 8);
        icon.draw(canvas);
        icon.setBounds(bounds);
        return bitmap;
    }
}
