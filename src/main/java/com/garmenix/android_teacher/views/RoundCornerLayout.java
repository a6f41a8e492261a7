/*
 * FrameLayout that does one of two things, chosen once by the rCornerShadow attribute: it clips
 * its children to a rounded rectangle with a 2 dp outline, or it draws a blurred shadow shape
 * beneath them. setupAttributes() reads the XML into the radius, corner flags, shadow values and a
 * shared Paint. dispatchDraw() uses these on every frame around the children's own drawing, and
 * the view draws in software throughout.
 */
package com.garmenix.android_teacher.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import com.garmenix.android_teacher.R;

public class RoundCornerLayout extends FrameLayout {

    private Paint paint;
    private boolean shadowEnabled = false;
    /**
     * Shadow defaults. They are replaced from the XML only when the shadow is turned on.
     */
    private int shadowColor = Color.argb(90, 0, 0, 0);
    private float shadowBlurRadius = 30;
    private float shadowRadius = 0;
    private float shadowOffsetX = 0;
    private float shadowOffsetY = 0;

    /**
     * These flags choose which corners get the radius in the clipped mode. The shadow shape
     * ignores them.
     */
    private boolean cornerTopLeft = true;
    private boolean cornerTopRight = true;
    private boolean cornerBottomLeft = true;
    private boolean cornerBottomRight = true;

    public RoundCornerLayout(Context context) {
        this(context, null);
    }

    private float dpToPx(float dp) {
        // At density 2.0, 10 dp becomes 20 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private RectF getRectF() {
        // Content box inside the padding, shifted by the shadow offset. A 200 by 100 view with
        // padding 10 and offsets 4 and 6 gives (14, 16, 194, 96).
        return new RectF(getPaddingLeft() + shadowOffsetX, getPaddingTop() + shadowOffsetY, getWidth() - getPaddingRight() + shadowOffsetX, getHeight() - getPaddingBottom() + shadowOffsetY);
    }

    private void setupAttributes(AttributeSet attrs) {

        float defaultRadius = dpToPx(10);

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RoundCornerLayout);

        // Without the attribute the radius is 10 dp. This replaces the field's initial 10 px,
        // since the constructor runs this after the field initializers.
        radius = typedArray.getDimension(R.styleable.RoundCornerLayout_rCornerRadius, defaultRadius);

        // a single attribute may set both top corners at once
        if (typedArray.hasValue(R.styleable.RoundCornerLayout_rCornerTop)) {
            cornerTopLeft = cornerTopRight = typedArray.getBoolean(R.styleable.RoundCornerLayout_rCornerTop, true);
        } else {
            cornerTopLeft = typedArray.getBoolean(R.styleable.RoundCornerLayout_rCornerTopLeft, true);
            cornerTopRight = typedArray.getBoolean(R.styleable.RoundCornerLayout_rCornerTopRight, true);
        }

        // likewise for both bottom corners
        if (typedArray.hasValue(R.styleable.RoundCornerLayout_rCornerBottom)) {
            cornerBottomLeft = cornerBottomRight = typedArray.getBoolean(R.styleable.RoundCornerLayout_rCornerBottom, true);
        } else {
            cornerBottomLeft = typedArray.getBoolean(R.styleable.RoundCornerLayout_rCornerBottomLeft, true);
            cornerBottomRight = typedArray.getBoolean(R.styleable.RoundCornerLayout_rCornerBottomRight, true);
        }
        shadowEnabled = typedArray.getBoolean(R.styleable.RoundCornerLayout_rCornerShadow, false);
        if (shadowEnabled) {
            shadowColor = typedArray.getColor(R.styleable.RoundCornerLayout_rCornerShadowColor, shadowColor);
            shadowRadius = typedArray.getDimension(R.styleable.RoundCornerLayout_rCornerShadowRadius, shadowRadius);
            shadowBlurRadius = typedArray.getDimension(R.styleable.RoundCornerLayout_rCornerShadowBlurRadius, shadowBlurRadius);
            shadowOffsetX = typedArray.getDimension(R.styleable.RoundCornerLayout_rCornerShadowOffsetX, shadowOffsetX);
            shadowOffsetY = typedArray.getDimension(R.styleable.RoundCornerLayout_rCornerShadowOffsetY, shadowOffsetY);
        }

        String rCornerBorderColor = typedArray.getString(R.styleable.RoundCornerLayout_rCornerBorderColor);
        paint = new Paint();
        // In shadow mode the paint fills with a normal blur. Otherwise it strokes 2 dp in the
        // border color, or in Paint's default black when no color is set.
        if (shadowEnabled) {
            paint.setAntiAlias(true);
            paint.setColor(shadowColor);
            paint.setMaskFilter(new BlurMaskFilter(shadowBlurRadius, BlurMaskFilter.Blur.NORMAL));

        } else {
            if (rCornerBorderColor != null && !rCornerBorderColor.isEmpty()) {
                paint.setColor(Color.parseColor(rCornerBorderColor));
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dpToPx(2));
            paint.setAntiAlias(true);
        }
        typedArray.recycle();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int count = canvas.save();
        if (shadowEnabled) {
            // Shadow mode only paints the rounded rectangle from getRectF() with shadowRadius
            // corners. The children are then drawn on top without any clip.
            canvas.drawRoundRect(getRectF(), shadowRadius, shadowRadius, paint);
        } else {
            Path path = new Path();
            // The radii array follows the order Path.addRoundRect expects: x and y pairs for
            // top-left, top-right, bottom-right and bottom-left. A corner whose flag is off stays
            // square.
            RectF rect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
            float[] radii = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
            if (cornerTopLeft) radii[0] = radii[1] = radius;
            if (cornerTopRight) radii[2] = radii[3] = radius;
            if (cornerBottomRight) radii[4] = radii[5] = radius;
            if (cornerBottomLeft) radii[6] = radii[7] = radius;
            path.addRoundRect(rect, radii, android.graphics.Path.Direction.CW);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            // The clip is set before the stroke is drawn, so the outer half of the 2 dp stroke is
            // cut away and about 1 dp of border shows inside the edge.
            canvas.clipPath(path);
            canvas.drawPath(path, paint);
        }
        super.dispatchDraw(canvas);
        // Restoring to the saved count removes the clip once the children have been drawn.
        canvas.restoreToCount(count);
    }

    private float radius = 10;


    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        // invalidate() redraws with the new radius. The change shows only in the clipped mode,
        // since the shadow uses shadowRadius.
        this.radius = radius;
        invalidate();
    }


    public RoundCornerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCornerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupAttributes(attrs);
        // BlurMaskFilter is not applied under hardware acceleration, so the view uses a software
        // layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
}
