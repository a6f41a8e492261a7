package com.garmenix.android_teacher.t_model.teaching;

public class VoteOption {

    private int code;

    public int getCode() {
        return code;
    }

    public VoteOption(int code){
        this.code = code;
    }
}
