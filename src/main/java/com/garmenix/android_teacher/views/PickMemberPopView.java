/*
 * Centered popup with three tabs, for up to three scored groups. Each tab lists, in a three-column
 * grid, the score labels that VoteDataManager gives for its group's integer entries. onCreate()
 * looks up the views, wires the close, tab and confirm buttons, then opens the last group present.
 * showTab() is the one path that switches tabs: it updates the tab visuals, reloads the adapter's
 * labels and clears the selection. Confirm reads the selection from the adapter at that moment,
 * reports the 1-based group and the chosen label, then dismisses.
 */
package com.garmenix.android_teacher.views;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.garmenix.android_teacher.R;
import com.garmenix.android_teacher.adapters.OptionAdapter;
import com.garmenix.android_teacher.tools.VoteDataManager;
import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.core.CenterPopupView;

import java.util.ArrayList;

public class PickMemberPopView extends CenterPopupView {

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_pick_member;
    }


    /**
     * voteScoreGroups must be non-null and hold at least one group, since onCreate() opens on the tab at
     * size() - 1. Tabs exist for indexes 0 to 2 only.
     */
    public PickMemberPopView(Context context, ArrayList<ArrayList<Integer>> voteScoreGroups, MemberPickListener listener) {
        super(context);
        this.listener = listener;
        this.voteScoreGroups = voteScoreGroups;
    }

    private OptionAdapter adapter;
    /**
     * Each tab has a frame that takes the tap, a plain label, a selected label and an indicator.
     * showTab() shows either the plain label or the selected label together with the indicator.
     */
    FrameLayout tab0Frame;
    TextView tab0Label;
    TextView tab0SelectedLabel;
    LinearLayout tab0Indicator;
    FrameLayout tab1Frame;
    TextView tab1Label;
    TextView tab1SelectedLabel;
    LinearLayout tab1Indicator;
    FrameLayout tab2Frame;
    TextView tab2Label;
    TextView tab2SelectedLabel;
    LinearLayout tab2Indicator;
    LinearLayout emptyLayout;
    RecyclerView memberList;


    /**
     * Index of the tab on screen, from 0 to 2. Confirm reports it plus one as the group.
     */
    int currentTab = 0;


    /**************************************************************
     * member variables
     * *************************************************************
     */
    private MemberPickListener listener;

    /*********************
     voteScoreGroups: 已评分的同学；
     * ********************************
     */
    private ArrayList<ArrayList<Integer>> voteScoreGroups;

    /******************************
     * interface to response user interact with pop view
     * *******************************
     */
    public interface MemberPickListener {
        /**
         * group is 1-based, the shown tab index plus one, and user is the score label text of the
         * chosen cell.
         */
        void onMemberPicked(int group, String user);
    }

    /**
     * Must run after onCreate() has looked up the views and created the adapter, since it uses all of
     * them.
     */
    private void showTab(int index) {
        currentTab = index;
        tab0Label.setVisibility(index == 0 ? View.INVISIBLE : View.VISIBLE);
        tab0SelectedLabel.setVisibility(index == 0 ? View.VISIBLE : View.INVISIBLE);
        tab0Indicator.setVisibility(index == 0 ? View.VISIBLE : View.INVISIBLE);
        tab1Label.setVisibility(index == 1 ? View.INVISIBLE : View.VISIBLE);
        tab1SelectedLabel.setVisibility(index == 1 ? View.VISIBLE : View.INVISIBLE);
        tab1Indicator.setVisibility(index == 1 ? View.VISIBLE : View.INVISIBLE);
        tab2Label.setVisibility(index == 2 ? View.INVISIBLE : View.VISIBLE);
        tab2SelectedLabel.setVisibility(index == 2 ? View.VISIBLE : View.INVISIBLE);
        tab2Indicator.setVisibility(index == 2 ? View.VISIBLE : View.INVISIBLE);

        // A tab past the end of voteScoreGroups shows as empty: with two groups, tab 2 gets an
        // empty list.
        ArrayList<Integer> scoredIndexes;
        if (index < voteScoreGroups.size()) {
            scoredIndexes = voteScoreGroups.get(index);
        } else {
            scoredIndexes = new ArrayList<>();
        }

        ArrayList<String> scoreLabels = new ArrayList<String>();
        for (Integer i : scoredIndexes) {
            scoreLabels.add(VoteDataManager.getInstance().returnVoteScoreType(i));
        }

        // When the list is empty, the adapter keeps its previous labels but the grid is hidden.
        // Nothing can then be picked, so confirm does nothing until another tab is shown.
        if (scoreLabels.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            memberList.setVisibility(View.VISIBLE);
            adapter.setOptions(scoreLabels);
            adapter.notifyDataSetChanged();
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            memberList.setVisibility(View.GONE);
        }
        // The selection is cleared on every switch, so a pick never carries over from one group to
        // another.
        adapter.setSelectedPosition(-1);
        adapter.notifyDataSetChanged();


    }

    /**************************************
     * Load View Related functions
     * ***********************************
     */

    @Override
    protected void onCreate() {
        super.onCreate();
        ImageView closeBtn = findViewById(R.id.popupCheckAlert_closeBtn);
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PickMemberPopView.this.dismiss();
            }
        });

        tab0Frame = findViewById(R.id.pickMember_tab0);
        tab0Label = findViewById(R.id.pickMember_tab0Label);
        tab0SelectedLabel = findViewById(R.id.pickMember_tab0SelectedLabel);
        tab0Indicator = findViewById(R.id.pickMember_tab0Indicator);
        tab1Frame = findViewById(R.id.pickMember_tab1);
        tab1Label = findViewById(R.id.pickMember_tab1Label);
        tab1SelectedLabel = findViewById(R.id.pickMember_tab1SelectedLabel);
        tab1Indicator = findViewById(R.id.pickMember_tab1Indicator);
        tab2Frame = findViewById(R.id.pickMember_tab2);
        tab2Label = findViewById(R.id.pickMember_tab2Label);
        tab2SelectedLabel = findViewById(R.id.pickMember_tab2SelectedLabel);
        tab2Indicator = findViewById(R.id.pickMember_tab2Indicator);
        emptyLayout = findViewById(R.id.pickMember_emptyList);
        int voteTime = VoteDataManager.getInstance().voteTime;
        tab0Frame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab already shown does nothing, so its current selection is kept.
                if (currentTab != 0) {
                    showTab(0);
                }

            }
        });
        tab1Frame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentTab != 1) {
                    showTab(1);
                }
            }
        });
        tab2Frame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentTab != 2) {
                    showTab(2);
                }
            }
        });
        memberList = findViewById(R.id.optionSelect_optionList);
        // The adapter starts empty with no selection, and showTab() fills it. Its callback does
        // nothing because confirm asks the adapter for its selected position instead.
        adapter = new OptionAdapter(new ArrayList<String>(), -1, new OptionAdapter.OptionSelectListener() {
            @Override
            public void onItemSelected(int selectedIndex) {

            }
        });
        // Three columns.
        RecyclerView.LayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        memberList.setLayoutManager(layoutManager);
        memberList.setAdapter(adapter);
        Button confirmBtn = findViewById(R.id.confirmAlert_confirmBtn);
        confirmBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no selection (-1) the tap is ignored and dismiss() is not called.
                if (adapter.getSelectedPosition() >= 0) {
                    // The label comes from the adapter's own option list, which holds the current
                    // tab's labels. listener is called without a null check, so it must be
                    // non-null by the time a pick is confirmed.
                    String member = adapter.getOptions().get(adapter.getSelectedPosition());
                    listener.onMemberPicked(currentTab + 1, member);
                    PickMemberPopView.this.dismiss();
                }

            }
        });
        // The popup opens on the last group present. With two groups, tab 1 is shown, and
        // confirming there reports group 2.
        currentTab = voteScoreGroups.size() - 1;
        showTab(currentTab);
    }

    @Override
    protected int getMaxHeight() {
        return super.getMaxHeight();
    }

    @Override
    protected int getMaxWidth() {
        return super.getMaxWidth();
    }

    @Override
    protected PopupAnimator getPopupAnimator() {
        return super.getPopupAnimator();
    }

    @Override
    protected int getPopupWidth() {
        return 0;
    }

    @Override
    protected int getPopupHeight() {
        return 0;
    }
}
