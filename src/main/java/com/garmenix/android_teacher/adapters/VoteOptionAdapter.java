/*
 * Shows vote groups as selectable options and defines ItemSelectListener, which the tab adapters
 * in this package reuse. Unlike those adapters, a tap here does not change the selection: it only
 * reports the row, and the owner decides whether to call setSelectedPosition and rebind. Row text
 * comes from each GroupModel's content and is shortened for every row but the first. The color of
 * unselected titles follows voteStatus from the VoteDataManager singleton.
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
import com.garmenix.android_teacher.t_model.teaching.GroupModel;
import com.garmenix.android_teacher.views.RoundCornerLayout;

import java.util.List;

import skin.support.content.res.SkinCompatResources;

public class VoteOptionAdapter extends RecyclerView.Adapter<VoteOptionAdapter.VoteOptionHolder> {
    private List<GroupModel> voteOptions;
    /**
     * Changed only through the constructor and setSelectedPosition; taps never write it.
     */
    private int selectedPosition = 0;
    private ItemSelectListener listener;

    @NonNull
    @Override
    public VoteOptionHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_option_view, viewGroup, false);
        return new VoteOptionHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull VoteOptionHolder voteOptionHolder, final int i) {
        String value = voteOptions.get(i).getContent();
        // Content longer than three characters becomes its first three characters plus "...",
        // except at position 0, which is always shown in full. For example, "Apple" at position 2
        // shows "App...", while "Yes" stays as it is.
        if (value.length() > 3 && i > 0) {
            value = value.substring(0, 3) + "...";
        }
        voteOptionHolder.titleText.setText(value);
        voteOptionHolder.selectedText.setText(value);

        if (i == selectedPosition) {
            voteOptionHolder.titleText.setVisibility(View.GONE);
            voteOptionHolder.selectedText.setVisibility(View.VISIBLE);
            voteOptionHolder.indicatorLayout.setVisibility(View.VISIBLE);
        } else {
            // voteStatus 0 picks black_light and any other value picks black. The colors come
            // through SkinCompatResources, so the active skin applies. The color is set only on
            // unselected rows, where the title is the visible text.
            if (VoteDataManager.getInstance().voteStatus == 0) {
                voteOptionHolder.titleText.setTextColor(SkinCompatResources.getColor(voteOptionHolder.titleText.getContext(), R.color.black_light));
            } else {
                voteOptionHolder.titleText.setTextColor(SkinCompatResources.getColor(voteOptionHolder.titleText.getContext(), R.color.black));
            }
            voteOptionHolder.titleText.setVisibility(View.VISIBLE);
            voteOptionHolder.selectedText.setVisibility(View.GONE);
            voteOptionHolder.indicatorLayout.setVisibility(View.GONE);
        }

        voteOptionHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a different row reaches the listener. Because selectedPosition is not
                // updated here, tapping the same new row twice before the owner calls
                // setSelectedPosition reports it twice.
                if (selectedPosition != i) {
                    listener.onItemSelected(i);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return voteOptions.size();
    }

    public VoteOptionAdapter(List<GroupModel> voteOptions, int selectedPosition) {
        this.voteOptions = voteOptions;
        this.selectedPosition = selectedPosition;
    }

    /**
     * Does not redraw; follow it with a notify call for the highlight to move.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setChangeListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    public List<GroupModel> getVoteOptions() {
        return voteOptions;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public interface ItemSelectListener {
        public void onItemSelected(int pos);
    }

    static class VoteOptionHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private TextView selectedText;
        private RoundCornerLayout container;
        private LinearLayout indicatorLayout;

        public VoteOptionHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            indicatorLayout = itemView.findViewById(R.id.indicator_layout);
            titleText = itemView.findViewById(R.id.title);
            selectedText = itemView.findViewById(R.id.subTitle);
        }
    }
}
