/*
 * Popup that only shows a message. The text is put into the layout's message view in onCreate(),
 * and no click handlers or result callback are set here.
 */
package com.garmenix.android_teacher.views;

import android.content.Context;
import android.widget.TextView;

import com.garmenix.android_teacher.R;
import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.core.BasePopupView;

public class PermissionPopView extends BasePopupView {
    private String message;

    @Override
    protected void onCreate() {
        super.onCreate();
        // The view is looked up in onCreate(), so message must be given to the constructor.
        TextView tv = findViewById(R.id.permisPopup_message);
        tv.setText(message);
    }

    /**
     * Both layout hooks return popup_permission, so the message view is found in the same layout
     * whichever hook the base class inflates.
     */
    @Override
    protected int getPopupLayoutId() {
        return R.layout.popup_permission;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_permission;
    }

    public PermissionPopView(Context context, String message) {
        super(context);
        this.message = message;
    }

    @Override
    protected int getMaxHeight() {
        return super.getMaxHeight();
    }

    @Override
    protected int getMaxWidth() {
        return super.getMaxWidth();
    }

    @Override
    protected PopupAnimator getPopupAnimator() {
        return super.getPopupAnimator();
    }

    @Override
    protected int getPopupWidth() {
        return 0;
    }

    @Override
    protected int getPopupHeight() {
        return 0;
    }
}
