/*
 * Renders one vote result row per VoteItem: a name, up to three score labels and the icons between
 * them. Settings read from the VoteDataManager singleton steer the binding: classType chooses how
 * the name is drawn and colored, and voteTime chooses how many score columns show. Each of the
 * three score fields, type, order and state, becomes a label through returnVoteScoreType, or stays
 * blank when it is zero.
 */
package com.garmenix.android_teacher.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garmenix.android_teacher.Activity.KMApplication;
import com.garmenix.android_teacher.R;
import com.garmenix.android_teacher.tools.Business;
import com.garmenix.android_teacher.tools.VoteDataManager;
import com.garmenix.android_teacher.t_model.teaching.VoteItem;

import java.util.List;

import skin.support.content.res.SkinCompatResources;

public class VoteResultAdapter extends RecyclerView.Adapter<VoteResultAdapter.VoteResultHolder> {
    private List<VoteItem> voteResults;

    /**
     * Palette for classType 5 rows, picked by the 1-based number held in an item's content. It has
     * six entries, so that number must lie between 1 and 6.
     */
    private String[] colors = new String[]{"#00BDC7", "#C99711", "#A18A6E", "#C3669B", "#4B5EA6", "#70A551"};

    @NonNull
    @Override
    public VoteResultHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_vote_result_view, viewGroup, false);
        return new VoteResultHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull VoteResultHolder voteResultHolder, int i) {
        VoteItem item = voteResults.get(i);
        // In this branch both title and content must parse as integers. Title "1207" shows as 7
        // and "45" as 45, while content "3" selects colors[2]. A non-numeric value makes
        // Integer.parseInt throw NumberFormatException.
        if (VoteDataManager.getInstance().classType == 5) {
            // Show the last two digits, colored by the 1-based index in the content field
            voteResultHolder.nameText.setText(String.valueOf(Integer.parseInt(item.getTitle()) % 100));
            voteResultHolder.nameText.setTextColor(Business.getInstance().getColorByString(colors[Integer.parseInt(item.getContent()) - 1]));
        } else {
            voteResultHolder.nameText.setText(item.getTitle());
            voteResultHolder.nameText.setTextColor(SkinCompatResources.getColor(KMApplication.getAppContext(), R.color.question_color));
        }


        // A zero leaves the label empty. The label is cleared explicitly so that a recycled holder
        // does not keep an earlier row's text.
        if (item.getType() == 0) {
            voteResultHolder.firstScoreText.setText("");
        } else {
            voteResultHolder.firstScoreText.setText(VoteDataManager.getInstance().returnVoteScoreType(item.getType()));
        }
        if (item.getOrder() == 0) {
            voteResultHolder.secondScoreText.setText("");
        } else {
            voteResultHolder.secondScoreText.setText(VoteDataManager.getInstance().returnVoteScoreType(item.getOrder()));
        }
        if (item.getState() == 0) {
            voteResultHolder.thirdScoreText.setText("");
        } else {
            voteResultHolder.thirdScoreText.setText(VoteDataManager.getInstance().returnVoteScoreType(item.getState()));
        }

        // voteTime 1 shows only the first score. 2 adds the second score and the first icon. 3
        // shows all three scores and both icons. Any other value leaves these views as the holder
        // last had them, and the first score text is never hidden here.
        if (VoteDataManager.getInstance().voteTime == 1) {
            voteResultHolder.secondScoreText.setVisibility(View.GONE);
            voteResultHolder.thirdScoreText.setVisibility(View.GONE);
            voteResultHolder.firstIcon.setVisibility(View.GONE);
            voteResultHolder.secondIcon.setVisibility(View.GONE);
        } else if (VoteDataManager.getInstance().voteTime == 2) {
            voteResultHolder.secondScoreText.setVisibility(View.VISIBLE);
            voteResultHolder.thirdScoreText.setVisibility(View.GONE);
            voteResultHolder.firstIcon.setVisibility(View.VISIBLE);
            voteResultHolder.secondIcon.setVisibility(View.GONE);
        } else if (VoteDataManager.getInstance().voteTime == 3) {
            voteResultHolder.secondScoreText.setVisibility(View.VISIBLE);
            voteResultHolder.thirdScoreText.setVisibility(View.VISIBLE);
            voteResultHolder.firstIcon.setVisibility(View.VISIBLE);
            voteResultHolder.secondIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return voteResults.size();
    }

    /**
     * The adapter keeps the given list, not a copy, so later changes to it show after a notify.
     */
    public VoteResultAdapter(List<VoteItem> voteResults) {
        this.voteResults = voteResults;
    }

    /**
     * Replaces the list without notifying the adapter.
     */
    public void setVoteResults(List<VoteItem> voteResults) {
        this.voteResults = voteResults;
    }

    static class VoteResultHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private TextView firstScoreText;
        private TextView secondScoreText;
        private TextView thirdScoreText;
        private ImageView firstIcon;
        private ImageView secondIcon;

        public VoteResultHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.number);
            firstScoreText = itemView.findViewById(R.id.first_score_text);
            secondScoreText = itemView.findViewById(R.id.second_score_text);
            thirdScoreText = itemView.findViewById(R.id.third_score_text);
            firstIcon = itemView.findViewById(R.id.first_score_image);
            secondIcon = itemView.findViewById(R.id.second_score_image);
        }
    }
}
