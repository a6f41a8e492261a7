/*
 * Draws one row of the action panel and owns its three animations. buildAnimators positions the
 * row by its slot among pending rows and creates the show (code 0), hide (1) and move (2)
 * AnimatorSets. playAnimation starts one set by code, and each set reports its code to the
 * StateListener on start and end. Taps on the row pass index, the row's original item position, to
 * the ActionClickListener. buildAnimators must have run with a non-negative slot before
 * playAnimation is called.
 */
package com.garmenix.android_teacher.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmenix.android_teacher.R;
import com.garmenix.android_teacher.tools.Business;

import java.util.List;

public class AiActionView  extends FrameLayout {
    private TextView textView;
    private ActionClickListener clickListener;
    private StateListener stateListener;
    private AnimatorSet hideAnimator;
    private AnimatorSet moveAnimator;
    private AnimatorSet showAnimator;
    /**
     * Position of the row's item in the list given to showActions; the owner sets it once after
     * construction.
     */
    public int index;

    public AiActionView(Context context) {
        super(context);
        initView(context);
    }

    public interface ActionClickListener {
        void onActionClick(int index);
    }
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.ai_tasks_item, this, true);
        textView=findViewById(R.id.ai_task_txt);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assumes setActionClickLisenter was called first, because a tap reads the
                // listener at that moment.
                clickListener.onActionClick(index);
            }
        });
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public AiActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    public interface StateListener{
        void onStateEnd(int index);
        void onStateStart(int index);
    }
    /**
     * slot is the row's place among pending rows (0 is the current one) and total is the pending
     * count. A negative slot returns at once and keeps the previous animators.
     */
    public void buildAnimators(int slot,int total){
        if(slot<0){
            return;
        }
        // Slides down from the panel top (20dp) to the slot's place, 48dp per slot, over 150ms for
        // each slot plus one; for slot 2 that is 20dp to 116dp over 450ms.
        ObjectAnimator showSlide = ObjectAnimator.ofFloat(this, "translationY",
                Business.dp2px(20.0F), Business.dp2px(20.0F)+Business.dp2px(48.0F)*slot);
        showSlide.setInterpolator(new LinearInterpolator());
        showSlide.setDuration(150*(slot+1));
        ObjectAnimator showFade = ObjectAnimator.ofFloat(this, "alpha",
                0, 1);
        showFade.setInterpolator(new LinearInterpolator());
        showFade.setDuration(300);
        showAnimator = new AnimatorSet();
        showAnimator.playTogether(showSlide,showFade);
        showAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (stateListener!=null){
                    stateListener.onStateStart(0);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (stateListener!=null){
                    // The listener is read when the animation ends, so a row whose listener the
                    // owner has cleared stays silent.
                    stateListener.onStateEnd(0);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });


        ObjectAnimator hideSlide = ObjectAnimator.ofFloat(this, "translationY",
                Business.dp2px(20.0F)+Business.dp2px(48.0F)*slot, Business.dp2px(20.0F));
        hideSlide.setInterpolator(new LinearInterpolator());
        hideSlide.setDuration(150*(slot+1));
        // The last slot starts retracting at once and the current row waits longest. With 3
        // pending rows, slot 0 waits 300ms, slot 1 waits 150ms and slot 2 does not wait.
        hideSlide.setStartDelay(150*(total-slot-1));

        ObjectAnimator hideFade = ObjectAnimator.ofFloat(this, "alpha",
                1, 0);
        hideFade.setInterpolator(new LinearInterpolator());
        hideFade.setDuration(300);

        // All rows fade together after 150ms for each pending row beyond the first, e.g. 300ms
        // with 3 rows.
        hideFade.setStartDelay(150*(total-1));
        hideAnimator = new AnimatorSet();
        hideAnimator.playTogether(hideSlide,hideFade);
        hideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (stateListener!=null){
                    stateListener.onStateStart(1);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (stateListener!=null){
                    stateListener.onStateEnd(1);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        ObjectAnimator moveSlide;
        // The current row (slot 0) slides 192dp to the right, one panel width, while it fades out.
        // Every other row moves up one 48dp slot and stays opaque.
        if(slot==0){
            moveSlide = ObjectAnimator.ofFloat(this, "translationX",
                    0, Business.dp2px(192.0F));
        }else {
            moveSlide = ObjectAnimator.ofFloat(this, "translationY",
                    Business.dp2px(20.0F)+Business.dp2px(48.0F)*slot,Business.dp2px(20.0F)+Business.dp2px(48.0F)*(slot-1));
        }
        moveSlide.setInterpolator(new LinearInterpolator());
        moveSlide.setDuration(150);

        ObjectAnimator moveFade = ObjectAnimator.ofFloat(this, "alpha",
                1, slot==0?0:1);
        moveFade.setInterpolator(new LinearInterpolator());
        // The fade runs 300ms, so the set lasts twice as long as the 150ms slide.
        moveFade.setDuration(300);
        moveAnimator = new AnimatorSet();
        moveAnimator.playTogether(moveSlide,moveFade);
        moveAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (stateListener!=null){
                    stateListener.onStateStart(2);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (stateListener!=null){
                    stateListener.onStateEnd(2);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }
    /**
     * Gives the row a 192 by 38dp RelativeLayout size with no margins and shows it again, which
     * refreshViews needs after hiding every row.
     */
    public void resetLayout(){
        // 创建布局参数
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Business.dp2px(192.0F), Business.dp2px(38.0F));
        // 应用新的布局参数
        layoutParams.setMargins(0, 0, 0,0);
        this.setLayoutParams(layoutParams);
        this.setVisibility(VISIBLE);
    }
    /**
     * Sets each child animator of any built set to play time 0, which jumps the row's properties
     * to their start values.
     */
    public void resetAnimations(){
        if(hideAnimator!=null){
            List<Animator> list = hideAnimator.getChildAnimations();
            for (Animator animator : list) {
                ((ObjectAnimator) animator).setCurrentPlayTime(0);
            }
        }
        if(showAnimator!=null){
            List<Animator> list = showAnimator.getChildAnimations();
            for (Animator animator : list) {
                ((ObjectAnimator) animator).setCurrentPlayTime(0);
            }
        }
        if(moveAnimator!=null){
            List<Animator> list = moveAnimator.getChildAnimations();
            for (Animator animator : list) {
                ((ObjectAnimator) animator).setCurrentPlayTime(0);
            }
        }

    }
    /**
     * Any code other than 0 or 1 plays the move set.
     */
    public void playAnimation(int animation){
        if(animation==0) {
            showAnimator.start();
        }else if(animation==1){
            hideAnimator.start();
        }else {
            moveAnimator.start();
        }
    }
    public AiActionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
    public AiActionView.ActionClickListener getActionClickLisenter() {
        return clickListener;
    }
    public StateListener getListener() {
        return stateListener;
    }
    public void setActionClickLisenter(AiActionView.ActionClickListener listener) {
        this.clickListener = listener;
    }
    public void setAiText(String text) {
        textView.setText(text);
    }
    public void setListener(StateListener listener) {
        this.stateListener = listener;
    }
}
