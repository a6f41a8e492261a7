/*
 * Pairs a class-mode index with a score and turns them into a display label, taking the name from
 * the static modeList by index.
 */
package com.garmenix.android_teacher.t_model.teaching;

import com.garmenix.android_teacher.tools.VoteDataManager;

import java.util.ArrayList;
import java.util.Arrays;

public class TeachMode {
    //这里定义了课堂模式的type
    private static String[] modeNames = {"仔细讲解","简单讲解","倒计时讨论","再次作答","查看小组统计图","选项挑人(第一)"
            ,"选项挑人(第二)","选项挑人(第三)","选项挑人(第四)","无需讲解"};

    public static ArrayList<String> modeList = new ArrayList<>(Arrays.asList(modeNames));

    private int mode;
    private int score;

    public int getScore() {
        return score;
    }

    public String getLabel(){
        //超出已知模式时提示更新APP
        String label= mode<modeList.size()?modeList.get(mode):"更新APP后显示";
        // Modes 5 to 8 replace the list name with a label built around the score's vote type from
        // VoteDataManager.
        if (mode == 5){
            label = "选项"+ VoteDataManager.getInstance().returnVoteScoreType(score)+"挑人";
        }
        if (mode == 6){
            label = "选项"+ VoteDataManager.getInstance().returnVoteScoreType(score)+"挑人";
        }

        if (mode == 7){
            label = "选项"+ VoteDataManager.getInstance().returnVoteScoreType(score)+"挑人";
        }

        if (mode == 8){
            label = "选项"+ VoteDataManager.getInstance().returnVoteScoreType(score)+"挑人";
        }
        return label;
    }

    public int getMode() {
        return mode;
    }

    public TeachMode(int mode, int score){
        this.mode = mode;
        this.score = score;
    }
}
