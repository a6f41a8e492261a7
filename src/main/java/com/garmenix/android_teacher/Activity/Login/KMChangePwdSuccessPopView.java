/*
 * Shows a centered XPopup dialog from popup_change_pwd_success. Its single button reports success
 * to the listener given at construction and then dismisses the dialog. The size and animator
 * overrides only defer to CenterPopupView, apart from width and height returning 0.
 */
package com.garmenix.android_teacher.Activity.Login;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.garmenix.android_teacher.R;
import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.core.CenterPopupView;

public class KMChangePwdSuccessPopView extends CenterPopupView {

    private ChangeSuccessListener successListener;

    public KMChangePwdSuccessPopView(Context context,ChangeSuccessListener successListener) {
        super(context);
        this.successListener = successListener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_change_pwd_success;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        Button button = findViewById(R.id.register_success_confirm);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss and must not be null, since the constructor
                // stores it unchecked.
                successListener.onSuccess();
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

    /**
     * Callback fired each time the confirm button is tapped.
     */
    public interface ChangeSuccessListener {
        void onSuccess();
    }
}
