package com.prideto.rts.util.graphics;

import android.graphics.Bitmap;

/**
 * One loaded picture: the bitmap and its size. Pixel access goes straight to the bitmap.
 */
public final class Image {

    public Bitmap bitmap;
    public int width;
    public int height;
    /** Where the picture came from, kept for messages. */
    public String tag;
    public boolean smooth;

    public Image() {
    }

    public Image(Bitmap bitmap, String tag) {
        this.tag = tag;
        setBitmap(bitmap);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.width = bitmap == null ? 0 : bitmap.getWidth();
        this.height = bitmap == null ? 0 : bitmap.getHeight();
    }

    /** Makes the bitmap writable before setPixel calls. */
    public void lockPixels() {
        if (bitmap != null && !bitmap.isMutable()) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
    }

    public void unlockPixels() {
    }

    public int getPixel(int x, int y) {
        return bitmap == null || x >= width || y >= height ? 0 : bitmap.getPixel(x, y);
    }

    public void setPixel(int x, int y, int color) {
        if (bitmap != null) {
            bitmap.setPixel(x, y, color);
        }
    }
}
