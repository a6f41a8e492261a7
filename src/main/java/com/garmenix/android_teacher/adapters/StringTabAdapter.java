/*
 * Turns a list of strings into tabs with a single selected index, like ClassTabAdapter but with
 * plain strings and no first-row label. The selected tab shows only its subtitle view, and every
 * other tab shows only its title view. Tapping a new tab stores the index, requests a full rebind
 * and then calls a VoteOptionAdapter.ItemSelectListener.
 */
package com.garmenix.android_teacher.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garmenix.android_teacher.R;

import java.util.List;

public class StringTabAdapter extends RecyclerView.Adapter<StringTabAdapter.StringTabHolder> {
    private List<String> items;
    /**
     * Set once by the constructor and changed only by taps. There is no setter, so outside code
     * cannot move the highlight.
     */
    private int selectedPosition = 0;
    private VoteOptionAdapter.ItemSelectListener listener;

    @NonNull
    @Override
    public StringTabHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_class_title, viewGroup, false);
        return new StringTabHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final StringTabHolder stringTabHolder, final int i) {
        String value = items.get(i);
        stringTabHolder.titleText.setText(value);
        stringTabHolder.subtitleText.setText(value);

        // Only one of the two text views is visible per row. Both are set on every bind because
        // holders are reused.
        if (i == selectedPosition) {
            stringTabHolder.titleText.setVisibility(View.GONE);
            stringTabHolder.subtitleText.setVisibility(View.VISIBLE);
        } else {
            stringTabHolder.titleText.setVisibility(View.VISIBLE);
            stringTabHolder.subtitleText.setVisibility(View.GONE);
        }

        stringTabHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the current tab is ignored. The listener from setChangeListener must be
                // set before any other tab is tapped.
                if (selectedPosition != i) {
                    selectedPosition = i;
                    notifyDataSetChanged();
                    listener.onItemSelected(i);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public StringTabAdapter(List<String> items, int selectedPosition) {
        this.items = items;
        this.selectedPosition = selectedPosition;
    }

    public void setChangeListener(VoteOptionAdapter.ItemSelectListener listener) {
        this.listener = listener;
    }

    static class StringTabHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private TextView subtitleText;
        private FrameLayout container;

        public StringTabHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            titleText = itemView.findViewById(R.id.title);
            subtitleText = itemView.findViewById(R.id.subTitle);
        }
    }
}
