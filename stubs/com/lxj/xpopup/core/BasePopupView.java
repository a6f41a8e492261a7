// Stand-in for XPopup's com.lxj.xpopup.core.BasePopupView: a dim full-screen overlay added to the activity's content view.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lxj.xpopup.animator.PopupAnimator;

public class BasePopupView extends FrameLayout {
    public boolean dismissOnBack = true, dismissOnTouchOutside = true;
    private boolean created;

    public BasePopupView(Context context) {
        super(context);
    }

    protected int getPopupLayoutId() { return 0; }

    protected int getImplLayoutId() { return 0; }

    /** 0: no limit / default size. */
    protected int getMaxWidth() { return 0; }

    protected int getMaxHeight() { return 0; }

    protected int getPopupWidth() { return 0; }

    protected int getPopupHeight() { return 0; }

    /** null: no animation. */
    protected PopupAnimator getPopupAnimator() { return null; }

    /** Create hook: runs once, after the layout is inflated. */
    protected void onCreate() { }

    /** Runs after the popup is shown. */
    protected void doAfterShow() { }

    /** Puts the layout into this view; Center/Bottom wrap it in a positioned box. */
    void inflateContent() {
        int id = getPopupLayoutId() != 0 ? getPopupLayoutId() : getImplLayoutId();
        if (id != 0) LayoutInflater.from(getContext()).inflate(id, this, true);
    }

    /** Center/Bottom: the layout goes into a box of the given size and gravity. */
    void inflateInBox(int width, int gravity) {
        FrameLayout box = new FrameLayout(getContext());
        addView(box, new LayoutParams(getPopupWidth() > 0 ? getPopupWidth() : width,
                getPopupHeight() > 0 ? getPopupHeight() : LayoutParams.WRAP_CONTENT, gravity));
        if (getImplLayoutId() != 0) LayoutInflater.from(getContext()).inflate(getImplLayoutId(), box, true);
    }

    /** Shows the popup over the activity of its context. */
    public BasePopupView show() {
        Context c = getContext();
        while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
        if (!(c instanceof Activity) || getParent() != null) return this;
        ViewGroup root = ((Activity) c).findViewById(android.R.id.content);
        setBackgroundColor(0x7F000000);
        root.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (!created) {
            created = true;
            inflateContent();
            onCreate();
        }
        setFocusableInTouchMode(true);
        requestFocus();
        post(this::doAfterShow);
        return this;
    }

    /** Dismisses: removes the popup from the window. */
    public void dismiss() {
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) return super.dispatchKeyEvent(event);
        if (event.getAction() == KeyEvent.ACTION_UP && dismissOnBack) dismiss();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_UP && dismissOnTouchOutside) {
            View content = getChildCount() > 0 ? getChildAt(0) : null;
            Rect r = new Rect();
            if (content != null) content.getHitRect(r);
            if (!r.contains((int) e.getX(), (int) e.getY())) dismiss();
        }
        return true; // the overlay keeps touches from the views below
    }
}
