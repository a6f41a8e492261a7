/*
 * A FrameLayout registers itself as its own touch listener so the user can drag it around the
 * window. On press it records its edges and the raw touch point. On each move it shifts those
 * edges by the raw delta, clamps them to the window size taken from XPopupUtils, applies the
 * result as RelativeLayout margins and reports the new bounds to the DragListener. Every touch
 * event is consumed.
 */
package com.garmenix.android_teacher.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.lxj.xpopup.util.XPopupUtils;

public class showAIView extends FrameLayout implements View.OnTouchListener {

    public int screenHeight;
    public int screenWidth;
    public double sizeScale = 1;
    /**
     * 裁剪框与控件边缘之间的距离，默认为0
     */
    private int inset = 0;
    private int left, right, top, bottom;
    protected int lastTouchX, lastTouchY;
    private DragListener dragListener;

    /**
     * With inset at 0 the cut size equals the view size; a non-zero inset would subtract it from
     * both sides.
     */
    public int getCutHeight() {
        return getHeight() - inset * 2;
    }

    public int getCutWidth() {
        return getWidth() - inset * 2;
    }

    public DragListener getDragLisentener() {
        return dragListener;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public double getSizeScale() {
        return sizeScale;
    }

    public void setDragLisentener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setSizeScale(double sizeScale) {
        this.sizeScale = sizeScale;
    }

    public interface DragListener {

        /**
         * The bounds are passed in the order top, right, bottom, left, not left-first.
         */
        void onDrag(View view, int top, int right, int bottom, int left);
    }

    public showAIView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setOnTouchListener(this);
        initScreenSize(context);
    }

    public showAIView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        setOnTouchListener(this);
        initScreenSize(context);
    }

    /**
     * 计算移动后的位置，并限制在屏幕范围内
     */
    private void clampBounds(View view, int dx, int dy) {
        // Example: screen width 1080, left 850, right 1050 and dx 50 give newRight 1100. That is
        // at least 1080, so the bounds snap to left 880 and right 1080.
        int newLeft = getLeft() + dx;
        int newRight = getRight() + dx;
        int newTop = getTop() + dy;
        int newBottom = getBottom() + dy;
        if (getRight() + dx >= this.screenWidth) {
            newLeft = this.screenWidth - getWidth();
            newRight = this.screenWidth;
        }
        if (getBottom() + dy >= this.screenHeight) {
            newTop = this.screenHeight - getHeight();
            newBottom = this.screenHeight;
        }
        // The left and top checks run after the right and bottom ones, so a view larger than the
        // window ends up pinned at 0.
        if (newLeft < 0) {
            newRight = getWidth();
            newLeft = 0;
        }
        if (newTop < 0) {
            newBottom = getHeight();
            newTop = 0;
        }
        this.left = newLeft;
        this.top = newTop;
        this.right = newRight;
        this.bottom = newBottom;
    }

    protected void handleDrag(View view, MotionEvent event, int action) {
        // Raw screen coordinates keep the delta independent of the view's own movement. A
        // DragListener must be set before the first move.
        if (action == MotionEvent.ACTION_MOVE) {
            clampBounds(view, Math.round(event.getRawX()) - this.lastTouchX, Math.round(event.getRawY()) - this.lastTouchY);
            // New RelativeLayout params replace the old ones, dropping any other rules. Their
            // margins position the view only inside a RelativeLayout parent.
            RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(view.getWidth(), view.getHeight());
            localLayoutParams.setMargins(this.left, this.top, 0, 0);
            view.setLayoutParams(localLayoutParams);
            this.dragListener.onDrag(view, this.top, this.right, this.bottom, this.left);
            // The last touch point is updated after each move, so the next delta is measured from
            // here rather than from the press.
            this.lastTouchX = Math.round(event.getRawX());
            this.lastTouchY = Math.round(event.getRawY());
        }
    }

    protected void initScreenSize(Context context) {
        // The window size is read once at construction and is not refreshed later.
        this.screenHeight = XPopupUtils.getWindowHeight(getContext());
        this.screenWidth = XPopupUtils.getWindowWidth(getContext());
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        // The press records the starting edges and touch point that later deltas are measured
        // from.
        if (action == MotionEvent.ACTION_DOWN) {
            this.left = view.getLeft();
            this.right = view.getRight();
            this.top = view.getTop();
            this.bottom = view.getBottom();
            this.lastTouchX = Math.round(event.getRawX());
            this.lastTouchY = Math.round(event.getRawY());
        }
        handleDrag(view, event, action);
        invalidate();
        // Returning true for every event keeps the press consumed, so move events keep arriving.
        return true;
    }
}
