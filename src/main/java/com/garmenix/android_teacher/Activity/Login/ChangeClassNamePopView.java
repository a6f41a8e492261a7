/*
 * Centered popup that shows a title and an input prefilled with a name, then reports the outcome
 * through ResultCallback. The constructor only stores title, name and callback. onCreate binds
 * them to the layout's views and wires the confirm and cancel buttons. Each button clears the
 * input's focus, calls the callback if one was given, and dismisses the popup.
 */
package com.garmenix.android_teacher.Activity.Login;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garmenix.android_teacher.R;
import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.core.CenterPopupView;

public class ChangeClassNamePopView extends CenterPopupView {

    /**
     * Receives (true, entered text) on a valid confirm, or (false, empty string) on cancel.
     */
    public interface ResultCallback {
        void onResult(boolean success, String content);
    }

    private String initialName;
    private ResultCallback resultCallback;
    TextView titleView;
    private String title;
    KMCustomEditText classNameInput;

    public ChangeClassNamePopView(Context context, String title, String name, ResultCallback resultCallback) {

        super(context);

        this.resultCallback = resultCallback;
        this.initialName = name;
        this.title = title;

    }

    @Override
    protected void onCreate() {
        super.onCreate();

        titleView = findViewById(R.id.title);
        titleView.setText(this.title);

        classNameInput = findViewById(R.id.class_name);
        // The input starts with the current name and takes focus, so it can be edited at once.
        classNameInput.setText(this.initialName);
        classNameInput.requestFocus();

        findViewById(R.id.sure).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                classNameInput.clearFocus();

                // An invalid name keeps the popup open with validate()'s error tip; a valid one
                // goes to the callback, if set, and closes it.
                if(!classNameInput.validate()){
                    return;
                }
                if(resultCallback!=null){
                    resultCallback.onResult(true, classNameInput.getText());
                }

                dismiss();

            }
        });

        findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                classNameInput.clearFocus();

                if(resultCallback!=null){
                    // Cancel reports an empty string rather than the initial name, so callers
                    // should check success before using the content.
                    resultCallback.onResult(false, "");
                }

                dismiss();
            }
        });

    }

    @Override
    protected int getImplLayoutId() {
        // The layout must contain title, class_name, sure and cancel views, because onCreate looks
        // each one up and uses it directly.
        return R.layout.layout_centerpop_input;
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
