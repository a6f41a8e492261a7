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

/**
 * ImageView whose drawing is clipped to a path with a curved corner at each of the four corners,
 * each corner with its own radius.
 */
public class KMRadiuImageView extends androidx.appcompat.widget.AppCompatImageView {
    private int radiusTopLeft, radiusTopRight, radiusBottomRight, radiusBottomLeft, radiusExtra;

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

        // Below API 18 clipPath is not supported with hardware acceleration, so the view uses a
        // software layer there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerImageView);
        // Each radius defaults to defaultRadius (0). Below, any that stays 0, whether unset or set
        // to 0 in XML, takes radiusTopLeft's value.
        radiusTopLeft = ta.getDimensionPixelOffset(2, defaultRadius);
        radiusTopRight = ta.getDimensionPixelOffset(1, defaultRadius);
        radiusBottomRight = ta.getDimensionPixelOffset(4, defaultRadius);
        radiusBottomLeft = ta.getDimensionPixelOffset(3, defaultRadius);
        radiusExtra = ta.getDimensionPixelOffset(0, defaultRadius);

        // unset radii fall back to the first one
        if (defaultRadius == radiusTopRight) {
            radiusTopRight = radiusTopLeft;
        }
        if (defaultRadius == radiusBottomRight) {
            radiusBottomRight = radiusTopLeft;
        }
        if (defaultRadius == radiusBottomLeft) {
            radiusBottomLeft = radiusTopLeft;
        }
        if (defaultRadius == radiusExtra) {
            radiusExtra = radiusTopLeft;
        }
        ta.recycle();

    }

    private float viewWidth;

    private float viewHeight;

    @Override
    protected void onDraw(Canvas canvas) {

        // In the path the corners use radiusTopRight (top-left), radiusBottomRight (top-right),
        // radiusBottomLeft (bottom-right) and radiusExtra (bottom-left). leftSpan is the widest
        // left corner plus the widest right corner, and topSpan is the same vertically.
        int leftSpan = Math.max(radiusTopRight, radiusExtra) + Math.max(radiusBottomRight, radiusBottomLeft);
        int topSpan = Math.max(radiusTopRight, radiusBottomRight) + Math.max(radiusExtra, radiusBottomLeft);

        // Clipping is skipped when the corners don't fit. With all radii 20 the view needs width
        // >= 40 and height > 40. Before the first layout both sizes are 0, so nothing is clipped.
        if (viewWidth >= leftSpan && viewHeight > topSpan) {
            Path path = new Path();

            // Corners are quadratic curves with the corner point as control, close to but not
            // exactly circular arcs.
            path.moveTo(radiusTopRight, 0);
            path.lineTo((viewWidth - radiusBottomRight), 0);
            path.quadTo(viewWidth, 0, viewWidth, radiusBottomRight);

            path.lineTo(viewWidth, viewHeight - radiusBottomLeft);
            path.quadTo(viewWidth, viewHeight, viewWidth - radiusBottomLeft, viewHeight);

            path.lineTo(radiusExtra, viewHeight);
            path.quadTo(0, viewHeight, 0, viewHeight - radiusExtra);

            path.lineTo(0, radiusTopRight);
            path.quadTo(0, 0, radiusTopRight, 0);

            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Cached for onDraw and refreshed on every layout.
        viewWidth = getWidth();
        viewHeight = getHeight();
    }
}
