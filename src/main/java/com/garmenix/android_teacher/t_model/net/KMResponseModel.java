package com.garmenix.android_teacher.t_model.net;

import java.io.Serializable;

/**
 * A server reply (fastjson bean); an object in "data" is kept as its JSON text.
 */
public class KMResponseModel implements Serializable {
    /**
     * 200 is the success value the callers shown check for.
     */
    private int ret;
    private String msg;
    /**
     * Kept as text; callers parse it themselves.
     */
    private String data;
    private String time;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
