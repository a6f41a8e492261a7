/*
 * Runs a floating assistant control made of a draggable button (dragView) and a panel (container)
 * that holds one AiActionView row per TeachMode item. showActions builds the rows, and
 * refreshViews labels them and rebuilds their animators from step. Taps on the button play the
 * show or hide animation on every row. completeCurrentStep drops the head item, reports progress
 * over the socket and plays the move animation. The current row's StateListener callbacks then
 * refresh the panel or hide the whole view. onFinishInflate must run before showActions, and
 * setClickLisentener must be called before any row is tapped.
 */
package com.garmenix.android_teacher.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.garmenix.android_teacher.Activity.KMApplication;
import com.garmenix.android_teacher.R;
import com.garmenix.android_teacher.t_model.teaching.TeachMode;
import com.garmenix.android_teacher.tools.Business;
import com.garmenix.android_teacher.tools.VoteDataManager;
import com.garmenix.android_teacher.tools.socketManage;
import com.lxj.xpopup.util.XPopupUtils;

import java.util.ArrayList;
import java.util.List;

public class AICtrlView extends RelativeLayout implements AiActionView.StateListener {
    private RelativeLayout container;
    /**
     * Kept in reverse of item order, because each new row is inserted at position 0, so the first
     * element is the row for the last item.
     */
    private ArrayList<AiActionView> actionViews=new ArrayList<AiActionView>();
    private List<TeachMode> actions;
    private boolean expanded=false;
    private showAIView dragView;
    private ActionListener clickListener;
    private int screenHeight;
    private int screenWidth;
    private GestureDetector gestureDetector;
    /**
     * True from an animation's start callback to its end callback; while it is set,
     * onInterceptTouchEvent swallows touches.
     */
    private boolean interacting=false;
    /**
     * Number of items still pending; it sets the panel height in layoutPanel.
     */
    private int pendingCount = 0;
    /**
     * Count of completed items. A row whose index is below step is finished. actions.get(index -
     * step) finds a pending row's item because each completion both removes the head of actions
     * and raises step; e.g. after one completion the row with index 2 reads actions.get(1).
     */
    private int step=0;
    Context context;
    public interface ActionListener {
        void onItemClicked(TeachMode item);

        void onAdvanceBlocked();
    }
    /**
     * actions.get(0) is always the current item, since completed items are removed from the front.
     */
    private void onCurrentItemClick() {
        if (actions.size() > 0) {
            clickListener.onItemClicked(actions.get(0));
        }
    }

    private void layoutPanel(int top, int right, int bottom, int left) {
        int containerLeft = container.getLeft();
        int containerRight = container.getRight();
        int containerTop = container.getTop();
        int containerBottom = container.getBottom();
        // 获取容器的宽度和高度
        int containerWidth = Business.dp2px(192.0F);
        // Panel height is 10dp plus 48dp per pending row; three pending rows give 10 + 144 =
        // 154dp.
        int containerHeight = Business.dp2px(10.0F) + (Business.dp2px(48.0F) * pendingCount);

        // 设置容器的布局参数
        LayoutParams layoutParams = new LayoutParams(containerWidth, containerHeight);

        // 检查容器是否会溢出屏幕底部
        if (top + containerHeight > screenHeight) {
            // 如果会溢出，调整top值，使容器保持在屏幕内
            top = bottom - containerHeight-Business.dp2px(20.0F);
        }
        // Places the panel's left edge one current container width to the left of the button's
        // left edge.
        left=left-(containerRight-containerLeft);

        // 左侧放不下且右侧有足够空间时，放到按钮右侧
        if( left >= 0 || (screenWidth - right <= containerWidth)) {

        }else {
            left=right;
        }
        // 应用新的布局参数
        layoutParams.setMargins(left, top, 0, 0);
        container.setLayoutParams(layoutParams);
    }



