package com.garmenix.android_teacher.views;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garmenix.android_teacher.R;
import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.core.CenterPopupView;

/**
 * Centered yes/no popup. Each button reports its answer to the listener, then calls dismiss().
 */
public class KMConfrimPopView extends CenterPopupView {
    public interface ConfirmResultListener{
        void onResult(boolean confirmed);
    }

    private String message;

    /**
     * May be null; the buttons then only call dismiss().
     */
    private ConfirmResultListener listener;
    @Override
    protected void onCreate() {
        super.onCreate();
        TextView tv = findViewById(R.id.confirmAlert_Message);
        tv.setText(message);
        Button confirmBtn = findViewById(R.id.confirmAlert_confirmBtn);
        // Confirm reports true and cancel reports false. In both handlers the listener runs before
        // dismiss().
        confirmBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onResult(true);
                }
                KMConfrimPopView.this.dismiss();
            }
        });
        Button cancelBtn = findViewById(R.id.confirmAlert_cancelBtn);
        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onResult(false);
                }
                KMConfrimPopView.this.dismiss();
            }
        });
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_confirm;
    }

    /**
     * The message is put into confirmAlert_Message in onCreate(). No setter exists, so it is fixed once
     * the popup is built.
     */
    public KMConfrimPopView(Context context, String message, ConfirmResultListener listener){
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
