/*
 * A RecyclerView that scales only the horizontal fling velocity by an adjustable factor before
 * handing it to the normal fling; vertical velocity passes through unchanged.
 */
package com.garmenix.android_teacher.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class VoteRecylerView extends RecyclerView {
    private double flingScale = 0.8;//减速因子

    public VoteRecylerView(Context context) {
        super(context);
    }

    public VoteRecylerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VoteRecylerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Example: velocityX 1000 with scale 0.8 becomes 800, and the int cast truncates toward
        // zero.
        return super.fling((int) (velocityX*flingScale), velocityY);
    }

    //设置减速因子
    public void setflingScale(double scale){
        flingScale = scale;
    }
}