    public AICtrlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AICtrlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context=context;
        screenHeight = XPopupUtils.getWindowHeight(getContext());
        screenWidth = XPopupUtils.getWindowWidth(getContext());
    }


    private boolean isTouchInside(View view, MotionEvent event) {
        Rect rect = new Rect();
        view.getHitRect(rect);
        return rect.contains((int) event.getX(), (int) event.getY());
    }

    @Override
    public void onStateEnd(int index) {
        interacting=false;
        // State 1 ends the hide animation and state 2 ends the move after a completed step. Only
        // the row holding this listener reports, so each branch runs once per batch.
        if(index==1){
            container.setVisibility(GONE);
        }else if(index==2){
            if(actions.size()>0){
                refreshViews();
            }else {
                this.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onStateStart(int index) {
        interacting=true;
        if(index==0){
            container.setVisibility(View.VISIBLE);
        }
    }

    public ActionListener getClickLisentener() {
        return clickListener;
    }
    /**
     * actions must not be empty, or remove(0) throws. Persists the step counter, then sends
     * control message 52. It sends "0" while items remain, or "1" after the last one and also
     * clears the stored vote and AI data. The move animation's end (state 2) then calls
     * refreshViews or hides this view.
     */
    public void completeCurrentStep() {
        VoteDataManager.getInstance().saveAiStep(VoteDataManager.getInstance().getAiStep()+1);
        actions.remove(0);
        pendingCount=actions.size();
        step++;
        if(actions.size()>0){
            socketManage.getInstance().sendCtrlMessage("0", 52,null);
        }else {
            socketManage.getInstance().sendCtrlMessage("1", 52,null);
            VoteDataManager.getInstance().removeVoteId();
            VoteDataManager.getInstance().removeAiData();
            VoteDataManager.getInstance().removeAiStep();
        }
        startAnimations(2);
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        container=findViewById(R.id.action_container);
        dragView=findViewById(R.id.ai_image);
        dragView.setDragLisentener(new showAIView.DragListener() {
            @Override
            public void onDrag(View view, int top, int right, int bottom, int left) {
                layoutPanel(top,right,bottom,left);
            }
        });
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        gestureDetector = new GestureDetector(context, new TapListener());
    }
    class TapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            if(event.getAction()==MotionEvent.ACTION_UP){
                // getHitRect gives the button's bounds in this view's coordinates, which match the
                // coordinates of events passed in from onInterceptTouchEvent.
                if(isTouchInside(dragView, event)){
                    if(expanded){
                        expanded=false;
                    }else {
                        expanded=true;
                    }
                    // Plays the show animation (0) when the tap expands the panel and the hide
                    // animation (1) when it collapses it.
                    startAnimations(expanded?0:1);
                }
            }
            return super.onSingleTapUp(event);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true takes the gesture away from the child views while an animation runs.
        // Otherwise the detector only watches, and the children still get the events.
        if(interacting){
            return true;
        }else {
            gestureDetector.onTouchEvent(ev);
        }
        return false;
    }
    /**
     * Relabels the pending rows without rebuilding their animators or layout.
     */
    public void updateTexts(){
        for (AiActionView actionView : actionViews) {
            if(step<=actionView.index) {
                // 为每个视图设置文本
                actionView.setAiText(actions.get(actionView.index - step).getLabel());
            }
        }
    }
    public void refreshViews(){
        for (AiActionView actionView : actionViews) {
            actionView.setVisibility(GONE);
        }
        pendingCount=actions.size();
        AiActionView lastView=null;
        // actionViews runs from the highest index down, so the row still holding this listener
        // after the loop is the one whose index equals step, the current row.
        for (AiActionView actionView : actionViews) {
            if(step<=actionView.index) {
                if(lastView!=null) {
                    lastView.setListener(null);
                }
                actionView.resetLayout();
                // 为每个视图设置文本
                actionView.setAiText(actions.get(actionView.index - step).getLabel());
                actionView.setListener(this);
                lastView=actionView;
            }else {
                // A finished row keeps its old animators, so it must no longer report state.
                actionView.setListener(null);
            }
            // Finished rows get a negative slot here, so buildAnimators keeps their old animators.
            actionView.buildAnimators(actionView.index - step, pendingCount);

        }
        if (pendingCount>0) {
            layoutPanel(dragView.getTop(),dragView.getRight(),dragView.getBottom(),dragView.getLeft());
        }
    }
    /**
     * Docks the button as a 74dp square at the right edge, centered vertically.
     */
    public void resetButtonLayout(){
        LayoutParams layoutParams = new LayoutParams(Business.dp2px(74.0F), Business.dp2px(74.0F));

        // 应用新的布局参数
        layoutParams.setMargins(0, 0, 0,0);
        layoutParams.addRule(ALIGN_PARENT_RIGHT);
        layoutParams.addRule(CENTER_VERTICAL);
        dragView.setLayoutParams(layoutParams);
    }
    /**
     * Replaces the whole item list, starts again at step 0 and removes the previous rows. With no
     * items the panel is hidden. Otherwise rows are built with index i and the show animation
     * plays on all of them.
     */
    public void showActions(boolean isStart,List<TeachMode> items) {
        this.actions = items;
        this.setVisibility(View.VISIBLE);
        expanded=false;
        step=0;
        for (AiActionView actionView : actionViews){
            container.removeView(actionView);
        }
        actionViews.clear();
        if (items.size()>0) {
            expanded=true;
            for (int i = 0; i < items.size(); i++) {
                TeachMode item = items.get(i);
                AiActionView actionView=new AiActionView(KMApplication.getAppContext());
                actionView.resetAnimations();
                actionView.index=i;
                actionView.setActionClickLisenter(new AiActionView.ActionClickListener() {
                    @Override
                    public void onActionClick(int index) {
                        // A row beyond the current step reports onAdvanceBlocked; the current row
                        // reports its item through onCurrentItemClick.
                        if (step<index){
                            clickListener.onAdvanceBlocked();
                        }else {
                            onCurrentItemClick();
                        }
                    }
                });
                container.addView(actionView,0);
                actionViews.add(0, actionView);
            }
            refreshViews();
            startAnimations(0);
        } else {
            container.setVisibility(GONE);
        }
    }

    // 在外部创建实例并设置点击事件监听器
    public void setClickLisentener(ActionListener listener) {
        this.clickListener = listener;
    }

    public void startAnimations(int animation){
        for (AiActionView actionView : actionViews) {
            actionView.playAnimation(animation);
        }
    }
}
