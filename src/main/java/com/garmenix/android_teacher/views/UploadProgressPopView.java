/*
 * A centred popup shows an upload count, a circular progress indicator and a speed text, with a
 * close icon. Each setter stores its value and pushes it to the view only once onCreate has looked
 * the views up, and onCreate applies whatever was stored. Values set before the popup is shown are
 * therefore still displayed. Tapping close only notifies the listener, and the popup does not
 * dismiss itself.
 */
package com.garmenix.android_teacher.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.CircleProgress;
import com.garmenix.android_teacher.R;
import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.core.CenterPopupView;

public class UploadProgressPopView extends CenterPopupView {

    private TextView countView;
    private CircleProgress progressCircle;
    private TextView progressTextView;
    private ImageView closeView;

    /**
     * These defaults are what onCreate shows when no setter ran before the popup was created.
     */
    private String countText = "1 / 1";
    private int progress = 0;
    private String progressText = "0KB/s";


    private UploadCancelListener listener;

    public UploadProgressPopView(Context context,UploadCancelListener listener){
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.upload_progress_pop_view;
    }

    @Override
    protected int getMaxWidth() {
        return super.getMaxWidth();
    }

    @Override
    protected int getMaxHeight() {
        return super.getMaxHeight();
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
    protected void onCreate() {
        super.onCreate();
        countView = findViewById(R.id.count);
        progressCircle = findViewById(R.id.progress_circle);
        progressTextView = findViewById(R.id.progress_text);
        closeView = findViewById(R.id.close);
        // Applying the stored fields here covers setter calls made before the views existed.
        countView.setText(countText);
        progressCircle.setProgress(progress);
        progressTextView.setText(progressText);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup stays open here, so the listener must dismiss it.
                listener.onCancel();
            }
        });
    }

    @Override
    protected PopupAnimator getPopupAnimator() {
        return super.getPopupAnimator();
    }

    public void setCountText(String countText){
        this.countText = countText;
        // The view is null until onCreate() has run. The value is still stored so onCreate() can apply it later.
        if(countView!=null){
            countView.setText(countText);
        }
    }
    public void setProgress(int progress){
        this.progress = progress;
        // This follows the same null-guarded pattern as setCountText, because the indicator only
        // exists after onCreate.
        if(progressCircle!=null){
            progressCircle.setProgress(progress);
        }
    }
    public void setProgressText(String progressText){
        this.progressText = progressText;
        if(progressTextView!=null){
            progressTextView.setText(progressText);
        }
    }

    /**
     * Called each time the close icon is tapped, which may happen more than once while the popup
     * is open.
     */
    public interface UploadCancelListener {
        void onCancel();
    }
}
