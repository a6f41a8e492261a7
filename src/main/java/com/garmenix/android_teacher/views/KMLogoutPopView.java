package com.garmenix.android_teacher.views;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garmenix.android_teacher.R;
import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.core.CenterPopupView;

/**
 * Centered popup with two buttons for a logout question. Each reports its answer to the listener,
 * then calls dismiss().
 */
public class KMLogoutPopView extends CenterPopupView {
    public interface LogoutResultListener {
        void onResult(boolean logout);
    }

    private String message;

    /**
     * May be null; the buttons then only call dismiss().
     */
    private LogoutResultListener listener;

    @Override
    protected void onCreate() {
        super.onCreate();
        TextView tv = findViewById(R.id.confirmAlert_Message);
        tv.setText(message);
        Button confirmBtn = findViewById(R.id.confirmAlert_confirmBtn);
        // true means the confirm button was tapped and false the cancel button. The listener
        // always runs before dismiss().
        confirmBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onResult(true);
                }
                KMLogoutPopView.this.dismiss();
            }
        });
        Button cancelBtn = findViewById(R.id.confirmAlert_cancelBtn);
        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onResult(false);
                }
                KMLogoutPopView.this.dismiss();
            }
        });
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_logout;
    }

    /**
     * message is read only in onCreate(), so it must be passed in here.
     */
    public KMLogoutPopView(Context context, String message, LogoutResultListener listener) {
        super(context);
        this.listener = listener;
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
