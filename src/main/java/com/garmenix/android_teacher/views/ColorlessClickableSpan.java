/*
 * A click span whose draw state zeroes the background and link colours after the default styling,
 * and whose click does nothing.
 */
package com.garmenix.android_teacher.views;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

class ColorlessClickableSpan extends ClickableSpan{
    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.bgColor = 0;
        ds.linkColor = 0;
    }

    @Override
    public void onClick(View widget) {

    }
}
