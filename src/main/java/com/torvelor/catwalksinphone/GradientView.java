/*
 * Fills the whole view with a radial gradient running from a start colour to an end colour,
 * configured through the RadialGradientView XML attributes. The constructor reads the colours and
 * the gradient geometry once. onMeasure turns the geometry into a RadialGradient shader sized to
 * the measured spec and caches that size, and onDraw paints a full-size rectangle with the shader.
 * The colour setters clear the cached width so the next measure pass builds a new shader.
 */
package com.torvelor.catwalksinphone;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class GradientView extends View {

    private int startColor;
    private int endColor;

    /**
     * Fractions of the view size, not pixels: the centre is width*centerX and height*centerY, and
     * the radius scales with width only, e.g. width 400 with the defaults gives centre x 200 and
     * radius 400.
     */
    private final float radius;
    private final float centerX;
    private final float centerY;

    /**
     * MIN_VALUE never equals a real size, so the first positive measure always builds a shader.
     */
    int lastWidth = Integer.MIN_VALUE;
    int lastHeight = Integer.MIN_VALUE;

    private Paint paint;


    public GradientView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The attributes must be read before recycle() below hands the TypedArray back for reuse.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RadialGradientView, 0, 0);


        startColor = a.getColor(R.styleable.RadialGradientView_startColor, Color.RED);
        endColor = a.getColor(R.styleable.RadialGradientView_endColor, Color.BLACK);

        radius = a.getFloat(R.styleable.RadialGradientView_radius, 1.0f);
        centerX = a.getFloat(R.styleable.RadialGradientView_centerX, 0.5f);
        centerY = a.getFloat(R.styleable.RadialGradientView_centerY, 0.5f);

        a.recycle();


        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The raw spec sizes are used, not getMeasuredWidth(), so the gradient follows whatever
        // size the parent offered.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Rebuild the gradient only when the size or a colour actually changes
        if (width > 0 && height > 0 && (lastWidth != width || lastHeight != height)) {
            lastWidth = width;
            lastHeight = height;
            try {
                Shader shader = new RadialGradient(
                        lastWidth * centerX,
                        lastHeight * centerY,
                        lastWidth * radius,
                        new int[] { startColor, endColor },
                        null,
                        Shader.TileMode.CLAMP
                );

                paint.setShader(shader);

            } catch (IllegalArgumentException e) {
                paint.setColor(startColor);
            }
        }
        else {
            // Zero sizes and unchanged sizes land here; setColor leaves any shader already on the
            // paint in place, so an unchanged size keeps drawing the earlier gradient.
            paint.setColor(startColor);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
        lastWidth = Integer.MIN_VALUE; // rebuild the gradient at the next measure
        // requestLayout forces the onMeasure pass that rebuilds the shader, and invalidate redraws
        // with it.
        requestLayout();
        invalidate();
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
        lastWidth = Integer.MIN_VALUE;
        requestLayout();
        invalidate();
    }
}
