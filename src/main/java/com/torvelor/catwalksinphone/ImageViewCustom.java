/*
 * Shows the splash_icon drawable as the view background, sized to the width the parent offers.
 * Every constructor loads the same drawable. onMeasure derives the height from that drawable's
 * intrinsic aspect ratio.
 */
package com.torvelor.catwalksinphone;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class ImageViewCustom extends View {

    private final Drawable drawable;

    public ImageViewCustom(Context context) {
        super(context);
        drawable = context.getResources().getDrawable(R.drawable.splash_icon);
        this.setBackgroundDrawable(drawable);

    }

    public ImageViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        drawable = context.getResources().getDrawable(R.drawable.splash_icon);
        this.setBackgroundDrawable(drawable);
    }

    public ImageViewCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        drawable = context.getResources().getDrawable(R.drawable.splash_icon);
        this.setBackgroundDrawable(drawable);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The mode of the spec is ignored; e.g. width 300 with a 200x100 drawable gives height
        // 300*100/200 = 150, and multiplying before the integer division keeps precision.
        int myWidth = MeasureSpec.getSize(widthMeasureSpec);

        // Keep the drawable's aspect ratio for the given width
        int myHeight = myWidth * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();

        setMeasuredDimension(myWidth, myHeight);
    }

}
