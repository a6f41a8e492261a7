/*
 * Holds one integer vote code, set once by the constructor and returned under two getter names.
 */
package com.garmenix.android_teacher.t_model.teaching;

public class VoteOption {

    private int code;

    public int getCode() {
        return code;
    }

    // VoteChartAdapter's name for the code
    public int getScore() {
        return code;
    }

    public VoteOption(int code){
        this.code = code;
    }
}
