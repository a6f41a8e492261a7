/*
 * Teacher-side vote screen that shows one chart page per group in a horizontally snapping list,
 * kept in step with a strip of group chips. Button taps, chip choices and popup choices go out
 * through the socketManage singleton as numbered control messages. Numbered server reports come
 * back through recieveServerActiveReport and redraw the charts, popups and AI panel. Vote status,
 * correct answer, round number (voteTime) and the stored AI decision and step live in the
 * VoteDataManager singleton, which every method reads and writes. The groupAdapter's selected
 * position decides which chart page counts as current, and getCurrentViewHolder relies on it.
 */
package com.garmenix.android_teacher.Activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;

import com.github.mikephil.charting.utils.Utils;
import com.garmenix.android_teacher.R;
import com.garmenix.android_teacher.Activity.Login.KMTabBarView;
import com.garmenix.android_teacher.adapters.VoteChartAdapter;
import com.garmenix.android_teacher.adapters.VoteOptionAdapter;
import com.garmenix.android_teacher.t_model.net.KMResponseCallback;
import com.garmenix.android_teacher.t_model.net.KMResponseModel;
import com.garmenix.android_teacher.t_model.teaching.GroupModel;
import com.garmenix.android_teacher.t_model.teaching.OptionTable;
import com.garmenix.android_teacher.t_model.teaching.TeachMode;
import com.garmenix.android_teacher.t_model.teaching.VoteItem;
import com.garmenix.android_teacher.tools.KMActivityManage;
import com.garmenix.android_teacher.tools.KMToastUtils;
import com.garmenix.android_teacher.tools.NetManager;
import com.garmenix.android_teacher.tools.VoteDataManager;
import com.garmenix.android_teacher.tools.VoteViewLayoutManager;
import com.garmenix.android_teacher.tools.socketManage;
import com.garmenix.android_teacher.views.AICtrlView;
import com.garmenix.android_teacher.views.AiTipsPopView;
import com.garmenix.android_teacher.views.GroupNameSelectedPopView;
import com.garmenix.android_teacher.views.KMConfrimPopView;
import com.garmenix.android_teacher.views.KMTextDiplayBGView;
import com.garmenix.android_teacher.views.PickMemberPopView;
import com.garmenix.android_teacher.views.RightAnwserOptionPopView;
import com.garmenix.android_teacher.views.TimeSelectePopView;
import com.garmenix.android_teacher.views.VoteRecylerView;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.util.XPopupUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import skin.support.content.res.SkinCompatResources;

/**
 * Of the BaseActivity socket callbacks overridden below, only the report callback adds behaviour;
 * connectStatus, sendingStatus and tcpconnectedFailure just delegate.
 */
public class VoteActivity extends BaseActivity {

    /*views*/
    TextView titleText;
    /**
     * Shown in place of the chart list and footer when updateListVisibility finds nothing to
     * display.
     */
    LinearLayout emptyLayout;//空的列表
    /**
     * Built on the same groupList as groupAdapter, so chart page i always belongs to group chip i.
     */
    VoteChartAdapter voteAdapter;
    /**
     * One page per group, paged horizontally and snapped by a LinearSnapHelper set up in onCreate.
     */
    VoteRecylerView voteRecyclerView;//统计列表
    /**
     * Opens the group picker only while voteStatus is 0; updateTitleColor sets its text colour
     * from the same status.
     */
    TextView groupSwitchView;//切换 【全班统计】等
    RecyclerView groupRecycler;//分组列表
    /**
     * Its selected position is the page index that getCurrentViewHolder and selectGroup work from.
     */
    VoteOptionAdapter groupAdapter;
    LinearLayout footerLayout;
    private AICtrlView aiCtrlView;

    /**
     * Its background is reloaded from the skin resources on every onResume.
     */
    KMTextDiplayBGView backgroundView;
    /*views*/

    /*Layouts*/
    LinearLayoutManager groupLayoutManager;
    /**
     * Holds a VoteViewLayoutManager, whose page-change callback drives the chip selection.
     */
    LinearLayoutManager voteLayoutManager;
    /*Layouts*/

    //判断是否是竖屏
    private boolean isPortrait = true;//默认是竖屏
    /**
     * Read from the "isDefine" extra, false when absent; onActionClick uses it to choose between
     * local handling and sending code 41, and it is passed on to the camera screen.
     */
    private boolean isDefine = false;
    /**
     * Lets the first onResume skip refreshAiView, because onCreate already posts one.
     */
    private boolean isFirstResume = true;
    /**
     * True when the next back press only arms the exit; a 2000 ms timer sets it back to true.
     */
    boolean canBackExit = true;
    /**
     * Set true by reports 46 and 201, false by report 47, and handed to updateListVisibility on
     * every resume.
     */
    boolean forceVisible = false;

    /*弹框*/
    GroupNameSelectedPopView groupNamePopView;
    /**
     * Each popup field stays null until its popup is first built, and dismissPopups skips null
     * fields.
     */
    PickMemberPopView pickMemberPopView;
    TimeSelectePopView timeSelectPopView;
    RightAnwserOptionPopView rightAnswerPopView;

