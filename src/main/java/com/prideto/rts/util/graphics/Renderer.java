package com.prideto.rts.util.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * The game's drawing surface: a thin layer over the canvas of the frame being drawn, taking the
 * game's images.
 */
public final class Renderer {

    public Canvas canvas;
    final Rect source = new Rect();
    final RectF target = new RectF();

    public void save() {
        canvas.save();
    }

    public void restore() {
        canvas.restore();
    }

    public void translate(float x, float y) {
        canvas.translate(x, y);
    }

    public void rotate(float degrees) {
        canvas.rotate(degrees);
    }

    public void scale(float sx, float sy) {
        canvas.scale(sx, sy);
    }

    public void scale(float sx, float sy, float px, float py) {
        canvas.scale(sx, sy, px, py);
    }

    public void drawRect(RectF rect, Paint paint) {
        canvas.drawRect(rect, paint);
    }

    public void drawCircle(float x, float y, float radius, Paint paint) {
        canvas.drawCircle(x, y, radius, paint);
    }

    public void drawLine(float x1, float y1, float x2, float y2, Paint paint) {
        canvas.drawLine(x1, y1, x2, y2, paint);
    }

    /** Draws the whole image with its top left corner at (x, y); a null image draws nothing. */
    public void drawImage(Image image, float x, float y, Paint paint) {
        if (image != null && image.bitmap != null) {
            canvas.drawBitmap(image.bitmap, x, y, paint);
        }
    }

    /** Draws the src part of the image into dst; a null image draws nothing. */
    public void drawSprite(Image image, Rect src, RectF dst, Paint paint) {
        if (image != null && image.bitmap != null) {
            canvas.drawBitmap(image.bitmap, src, dst, paint);
        }
    }
}
