package com.garmenix.android_teacher.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

/**
 * A {@link TextureView} that can be adjusted to a specified aspect ratio.
 */
public class AutoFitTextureView extends TextureView {
    /**
     * These hold the values last passed to setMeasuredDimension.
     */
    public int measuredWidth;
    public int measuredHeight;
    private int ratioWidth = 0;
    private int ratioHeight = 0;

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the aspect ratio for the TextureView.
     * @param width  The width.
     * @param height The height.
     */
    public void setAspectRatio(int width, int height) {
        ratioWidth = width;
        ratioHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        // A zero in either part means no ratio. The spec sizes are used as they are, which also
        // avoids dividing by zero.
        if (0 == ratioWidth || 0 == ratioHeight) {
            measuredWidth=width;
            measuredHeight=height;
        } else {
            measuredWidth=width;
            // Width is kept and height follows the ratio. For 4:3 at width 1080, height is
            // 1080*3/4 = 810. Integer division truncates.
            measuredHeight=width*ratioHeight/ratioWidth;
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

}