    /*弹框*/

    /*Datas*/
    ArrayList<GroupModel> groupList;
    /*Datas*/


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote);
        // isPortrait is worked out once here and later passed to the camera screen as
        // "is_portrait".
        updateScreenOrientation();

        //申请后台运行
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // isIgnoringBatteryOptimizations and the settings action it leads to exist only from
            // API 23 (M), hence the version check.
            if(!isIgnoringBatteryOptimizations())  //如果没有加入白名单
            {
                requestIgnoreBattery();
            }
        }



        Intent intent =getIntent();
        String ip=intent.getStringExtra("ip");
        String port=intent.getStringExtra("port");
        isDefine =intent.getBooleanExtra("isDefine",false);

        ImageView disconnectBtn = findViewById(R.id.disconnect_btn);
        disconnectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a confirmed answer tears down the connection; cancelling leaves everything
                // as it was.
                BasePopupView popView = new KMConfrimPopView(VoteActivity.this, "要断开与PC的连接吗？", new KMConfrimPopView.ConfirmResultListener() {
                    @Override
                    public void onResult(boolean isConfirm) {
                        if (isConfirm){
                            exitToFirstActivity();
                        }
                    }
                });
                XPopup.Builder builder = new XPopup.Builder(VoteActivity.this);
                // Outside taps and the back key do not close this dialog, so the teacher has to
                // answer it.
                builder.dismissOnTouchOutside(Boolean.FALSE);
                builder.dismissOnBackPressed(Boolean.FALSE);
                builder.hasStatusBar(false);
                builder.hasNavigationBar(false);
                builder.asCustom(popView);
                popView.show();
            }
        });

        backgroundView = findViewById(R.id.bg_view);
        emptyLayout = findViewById(R.id.empty_layout);
        titleText = findViewById(R.id.title_content);
        footerLayout = findViewById(R.id.footer_layout);
        voteRecyclerView = findViewById(R.id.vote_recyclerview);
        KMTabBarView tabBarView = findViewById(R.id.tab_bar_view);
        // Tab 1 opens the camera screen and tab 2 the user screen, both with request code 1, so
        // onActivityResult runs when they return; any other position does nothing here.
        tabBarView.setListener(new KMTabBarView.TabSelectListener() {
            @Override
            public void onTabSelected(int position) {
                if (position == 1) {
                    Intent intent = new Intent(VoteActivity.this, cameraActivity_new.class);
                    intent.putExtra("isDefine", isDefine);
                    intent.putExtra("is_portrait", isPortrait);
                    startActivityForResult(intent, 1);
                } else if (position == 2) {
                    Intent userIntent = new Intent(VoteActivity.this, UserActivity.class);
                    userIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivityForResult(userIntent,1);
                }
            }
        });
        groupSwitchView =  findViewById(R.id.group_switch_view);
        groupSwitchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any status other than 0 returns silently, so groups can only be switched while
                // voteStatus is 0.
                if (VoteDataManager.getInstance().voteStatus != 0){
                    return;
                }
                // Names are collected in adapter order, so the index the popup returns is also the
                // groupList and page index.
                java.util.List<GroupModel> optionArr = groupAdapter.getVoteOptions();
                ArrayList<String> dataArr = new ArrayList<>();
                for (GroupModel option :optionArr) {
                    dataArr.add(option.getName());
                }

                groupNamePopView = new GroupNameSelectedPopView(VoteActivity.this, "切换统计信息", groupAdapter.getSelectedPosition(), dataArr, new VoteOptionAdapter.ItemSelectListener() {
                    @Override
                    public void onItemSelected(int currentPosition) {
                        // Moves to the page with animation and then sends the index as text with
                        // code 43; picking the third entry sends "2".
                        selectGroup(currentPosition,true);
                        socketManage.getInstance().sendCtrlMessage(String.valueOf(currentPosition), 43, null);
                    }
                });

                XPopup.Builder builder = new XPopup.Builder(VoteActivity.this);
                builder.dismissOnTouchOutside(Boolean.FALSE);
                builder.dismissOnBackPressed(Boolean.FALSE);
                builder.asCustom(groupNamePopView);
                groupNamePopView.show();
            }
        });
        groupRecycler = findViewById(R.id.group_list_recycler);
        groupList = new ArrayList<>();
        // Position 0 is always a synthetic whole-class entry with value "0", so group k of
        // gblGroupModels sits at position k + 1.
        GroupModel groupModel_all = new GroupModel();
        groupModel_all.setName("全班统计");
        groupModel_all.setValue("0");
        groupList.add(groupModel_all);
        groupList.addAll(VoteDataManager.getInstance().gblGroupModels);//插入班级
        groupAdapter = new VoteOptionAdapter(groupList, 0);
        // This override always allows horizontal scrolling of the chip strip.
        groupLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false){
            @Override
            public boolean canScrollHorizontally() {
                return true;
            }
        };
        groupRecycler.setLayoutManager(groupLayoutManager);
        groupRecycler.setAdapter(groupAdapter);
        // A chip tap does the same as a choice in the group popup: select with animation and send
        // code 43.
        groupAdapter.setChangeListener(new VoteOptionAdapter.ItemSelectListener() {
            @Override
            public void onItemSelected(int currentPosition) {
                selectGroup(currentPosition,true);
                socketManage.getInstance().sendCtrlMessage(String.valueOf(currentPosition), 43, null);
            }
        });
        
        voteAdapter = new VoteChartAdapter(groupList, new VoteChartAdapter.VoteActionListener() {
            @Override
            public void showScoreDetails(ArrayList<ArrayList<Integer>> data) {
                // The picked member's position and the score type from handleVoteScoreType(title)
                // go out as "position=type" with code 44.
                pickMemberPopView = new PickMemberPopView(VoteActivity.this, data, new PickMemberPopView.MemberPickListener() {
                    @Override
                    public void onMemberPicked(int position, String title) {
                        socketManage.getInstance().sendCtrlMessage(String.valueOf(position) + "=" + String.valueOf(VoteDataManager.getInstance().handleVoteScoreType(title)), 44, null);
                    }
                });

                XPopup.Builder builder = new XPopup.Builder(VoteActivity.this);
                builder.dismissOnTouchOutside(Boolean.FALSE);
                builder.dismissOnBackPressed(Boolean.FALSE);
                builder.asCustom(pickMemberPopView);
                pickMemberPopView.show();
            }

            @Override
            public void onActionClick() {
                // With isDefine, the vote is ended locally: status back to 0, jump to the
                // whole-class page without animation, answer popup if no answer is stored, AI
                // panel hidden. Without it, an empty code 41 is sent and the screen waits for
                // server reports.
                if (isDefine){
                    VoteDataManager.getInstance().setVoteStatus(0);
                    selectGroup(0,false);

                    if (VoteDataManager.getInstance().correct == 0){
                        showRightAnswerPopup(0);
                    }
                    aiCtrlView.resetButtonLayout();
                    aiCtrlView.setVisibility(View.INVISIBLE);
                    updateTitleColor();
                } else {
                    socketManage.getInstance().sendCtrlMessage("", 41, null);
                }
            }

            //将当前点击的选项发送出去
            @Override
            public void onItemSelected(int option) {
                // Sends "selectedGroup=option" with code 53; option 3 picked on group 1 sends
                // "1=3".
                socketManage.getInstance().sendCtrlMessage(String.valueOf(groupAdapter.getSelectedPosition()) + "=" + String.valueOf(option), 53, null);
            }

            @Override
            public void onRemindClick(int correctOption) {
                // The argument is not used; the popup opens preselected with the stored correct
                // answer.
                showRightAnswerPopup(VoteDataManager.getInstance().correct);
            }
        });
        voteLayoutManager = new VoteViewLayoutManager(this, RecyclerView.HORIZONTAL, false, new VoteViewLayoutManager.VotePageChangeLisentener() {
            @Override
            public void pageChange(int currentIndex) {
                // A swiped page moves the chip selection and centres it, but unlike a chip tap it
                // sends no socket message.
                groupAdapter.setSelectedPosition(currentIndex);
                groupAdapter.notifyDataSetChanged();
                centerItem(currentIndex);
            }
        });
        voteRecyclerView.setLayoutManager(voteLayoutManager);
        voteRecyclerView.setAdapter(voteAdapter);
        new LinearSnapHelper().attachToRecyclerView(voteRecyclerView);

        aiCtrlView = findViewById(R.id.ai_view);

        // Posted so it runs once the view has been laid out; the first onResume skips its own
        // refresh for this reason.
        aiCtrlView.post(new Runnable() {
            @Override
            public void run() {
                refreshAiView();
            }
        });

        aiCtrlView.setClickLisentener(new AICtrlView.ActionListener() {
            @Override
            public void onItemClicked(TeachMode model) {
                // Mode 3 sends code 48. Mode 4 jumps to the whole class and sends "0" with code
                // 55. Mode 2 completes only after a time is picked. Modes 5 to 8 send
                // "voteTime=score" with code 54 (round 2, score 3 gives "2=3"). Every other mode
                // just completes the step.
                if (model.getMode() == 3) {
                    socketManage.getInstance().sendCtrlMessage("", 48, null);

                    onAiStepDone();
                } else if (model.getMode() == 4) {
                    // 全班统计
                    selectGroup(0, true);
                    socketManage.getInstance().sendCtrlMessage("0", 55, null);

                    onAiStepDone();
                } else if (model.getMode() == 2) {
                    // 时间选择，选定时间后才算完成该步骤
                    timeSelectPopView = new TimeSelectePopView(VoteActivity.this, new TimeSelectePopView.TimeSelectCallback() {
                        @Override
                        public void onTimeSelected(String time) {
                            socketManage.getInstance().sendCtrlMessage(time, 42, null);
                            onAiStepDone();
                        }
                    });

                    XPopup.Builder builder = new XPopup.Builder(VoteActivity.this);
                    // Unlike the other popups this one closes on an outside tap, and then the step
                    // stays open because onAiStepDone is never reached.
                    builder.dismissOnTouchOutside(Boolean.TRUE);
                    builder.dismissOnBackPressed(Boolean.FALSE);
                    builder.asCustom(timeSelectPopView);
                    timeSelectPopView.show();
                } else if (model.getMode() == 5
                        || model.getMode() == 6
                        || model.getMode() == 7
                        || model.getMode() == 8) {
                    // 加分模式
                    socketManage.getInstance().sendCtrlMessage(String.valueOf(VoteDataManager.getInstance().voteTime)+ "=" + String.valueOf(model.getScore()), 54,null);

                    onAiStepDone();
                } else {
                    onAiStepDone();
                }
            }

            @Override
            public void onAdvanceBlocked() {//该按钮不能点击时触发
                showAiTips("AI决策建议需依序执行");
            }
        });



        // Sets the start state: title colour for the current status and list visibility without
        // chart animation.
        updateTitleColor();
        updateListVisibility(false,true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skin colours and background are fetched on every resume, and the chart library's static
        // Utils text colours are set from them before notifyDataSetChanged below rebinds the
        // charts.
        backgroundView.setBackground(SkinCompatResources.getDrawable(VoteActivity.this,R.drawable.vote_bg));
        Utils.titleTextColor = SkinCompatResources.getColor(VoteActivity.this,R.color.vote_detail_color);
        Utils.descriptionTextColor = SkinCompatResources.getColor(VoteActivity.this,R.color.vote_other_text_color);

        // updateDate false, so the jump to page 0 inside is not animated.
        updateListVisibility(forceVisible,false);

        updateTitleColor();

        voteAdapter.notifyDataSetChanged();

        //首次进入时由onCreate刷新AI视图
        if (!this.isFirstResume) {
            refreshAiView();
        }
        this.isFirstResume = false;

        // needRefresh is cleared at the start of every server report; if it is still true on
        // resume, open popups and the AI view are closed.
        if (VoteDataManager.getInstance().needRefresh == true){
            dismissPopups();
        }
    }

    /**
     * Handles one numbered server report, then always asks the current page to refresh its
     * visibility. Unknown codes only reach that final step.
     */
    @Override
    public void recieveServerActiveReport(String result, int report) {
        super.recieveServerActiveReport(result, report);

        VoteDataManager.getInstance().needRefresh = false;
        // The holder is taken before any branch calls selectGroup, so it is the page that was
        // current when the report arrived.
        VoteChartAdapter.VoteViewHolder viewHolder = getCurrentViewHolder();
        
        // Report 46 closes the popups, clears handle_action and the stored answer, forces the list
        // visible and hides the AI panel.
        if (report == 46){

            dismissPopups();

            VoteDataManager.getInstance().handle_action = false;
            forceVisible = true;
            VoteDataManager.getInstance().setCorrect(0);
            updateListVisibility(true,false);
            aiCtrlView.resetButtonLayout();
            aiCtrlView.setVisibility(View.INVISIBLE);
            updateTitleColor();

        } else if (report == 49){

            dismissPopups();

            selectGroup(0,false);//选择视图退回第一页

            // The answer step runs only once some members have voted. With no correct
            // answer set (0) the teacher is asked. Otherwise, for voteTime below 3, the stored
            // answer is sent again as "correct=voteTime" with code 45.
            if (viewHolder != null && viewHolder.votedCount > 0){

                if (VoteDataManager.getInstance().correct == 0){
                    showRightAnswerPopup(0);
                } else {
                    if (VoteDataManager.getInstance().voteTime < 3){
                        socketManage.getInstance().sendCtrlMessage(String.valueOf(VoteDataManager.getInstance().correct) + "=" + String.valueOf(VoteDataManager.getInstance().voteTime), 45, null);
                    }
                }
            }

            aiCtrlView.resetButtonLayout();
            aiCtrlView.setVisibility(View.INVISIBLE);
            updateTitleColor();

        } else if (report == 51){
            // Report 51 does the same cleanup as 49 but never asks for or resends an answer.
            dismissPopups();

            selectGroup(0,false);

            aiCtrlView.resetButtonLayout();
            aiCtrlView.setVisibility(View.INVISIBLE);
            updateTitleColor();

        } else if (report == 47){//当前投票数据有更新
            
            //不强制显示回答结果
            forceVisible = false;
            
            // Report 47 hands the raw result to the current page for it to parse.
            if (viewHolder != null)
                viewHolder.onVoteUpdate(result);

        } else if (report == 201){

            // Report 201 forces the list visible and rebuilds the AI panel from the stored
            // decision.
            dismissPopups();

            forceVisible = true;
            updateListVisibility(true,false);

            refreshAiView();

            updateTitleColor();

        } else if (report == 40){//投票数据加载成功
            // Report 40 reloads the page's option selectors and redraws its chart without
            // animation, then refreshes the AI panel texts.
            if (viewHolder != null) {
                viewHolder.loadSelectors();
                viewHolder.buildChart(false);
            }
            aiCtrlView.updateTexts();

        } else if (report == 50){//AI决策相关的投票结果

            // A result over 20 characters is taken as "voteValues;voteId" still to be assessed; a
            // shorter one is applied as a finished decision string.
            if (result.length() > 20) {
                String[] dataArr = result.split(";");

                String voteResultStr = dataArr[0];
                // A long result is expected to contain ';', since index 1 is read without a check.
                String voteIdStr = dataArr[1];

                float totalInterference = 0;

                //计算干扰总数，若大于0，才向AI后台请求决策建议
                String[] valueAr = voteResultStr.split(",");
                // Sums fields from index 4 to the end, skipping indices 0 to 3; "3,2,1,0,2,1"
                // gives 2 + 1 = 3, so the AI service is asked. With five fields or fewer only the
                // last, or none, counts.
                for (int i = valueAr.length - 1; i >= 4; i--) {
                    totalInterference += Float.parseFloat(valueAr[i]);
                }

                if (totalInterference > 0) {

                    // The loading shown here is closed by dismissLoading at the end of the
                    // callback, on success and on failure alike.
                    showMessage("");
                    NetManager.getInstance().getAiDecision(voteResultStr, new KMResponseCallback() {
                        @Override
                        public void onResponse(KMResponseModel resModel,int code) {
                            // A ret other than 200 only shows the message as a toast; a 200 with
                            // empty data changes nothing.
                            if (resModel.getRet() != 200) {//操作未成功
                                KMToastUtils.showToast(KMApplication.getAppContext(), resModel.getMsg(), Gravity.CENTER);
                            } else {
                                //服务端成功回传，AI决策结果
                                String aiResult = resModel.getData();
                                if (aiResult.length() > 0){
                                    // The decision is stored locally first and then sent with code
                                    // 59, so this device and the server share the same
                                    // "decision=voteId" string.
                                    String resultStr = aiResult + "=" + voteIdStr;//对应模式在前、评估id在后

                                    //本地数据保存为当前评估的AI结果
                                    applyAiDecision(resultStr);

                                    //将本次评估的AI建议结果发出去
                                    socketManage.getInstance().sendCtrlMessage(resultStr, 59, null);
                                }
                            }
                            dismissLoading();
                        }
                    });

                } else {
                    //干扰总和为0，直接使用默认结果
                    String resultStr = "1=" + voteIdStr;
                    applyAiDecision(resultStr);
                    socketManage.getInstance().sendCtrlMessage(resultStr, 59, null);
                }



            } else {
                applyAiDecision(result);
            }

        } else if (report == 105 || report == 26) {
            // Reports 105 and 26 rebuild the group list in place.
            loadGroupModels();
        }

        // Runs after every report branch, including codes with no branch above.
        if (viewHolder != null) {
            viewHolder.updateVisibility(0);
        }
    }

    /**
     * Rebuilds the AI steps from the stored decision. It shows them only when there is data,
     * show_ai is on, voteTime is below 3 and the stored id equals "currentVoteId_voteTime" (vote
     * 12 in round 1 gives "12_1"); otherwise the panel is hidden.
     */
    private void refreshAiView() {
        VoteDataManager.getInstance().handle_action = VoteDataManager.getInstance().getAiHandle(VoteDataManager.getInstance().currentVoteId);

        String aiData = VoteDataManager.getInstance().getAiData();
        int aiStep = VoteDataManager.getInstance().getAiStep();

        String currentVoteId = VoteDataManager.getInstance().getVoteId();
        String voteId = VoteDataManager.getInstance().currentVoteId + "_" + VoteDataManager.getInstance().voteTime;
        if (aiData.length() > 0 && VoteDataManager.getInstance().isShow_ai() && VoteDataManager.getInstance().voteTime < 3 && currentVoteId.equals(voteId)) {
            // dataArr[0] is the key looked up in OptionTable. Modes 5 to 8 read their score from
            // dataArr[mode - 4], so mode 5 reads index 1 and mode 8 index 4. A score of 0 or less
            // drops that step.
            String[] dataArr = aiData.split("=");
            String[] options = OptionTable.findOptions(dataArr[0]);

            boolean needShow = true;
            ArrayList<TeachMode> arr = new ArrayList<>();
            ArrayList<TeachMode> allArr = new ArrayList<>();

            for (String option : options) {
                int item = Integer.parseInt(option);
                if (item == 5 || item == 6 || item == 7 || item == 8) {
                    int score = Integer.parseInt(dataArr[item - 4]);
                    if (score > 0) {
                        allArr.add(new TeachMode(item, score));
                    }
                } else if (item < TeachMode.modeList.size()) {
                    allArr.add(new TeachMode(item, 0));
                } else {
                    needShow = false;
                    break;
                }
            }
            if (needShow) {
                //从已执行的步骤之后开始显示
                for (int i = aiStep; i < allArr.size(); i++) {
                    arr.add(allArr.get(i));
                }
                aiCtrlView.showActions(true, arr);
            } else {
                //提示更新App
                showAiTips("无对应的决策类型，请更新App");
            }

        } else {
            aiCtrlView.resetButtonLayout();
            aiCtrlView.setVisibility(View.INVISIBLE);
        }

        //刷新提醒按钮
        VoteDataManager.getInstance().needShowAIView = false;
        VoteChartAdapter.VoteViewHolder viewHolder = getCurrentViewHolder();
        if (viewHolder != null)
            viewHolder.updateRemindButton();
    }

    /**
     * Shows the list when any of these holds: the stored last result is non-empty, totalVoteNum
     * plus the page's votedCount is above 0, forceVisible is set, or voteStatus is 0 or more. So
     * only a negative status with no data and no forcing shows the empty view. A shown list always
     * jumps back to the whole-class page.
     */
    private void updateListVisibility(boolean forceVisible,boolean updateDate) {

        //总统计数据
        VoteChartAdapter.VoteViewHolder viewHolder = getCurrentViewHolder();
        int totalNotVoteNum = (viewHolder != null)?viewHolder.votedCount:0;//加上未投票人数，得到总人数
        //没有数据的时候才显示空
        if ((VoteDataManager.getInstance().getConnect_last_Result_Str() != null && VoteDataManager.getInstance().getConnect_last_Result_Str().length() > 0) || VoteDataManager.getInstance().totalVoteNum + totalNotVoteNum > 0 || forceVisible || VoteDataManager.getInstance().voteStatus >= 0) {
            voteRecyclerView.setVisibility(View.VISIBLE);
            footerLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            selectGroup(0, updateDate);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            voteRecyclerView.setVisibility(View.GONE);
            footerLayout.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * 根据投票状态切换标题颜色
     */
    private void updateTitleColor() {
        if (VoteDataManager.getInstance().voteStatus == 0){
            groupSwitchView.setTextColor(SkinCompatResources.getColor(VoteActivity.this,R.color.color_white));
        } else {
            groupSwitchView.setTextColor(SkinCompatResources.getColor(VoteActivity.this,R.color.color_blue));
        }
        groupAdapter.notifyDataSetChanged();//切换颜色适配
    }

    /**
     *
     * @param currentPosition 选择的群组
     * @param updateDate 是否更新数据
     */
    private void selectGroup(int currentPosition,boolean updateDate) {
        // While voteStatus is not 0, only position 0 moves pages; for example status 1 and
        // position 2 only centres chip 2. The animated flag is set before the notify so the rebind
        // uses it.
        if (VoteDataManager.getInstance().voteStatus == 0 || currentPosition == 0){
            voteAdapter.animated = updateDate;
            groupAdapter.setSelectedPosition(currentPosition);
            groupAdapter.notifyDataSetChanged();
            voteRecyclerView.scrollToPosition(currentPosition);
            voteAdapter.notifyDataSetChanged();
        }
        centerItem(currentPosition);
    }

    /**
     * Returns null when the selected page has no laid-out view, such as before first layout or
     * when it is off screen; every caller checks for null.
     */
    private VoteChartAdapter.VoteViewHolder getCurrentViewHolder() {
        int currentPosition = groupAdapter.getSelectedPosition();
        View viewItem = voteLayoutManager.findViewByPosition(currentPosition);
        if (viewItem != null) {
            VoteChartAdapter.VoteViewHolder holder = (VoteChartAdapter.VoteViewHolder) voteRecyclerView.getChildViewHolder(viewItem);
            if (holder != null) {
                return holder;
            }

        }
        return null;
    }



    /**
     * Opens the answer picker only when someone in this round has voted, preselecting correct (0
     * for none). The interference option comes from the page's getMaxKey(4), or 0 without a page.
     */
    private void showRightAnswerPopup(int correct) {
        VoteChartAdapter.VoteViewHolder viewHolder = getCurrentViewHolder();
        // Counts from VoteDataManager's member list, not from the page, so it works even when the
        // page is not laid out.
        int totalPersonNum = countVotedMembers();//已投票人数

        if (totalPersonNum > 0){

            int interferenceOptionIndex = 0;
            if (viewHolder != null){
                interferenceOptionIndex = viewHolder.getMaxKey(4);
            }

            rightAnswerPopView = new RightAnwserOptionPopView(VoteActivity.this, correct, interferenceOptionIndex, new RightAnwserOptionPopView.OptionSelectListener() {
                @Override
                public void onOptionSelected(int correctOption) {
                    //选项或评估标识有变化时才发送
                    if (VoteDataManager.getInstance().getCorrect() != correctOption || !((VoteDataManager.getInstance().currentVoteId + "_" + VoteDataManager.getInstance().voteTime).equals(VoteDataManager.getInstance().getVoteId()))) {
                        socketManage.getInstance().sendCtrlMessage(String.valueOf(correctOption) + "=" + String.valueOf(VoteDataManager.getInstance().voteTime), 45, null);

                        //保存正确答案选项
                        VoteDataManager.getInstance().setCorrect(correctOption);

                        if (correctOption == 0){
                            clearVoteData();
                        } else {
                            aiCtrlView.resetButtonLayout();
                            aiCtrlView.setVisibility(View.INVISIBLE);
                        }
                        //选中后更新图表
                        if (viewHolder != null)
                            viewHolder.buildChart(false);

                    }
                }
            });
            XPopup.Builder builder = new XPopup.Builder(VoteActivity.this);
            builder.dismissOnTouchOutside(Boolean.FALSE);
            builder.dismissOnBackPressed(Boolean.FALSE);
            builder.asCustom(rightAnswerPopView);
            rightAnswerPopView.show();

        } else {
            //不弹框
            if (viewHolder != null)
                viewHolder.updateVisibility(0);
        }
    }

    /**
     * Opens the system dialog for this package. Any exception, such as no activity for the action,
     * is printed and ignored.
     */
    public void requestIgnoreBattery() {
        try {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Removes the stored vote id, AI decision, AI step and the handled mark of the current vote,
     * so refreshAiView will hide the AI panel until a new decision is applied.
     */
    private void clearVoteData() {
        //清空本地保存的投票及AI数据
        VoteDataManager.getInstance().removeVoteId();
        VoteDataManager.getInstance().removeAiData();
        VoteDataManager.getInstance().removeAiStep();
        VoteDataManager.getInstance().removeAiHandle(VoteDataManager.getInstance().currentVoteId);

        //刷新提醒按钮
        VoteChartAdapter.VoteViewHolder viewHolder = getCurrentViewHolder();
        if (viewHolder != null)
            viewHolder.updateRemindButton();

        aiCtrlView.resetButtonLayout();
        aiCtrlView.setVisibility(View.INVISIBLE);
    }

    /**
     * Refills the same list object in place, because both adapters hold it; the whole-class entry
     * is added again at position 0. The selected position is not reset.
     */
    private void loadGroupModels() {
        //重新载入分组列表
        groupList.removeAll(groupList);
        GroupModel groupModel_all = new GroupModel();
        groupModel_all.setName("全班统计");
        groupModel_all.setValue("0");
        groupList.add(groupModel_all);
        groupList.addAll(VoteDataManager.getInstance().gblGroupModels);
        groupAdapter.notifyDataSetChanged();
        voteAdapter.notifyDataSetChanged();
    }



    /**
     * Returns false when no PowerManager is available, which leads onCreate to ask for the
     * exemption.
     */
    private boolean isIgnoringBatteryOptimizations(){
        boolean isIgnoring = false;
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            isIgnoring = powerManager.isIgnoringBatteryOptimizations(getPackageName());
        }
        return isIgnoring;
    }

    /**
     * Visible chip: scrolls by its centre minus half the window width; left 600, width 200, window
     * 1080 gives 700 - 540 = 160. Hidden chip: jumps so its left edge sits at half the window
     * minus half the first visible chip's width (1080 and 200 give 440). With nothing visible
     * there is no scroll.
     */
    private void centerItem(int position) {
        View itemView = groupLayoutManager.findViewByPosition(position);
        if (itemView != null) {
            // Item 已经在屏幕上，计算其中心位置滚动到屏幕中央
            int itemWidth = itemView.getWidth();
            int itemCenter = (int) (itemView.getLeft() + itemWidth * 0.5);
            int offset = (int) (itemCenter - XPopupUtils.getWindowWidth(this) * 0.5);
            groupRecycler.smoothScrollBy(offset, 0); // 水平滚动

        } else {
            // Item 不在屏幕上，直接滚动到目标位置
            int firstVisibleItem = groupLayoutManager.findFirstVisibleItemPosition();
            View firstItemView = groupLayoutManager.findViewByPosition(firstVisibleItem);
            if (firstItemView != null) {
                int itemWidth = firstItemView.getWidth();
                int offset = (int) (XPopupUtils.getWindowWidth(this) * 0.5 - itemWidth * 0.5);
                groupLayoutManager.scrollToPositionWithOffset(position, offset);
            }

        }
    }

    /**
     * Runs for both tabs whatever the request or result code. A pending AI refresh is posted;
     * otherwise the panel is hidden only when show_ai is off.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (VoteDataManager.getInstance().needShowAIView){
            aiCtrlView.post(new Runnable() {
                @Override
                public void run() {
                    refreshAiView();
                }
            });
        } else {
            if (!VoteDataManager.getInstance().isShow_ai()){
                aiCtrlView.resetButtonLayout();
                aiCtrlView.setVisibility(View.INVISIBLE);
            }
        }
    }

    //处理AI的决策请求的投票结果
    private void applyAiDecision(String result) {
        VoteDataManager.getInstance().saveAiData(result);

        //AI步骤重置为第一步
        VoteDataManager.getInstance().saveAiStep(0);

        //保存新的评估标识
        VoteDataManager.getInstance().saveVoteId(VoteDataManager.getInstance().currentVoteId + "_" + VoteDataManager.getInstance().voteTime);

        //显示AI决策建议
        if (VoteDataManager.getInstance().isShow_ai() && VoteDataManager.getInstance().voteTime < 3){
            String[] dataArr = result.split("=");
            String[] options = OptionTable.findOptions(dataArr[0]);//有多个选项

            boolean needShow = true;
            ArrayList<TeachMode> arr = new ArrayList<>();
            for (String option:options){
                int item = Integer.parseInt(option);
                //加分项取对应分值
                if (item == 5 || item == 6 || item == 7 || item == 8) {
                    int itemValue = Integer.parseInt(dataArr[item - 4]);
                    if (itemValue > 0) {
                        arr.add(new TeachMode(item, itemValue));
                    }
                }else if (item < TeachMode.modeList.size()){
                    arr.add(new TeachMode(item,0));
                }else{
                    needShow = false;
                    break;
                }
            }
            if (needShow){
                aiCtrlView.showActions(true,arr);
            }else{
                //提示更新App
                showAiTips("无对应的决策类型，请更新App");
            }
        }

    }

    //统计本轮已投票人数
    private int countVotedMembers() {
        int totalPersonNum = 0;
        for(VoteItem item : VoteDataManager.getInstance().gblMemberModels) {
            if ((VoteDataManager.getInstance().voteTime == 1 && item.getType() > 0)
                    || (VoteDataManager.getInstance().voteTime == 2 && item.getOrder()>0)
                    || (VoteDataManager.getInstance().voteTime == 3 && item.getState() > 0)) {
                totalPersonNum ++;
            }
        }
        return totalPersonNum;
    }

    /**
     * The AI view is set to GONE here, where other methods use INVISIBLE; popups never built are
     * skipped.
     */
    private void dismissPopups(){
        //关闭各个弹框

        if (rightAnswerPopView != null){
            rightAnswerPopView.dismiss();
        }

        if (aiCtrlView != null){
            aiCtrlView.setVisibility(View.GONE);
        }

        if (pickMemberPopView != null){
            pickMemberPopView.dismiss();
        }

        if (timeSelectPopView != null){
            timeSelectPopView.dismiss();
        }

        if (groupNamePopView != null){
            groupNamePopView.dismiss();
        }
    }

    /**
     * Tip dialog that neither outside taps nor the back key can close.
     */
    private void showAiTips(String msg) {
        BasePopupView popView = new AiTipsPopView(VoteActivity.this, msg);
        XPopup.Builder builder = new XPopup.Builder(VoteActivity.this);
        builder.dismissOnTouchOutside(Boolean.FALSE);
        builder.dismissOnBackPressed(Boolean.FALSE);
        builder.asCustom(popView);
        popView.show();
    }

    /**
     * Marks the current vote as handled both in storage and in handle_action, then lets the
     * current page refresh its remind button.
     */
    private void onAiStepDone() {
        aiCtrlView.completeCurrentStep();

        VoteDataManager.getInstance().saveAiHandle(VoteDataManager.getInstance().currentVoteId);
        VoteDataManager.getInstance().handle_action = true;

        // 刷新 AI 提示按钮
        VoteChartAdapter.VoteViewHolder viewHolder = getCurrentViewHolder();
        if (viewHolder != null)
            viewHolder.updateRemindButton();
    }

    @Override
    public void connectStatus(int status) {
        super.connectStatus(status);
    }

    /**
     * The timer thread sets canBackExit back after 2000 ms, so a second press within that window
     * disconnects.
     */
    @Override
    public void onBackPressed() {
        // 两秒内再按一次返回键退出连接
        if (canBackExit){
            canBackExit = false;
            KMToastUtils.showToast(this,"再按一次退出连接",Gravity.CENTER_HORIZONTAL);
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    canBackExit = true;
                    timer.cancel();
                }
            },2000);
        } else {
            exitToFirstActivity();
        }
    }

    /**
     * Disconnects and resets the shared vote data before setting the user-offline flag, then
     * returns to the first screen on the UI thread.
     */
    public void exitToFirstActivity(){
        socketManage.getInstance().disconnect();

        VoteDataManager.getInstance().resetData();

        //标记为用户主动断开
        socketManage.getInstance().isSocketOfflineByUser = true;

        VoteActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KMActivityManage.getAppManager().toFirstActivity();
            }
        });
    }

    @Override
    public void sendingStatus(int status) {
        super.sendingStatus(status);
    }

    @Override
    public void tcpconnectedFailure(int code, String action) {
        super.tcpconnectedFailure(code, action);
    }

    /**
     * Width and height already follow the rotation, so no case swaps them. Only w > h counts as
     * landscape, so square screens and unknown rotations (both sizes 0) count as portrait.
     */
    private void updateScreenOrientation() {
        //判读屏幕的方向
        Display defaultDisplay =
                getWindow().getWindowManager().getDefaultDisplay();
        int rotation = defaultDisplay.getRotation();
        int w, h;
        switch (rotation) {
            case Surface.ROTATION_0://拿正
                w = defaultDisplay.getWidth();
                h = defaultDisplay.getHeight();
                break;
            case Surface.ROTATION_90://横置
                w = defaultDisplay.getWidth();
                h = defaultDisplay.getHeight();
                break;
            case Surface.ROTATION_180://反向拿正
                w = defaultDisplay.getWidth();
                h = defaultDisplay.getHeight();
                break;
            case Surface.ROTATION_270://反向横置
                w = defaultDisplay.getWidth();
                h = defaultDisplay.getHeight();
                break;
            default:
                w = 0;
                h = 0;
                break;
        }
        // For example, 1920 by 1080 gives landscape, and 1080 by 1920 gives portrait.
        if (w > h) {
            isPortrait = false;
        } else {
            isPortrait = true;
        }
    }

}
