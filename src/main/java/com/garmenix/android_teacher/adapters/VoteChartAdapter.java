/*
 * Shows live vote results per group in a RecyclerView: row 0 covers every member in
 * VoteDataManager's gblMemberModels, and each later row covers the members whose group id matches
 * that group. Each VoteViewHolder copies its row's members and tallies their scores into one
 * score-to-count map per voting round. It draws those tallies as a bar chart with one data set per
 * round up to voteTime, either as percentages of each round's total or as raw counts. A selector
 * list of the current round's scores filters a four-column member grid, and the buttons and
 * selector forward to a VoteActionListener. Binding must tally before loadSelectors and
 * buildChart, since both read the maps; later votes arrive as "studentId=score" strings through
 * onVoteUpdate, which patches the maps and refreshes the existing chart in place.
 */
package com.garmenix.android_teacher.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CustomBarEntry;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.formatter.DefaultAxisValueFormatter;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.Fill;
import com.github.mikephil.charting.utils.Utils;
import com.garmenix.android_teacher.Activity.KMApplication;
import com.garmenix.android_teacher.R;
import com.garmenix.android_teacher.t_model.teaching.GroupModel;
import com.garmenix.android_teacher.t_model.teaching.VoteItem;
import com.garmenix.android_teacher.t_model.teaching.VoteOption;
import com.garmenix.android_teacher.tools.VoteDataManager;
import com.garmenix.android_teacher.tools.socketManage;
import com.garmenix.android_teacher.views.KMRoundButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import skin.support.content.res.SkinCompatResources;

/**
 * Each row is a VoteViewHolder bound to one entry of groups; tallies, selector state and chart
 * data live in the holder, while the member list is read again from VoteDataManager on every bind.
 */
public class VoteChartAdapter extends RecyclerView.Adapter< VoteChartAdapter.VoteViewHolder>{

    /**
     * Bound rows index this list directly, but row 0 never reads its element, so the object stored
     * at index 0 does not affect what row 0 shows.
     */
    private ArrayList<GroupModel> groups;
    /**
     * Receives the button and selector events of every row; the same instance is captured by the
     * lambdas installed at each bind.
     */
    private VoteChartAdapter.VoteActionListener listener;
    /**
     * Scratch list reused by every bind: it is cleared, filled, then copied into the holder's
     * allMembers, so no holder keeps a reference to this list itself.
     */
    private ArrayList<VoteItem> filteredMembers = new ArrayList<>();
    /**
     * Passed to buildChart on each bind; when false the chart is rebuilt without the 1000 ms
     * growth animation, while refreshChart animates regardless.
     */
    public boolean animated = true;


    public VoteChartAdapter(ArrayList<GroupModel> groups, VoteChartAdapter.VoteActionListener listener) {
        this.groups = groups;
        this.listener = listener;
    }
    /**
     * Binding recomputes everything from VoteDataManager: filter the row's members, retally votes,
     * rebuild selectors and chart, then set visibility. The order matters, because loadSelectors
     * and buildChart read the count maps that resetCounts fills, and updateVisibility ends in
     * updateRemindButton, which reads the votedCount set here.
     */
    @Override
    public void onBindViewHolder(final VoteViewHolder holder, int position) {
        filteredMembers.clear();
        if(position==0){
            //全部
            filteredMembers.addAll(VoteDataManager.getInstance().gblMemberModels);
        }else{
            //有分组
            GroupModel groupModel = groups.get(position);
            // Group rows keep only members whose group id equals this group's, so a member whose
            // id matches no listed group appears only in row 0.
            for (VoteItem member : VoteDataManager.getInstance().gblMemberModels){
                if(member.getGroupId().equals(groupModel.getGroupId())){
                    filteredMembers.add(member);
                }
            }
        }
        // addAll copies references, so these VoteItem objects are the same ones held in
        // gblMemberModels, and applyVote's score setters change those shared objects.
        holder.allMembers.clear();
        holder.allMembers.addAll(filteredMembers);
        // The total is the row's member count whether or not anyone has voted, e.g. 12 for a group
        // of 12.
        holder.totalText.setText(String.valueOf(filteredMembers.size()));
        // resetCounts only adds to votedCount, so it must be zeroed first.
        holder.votedCount = 0;
        holder.resetCounts();
        // The label shows the members who have not voted.
        holder.countText.setText(String.valueOf(holder.allMembers.size() - holder.votedCount));
        // loadSelectors must follow the tally: it lists the keys of the current round's map, then
        // resets the grid to all members through filterBySelection(0).
        holder.loadSelectors();
        // buildChart replaces the chart's BarData, which is what later lets refreshChart update
        // those entries in place.
        holder.buildChart(animated);
        // Row position decides whether the start, end and detail controls may show at all; only
        // row 0 can show them.
        holder.updateVisibility(position);

        // The listener is replaced on every bind. selectorPosition is an index into selectionItems,
        // where index 0 is the "all" entry and is not reported to the listener.
        holder.selectorAdapter.setChangeListener(selectorPosition -> {
            // Index 0 shows every member; other indices filter the grid by that option's score in
            // the current round.
            holder.filterBySelection(selectorPosition);
            if (selectorPosition > 0) {
                // The option's score, not its index, is reported: with items [all, 1, 3], choosing
                // index 2 reports 3.
                VoteOption selection = holder.selectionItems.get(selectorPosition);
                listener.onItemSelected(selection.getScore());
            }
        });

        holder.startButton.setOnClickListener(view -> listener.onActionClick());
        // Utils.correctOption is a static value read when the button is clicked, not when the row
        // is bound.
        holder.remindButton.setOnClickListener(view -> listener.onRemindClick(Utils.correctOption));

        holder.detailButton.setOnClickListener(view -> {
            // Keys are read at click time, so votes applied through applyVote since the last bind
            // are included. Each inner list follows HashMap iteration order, which is not
            // guaranteed to be sorted.
            ArrayList<ArrayList<Integer>> scoreGroups = new ArrayList<>();
            scoreGroups.add(new ArrayList<>(holder.firstCounts.keySet()));
            // One list per round up to voteTime: with voteTime 2 the listener receives the first-
            // and second-round score lists only, first round first.
            if (VoteDataManager.getInstance().voteTime >= 2)
                scoreGroups.add(new ArrayList<>(holder.secondCounts.keySet()));
            if (VoteDataManager.getInstance().voteTime >= 3)
                scoreGroups.add(new ArrayList<>(holder.thirdCounts.keySet()));
            listener.showScoreDetails(scoreGroups);
        });
        // configureChart sets these colors once when the holder is created; setting them again
        // here applies the current skin colors every time a recycled holder is rebound.
        holder.barChart.getAxisLeft().setTextColor(SkinCompatResources.getColor(KMApplication.getAppContext(), R.color.color999999));
        holder.barChart.getXAxis().setTextColor(SkinCompatResources.getColor(KMApplication.getAppContext(), R.color.color999999));
        holder.barChart.setGridBackgroundColor(SkinCompatResources.getColor(KMApplication.getAppContext(), R.color.colorDividingLine));
    }

