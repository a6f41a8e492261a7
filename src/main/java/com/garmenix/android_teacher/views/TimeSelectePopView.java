/*
 * A centred popup lets the user pick a duration from four vertical wheels: minute tens, minute
 * ones, second tens and second ones. Each wheel's position is reduced modulo 6 or 10 to get its
 * digit, and the digits are combined into total seconds. That total is computed twice: on every
 * wheel scroll, to enable or disable the confirm button, and on confirm, where a positive total is
 * passed to the callback as a decimal string before the popup dismisses itself. onCreate must have
 * built the wheels before timeScroll or doAfterShow touch them.
 */
package com.garmenix.android_teacher.views;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;

import com.garmenix.android_teacher.R;
import com.garmenix.android_teacher.adapters.NumberAdapter;
import com.garmenix.android_teacher.tools.TimeDownLayoutManager;
import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.core.CenterPopupView;

public class TimeSelectePopView extends CenterPopupView  implements TimeDownLayoutManager.timeScrollLisentener {

    /**
     * Receives the chosen duration as whole seconds in decimal text, for example "755".
     */
    public interface TimeSelectCallback{
        public void onTimeSelected(String time);
    }

    private Context context;
    private TimeSelectCallback callback;
    Button confirmButton;
    /**
     * 分钟十位适配器
     */
    private NumberAdapter minuteTensAdapter;
    /**
     * 分钟个位适配器
     */
    private NumberAdapter minuteOnesAdapter;
    /**
     * 秒十位适配器
     */
    private NumberAdapter secondTensAdapter;
    /**
     * 秒个位适配器
     */
    private NumberAdapter secondOnesAdapter;

    /**
     * 分钟十位轮
     */
    private TimeDownLayoutManager minuteTensWheel;
    /**
     * 分钟个位轮
     */
    private TimeDownLayoutManager minuteOnesWheel;
    /**
     * 秒十位轮
     */
    private TimeDownLayoutManager secondTensWheel;
    /**
     * 秒个位轮
     */
    private TimeDownLayoutManager secondOnesWheel;

    public TimeSelectePopView(Context context,TimeSelectCallback callback) {
        super(context);
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.time_select_pop_view;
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
        confirmButton = findViewById(R.id.comfirm_button);
        // The button starts enabled whatever the wheels show, and timeScroll corrects it on the
        // first scroll.
        confirmButton.setEnabled(true);


        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: positions 121, 202, 123 and 205 give digits 1, 2, 3 and 5, so the total
                // is 1*600 + 2*60 + 3*10 + 5 = 755 seconds, which is 12:35.
                int minute_tens = minuteTensWheel.currentPosition()%6;
                int minute_single = minuteOnesWheel.currentPosition()%10;
                int second_tens = secondTensWheel.currentPosition()%6;
                int second_single = secondOnesWheel.currentPosition()%10;
                // Minute tens weigh 600 seconds, minute ones 60 (written as 6*10), second tens 10
                // and second ones 1.
                int total_time = minute_tens * 10 *60 + minute_single * 6 *10
                        + second_tens * 10 + second_single;
                // A zero duration is never passed to the callback, and the dismiss() call is skipped
                // too.
                if(total_time>0){
                    callback.onTimeSelected(String.valueOf(total_time));
                    TimeSelectePopView.this.dismiss();
                }

            }
        });
        RecyclerView minuteTensView = findViewById(R.id.minute_ten_wheel);
        minuteTensAdapter = new NumberAdapter(6);
        // The popup passes itself as the listener, so scrolling this wheel calls timeScroll.
        minuteTensWheel = new TimeDownLayoutManager(context, RecyclerView.VERTICAL,false,this);
        minuteTensView.setLayoutManager(minuteTensWheel);
        minuteTensView.setAdapter(minuteTensAdapter);
        // The snap helper settles the wheel with an item centred, so the wheel rests on a single
        // digit.
        LinearSnapHelper minuteTensSnap = new LinearSnapHelper();
        minuteTensSnap.attachToRecyclerView(minuteTensView);

        RecyclerView minuteOnesView = findViewById(R.id.minute_ones_wheel);
        minuteOnesAdapter = new NumberAdapter(10);
        minuteOnesWheel = new TimeDownLayoutManager(context, RecyclerView.VERTICAL,false,this);
        minuteOnesView.setLayoutManager(minuteOnesWheel);
        minuteOnesView.setAdapter(minuteOnesAdapter);
        LinearSnapHelper minuteOnesSnap = new LinearSnapHelper();
        minuteOnesSnap.attachToRecyclerView(minuteOnesView);

        RecyclerView secondTensView = findViewById(R.id.second_ten_wheel);
        secondTensAdapter = new NumberAdapter(6);
        secondTensWheel = new TimeDownLayoutManager(context, RecyclerView.VERTICAL,false,this);
        secondTensView.setLayoutManager(secondTensWheel);
        secondTensView.setAdapter(secondTensAdapter);
        LinearSnapHelper secondTensSnap = new LinearSnapHelper();
        secondTensSnap.attachToRecyclerView(secondTensView);

        RecyclerView secondOnesView = findViewById(R.id.second_ones_wheel);
        secondOnesAdapter = new NumberAdapter(10);
        secondOnesWheel = new TimeDownLayoutManager(context, RecyclerView.VERTICAL,false,this);
        secondOnesView.setLayoutManager(secondOnesWheel);
        secondOnesView.setAdapter(secondOnesAdapter);
        LinearSnapHelper secondOnesSnap = new LinearSnapHelper();
        secondOnesSnap.attachToRecyclerView(secondOnesView);
    }

    @Override
    protected PopupAnimator getPopupAnimator() {
        return super.getPopupAnimator();
    }

    /**
     * The time argument is ignored, and the total is rebuilt from all four wheels with the same
     * formula as the confirm handler, so the two must be changed together.
     */
    @Override
    public void timeScroll(int time) {
        int minute_tens = minuteTensWheel.currentPosition()%6;
        int minute_single = minuteOnesWheel.currentPosition()%10;
        int second_tens = secondTensWheel.currentPosition()%6;
        int second_single = secondOnesWheel.currentPosition()%10;
        int total_time = minute_tens * 10 *60 + minute_single * 6 *10
                + second_tens * 10 + second_single;
        // The button is disabled only when all four digits are zero.
        if(total_time>0){
            confirmButton.setEnabled(true);
        }else confirmButton.setEnabled(false);
    }

    @Override
    protected void doAfterShow() {
        super.doAfterShow();
        //滚动到初始位置
        minuteTensWheel.scrollToPosition(120);
        minuteOnesWheel.scrollToPosition(202);
        secondTensWheel.scrollToPosition(120);
        secondOnesWheel.scrollToPosition(200);
    }
}
