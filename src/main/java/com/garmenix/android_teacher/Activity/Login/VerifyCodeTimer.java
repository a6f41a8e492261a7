/*
 * Counts down a resend-verification-code label. While ticking, the label cannot be clicked and
 * shows the remaining seconds in grey. On finish it becomes clickable again with its send text,
 * and the finish listener is notified.
 */
package com.garmenix.android_teacher.Activity.Login;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.TextView;

public class VerifyCodeTimer extends CountDownTimer {

    public interface TimerFinishListener{
        void onFinished();
    }

    private TextView codeText = null;
    private TimerFinishListener finishListener;

    /**
     * finishListener must be non-null because onFinish calls it without a check. The text view may
     * be null, and then only the listener and the logs run.
     */
    public VerifyCodeTimer(Context context, TextView textView, long millisInFuture, long countDownInterval, TimerFinishListener finishListener) {
        super(millisInFuture, countDownInterval);
        this.codeText = textView;
        this.finishListener = finishListener;
    }



    @Override
    public void onFinish() {
        if(codeText != null){
            codeText.setClickable(true);
            codeText.setText("发送验证码");
            codeText.setTextColor(Color.parseColor("#14A0AF"));
        }
        finishListener.onFinished();
        Log.i("TAG", "onFinish: 还在执行呢-----");
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if(codeText != null){
            codeText.setClickable(false);
            // Integer division truncates, e.g. 59,800 ms remaining shows "(59)s后重新发送".
            String remainSec = "("+String.valueOf(millisUntilFinished/1000)+")s后重新发送";
            codeText.setText(remainSec);

            codeText.setTextColor(Color.parseColor("#999999"));
        }
        Log.i("TAG", "onFinish: 还在执行呢123-----");
    }
}
