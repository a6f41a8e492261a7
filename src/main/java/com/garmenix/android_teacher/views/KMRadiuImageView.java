/*
 * Image view that clips its drawing to a rounded rectangle with a separate radius for each corner.
 * The radii are read in pixels from the RoundCornerImageView styleable when the view is built.
 * onLayout() records the view's size, and onDraw() uses the size and radii to build a clip path
 * before the image itself is drawn. If the view is too small for its corners, the image is drawn
 * unclipped.
 */
package com.garmenix.android_teacher.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.garmenix.android_teacher.R;

public class KMRadiuImageView extends androidx.appcompat.widget.AppCompatImageView {
    /**
     * Corner radii in pixels. radius is the shared value that any corner left at 0 falls back to.
     */
    private int radius, radiusTopLeft, radiusTopRight, radiusBottomRight, radiusBottomLeft;

    private int defaultRadius = 0;

    public KMRadiuImageView(Context context) {
        this(context, null);
        initAttributes(context, null);
    }

    public KMRadiuImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initAttributes(context, attrs);
    }

    public KMRadiuImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {

        // Canvas.clipPath is supported on a hardware-accelerated canvas only from API 18, so older
        // versions draw this view in software.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerImageView);
        // Each radius defaults to defaultRadius (0). Below, any that stays 0, whether unset or set
        // to 0 in XML, takes radius's value.
        radius = ta.getDimensionPixelOffset(2, defaultRadius);
        radiusTopLeft = ta.getDimensionPixelOffset(1, defaultRadius);
        radiusTopRight = ta.getDimensionPixelOffset(4, defaultRadius);
        radiusBottomRight = ta.getDimensionPixelOffset(3, defaultRadius);
        radiusBottomLeft = ta.getDimensionPixelOffset(0, defaultRadius);

        // unset corner radii fall back to radius
        if (defaultRadius == radiusTopLeft) {
            radiusTopLeft = radius;
        }
        if (defaultRadius == radiusTopRight) {
            radiusTopRight = radius;
        }
        if (defaultRadius == radiusBottomRight) {
            radiusBottomRight = radius;
        }
        if (defaultRadius == radiusBottomLeft) {
            radiusBottomLeft = radius;
        }
        ta.recycle();

    }

    private float viewWidth;

    private float viewHeight;

    @Override
    protected void onDraw(Canvas canvas) {

        // cornersWidth is the widest left corner plus the widest right corner, and cornersHeight is
        // the same vertically.
        int cornersWidth = Math.max(radiusTopLeft, radiusBottomLeft) + Math.max(radiusTopRight, radiusBottomRight);
        int cornersHeight = Math.max(radiusTopLeft, radiusTopRight) + Math.max(radiusBottomLeft, radiusBottomRight);

        // Clipping happens only when the corners fit. With all radii at 20, a 100 by 100 view is
        // clipped, while a view 30 px wide, under the 40 needed, is drawn square. Before the first
        // layout both sizes are 0, so nothing is clipped.
        if (viewWidth >= cornersWidth && viewHeight > cornersHeight) {
            Path path = new Path();

            // The outline runs clockwise from the top edge. Each corner is a quadratic curve whose
            // control point is the corner itself, so with radius 20 on a view 100 wide, the
            // top-right corner runs from (80,0) via (100,0) to (100,20).
            path.moveTo(radiusTopLeft, 0);
            path.lineTo((viewWidth - radiusTopRight), 0);
            path.quadTo(viewWidth, 0, viewWidth, radiusTopRight);

            path.lineTo(viewWidth, viewHeight - radiusBottomRight);
            path.quadTo(viewWidth, viewHeight, viewWidth - radiusBottomRight, viewHeight);

            path.lineTo(radiusBottomLeft, viewHeight);
            path.quadTo(0, viewHeight, 0, viewHeight - radiusBottomLeft);

            path.lineTo(0, radiusTopLeft);
            path.quadTo(0, 0, radiusTopLeft, 0);

            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The size is cached here for onDraw(), which needs it to place every point of the path.
        viewWidth = getWidth();
        viewHeight = getHeight();
    }
}
