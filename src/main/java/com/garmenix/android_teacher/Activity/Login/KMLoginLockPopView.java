/*
 * Shows a centered XPopup dialog from popup_login_lock whose button only dismisses it.
 * EmailLoginActivity opens it for the locked-account response with outside-touch and back
 * dismissal turned off, which leaves that button as the way out. The size and animator overrides
 * defer to CenterPopupView, apart from width and height returning 0.
 */
package com.garmenix.android_teacher.Activity.Login;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.garmenix.android_teacher.R;
import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.core.CenterPopupView;

public class KMLoginLockPopView extends CenterPopupView {
    public KMLoginLockPopView(Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_login_lock;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        final Button confirmButton = findViewById(R.id.register_success_confirm);
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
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
    protected int getPopupHeight() {
        return 0;
    }

    @Override
    protected int getPopupWidth() {
        return 0;
    }
}
