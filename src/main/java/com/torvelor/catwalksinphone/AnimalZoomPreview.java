/*
 * Draws one bitmap, taken from the picture attribute, centred in the view. The bitmap is scaled so
 * its width matches the longer screen side, times a user zoom factor. The constructor fixes
 * baseScale, setZoom and layout rebuild the matrix, and onDraw only paints with the last matrix
 * built.
 */
package com.torvelor.catwalksinphone;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import com.torvelor.catwalksinphone.a.DeviceHelper;

public class AnimalZoomPreview extends View {

    Bitmap bitmap;
    Matrix matrix;
    int bitmapWidth;
    int bitmapHeight;
    int screenSize;


    /**
     * Scale at which the bitmap width equals screenSize; zoom is kept as a multiple of it.
     */
    float baseScale = 1f;
    float zoom = 1f;

    public AnimalZoomPreview(Context context, AttributeSet attrs) {
        super(context, attrs);


        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AnimalZoomPreview, 0, 0);
        int pictureId = a.getResourceId(R.styleable.AnimalZoomPreview_picture, -1);
        bitmap = BitmapFactory.decodeResource(getResources(), pictureId);
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        a.recycle();
        int[] size = DeviceHelper.getScreenSize(context);
        // Taking the longer screen side makes the base scale the same in both orientations.
        screenSize = (size[0] > size[1]) ? size[0] : size[1];
        matrix = new Matrix();
        baseScale = (float) screenSize / bitmapWidth;
        zoom = baseScale;
    }

    public void setZoom(float zoom) {
        // The argument is relative to the base scale: setZoom(1) shows the base size, setZoom(2)
        // twice that.
        this.zoom = zoom * baseScale;
        updateMatrix();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Height leaves room for the bitmap at 1.5 times the base scale and ignores the parent's
        // height spec. For example, baseScale 2 and bitmapHeight 100 give 300 px.
        int h = (int) (baseScale * 1.5f * bitmapHeight);
        setMeasuredDimension(parentWidth, h);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        refresh();
    }

    public void refresh() {
        updateMatrix();
    }

    private void updateMatrix() {
        int width = getWidth();
        int height = getHeight();
        float realWidth = bitmapWidth * zoom;
        float realHeight = bitmapHeight * zoom;
        matrix.setScale(zoom, zoom);
        // Centres the scaled bitmap. The offset is negative when the zoomed bitmap is larger than
        // the view, so it overflows equally on both sides.
        matrix.postTranslate((width - realWidth) / 2, (height - realHeight) / 2);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(bitmap, matrix, null);
    }
}
