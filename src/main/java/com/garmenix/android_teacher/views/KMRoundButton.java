/*
 * Button whose background is a GradientDrawable built once from the KMRoundButton XML attributes:
 * one corner radius applied to each corner whose flag is on, a solid fill color and an optional
 * stroke. Only the two-argument constructor reads these attributes, so a button made with just a
 * Context keeps its default background.
 */
package com.garmenix.android_teacher.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.garmenix.android_teacher.R;

public class KMRoundButton extends androidx.appcompat.widget.AppCompatButton {
    private float cornerRadius = 0;

    private int strokeWidth;

    private float[] cornerRadii;

    GradientDrawable backgroundDrawable;

    public KMRoundButton(Context context) {
        super(context, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public KMRoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        setClickable(true);
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.KMRoundButton);

        cornerRadius = ta.getDimension(R.styleable.KMRoundButton_kmrb_radius, 0);

        // radii pairs: top-left, top-right, bottom-right, bottom-left
        this.cornerRadii = new float[]{0, 0, 0, 0, 0, 0, 0, 0};

        // Each corner flag defaults to true, so every corner is rounded unless the XML turns it
        // off.
        if (ta.getBoolean(R.styleable.KMRoundButton_kmrb_top_left, true)) {
            this.cornerRadii[0] = this.cornerRadii[1] = cornerRadius;
        }
        if (ta.getBoolean(R.styleable.KMRoundButton_kmrb_top_right, true)) {
            this.cornerRadii[2] = this.cornerRadii[3] = cornerRadius;
        }
        if (ta.getBoolean(R.styleable.KMRoundButton_kmrb_bottom_right, true)) {
            this.cornerRadii[4] = this.cornerRadii[5] = cornerRadius;
        }
        if (ta.getBoolean(R.styleable.KMRoundButton_kmrb_bottom_left, true)) {
            this.cornerRadii[6] = this.cornerRadii[7] = cornerRadius;
        }
        // Both colors are read as strings and passed to Color.parseColor without a null check.
        // kmrb_solid_color must therefore be set in a form that method accepts, such as #RRGGBB,
        // and kmrb_line_color must be set too whenever a stroke width is given.
        String backgroundColor = ta.getString(R.styleable.KMRoundButton_kmrb_solid_color);
        String strokeColor = ta.getString(R.styleable.KMRoundButton_kmrb_line_color);
        // The cast truncates, so a width of 1.6 px becomes 1, and anything under 1 px means no
        // stroke is drawn.
        this.strokeWidth = (int) ta.getDimension(R.styleable.KMRoundButton_kmrb_line_width, 0);

        backgroundDrawable = new GradientDrawable();

        backgroundDrawable.setCornerRadii(this.cornerRadii);
        if (strokeWidth > 0) {
            backgroundDrawable.setStroke(strokeWidth, Color.parseColor(strokeColor));
        }
        backgroundDrawable.setColor(Color.parseColor(backgroundColor));
        // setBackground exists only from API 16, so older versions use setBackgroundDrawable
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(backgroundDrawable);
        } else {
            setBackgroundDrawable(backgroundDrawable);
        }
    }
}
