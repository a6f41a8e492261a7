/*
 * Bottom sheet offering edit, delete and cancel choices, passing the picked option to a
 * MoreOptionListener. The listener is given at construction and stored until onCreate wires the
 * rows of layout_more_option.
 */
package com.garmenix.android_teacher.Activity.Login;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmenix.android_teacher.R;
import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.core.BottomPopupView;

/**
 * Bottom sheet with edit and delete options. Each option calls optionListener before dismiss(), while
 * cancel calls only dismiss().
 */
public class ClassInfoMorePopView extends BottomPopupView {

    public interface MoreOptionListener{
        void onEdit();
        void onDelete();
    }

    /**
     * Used directly in both option clicks with no null check, so callers must pass a listener.
     */
    private MoreOptionListener optionListener;

    public ClassInfoMorePopView(Context context, MoreOptionListener listener) {
        super(context);

        this.optionListener = listener;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        findViewById(R.id.del_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs while the sheet is still showing; dismiss() follows once the
                // listener returns.
                optionListener.onDelete();
                dismiss();
            }
        });

        findViewById(R.id.edit_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                optionListener.onEdit();
                dismiss();
            }
        });

    }

    @Override
    protected int getImplLayoutId() {
        // The layout must contain tv_cancel, del_layout and edit_layout, because each is looked up
        // and used in onCreate.
        return R.layout.layout_more_option;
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
