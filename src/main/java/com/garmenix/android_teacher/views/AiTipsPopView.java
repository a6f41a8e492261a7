/*
 * Shows a centered popup with a message and one confirm button. The constructor stores the
 * message, and onCreate puts it into the layout. Tapping confirm calls the optional
 * CompleteListener and then dismisses the popup.
 */
package com.garmenix.android_teacher.views;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garmenix.android_teacher.R;
import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.core.CenterPopupView;

public class AiTipsPopView extends CenterPopupView {
    public AiTipsPopView(Context context,String message) {
        super(context);
        // message is read only in onCreate(), after the layout is in place.
        this.message=message;
    }

    private String message;
    private CompleteListener completeListener;
    public interface CompleteListener {
        void onConfirm();
    }

    @Override
    protected int getImplLayoutId() {
        // onCreate looks up message_text and confirm_button in this layout, so both must exist in
        // it.
        return R.layout.ai_complete;
    }
    @Override
    protected void onCreate() {
        super.onCreate();
        TextView txt=findViewById(R.id.message_text);
        txt.setText(message);
        Button button=findViewById(R.id.confirm_button);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm listener is optional; dismiss() runs whether or not one is set.
                if(completeListener!=null){
                    completeListener.onConfirm();
                }
                dismiss();
            }
        });
    }
    @Override
    protected int getPopupWidth() {
        return 0;
    }

    @Override
    protected int getPopupHeight() {
        return 0;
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


    public CompleteListener getComplete() {
        return completeListener;
    }

    /**
     * The click handler reads this field at tap time, so the listener may be set before or after
     * the popup is shown.
     */
    public void setComplete(CompleteListener listener) {
        this.completeListener = listener;
    }
}
