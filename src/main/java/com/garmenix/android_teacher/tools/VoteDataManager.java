/*
 * Keeps the teacher app's classroom vote state in one shared instance. Comma-separated server
 * strings for the class roster, the sign-in list, the groups and the last result are parsed into
 * VoteItem and GroupModel lists, and live votes update each member's round scores and the voted
 * counters. The roster has to be set first, because sign-in filtering, group pruning and result
 * mapping all work on gblMemberModels. The round, status and correct-answer values are also copied
 * into chart Utils statics through their setters. SharedPreferences hold the rest: a debug log
 * keyed by timestamp and capped near 1000 entries, the vote id, AI data and step, a handled flag
 * for each vote id, and the show_ai setting.
 */
package com.garmenix.android_teacher.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.github.mikephil.charting.utils.Utils;
import com.garmenix.android_teacher.Activity.KMApplication;
import com.garmenix.android_teacher.t_model.teaching.GroupModel;
import com.garmenix.android_teacher.t_model.teaching.VoteItem;
import com.garmenix.android_teacher.t_model.net.KMResponseModel;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VoteDataManager {


    /// 必须单例模式，所有数据全都存入
    private static VoteDataManager instance;

    public boolean needShowAIView = false;         // 是否显示 AI 模块

    public String currentVoteId;                   // 当前投票的ID
    /**
     * currentNum and totalVoteNum are raised and reset together in every method here, counting the
     * members who have voted in the current round.
     */
    public int currentNum;                         // 已经投票人数
    public int totalVoteNum;                       // 当前评分人数
    /**
     * Starts as the roster header count and is replaced by the number of signed-in members when a
     * sign-in filter is applied.
     */
    public int memberNum;                          // 总的投票人
    public int groupNum;                           // 小组数
    public boolean action_202_tag = false;         // 第一次 需要设置AI
    public boolean needRefresh = false;            // 更新数据
    // 阅卷评分  使用 A B C  计分方式   在线评分 ， 0/1/2/3
    // A B C  数据存储和 在线评分 是相反的
    final String chars[] = {"A", "B", "C","D","E","F","G","H","I"};
    /**
     * Both tables are indexed by score minus one, so only scores 1 to 9 have a label;
     * returnVoteScoreType reads nums when resultType is 0 and chars otherwise.
     */
    final String nums[] = {"1","2","3","4","5","6","7","8","9"};

    // 数据
    // 签到模型
    public ArrayList<String> signModels = new ArrayList<String>();
    public ArrayList<GroupModel> gblGroupModels = new ArrayList<GroupModel>();
    public ArrayList<VoteItem> gblMemberModels = new ArrayList<VoteItem>();
    public int  voteTime = 0;                       // 投票时间   0 未投票  1  第一次  2 第二次  3 第三次
    public int  voteStatus = -1;
    /**
     * Any value other than 0, including -1 after resetData, makes handleVoteScoreType read scores
     * as letters.
     */
    public int resultType = -1;                    // 0 在线评分   有些类型的 使用1  2  3  来评分
    public int correct = 0;                         // 控制  是否显示 标准答案
    public int classType = 0;
    public boolean onlySign = false;                // 是都进行了签到
    public boolean handle_action = false;           // 当前投票是否已处理过 AI

    private String class_info;                      // 班级的数据
    private String group_info_str;                  // 分组信息
    private String sign_info_str;                   // 签到信息
    /**
     * Kept even when no roster is loaded, so setClass_info can apply it again to the newly built
     * member list.
     */
    private String connect_last_Result_Str;         // 最后联网的结果 ， 记录 which  state   score*score*score  currentVoteID
    private boolean show_ai = true;                 // 应用本身配置 ， 是否显示 AI 模块

    private static final String devLogs = "devLogs";    // 设备内部存储的调试日志

    private VoteDataManager() {

    }

    /**
     * On first creation the show_ai value is read from the "config" preferences with a default of
     * true, then written back through setShow_ai.
     */
    public static VoteDataManager getInstance() {
        if (instance == null) {
            instance = new VoteDataManager();

            SharedPreferences sharedPreferences = KMApplication.getAppContext().getSharedPreferences("config", Context.MODE_PRIVATE);

            boolean show_ai = sharedPreferences.getBoolean("show_ai", true);
            instance.setShow_ai(show_ai);
        }
        return instance;
    }

    public void setClass_info(String results) {
        // Base64.decode throws IllegalArgumentException on malformed input, before any state is
        // reset.
        byte[] decode = Base64.decode(results, Base64.DEFAULT);

        // If the encoding exception is caught, the empty string is kept and the memberNum = 0
        // branch runs.
        String decoded = "";
        try {
            decoded = new String(decode, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        class_info = decoded;

        // 进行数据初始化
        gblMemberModels.clear();
        currentNum = 0;
        totalVoteNum = 0;
        setVoteTime(0);
        setVoteStatus(-1);
        handle_action = false;

        if (class_info.length() > 0) {
            // Layout is count, one entry per member, one more item, then classType; the loop skips
            // the first item and the last two. Example: "2,s1=Ann=g1=c1=0,s2=Bob=g2=c1=1,x,3"
            // gives memberNum 2, classType 3 and members s1 and s2.
            String[] items = class_info.split(",");
            memberNum = Integer.parseInt(items[0]);
            classType = Integer.parseInt(items[items.length - 1]);
            // 全都部数据模型化
            for (int i = 1; i < items.length - 2; i++) {
                String s = items[i];
                // Each member entry needs at least five "="-separated fields, or indexing throws
                // ArrayIndexOutOfBoundsException.
                String[] memberFields = s.split("=");
                VoteItem model = new VoteItem();
                model.setStudentId(memberFields[0]);     // 学号
                model.setName(memberFields[1]);          // 姓名
                model.setGroupId(memberFields[2]);       // 小组号
                model.setClassId(memberFields[3]);       // 班级ID
                model.setSignTag(memberFields[4]);       // 签到表示
                gblMemberModels.add(model);

            }
            // Maps the stored last result onto the members just built, which also restores the
            // round, status and counters.
            if(connect_last_Result_Str != null && connect_last_Result_Str.length() > 0){
                setConnect_last_Result_Str(connect_last_Result_Str);
            }

        } else {
            memberNum = 0;
        }
    }

    public String getClass_info() {
        return class_info;
    }


    public String getSign_info_str() {
        return sign_info_str;
    }

    public void setSign_info_str(String sign_info_str) {
        this.sign_info_str = sign_info_str;
        // 是否签到   签到的成员 ， 班级ID     利用签到进行一次分组
        String[] strItems = sign_info_str.split(",");
        String signTag = strItems[0];
        String signNum = strItems[1];

        // 清空 已经签到的id 数组
        signModels.clear();
        // A non-numeric count throws NumberFormatException; with a count of 0 or less, signModels
        // stays empty and the roster is not filtered.
        int signNum2 = Integer.valueOf(signNum);
        if (signNum2 > 0) {
            // 有人签到
            onlySign = signTag.equals("1");
            // 才组装
            for (int i = 2; i < strItems.length; i++) {
                String s = strItems[i];
                signModels.add(s);
            }
            if( signModels.size() > 0 && onlySign ){
                // 确实发生的签到
                // 重组数据源
                ArrayList<VoteItem> voteItems = new ArrayList<>();
                for (String singId : signModels) {
                    for(int i = 0 ; i < gblMemberModels.size() ; i ++){
                        VoteItem memberModel = gblMemberModels.get(i);
                        String keyId = memberModel.getStudentId();
                        if (keyId.equals(singId)) {
                            voteItems.add(memberModel);
                            break;
                        }
                    }
                }
                // 清空  新的数据入列
                gblMemberModels.removeAll(gblMemberModels);
                gblMemberModels.addAll(voteItems);
                memberNum = gblMemberModels.size();
                // 更改  gblGroupModels
                handleSignGroupInfo();
            }
        } else {
            // 没有人签到
            /// 不需要处理
            onlySign = false;
        }
    }

    public String getGroup_info_str() {
        return group_info_str;
    }

    /**
     * Layout is "groupId=...,groupId=..."; only the part before "=" is used, and names come from
     * position, so the third entry becomes 小组3.
     */
    public void setGroup_info_str(String group_info_str) {
        this.group_info_str = group_info_str;
        gblGroupModels.clear();
        if (group_info_str.length() > 0) {
            String[] info_str = group_info_str.split(",");
            groupNum = info_str.length;
            for (int i = 0; i < info_str.length; i++) {
                String[] groupItems = info_str[i].split("=");
                GroupModel groupModel = new GroupModel();
                groupModel.setGroupId(groupItems[0]);
                groupModel.setGroupName("小组" + (i + 1));
                gblGroupModels.add(groupModel);
            }
            ///// 存在  设计时 需要进行一次 分组
            if( signModels.size() > 0 && onlySign ){
                // 产生了签到  需要重组数据
                handleSignGroupInfo();
            }
        } else {
            // 没有数据
            groupNum = 0;
        }
    }


    public int getVoteTime() {
        return voteTime;
    }

    public void setVoteTime(int voteTime) {
        // Also copied into Utils.voteTime, so the round must change only through this setter.
        Utils.voteTime = voteTime;
        this.voteTime = voteTime;
    }

    public int getVoteStatus() {
        return voteStatus;
    }

    // -1  默认 未发起投票  0 第几次  暂停        1   第几次 开始
    public void setVoteStatus(int voteStatus) {
        // Also copied into Utils.voteStatus, so the status must change only through this setter.
        Utils.voteStatus = voteStatus;
        this.voteStatus = voteStatus;

    }

    public int getCorrect() {
        return correct;
    }

    public void setCorrect(int correct) {
        // Also copied into Utils.correctOption, so this flag must change only through this setter.
        Utils.correctOption = correct;
        this.correct = correct;

    }


    public String getConnect_last_Result_Str() {
        return connect_last_Result_Str;
    }

    /// 从班级信息中获取 状态信息
    public void setConnect_last_Result_Str(String connect_last_Result_Str) {
        this.connect_last_Result_Str = connect_last_Result_Str;
        // 将  得分数据 拆分  然后进行  映射列表评分项目数据
        if( gblMemberModels.size() > 0){

            // 先全都置 0
            for (VoteItem gblMemberModel : gblMemberModels) {
                gblMemberModel.setFirstScore(0);
                gblMemberModel.setSecondScore(0);
                gblMemberModel.setThirdScore(0);
            }
            // 再渲染数据
            // 投票是第几次 2 。   vote_status = 0/1
            // 		// 组装数据 学号=vote_score*score 学号=vote_score*score

            if( connect_last_Result_Str.length() > 0){
                String[] strings = connect_last_Result_Str.split(",");
                setVoteTime(Integer.parseInt(strings[0]));
                setVoteStatus(Integer.parseInt(strings[1]));
                String scoreStr = strings[2];
                currentVoteId = strings[3];
                // 通过本地缓存 判断 当前投票是否已处理过
                VoteDataManager.getInstance().handle_action = VoteDataManager.getInstance().getAiHandle(VoteDataManager.getInstance().currentVoteId);
                // 先获取 总的评分
                String[] scoreItems = scoreStr.split("\\+");

                // The counts start from 0 like the scores above, so each entry is counted once.
                currentNum = 0;
                totalVoteNum = 0;
                for (int i = 0; i < scoreItems.length; i++) {
                    String meberScroe = scoreItems[i];
                    handleMeberScore(i,meberScroe);
                }
            }else {
                setVoteTime(0);
                setVoteStatus(-1);
                currentNum = 0;
                totalVoteNum = 0;
            }
        }
    }

    /**
     * Parses one "id=s1*s2*s3" entry onto the matching member and counts it if that member's score
     * for the current round is nonzero.
     */
    private void handleMeberScore(int i,String scoreStr) {
        String[] voteItem = scoreStr.split("=");
        String scores = voteItem[1];
        String member_id = voteItem[0];
        String[] scoreItems = scores.split("\\*");
        //  vote_score*score*score
        // 取出 具体元素进行赋值
        VoteItem member = null;
        // There is no break, so if ids repeat, the last matching member is used.
        for (VoteItem gblMemberModel : gblMemberModels) {
            String id = gblMemberModel.getStudentId();
            if (member_id.equals(id)) {
                member = gblMemberModel;
            }
        }
        // Ids not in the roster are ignored and not counted.
        if (member == null) return;
        member.setFirstScore(handleVoteScoreType(scoreItems[0]));
        // 如果存在
        if( scoreItems.length > 1){
            member.setSecondScore(handleVoteScoreType(scoreItems[1]));
            if( scoreItems.length > 2 ){
                member.setThirdScore(handleVoteScoreType(scoreItems[2]));
            }
        }

        // 然后计算 已经投票人数   currentNum
        // 如果是第几次投票 对应第几次｜｜ 必然 结束
        // 先取出 第几次投票  自身进行运算
        int vote_time = voteTime;
        if( vote_time == 1){
            // 第一次投票分数是 vote_one
            if(member.getFirstScore() > 0){
                currentNum  = currentNum + 1;
                totalVoteNum = totalVoteNum + 1 ; ;
            }
        }else if( vote_time == 2){
            if(member.getSecondScore() > 0){
                currentNum  = currentNum + 1;
                totalVoteNum = totalVoteNum + 1 ; ;
            }
        }else if( vote_time == 3 ){
            if(member.getThirdScore() > 0){
                currentNum  = currentNum + 1;
                totalVoteNum = totalVoteNum + 1 ; ;
            }
        }
    }

    // 阅卷A.B.C 需要映射
    public int handleVoteScoreType(String scrore) {
        // 如果是  从transcation 返回的0  直接返回0
        int scoreNum = 0;
        if (scrore.equals("0")) {
            return 0;
        } else {
            if (resultType == 0) {
                // 在线评分
                scoreNum = Integer.parseInt(scrore);
            } else {
                // A B C  D  E  FGH 评分 需要映射   单个score  为 “A”  字符串转化成 数字 A-64 == 1
                char charScore = scrore.charAt(0);
                // A  == 65      65 - 64  = 1
                scoreNum = charScore - 64;
            }
        }

        return scoreNum;
    }

    // 将评分的数字 映射为 字符
    public String returnVoteScoreType(int scoreNum) {

        // 启用了 在线评分   才会使用 123
        if (resultType == 0) {
            if( scoreNum > 0){
                // 在线评分          Index = Score  - 1
                return nums[scoreNum -1];
            }else {
                return "";
            }
        } else {
            // A == 65    66 - 64 = 2
            if( scoreNum > 0){
                return chars[scoreNum - 1];
            }else {
                return "";
            }
        }
    }



    /// 重组小组数据 ， 更具 签到学生名单
    private void handleSignGroupInfo(){
        ArrayList<GroupModel> group_info_model = new ArrayList<>();
        //  gblMemberModels  - -》 gblGroupModels

        for (GroupModel group : gblGroupModels) {
            String model_id = group.getGroupId();

            // 如果存在本小组
            for(int i = 0 ; i < gblMemberModels.size() ; i ++){
                VoteItem voteItem = gblMemberModels.get(i);
                String group_id = voteItem.getGroupId();
                if( group_id.equals(model_id)){
                    // 存在改 小组
                    group_info_model.add(group);
                    break;
                }
            }
        }


        if( group_info_model.size() > 0  ){
            // 清空数据
            gblGroupModels.removeAll(gblGroupModels);
            gblGroupModels.addAll(group_info_model);
            groupNum = gblGroupModels.size();
        }
    }

    /**
     * Applies one live vote "id=score" to the current round. Example: in round 2 with s1's second
     * score at 0, "s1=B" stores 2 and raises both counters; a later "s1=C" stores 3 and leaves the
     * counters as they are.
     */
    public void addVoteData(String data){

        String[] items = data.split("=");
        String member_id = items[0];
        int score = handleVoteScoreType(items[1]);

        for (VoteItem gblMemberModel : gblMemberModels) {
            String gbleId = gblMemberModel.getStudentId();
            int i = 0;
            if( member_id.equals(gbleId)){
                if( voteTime == 1){
                    i = gblMemberModel.getFirstScore();
                    gblMemberModel.setFirstScore(score);
                }else if( voteTime == 2){
                    i = gblMemberModel.getSecondScore();
                    gblMemberModel.setSecondScore(score);
                }else{
                    i = gblMemberModel.getThirdScore();
                    gblMemberModel.setThirdScore(score);
                }
                // Counters rise only when the previous score was 0, so a changed vote is not
                // counted twice.
                if( i == 0 ){
                    currentNum = currentNum + 1 ;
                    totalVoteNum = totalVoteNum + 1 ;
                }
                break;
            }


        }
    }

    /**
     * Starts a fresh first round in the running state (status 1) and keeps the roster and groups.
     */
    public void clearVoteData(){
        currentNum = 0;
        totalVoteNum = 0;
        setVoteTime(1);
        setVoteStatus(1);
        for (VoteItem gblMemberModel : gblMemberModels) {
            gblMemberModel.setFirstScore(0);
            gblMemberModel.setSecondScore(0);
            gblMemberModel.setThirdScore(0);
        }
    }

    /// 重置数据
    public void resetData(){

        gblMemberModels.clear();
        onlySign = false;
        currentNum = 0;
        totalVoteNum = 0;
        setVoteTime(0);
        setVoteStatus(-1);
        handle_action = false;
        setCorrect(0);
        class_info = "";
        group_info_str = "";
        connect_last_Result_Str =  "";
        memberNum = 0;
        groupNum = 0;
        gblGroupModels.clear();
        resultType = -1;
    }

    // 发送存储记录
    public void addLog(String code,String data){

        if( Business.isApkInDebug(KMApplication.getAppContext())){
            Log.e("TAG", "addLog: " +code + "------" + data);
        }

        SharedPreferences config = KMApplication.getAppContext().getSharedPreferences(devLogs, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = config.edit();
        long timeMs = System.currentTimeMillis();
        String time = String.valueOf(timeMs);

        KMResponseModel responseModel = new KMResponseModel();
        // A non-numeric code throws NumberFormatException, and nothing is stored.
        responseModel.setRet(Integer.parseInt(code));
        responseModel.setData(data == null ? "" : data);
        responseModel.setTime(Business.timeToStringYMDHMS(timeMs));

        // Two entries written in the same millisecond share a key, so the later one replaces the
        // earlier.
        edit.putString(time,JSON.toJSONString(responseModel));
        edit.apply();
    }

    /**
     * Returns the logs oldest first and deletes the oldest entries beyond 1000.
     */
    public ArrayList<KMResponseModel> getAllLog(){
        SharedPreferences config = KMApplication.getAppContext().getSharedPreferences(devLogs, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = config.edit();
        Map<String, ?> all = config.getAll();
        ArrayList<KMResponseModel> list = new ArrayList<>();
        Set<String> stringKeySet = all.keySet();
        List<String> stringList = Arrays.asList(stringKeySet.toArray(new String[stringKeySet.size()]));
        ArrayList<Long> arrayList = new ArrayList<>();
        // Timestamps are collected only on API 24 and above; below that arrayList stays empty, so
        // nothing is trimmed and the list returned is empty.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            // 支持 排序 时间戳
            for(int i = 0; i < stringList.size(); i ++){
                long aLong = Long.parseLong(stringList.get(i));
                arrayList.add(aLong);
            }
            Collections.sort(arrayList);
        }
        // 1000 以前的数据
        int diff = arrayList.size() - 1000 ;
        if( diff > 0){
            // 超过 1k 的日志 都需要清除掉
            while (diff > 0){
                edit.remove(String.valueOf(arrayList.get(diff-1)));
                diff--;
            }
            edit.apply();
        }

        // Reads from the getAll snapshot taken before the removals, so the trimmed entries still
        // appear in this returned list.
        for (Long timeItem: arrayList) {
            String itemData = (String) all.get(String.valueOf(timeItem));
            list.add(JSON.parseObject(itemData,KMResponseModel.class));

        }
        return list;
    }

    public void removeAllLog(){
        SharedPreferences config = KMApplication.getAppContext().getSharedPreferences(devLogs, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = config.edit();
        edit.clear();
        edit.apply();
    }

    /**
     * Stored in the same "config" file as show_ai and the AI data; getVoteId returns "" when
     * nothing is saved.
     */
    public void saveVoteId(String vote_id){
        SharedPreferences config = KMApplication.getAppContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = config.edit();
        edit.putString("vote_id",vote_id);
        edit.apply();
    }

    public String getVoteId(){
        SharedPreferences config = KMApplication.getAppContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        String vote_id = config.getString("vote_id", "");
        return vote_id;

    }

    public void removeVoteId(){
        SharedPreferences config = KMApplication.getAppContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = config.edit();
        edit.remove("vote_id");
        edit.apply();

    }

    public void removeAiData(){
        SharedPreferences config = KMApplication.getAppContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = config.edit();
        edit.remove("ai_data");
        edit.apply();
    }
    /**
     * Returns "" when no AI data is saved.
     */
    public String getAiData(){
        SharedPreferences config = KMApplication.getAppContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        String ai_data = config.getString("ai_data", "");
        return ai_data;
    }

    // 保存 ai数据
    public void saveAiData(String data){
        SharedPreferences config = KMApplication.getAppContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = config.edit();
        edit.putString("ai_data",data);
        edit.apply();
    }

    /**
     * Marks a vote id as handled with the value "1" in the separate "aiHandle" file; getAiHandle
     * treats any non-empty value as handled.
     */
    public void saveAiHandle(String vote_id){
        SharedPreferences config = KMApplication.getAppContext().getSharedPreferences("aiHandle", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = config.edit();
        edit.putString(vote_id,"1");
        edit.apply();
    }

    public void removeAiHandle(String vote_id){
        SharedPreferences config = KMApplication.getAppContext().getSharedPreferences("aiHandle", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = config.edit();
        edit.remove(vote_id);
        edit.apply();
    }

    public boolean getAiHandle(String vote_id){
        SharedPreferences config = KMApplication.getAppContext().getSharedPreferences("aiHandle", Context.MODE_PRIVATE);
        String tag = config.getString(vote_id, "");
        return tag.length() > 0;
    }

    public boolean isShow_ai() {
        return show_ai;
    }

    /**
     * Updates the field and persists the value, and getInstance relies on this to store the loaded
     * setting again.
     */
    public void setShow_ai(boolean show_ai) {
        this.show_ai = show_ai;
        SharedPreferences config = KMApplication.getAppContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = config.edit();
        edit.putBoolean("show_ai",show_ai);
        edit.apply();
    }


    public void saveAiStep(int step){
        SharedPreferences config = KMApplication.getAppContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = config.edit();
        edit.putInt("ai_step",step);
        edit.apply();

    }

    /**
     * Returns 0 when no step has been saved.
     */
    public int getAiStep(){
        SharedPreferences config = KMApplication.getAppContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        int aiNeedstep = config.getInt("ai_step",0);
        return aiNeedstep;
    }
    public void removeAiStep(){
        SharedPreferences config = KMApplication.getAppContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = config.edit();
        edit.remove("ai_step");
        edit.apply();
    }

}
