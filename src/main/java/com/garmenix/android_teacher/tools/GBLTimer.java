/*
 * Sends a repeating heartbeat: start posts a Runnable that after 2 s sends an ImgSendData
 * heartbeat through socketManage and then reposts itself every 10 s until cancel removes it.
 */
package com.garmenix.android_teacher.tools;

import android.os.Handler;

import com.garmenix.android_teacher.SendDataModel.ImgSendData;

public class GBLTimer {
    /**
     * new Handler() binds to the Looper of the thread that first calls getInstance, and the
     * heartbeat runs on that thread; a thread with no Looper makes it throw.
     */
    private Handler handler = new Handler();
    public static GBLTimer getInstance() {
        return GBLTimer.SingletonHolder.instance;
    }
    private static class SingletonHolder {
        private static final GBLTimer instance = new GBLTimer();
    }
    private GBLTimer(){}

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            ImgSendData data = new ImgSendData(21,"Client heart",null);
            socketManage.getInstance().sendData(data.parse(), -1);
            handler.postDelayed(this, 10000);
        }
    };

    public void cancel(){
        getInstance().handler.removeCallbacks(runnable);
    }

    public void start(){
        // Calling start twice without cancel runs two chains; cancel removes every pending post of
        // the runnable, which stops both.
        getInstance().handler.postDelayed(runnable, 2000);
    }
}