    @Override
    public VoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; parent is still passed
        // so the inflated root gets layout params from it.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_of_vote_graph, parent, false);
        return new VoteChartAdapter.VoteViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // One row per group. Entry 0 is the "all members" row.
        return groups.size();
    }

    // Interface for communicating with Activity/Fragment listeners
    public interface VoteActionListener {
        /**
         * Receives the chosen option's score value; it is called only for selector indices above
         * 0.
         */
        void onItemSelected(int id);
        /**
         * Receives Utils.correctOption as it stands at the moment of the click.
         */
        void onRemindClick(int correctOption);
        /**
         * Fired by the start button, which only row 0 shows, and only while voteStatus is 1.
         */
        void onActionClick();
        /**
         * Receives one list of score keys per round up to voteTime, in round order.
         */
        void showScoreDetails(ArrayList<ArrayList<Integer>> scoreGroups);
    }

    // Inner ViewHolder class
    public static class VoteViewHolder extends RecyclerView.ViewHolder {
        /**
         * This row's members; every tally, filter and vote update works on this list, and each
         * bind replaces its contents.
         */
        private ArrayList<VoteItem> allMembers = new ArrayList<>();

        /**
         * Selector rows: index 0 is always allItem, followed by the current round's scores in
         * ascending order while voteStatus is 0.
         */
        ArrayList<VoteOption> selectionItems = new ArrayList<>();
        /**
         * Score 0 marks the "all" entry; countVote never tallies a score of 0, so no tallied score
         * uses it.
         */
        VoteOption allItem = new VoteOption(0);
        /**
         * Backing list for the member grid; filterBySelection clears and refills this same list
         * rather than replacing it.
         */
        ArrayList<VoteItem> displayMembers = new ArrayList<>();
        /**
         * When true, bars hold each score's share of its round total as a whole percent and
         * left-axis labels get a "%" suffix. The formatter reads this at draw time, but bar values
         * are computed only in buildChart or refreshChart, so both need to run again after it
         * changes.
         */
        public boolean percentMode = true;

        /**
         * Works on the same selectionItems list object; loadSelectors passes it again through
         * setScores after refilling it.
         */
        VoteScoreAdapter selectorAdapter;
        /**
         * Shows displayMembers in a four-column staggered grid.
         */
        VoteResultAdapter detailAdapter;

        /**
         * Score to number of members for round one; countVote adds only positive scores, and
         * applyVote moves one member's count between keys, dropping an old key when its count
         * reaches 0.
         */
        Map<Integer, Integer> firstCounts = new HashMap<>();
        /**
         * Same shape for round two; countVote fills it only when voteTime is above 1.
         */
        Map<Integer, Integer> secondCounts = new HashMap<>();
        /**
         * Same shape for round three; countVote fills it only when voteTime is above 2.
         */
        Map<Integer, Integer> thirdCounts = new HashMap<>();
        /**
         * Left-axis maximum last applied; refreshChart keeps the old value to rescale existing bar
         * heights before overwriting it.
         */
        int axisMax = 0;
        /**
         * Largest bar value per round in the current chart; buildChart zeroes all three, while
         * refreshChart zeroes only the current round's, so the earlier rounds keep the maxima
         * buildChart found.
         */
        int maxFirst = 0, maxSecond = 0, maxThird = 0;

        BarChart barChart;
        RecyclerView selectorList, detailList;
        TextView countText, totalText;
        KMRoundButton remindButton;
        KMRoundButton startButton;
        KMRoundButton secondaryButton;
        KMRoundButton detailButton;
        FrameLayout endLayout;
        LinearLayout timeOneLayout;
        LinearLayout timeTwoLayout;
        LinearLayout timeThreeLayout;

        /**
         * Members with a positive score in the round given by voteTime; the unvoted label and the
         * remind button are derived from it.
         */
        public int votedCount;

        /**
         * Sets up chart styling and both inner lists once per holder. selectionItems gets allItem
         * here, so the selector already has its "all" row before the first bind.
         */
        public VoteViewHolder(View itemView) {
            super(itemView);

            countText = itemView.findViewById(R.id.uncommitted_count);
            totalText = itemView.findViewById(R.id.total_count);

            barChart = itemView.findViewById(R.id.graph_of_question_results);
            selectorList = itemView.findViewById(R.id.tree_of_overall_results);
            detailList = itemView.findViewById(R.id.details_of_results);
            startButton = itemView.findViewById(R.id.btn_start);
            remindButton = itemView.findViewById(R.id.btn_remind);
            endLayout = itemView.findViewById(R.id.layout_of_end_vote_and_count);
            secondaryButton = itemView.findViewById(R.id.btn_end);
            detailButton = itemView.findViewById(R.id.btn_detail);
            timeOneLayout = itemView.findViewById(R.id.one_of_vote_time_layout);
            timeTwoLayout = itemView.findViewById(R.id.two_of_vote_time_layout);
            timeThreeLayout = itemView.findViewById(R.id.three_of_vote_time_layout);

            votedCount = 0;

            // Styling is applied before any data exists; buildChart later supplies only data, bar
            // widths and axis limits.
            configureChart(itemView.getContext());

            selectionItems.add(allItem);

            LinearLayoutManager layoutManager =
                    new LinearLayoutManager(itemView.getContext(),
                            RecyclerView.VERTICAL, false);
            selectorList.setLayoutManager(layoutManager);
            selectorAdapter = new VoteScoreAdapter(selectionItems, 0);
            selectorList.setAdapter(selectorAdapter);

            detailAdapter = new VoteResultAdapter(displayMembers);
            // Four columns, scrolling vertically.
            StaggeredGridLayoutManager detailLayoutManager =
                    new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
            detailList.setLayoutManager(detailLayoutManager);
            detailList.setAdapter(detailAdapter);
        }

        /**
         * Marks the chosen selector row and refills the grid. Index 0 always shows all members.
         * Other indices filter only while voteStatus is 0, comparing each member's score for the
         * round in voteTime: with voteTime 2 and selected score 3, only members whose
         * getSecondScore() is 3 remain. Under any other voteStatus a nonzero index leaves
         * displayMembers as it was, though loadSelectors then lists only the "all" row.
         */
        private void filterBySelection(int position) {
            // The selection highlight moves even when the filter below changes nothing.
            selectorAdapter.setSelectedPosition(position);
            selectorAdapter.notifyDataSetChanged();
            if (position == 0) {
                displayMembers.clear();
                displayMembers.addAll(allMembers);
            } else if (VoteDataManager.getInstance().voteStatus == 0) {
                VoteOption selected = selectionItems.get(position);
                displayMembers.clear();
                for (VoteItem m : allMembers) {
                    // A voteTime outside 1 to 3 matches no branch, so the grid ends up empty for
                    // any nonzero index.
                    if (VoteDataManager.getInstance().voteTime == 1) {
                        if (m.getFirstScore() == selected.getScore()) {
                            displayMembers.add(m);
                        }
                    } else if (VoteDataManager.getInstance().voteTime == 2) {
                        if (m.getSecondScore() == selected.getScore()) {
                            displayMembers.add(m);
                        }
                    } else if (VoteDataManager.getInstance().voteTime == 3) {
                        if (m.getThirdScore() == selected.getScore()) {
                            displayMembers.add(m);
                        }
                    }
                }
            }
            // The refilled list is handed to the grid adapter again and then notified, so the grid
            // redraws after the in-place changes.
            detailAdapter.setVoteResults(displayMembers);
            detailAdapter.notifyDataSetChanged();
        }

        /**
         * Applies fixed styling: no zoom or touch, empty description, no right axis, a vertical
         * legend drawn inside at the top right, x labels taken from the vote score types, and left
         * labels as whole numbers or percents.
         */
        private void configureChart(Context context) {
            barChart.setVisibility(View.VISIBLE);
            barChart.setNoDataText("");
            barChart.setNoDataTextColor(Color.parseColor("#66D7DD"));
            barChart.setDrawBorders(false);
            barChart.setDrawGridBackground(true);
            barChart.setPinchZoom(false);
            barChart.setDrawBarShadow(false);

            // The extra offsets, in dp, widen the margins around the plot area on the bottom, left
            // and top.
            barChart.setExtraBottomOffset(50);
            barChart.setExtraLeftOffset(10);
            barChart.setExtraTopOffset(40);

            barChart.setScaleEnabled(false);
            // Touch is turned off as a whole, so the chart ignores taps, drags and highlights, not
            // only zooming.
            barChart.setTouchEnabled(false);

            Description desc = new Description();
            desc.setText("");
            barChart.setDescription(desc);

            Legend legend = barChart.getLegend();
            legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
            legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
            legend.setOrientation(Legend.LegendOrientation.VERTICAL);
            legend.setDrawInside(true);
            legend.setYOffset(0);
            legend.setXOffset(20);
            legend.setXEntrySpace(0);
            legend.setTextSize(7);

            XAxis xAxis = barChart.getXAxis();
            xAxis.setCenterAxisLabels(true);
            xAxis.setDrawGridLines(false);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setTextSize(10);
            xAxis.setDrawLabels(true);
            xAxis.setAxisLineColor(Color.parseColor("#E5E5E5"));

            xAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // Slot i carries score i + 1: a value of 2.5 truncates to 2 and asks for the
                    // label of score 3. Values outside 0 to just under 9 get no label, matching
                    // the nine slots refreshChart can fill.
                    if (value >= 0 && value < 9) {
                        return VoteDataManager.getInstance().returnVoteScoreType(((int) value) + 1);
                    }
                    return "";
                }
            });

            YAxis leftAxis = barChart.getAxisLeft();
            // This default formatter is replaced by the percent-aware one set a few lines below;
            // the later setValueFormatter call wins.
            leftAxis.setValueFormatter(new DefaultAxisValueFormatter());
            leftAxis.setDrawGridLines(true);
            leftAxis.setSpaceTop(0);
            leftAxis.setAxisMinimum(0);
            leftAxis.setGridColor(Color.parseColor("#E5E5E5"));
            leftAxis.setGridLineWidth(0.5f);
            leftAxis.setDrawLabels(true);
            leftAxis.setTextSize(7);
            leftAxis.setDrawAxisLine(false);
            // Granularity 1 keeps left-axis label steps at 1 or more.
            leftAxis.setGranularity(1);
            leftAxis.setGranularityEnabled(true);

            leftAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // Truncates rather than rounds: an axis value of 37.5 prints as "37%".
                    if (percentMode) {
                        return ((int) value) + "%";
                    } else {
                        return ((int) value) + "";
                    }
                }
            });

            YAxis rightAxis = barChart.getAxisRight();
            rightAxis.setEnabled(false);
            leftAxis.setTextColor(SkinCompatResources.getColor(context, R.color.color999999));
            xAxis.setTextColor(SkinCompatResources.getColor(context, R.color.color999999));
            barChart.setGridBackgroundColor(SkinCompatResources.getColor(context, R.color.colorDividingLine));
            // These Utils fields are static, so the two colors apply to every chart that reads
            // them, not just this holder's.
            Utils.titleTextColor = SkinCompatResources.getColor(context, R.color.colorChartForegroundTitle);
            Utils.descriptionTextColor = SkinCompatResources.getColor(context, R.color.colorChartForegroundDesc);
        }

        // Rescales a value drawn against the previous axis maximum to the new maximum
        private int scaleValue(float value, int maxAxisValue, int previousAxisMax) {
            // When the axis maximum changes, an old bar height is mapped to the same fraction of
            // the new axis: 30 drawn against 40, now against 60, gives 30 / 40 = 0.75 and
            // round(0.75 × 60) = 45. previousAxisMax is at least 5 whenever refreshChart calls
            // this, since chart data exists only after buildChart has set axisMax.
            if (maxAxisValue != previousAxisMax) {
                double ratio = value * 1.0 / previousAxisMax;
                return (int) Math.round(ratio * maxAxisValue);
            }
            return (int) value;
        }

        /**
         * Only positive scores are counted. The second and third rounds are counted only once
         * voteTime exceeds them. votedCount grows for members whose current-round score is
         * positive.
         */
        private void countVote(VoteItem voteItem) {
            int score = voteItem.getFirstScore();
            if (score > 0) {
                if (firstCounts.containsKey(score)) {
                    Integer count = firstCounts.get(score);
                    count = count + 1;
                    firstCounts.put(score, count);
                } else {
                    firstCounts.put(score, 1);
                }
            }
            if (VoteDataManager.getInstance().voteTime > 1) {
                int secondScore = voteItem.getSecondScore();
                if (secondScore > 0) {
                    if (secondCounts.containsKey(secondScore)) {
                        Integer count = secondCounts.get(secondScore);
                        count = count + 1;
                        secondCounts.put(secondScore, count);
                    } else {
                        secondCounts.put(secondScore, 1);
                    }
                }
            }
            if (VoteDataManager.getInstance().voteTime > 2) {
                int thirdScore = voteItem.getThirdScore();
                if (thirdScore > 0) {
                    if (thirdCounts.containsKey(thirdScore)) {
                        Integer count = thirdCounts.get(thirdScore);
                        count = count + 1;
                        thirdCounts.put(thirdScore, count);
                    } else {
                        thirdCounts.put(thirdScore, 1);
                    }
                }
            }
            // Only the current round counts toward votedCount: with voteTime 2, a member with
            // first score 3 and second score 0 is tallied in firstCounts but does not raise
            // votedCount.
            if (VoteDataManager.getInstance().voteTime == 1) {
                if (voteItem.getFirstScore() > 0)
                    votedCount++;
            } else if (VoteDataManager.getInstance().voteTime == 2) {
                if (voteItem.getSecondScore() > 0)
                    votedCount++;
            } else if (VoteDataManager.getInstance().voteTime == 3) {
                if (voteItem.getThirdScore() > 0)
                    votedCount++;
            }
        }

        /**
         * Rebuilds all three maps from allMembers. It does not reset votedCount; the caller does
         * that.
         */
        private void resetCounts() {
            // Clearing comes first because countVote only increments; without it every rebind
            // would add the same votes again.
            firstCounts.clear();
            secondCounts.clear();
            thirdCounts.clear();
            for (VoteItem member : allMembers) {
                countVote(member);
            }
        }

        /**
         * Updates the chart that buildChart created instead of replacing its BarData, storing each
         * bar's old height, rescaled to the new axis, as its animation start. It indexes data sets
         * 1 and 2 directly, so the chart must have been built with the same voteTime. Bar width is
         * not set here; the one buildChart chose stays in place.
         */
        private void refreshChart() {
            int voteTime = VoteDataManager.getInstance().voteTime;
            float groupSpace;
            // groupSpace must equal buildChart's for the same voteTime, or the x-axis range and
            // grouping computed below would stop lining up with the existing bars.
            if (voteTime == 2) {
                groupSpace = 0.38f;
                // Only the current round's maximum is recomputed, because applyVote changes only
                // that round's map.
                maxSecond = 0;
            } else if (voteTime == 1) {
                groupSpace = 0.58f;
                maxFirst = 0;
            } else {
                groupSpace = 0.37f;
                if (voteTime == 3) {
                    maxThird = 0;
                }
            }
            // At least four slots, or more when a round up to voteTime has a larger score key: a
            // key of 6 gives six slots.
            int totalEntries = getMaxKey(4);
            barChart.getXAxis().setLabelCount(totalEntries);
            int barsCount = 0 + totalEntries;

            int firstTotal = 0;
            int secondTotal = 0;
            int thirdTotal = 0;
            // Each round total adds the counts for scores 1 through totalEntries, which covers
            // every key getMaxKey saw.
            for (int i = 0; i < totalEntries; i++) {
                if (voteTime == 1) {
                    firstTotal += (firstCounts.containsKey(i + 1)) ? firstCounts.get(i + 1) : 0;
                } else if (voteTime == 2) {
                    firstTotal += (firstCounts.containsKey(i + 1)) ? firstCounts.get(i + 1) : 0;
                    secondTotal += (secondCounts.containsKey(i + 1)) ? secondCounts.get(i + 1) : 0;
                } else if (voteTime == 3) {
                    firstTotal += (firstCounts.containsKey(i + 1)) ? firstCounts.get(i + 1) : 0;
                    secondTotal += (secondCounts.containsKey(i + 1)) ? secondCounts.get(i + 1) : 0;
                    thirdTotal += (thirdCounts.containsKey(i + 1)) ? thirdCounts.get(i + 1) : 0;
                }
            }
            // Percentages truncate: 1 vote out of 3 becomes (int) 33.33 = 33, so a round's bars
            // can add up to less than 100.
            for (int i = 0; i < totalEntries; i++) {
                if (voteTime == 1) {
                    int firstVal = (firstCounts.containsKey(i + 1)) ? firstCounts.get(i + 1) : 0;
                    if (percentMode) {
                        firstVal = (int) (firstVal * 100.0 / firstTotal);
                    }
                    maxFirst = Math.max(firstVal, maxFirst);
                } else if (voteTime == 2) {
                    int firstVal = (firstCounts.containsKey(i + 1)) ? firstCounts.get(i + 1) : 0;
                    if (percentMode) {
                        firstVal = (int) (firstVal * 100.0 / firstTotal);
                    }
                    maxFirst = Math.max(firstVal, maxFirst);

                    int secondVal = (secondCounts.containsKey(i + 1)) ? secondCounts.get(i + 1) : 0;
                    if (percentMode) {
                        secondVal = (secondTotal > 0) ? (int) (secondVal * 100.0 / secondTotal) : 0;
                    }
                    maxSecond = Math.max(secondVal, maxSecond);
                } else if (voteTime == 3) {
                    int firstVal = (firstCounts.containsKey(i + 1)) ? firstCounts.get(i + 1) : 0;
                    if (percentMode) {
                        firstVal = (int) (firstVal * 100.0 / firstTotal);
                    }
                    maxFirst = Math.max(firstVal, maxFirst);

                    int secondVal = (secondCounts.containsKey(i + 1)) ? secondCounts.get(i + 1) : 0;
                    if (percentMode) {
                        secondVal = (secondTotal > 0) ? (int) (secondVal * 100.0 / secondTotal) : 0;
                    }
                    maxSecond = Math.max(secondVal, maxSecond);

                    int thirdVal = (thirdCounts.containsKey(i + 1)) ? thirdCounts.get(i + 1) : 0;
                    if (percentMode) {
                        thirdVal = (thirdTotal > 0) ? (int) (thirdVal * 100.0 / thirdTotal) : 0;
                    }
                    maxThird = Math.max(thirdVal, maxThird);
                }
            }
            int maxValue = Math.max(maxFirst, Math.max(maxSecond, maxThird));
            int previousAxisMax = axisMax;
            if (percentMode) {
                // Percent axis: round the tallest bar up to a multiple of 10, then clamp to
                // 40..100. A peak of 33 gives 40, 67 gives 70, and 100 stays 100.
                axisMax = Math.min(Math.max((int) (Math.ceil(maxValue * 1.0 / 10) * 10), 40), 100);
            } else {
                // Count axis: round up to a multiple of 5 with a floor of 5. A peak of 7 gives 10;
                // no votes gives 5.
                axisMax = (int) (Math.ceil(maxValue * 1.0 / 5) * 5);
                axisMax = Math.max(axisMax, 5);
            }
            // Walks nine fixed slots: existing entries are updated, missing ones are added only
            // while i is below barsCount, and a round whose total is 0 is left untouched.
            for (int i = 0; i < 9; i++) {
                if (voteTime == 1) {
                    if (firstTotal > 0) {
                        int firstVal = (firstCounts.containsKey(i + 1)) ? firstCounts.get(i + 1) : 0;
                        if (percentMode) {
                            firstVal = (int) (firstVal * 100.0 / firstTotal);
                        }
                        DataSet barDataSet =
                                (BarDataSet) barChart.getBarData().getDataSets().get(0);
                        if (i < barDataSet.getValues().size()) {
                            CustomBarEntry firstPointEntry =
                                    (CustomBarEntry) barDataSet.getValues().get(i);
                            if (firstPointEntry != null) {
                                // The old height, rescaled to the new axis, becomes the entry's
                                // animation start before the new height replaces it.
                                firstPointEntry.setAnimationStart(scaleValue(firstPointEntry.getY(),
                                        axisMax, previousAxisMax));
                                firstPointEntry.setY(firstVal);
                            }
                        } else if (i < barsCount) {
                            // Single-round bars sit in the middle of their slot: slot 2 becomes
                            // 2.5, and the ×100 truncation keeps at most two decimals.
                            float xIndex = (i + 0.5f);
                            xIndex = (int) (xIndex * 100f) * 0.01f;
                            CustomBarEntry firstPointEntry = new CustomBarEntry(xIndex, firstVal, i + 1);
                            barDataSet.addEntry(firstPointEntry);
                        }
                    }
                } else if (voteTime == 2) {
                    if (firstTotal > 0) {
                        int firstVal = (firstCounts.containsKey(i + 1)) ? firstCounts.get(i + 1) : 0;
                        if (percentMode) {
                            firstVal = (int) (firstVal * 100.0 / firstTotal);
                        }
                        DataSet barDataSet =
                                (BarDataSet) barChart.getBarData().getDataSets().get(0);
                        if (i < barDataSet.getValues().size()) {
                            CustomBarEntry firstPointEntry =
                                    (CustomBarEntry) barDataSet.getValues().get(i);
                            if (firstPointEntry != null) {
                                firstPointEntry.setAnimationStart(scaleValue(firstPointEntry.getY(),
                                        axisMax, previousAxisMax));
                                firstPointEntry.setY(firstVal);
                            }
                        } else if (i < barsCount) {
                            float xIndex = (i + 0.5f);
                            xIndex = (int) (xIndex * 100f) * 0.01f;
                            CustomBarEntry firstPointEntry = new CustomBarEntry(xIndex, firstVal, i + 1);
                            barDataSet.addEntry(firstPointEntry);
                        }
                    }
                    if (secondTotal > 0) {
                        int secondVal = (secondCounts.containsKey(i + 1)) ? secondCounts.get(i + 1) : 0;
                        if (percentMode) {
                            secondVal = (secondTotal > 0) ? (int) (secondVal * 100.0 / secondTotal) : 0;
                        }
                        DataSet barDataSet =
                                (BarDataSet) barChart.getBarData().getDataSets().get(1);
                        if (i < barDataSet.getValues().size()) {
                            CustomBarEntry secondPointEntry =
                                    (CustomBarEntry) barDataSet.getValues().get(i);
                            if (secondPointEntry != null) {
                                secondPointEntry.setAnimationStart(scaleValue(secondPointEntry.getY(),
                                        axisMax, previousAxisMax));
                                secondPointEntry.setY(secondVal);
                            }
                        } else if (i < barsCount) {
                            // groupBars below sets this entry's final x, since this branch runs
                            // only when voteTime is above 1.
                            CustomBarEntry secondPointEntry = new CustomBarEntry(i, secondVal, i + 1);
                            barDataSet.addEntry(secondPointEntry);
                        }
                    }
                } else if (voteTime == 3) {
                    if (firstTotal > 0) {
                        int firstVal = (firstCounts.containsKey(i + 1)) ? firstCounts.get(i + 1) : 0;
                        if (percentMode) {
                            firstVal = (int) (firstVal * 100.0 / firstTotal);
                        }
                        DataSet barDataSet =
                                (BarDataSet) barChart.getBarData().getDataSets().get(0);
                        if (i < barDataSet.getValues().size()) {
                            CustomBarEntry firstPointEntry =
                                    (CustomBarEntry) barDataSet.getValues().get(i);
                            if (firstPointEntry != null) {
                                firstPointEntry.setAnimationStart(scaleValue(firstPointEntry.getY(),
                                        axisMax, previousAxisMax));
                                firstPointEntry.setY(firstVal);
                            }
                        } else if (i < barsCount) {
                            float xIndex = (i + 0.5f);
                            xIndex = (int) (xIndex * 100f) * 0.01f;
                            CustomBarEntry firstPointEntry = new CustomBarEntry(xIndex, firstVal, i + 1);
                            barDataSet.addEntry(firstPointEntry);
                        }
                    }
                    if (secondTotal > 0) {
                        int secondVal = (secondCounts.containsKey(i + 1)) ? secondCounts.get(i + 1) : 0;
                        if (percentMode) {
                            secondVal = (secondTotal > 0) ? (int) (secondVal * 100.0 / secondTotal) : 0;
                        }
                        DataSet barDataSet =
                                (BarDataSet) barChart.getBarData().getDataSets().get(1);
                        if (i < barDataSet.getValues().size()) {
                            CustomBarEntry secondPointEntry =
                                    (CustomBarEntry) barDataSet.getValues().get(i);
                            if (secondPointEntry != null) {
                                secondPointEntry.setAnimationStart(scaleValue(secondPointEntry.getY(),
                                        axisMax, previousAxisMax));
                                secondPointEntry.setY(secondVal);
                            }
                        } else if (i < barsCount) {
                            CustomBarEntry secondPointEntry = new CustomBarEntry(i, secondVal, i + 1);
                            barDataSet.addEntry(secondPointEntry);
                        }
                    }
                    if (thirdTotal > 0) {
                        int thirdVal = (thirdCounts.containsKey(i + 1)) ? thirdCounts.get(i + 1) : 0;
                        if (percentMode) {
                            thirdVal = (thirdTotal > 0) ? (int) (thirdVal * 100.0 / thirdTotal) : 0;
                        }
                        DataSet barDataSet =
                                (BarDataSet) barChart.getBarData().getDataSets().get(2);
                        if (i < barDataSet.getValues().size()) {
                            CustomBarEntry thirdPointEntry =
                                    (CustomBarEntry) barDataSet.getValues().get(i);
                            if (thirdPointEntry != null) {
                                thirdPointEntry.setAnimationStart(scaleValue(thirdPointEntry.getY(),
                                        axisMax, previousAxisMax));
                                thirdPointEntry.setY(thirdVal);
                            }
                        } else if (i < barsCount) {
                            CustomBarEntry thirdPointEntry = new CustomBarEntry(i, thirdVal, i + 1);
                            barDataSet.addEntry(thirdPointEntry);
                        }
                    }
                }
            }
            barChart.getXAxis().setAxisMinimum(0);
            // getGroupWidth is groupSpace plus, per data set, bar width plus 0.01: one round gives
            // 0.58 + 0.41 = 0.99, two give 0.38 + 2 × 0.31 = 1.0, three give 0.37 + 3 × 0.21 =
            // 1.0. Multiplying by totalEntries ends the axis just after the last slot.
            barChart.getXAxis().setAxisMaximum(0 + barChart.getBarData().getGroupWidth(groupSpace, 0.01f) * totalEntries);
            if (voteTime > 1)
                barChart.groupBars(0, groupSpace, 0.01f);
            barChart.getAxisLeft().setAxisMinimum(0);
            barChart.getAxisLeft().setAxisMaximum(axisMax);
            // BarData recomputes its bounds from the changed entries before the chart recalculates
            // its axes and redraws.
            barChart.getBarData().notifyDataChanged();
            barChart.notifyDataSetChanged();
            barChart.invalidate();
            // A 300 ms linear animation, shorter than the 1000 ms ease-out buildChart uses.
            barChart.animateY(300, Easing.Linear);
        }

        /**
         * Returns the larger of minimum and the biggest score key in the maps for rounds up to
         * voteTime. With voteTime 2, first keys {1, 3} and second keys {6}, getMaxKey(4) returns
         * 6; with only key 2 it returns 4; with empty maps or voteTime below 1 it returns minimum
         * unchanged. Sorting just brings the largest key to the end.
         */
        public int getMaxKey(int minimum) {
            int voteTime = VoteDataManager.getInstance().voteTime;
            ArrayList<Integer> keysList = new ArrayList<>();
            if (voteTime >= 1)
                keysList.addAll(firstCounts.keySet());
            if (voteTime >= 2)
                keysList.addAll(secondCounts.keySet());
            if (voteTime >= 3)
                keysList.addAll(thirdCounts.keySet());
            if (keysList.size() > 0) {
                Collections.sort(keysList);
                minimum = Math.max(minimum, keysList.get(keysList.size() - 1));
            }
            return minimum;
        }

        /**
         * Creates a fresh BarData from the current maps and sets the axis limits. Bar width
         * shrinks as the round count grows, 0.4, 0.3 or 0.2, and groupSpace is chosen so each
         * slot's group is about 1 unit wide. For widths and data sets, any voteTime other than 1
         * or 2 takes the three-round branch.
         */
        public void buildChart(boolean animated) {
            maxFirst = 0;
            maxSecond = 0;
            maxThird = 0;
            int totalEntries = getMaxKey(4);
            float groupSpace;
            float barWidth;
            int voteTime = VoteDataManager.getInstance().voteTime;
            if (voteTime == 2) {
                groupSpace = 0.38f;
                barWidth = 0.3f;
            } else if (voteTime == 1) {
                groupSpace = 0.58f;
                barWidth = 0.4f;
            } else {
                groupSpace = 0.37f;
                barWidth = 0.2f;
            }
            barChart.getXAxis().setLabelCount(totalEntries);
            int barsCount = 0 + totalEntries;
            ArrayList<BarEntry> firstBarValues = new ArrayList<>();
            ArrayList<BarEntry> secondBarValues = new ArrayList<>();
            ArrayList<BarEntry> thirdBarValues = new ArrayList<>();

            int firstTotal = 0;
            int secondTotal = 0;
            int thirdTotal = 0;
            for (int i = 0; i < totalEntries; i++) {
                if (voteTime == 1) {
                    firstTotal += (firstCounts.containsKey(i + 1)) ? firstCounts.get(i + 1) : 0;
                } else if (voteTime == 2) {
                    firstTotal += (firstCounts.containsKey(i + 1)) ? firstCounts.get(i + 1) : 0;
                    secondTotal += (secondCounts.containsKey(i + 1)) ? secondCounts.get(i + 1) : 0;
                } else if (voteTime == 3) {
                    firstTotal += (firstCounts.containsKey(i + 1)) ? firstCounts.get(i + 1) : 0;
                    secondTotal += (secondCounts.containsKey(i + 1)) ? secondCounts.get(i + 1) : 0;
                    thirdTotal += (thirdCounts.containsKey(i + 1)) ? thirdCounts.get(i + 1) : 0;
                }
            }
            for (int i = 0; i < totalEntries; i++) {
                if (voteTime == 1) {
                    int firstVal = (firstCounts.containsKey(i + 1)) ? firstCounts.get(i + 1) : 0;
                    if (percentMode) {
                        firstVal = (int) (firstVal * 100.0 / firstTotal);
                    }
                    maxFirst = Math.max(firstVal, maxFirst);
                } else if (voteTime == 2) {
                    int firstVal = (firstCounts.containsKey(i + 1)) ? firstCounts.get(i + 1) : 0;
                    if (percentMode) {
                        firstVal = (int) (firstVal * 100.0 / firstTotal);
                    }
                    maxFirst = Math.max(firstVal, maxFirst);

                    int secondVal = (secondCounts.containsKey(i + 1)) ? secondCounts.get(i + 1) : 0;
                    if (percentMode) {
                        secondVal = (secondTotal > 0) ? (int) (secondVal * 100.0 / secondTotal) : 0;
                    }
                    maxSecond = Math.max(secondVal, maxSecond);
                } else if (voteTime == 3) {
                    int firstVal = (firstCounts.containsKey(i + 1)) ? firstCounts.get(i + 1) : 0;
                    if (percentMode) {
                        firstVal = (int) (firstVal * 100.0 / firstTotal);
                    }
                    maxFirst = Math.max(firstVal, maxFirst);

                    int secondVal = (secondCounts.containsKey(i + 1)) ? secondCounts.get(i + 1) : 0;
                    if (percentMode) {
                        secondVal = (secondTotal > 0) ? (int) (secondVal * 100.0 / secondTotal) : 0;
                    }
                    maxSecond = Math.max(secondVal, maxSecond);

                    int thirdVal = (thirdCounts.containsKey(i + 1)) ? thirdCounts.get(i + 1) : 0;
                    if (percentMode) {
                        thirdVal = (thirdTotal > 0) ? (int) (thirdVal * 100.0 / thirdTotal) : 0;
                    }
                    maxThird = Math.max(thirdVal, maxThird);
                }
            }
            int maxValue = Math.max(maxFirst, Math.max(maxSecond, maxThird));
            if (percentMode) {
                axisMax = Math.min(Math.max((int) (Math.ceil(maxValue * 1.0 / 10) * 10), 40), 100);
            } else {
                axisMax = (int) (Math.ceil(maxValue * 1.0 / 5) * 5);
                axisMax = Math.max(axisMax, 5);
            }
            // For a single round, bars are added only when that round has votes, so an unvoted
            // round leaves an empty data set. With two or three rounds, every slot gets one entry
            // per round as soon as any round has votes, keeping the sets the same length so each
            // group holds a bar for every round.
            for (int i = 0; i < barsCount; i++) {
                if (voteTime == 1) {
                    if (firstTotal > 0) {
                        int firstVal = (firstCounts.containsKey(i + 1)) ? firstCounts.get(i + 1) : 0;
                        if (percentMode) {
                            firstVal = (int) (firstVal * 100.0 / firstTotal);
                        }
                        float xIndex = (i + 0.5f);
                        xIndex = (int) (xIndex * 100f) * 0.01f;
                        CustomBarEntry firstPointEntry = new CustomBarEntry(xIndex, firstVal, i + 1);
                        firstBarValues.add(firstPointEntry);
                    }
                } else if (voteTime == 2) {
                    if (firstTotal > 0 || secondTotal > 0) {
                        int firstVal = (firstCounts.containsKey(i + 1)) ? firstCounts.get(i + 1) : 0;
                        if (percentMode) {
                            // This round may have no votes while another does, so its total can be
                            // 0 here, and the guard keeps the bar at 0.
                            firstVal = (firstTotal > 0) ? (int) (firstVal * 100.0 / firstTotal) : 0;
                        }
                        CustomBarEntry firstPointEntry = new CustomBarEntry(i, firstVal, i + 1);
                        firstBarValues.add(firstPointEntry);

                        int secondVal = (secondCounts.containsKey(i + 1)) ? secondCounts.get(i + 1) : 0;
                        if (percentMode) {
                            secondVal = (secondTotal > 0) ? (int) (secondVal * 100.0 / secondTotal) : 0;
                        }
                        CustomBarEntry secondPointEntry = new CustomBarEntry(i, secondVal, i + 1);
                        secondBarValues.add(secondPointEntry);
                    }
                } else if (voteTime == 3) {
                    if (firstTotal > 0 || secondTotal > 0 || thirdTotal > 0) {
                        int firstVal = (firstCounts.containsKey(i + 1)) ? firstCounts.get(i + 1) : 0;
                        if (percentMode) {
                            firstVal = (firstTotal > 0) ? (int) (firstVal * 100.0 / firstTotal) : 0;
                        }
                        CustomBarEntry firstPointEntry = new CustomBarEntry(i, firstVal, i + 1);
                        firstBarValues.add(firstPointEntry);

                        int secondVal = (secondCounts.containsKey(i + 1)) ? secondCounts.get(i + 1) : 0;
                        if (percentMode) {
                            secondVal = (secondTotal > 0) ? (int) (secondVal * 100.0 / secondTotal) : 0;
                        }
                        CustomBarEntry secondPointEntry = new CustomBarEntry(i, secondVal, i + 1);
                        secondBarValues.add(secondPointEntry);

                        int thirdVal = (thirdCounts.containsKey(i + 1)) ? thirdCounts.get(i + 1) : 0;
                        if (percentMode) {
                            thirdVal = (thirdTotal > 0) ? (int) (thirdVal * 100.0 / thirdTotal) : 0;
                        }
                        CustomBarEntry thirdPointEntry = new CustomBarEntry(i, thirdVal, i + 1);
                        thirdBarValues.add(thirdPointEntry);
                    }
                }
            }
            int firstColor = Color.parseColor("#31DBE4");
            int secondColor = Color.parseColor("#82A2F3");
            int thirdColor = Color.parseColor("#98D482");

            // Value text is set smaller, 7 instead of 10, when there are three rounds and eight or
            // more slots.
            float circleSize = 10;
            if (voteTime >= 3 && barsCount >= 8)
                circleSize = 7f;

            BarData barDataContainer;
            // Each round's set gets its own color for bars and borders and a two-color gradient
            // Fill; labels are empty, so legend entries carry no text.
            if (voteTime == 1) {
                BarDataSet firstDataSet =
                        new BarDataSet(firstBarValues, "");
                firstDataSet.setDrawValues(false);
                firstDataSet.setColor(firstColor);
                firstDataSet.setValueTextSize(circleSize);
                firstDataSet.setValueTextColor(firstColor);
                firstDataSet.setBarBorderWidth(0.5f);
                firstDataSet.setBarBorderColor(firstColor);
                List<Fill> firstDataFill = new ArrayList<>();
                firstDataFill.add(new Fill(Color.parseColor("#3331DBE4"), firstColor));
                firstDataSet.setFills(firstDataFill);
                barDataContainer = new BarData(firstDataSet);
            } else if (voteTime == 2) {
                BarDataSet firstDataSet =
                        new BarDataSet(firstBarValues, "");
                firstDataSet.setDrawValues(false);
                firstDataSet.setColor(firstColor);
                firstDataSet.setValueTextSize(circleSize);
                firstDataSet.setValueTextColor(firstColor);
                firstDataSet.setBarBorderWidth(0.5f);
                firstDataSet.setBarBorderColor(firstColor);
                List<Fill> firstDataFill = new ArrayList<>();
                firstDataFill.add(new Fill(Color.parseColor("#3331DBE4"), firstColor));
                firstDataSet.setFills(firstDataFill);

                BarDataSet secondDataSet =
                        new BarDataSet(secondBarValues, "");
                secondDataSet.setDrawValues(false);
                secondDataSet.setColor(secondColor);
                secondDataSet.setValueTextSize(circleSize);
                secondDataSet.setValueTextColor(secondColor);
                secondDataSet.setBarBorderWidth(0.5f);
                secondDataSet.setBarBorderColor(secondColor);
                List<Fill> secondDataFill = new ArrayList<>();
                secondDataFill.add(new Fill(Color.parseColor("#3382A2F3"), secondColor));
                secondDataSet.setFills(secondDataFill);

                barDataContainer = new BarData(firstDataSet, secondDataSet);
            } else {
                BarDataSet firstDataSet =
                        new BarDataSet(firstBarValues, "");
                firstDataSet.setDrawValues(false);
                firstDataSet.setColor(firstColor);
                firstDataSet.setValueTextSize(circleSize);
                firstDataSet.setValueTextColor(firstColor);
                firstDataSet.setBarBorderWidth(0.5f);
                firstDataSet.setBarBorderColor(firstColor);
                List<Fill> firstDataFill = new ArrayList<>();
                firstDataFill.add(new Fill(Color.parseColor("#3331DBE4"), firstColor));
                firstDataSet.setFills(firstDataFill);

                BarDataSet secondDataSet =
                        new BarDataSet(secondBarValues, "");
                secondDataSet.setDrawValues(false);
                secondDataSet.setColor(secondColor);
                secondDataSet.setValueTextSize(circleSize);
                secondDataSet.setValueTextColor(secondColor);
                secondDataSet.setBarBorderWidth(0.5f);
                secondDataSet.setBarBorderColor(secondColor);
                List<Fill> secondDataFill = new ArrayList<>();
                secondDataFill.add(new Fill(Color.parseColor("#3382A2F3"), secondColor));
                secondDataSet.setFills(secondDataFill);

                BarDataSet thirdDataSet =
                        new BarDataSet(thirdBarValues, "");
                thirdDataSet.setDrawValues(false);
                thirdDataSet.setColor(thirdColor);
                thirdDataSet.setValueTextSize(circleSize);
                thirdDataSet.setValueTextColor(thirdColor);
                thirdDataSet.setBarBorderWidth(0.5f);
                thirdDataSet.setBarBorderColor(thirdColor);
                List<Fill> thirdDataFill = new ArrayList<>();
                thirdDataFill.add(new Fill(Color.parseColor("#3398D482"), thirdColor));
                thirdDataSet.setFills(thirdDataFill);

                barDataContainer = new BarData(firstDataSet, secondDataSet, thirdDataSet);
            }
            barChart.setData(barDataContainer);
            // Bar width must be set before getGroupWidth below, because the group width is
            // computed from it.
            barChart.getBarData().setBarWidth(barWidth);
            barChart.getXAxis().setAxisMinimum(0);
            barChart.getXAxis().setAxisMaximum(0 + barChart.getBarData().getGroupWidth(groupSpace, 0.01f) * totalEntries);
            if (voteTime > 1)
                barChart.groupBars(0, groupSpace, 0.01f);

            barChart.getAxisLeft().setAxisMinimum(0);
            barChart.getAxisLeft().setAxisMaximum(axisMax);
            barChart.invalidate();
            if (animated)
                barChart.animateY(1000, Easing.EaseOutQuad);
        }

        /**
         * Expects result in the form "studentId=score". A string without "=" makes tokens[1] throw.
         */
        public void applyVote(String result) {
            // A value such as "s1=3" splits into "s1" and "3"; handleVoteScoreType turns the text
            // after "=" into the score kept in the maps. This updates members and maps only; the
            // chart and grid are redrawn by onVoteUpdate.
            String[] tokens = result.split("=");
            String studentId = tokens[0];
            String scoreText = tokens[1];
            int scoreType = VoteDataManager.getInstance().handleVoteScoreType(scoreText);
            // Only the first member with a matching student id is updated. If no id matches,
            // nothing changes.
            for (VoteItem member : allMembers) {
                // Student ids are compared with equals, so they must match exactly, case included.
                if (studentId.equals(member.getStudentId())) {
                    int previousScore;
                    Map<Integer, Integer> targetMap;
                    // voteTime 1 and 2 pick their own round, and any other value writes the third
                    // round. previousScore is read before the setter overwrites it.
                    if (VoteDataManager.getInstance().voteTime == 1) {
                        previousScore = member.getFirstScore();
                        targetMap = firstCounts;
                        member.setFirstScore(scoreType);
                    } else if (VoteDataManager.getInstance().voteTime == 2) {
                        previousScore = member.getSecondScore();
                        targetMap = secondCounts;
                        member.setSecondScore(scoreType);
                    } else {
                        previousScore = member.getThirdScore();
                        targetMap = thirdCounts;
                        member.setThirdScore(scoreType);
                    }
                    // A first vote from this member raises votedCount. This matches countVote,
                    // which counts members with a positive score. Changing an existing vote leaves
                    // the count alone.
                    if (previousScore == 0) {
                        votedCount++;
                        countText.setText(String.valueOf(allMembers.size() - votedCount));
                    }
                    // The old score loses one count and its key is removed at 0: changing a vote
                    // from 2 to 4 when 2 had one vote removes key 2, so it also leaves getMaxKey
                    // and the selector list on their next rebuild.
                    if (previousScore > 0 && targetMap.containsKey(previousScore)) {
                        int prevCount = targetMap.get(previousScore);
                        prevCount = prevCount - 1;
                        if (prevCount <= 0) {
                            targetMap.remove(previousScore);
                        } else {
                            targetMap.put(previousScore, prevCount);
                        }
                    }
                    // The new score is counted after the old one was removed above, so repeating
                    // an identical vote leaves that key's count unchanged.
                    if (targetMap.containsKey(scoreType)) {
                        Integer newCount = targetMap.get(scoreType);
                        newCount = newCount + 1;
                        targetMap.put(scoreType, newCount);
                    } else {
                        targetMap.put(scoreType, 1);
                    }
                    break;
                }
            }
        }

        /**
         * Rebuilds the selector rows: allItem first, then the current round's score keys in
         * ascending order, e.g. secondCounts {3: 2, 1: 4} with voteTime 2 gives [all, 1, 3].
         * Scores are listed only while voteStatus is 0. Ends by selecting index 0, which also
         * resets the grid to every member.
         */
        public void loadSelectors() {
            selectionItems.clear();
            selectionItems.add(allItem);
            if (VoteDataManager.getInstance().voteStatus == 0) {
                ArrayList<Integer> availableScores = new ArrayList<>();
                if (VoteDataManager.getInstance().voteTime == 1)
                    availableScores.addAll(firstCounts.keySet());
                else if (VoteDataManager.getInstance().voteTime == 2)
                    availableScores.addAll(secondCounts.keySet());
                else if (VoteDataManager.getInstance().voteTime == 3)
                    availableScores.addAll(thirdCounts.keySet());
                Collections.sort(availableScores);
                for (Integer scoreVal : availableScores) {
                    VoteOption newSelection = new VoteOption(scoreVal);
                    selectionItems.add(newSelection);
                }
            }
            // setScores receives the same list object the adapter was built with, after it was
            // refilled in place.
            selectorAdapter.setScores(selectionItems);
            filterBySelection(0);
        }

        /**
         * Handles one incoming vote: update the member and maps, redraw the grid, then draw the
         * chart, building it if no data exists yet and refreshing it otherwise. Selector rows, the
         * grid filter and the remind button are not recomputed here; the next bind does that.
         */
        public void onVoteUpdate(String result) {
            applyVote(result);
            detailAdapter.notifyDataSetChanged();
            // getBarData is null only until buildChart has set data on this chart.
            if (barChart.getBarData() == null)
                buildChart(true);
            else
                refreshChart();
        }

        /**
         * Only row 0 can show the action controls. While voteStatus is 0 the end layout shows, and
         * the detail button shows unless socketManage's isDefine is set; while it is 1 only the
         * start button shows; any other status hides all three. The round layouts show one per
         * round up to voteTime, and a voteTime outside 1 to 3 hides all of them.
         */
        public void updateVisibility(int position) {
            if (position == 0) {
                if (VoteDataManager.getInstance().voteStatus == 0) {
                    startButton.setVisibility(View.GONE);
                    endLayout.setVisibility(View.VISIBLE);
                    if (socketManage.getInstance().isDefine)
                        detailButton.setVisibility(View.GONE);
                    else
                        detailButton.setVisibility(View.VISIBLE);
                } else if (VoteDataManager.getInstance().voteStatus == 1) {
                    startButton.setVisibility(View.VISIBLE);
                    endLayout.setVisibility(View.GONE);
                    detailButton.setVisibility(View.GONE);
                } else {
                    startButton.setVisibility(View.GONE);
                    endLayout.setVisibility(View.GONE);
                    detailButton.setVisibility(View.GONE);
                }
            } else {
                startButton.setVisibility(View.GONE);
                endLayout.setVisibility(View.GONE);
                detailButton.setVisibility(View.GONE);
            }
            if (VoteDataManager.getInstance().voteTime == 1) {
                timeOneLayout.setVisibility(View.VISIBLE);
                timeTwoLayout.setVisibility(View.GONE);
                timeThreeLayout.setVisibility(View.GONE);
            } else if (VoteDataManager.getInstance().voteTime == 2) {
                timeOneLayout.setVisibility(View.VISIBLE);
                timeTwoLayout.setVisibility(View.VISIBLE);
                timeThreeLayout.setVisibility(View.GONE);
            } else if (VoteDataManager.getInstance().voteTime == 3) {
                timeOneLayout.setVisibility(View.VISIBLE);
                timeTwoLayout.setVisibility(View.VISIBLE);
                timeThreeLayout.setVisibility(View.VISIBLE);
            } else {
                timeOneLayout.setVisibility(View.GONE);
                timeTwoLayout.setVisibility(View.GONE);
                timeThreeLayout.setVisibility(View.GONE);
            }
            updateRemindButton();
        }

        /**
         * Called at the end of updateVisibility; applyVote changes votedCount without calling it,
         * so the button's visibility reflects the count as of the last call.
         */
        public void updateRemindButton() {
            // && binds tighter than ?:, so the button is visible only when handle_action is false
            // and votedCount is above 0.
            remindButton.setVisibility(
                    !VoteDataManager.getInstance().handle_action &&
                            votedCount > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
