/*
 * Lists vote score options as tabs with one highlighted index and labels each tab by its code.
 * Code 0 gets the fixed label "总", and any other code gets its text from
 * VoteDataManager.returnVoteScoreType. As in VoteOptionAdapter, a tap only reports the row to a
 * ScoreSelectListener, and the owner moves the highlight through setSelectedPosition and a rebind.
 */
package com.garmenix.android_teacher.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garmenix.android_teacher.R;
import com.garmenix.android_teacher.tools.VoteDataManager;
import com.garmenix.android_teacher.t_model.teaching.VoteOption;
import com.garmenix.android_teacher.views.RoundCornerLayout;

import java.util.List;

public class VoteScoreAdapter extends RecyclerView.Adapter<VoteScoreAdapter.VoteScoreHolder> {
    private List<VoteOption> scores;
    private int selectedPosition = 0;

    @NonNull
    @Override
    public VoteScoreHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_score_view, viewGroup, false);
        return new VoteScoreHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull VoteScoreHolder holder, final int i) {
        VoteOption value = scores.get(i);
        // Both text views receive the same label. The selected row shows only secondaryText with
        // its indicator, and the other rows show only primaryText.
        holder.primaryText.setText(value.getCode() == 0 ? "总" : VoteDataManager.getInstance().returnVoteScoreType(value.getCode()));
        holder.secondaryText.setText(value.getCode() == 0 ? "总" : VoteDataManager.getInstance().returnVoteScoreType(value.getCode()));

        if (i == selectedPosition) {
            holder.primaryText.setVisibility(View.GONE);
            holder.secondaryText.setVisibility(View.VISIBLE);
            holder.indicatorLayout.setVisibility(View.VISIBLE);
        } else {
            holder.primaryText.setVisibility(View.VISIBLE);
            holder.secondaryText.setVisibility(View.GONE);
            holder.indicatorLayout.setVisibility(View.GONE);
        }

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the highlighted row is ignored. The listener must be set with
                // setChangeListener before a tap, and selectedPosition stays unchanged until the
                // owner sets it.
                if (selectedPosition != i) {
                    listener.onItemSelected(i);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return scores.size();
    }

    public VoteScoreAdapter(List<VoteOption> scores, int selectedPosition) {
        this.scores = scores;
        this.selectedPosition = selectedPosition;
    }

    /**
     * Takes effect at the next bind; call notifyDataSetChanged so that both the old and the new
     * row redraw.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Swaps the list without notifying. A selectedPosition beyond the new size just leaves no row
     * highlighted.
     */
    public void setScores(List<VoteOption> scores) {
        this.scores = scores;
    }

    public void setChangeListener(ScoreSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Declared after its setter, but read by the click handler created in onBindViewHolder.
     */
    private ScoreSelectListener listener;

    public interface ScoreSelectListener {
        public void onItemSelected(int pos);
    }

    static class VoteScoreHolder extends RecyclerView.ViewHolder {
        private RoundCornerLayout container;
        private LinearLayout indicatorLayout;
        private TextView primaryText;
        private TextView secondaryText;

        public VoteScoreHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            indicatorLayout = itemView.findViewById(R.id.indicator_layout);
            primaryText = itemView.findViewById(R.id.title);
            secondaryText = itemView.findViewById(R.id.subTitle);
        }
    }
}
