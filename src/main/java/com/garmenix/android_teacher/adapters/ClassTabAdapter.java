/*
 * Renders one tab per JSON class record, taking its label from the class_name key, and keeps a
 * single selected index. Each bind shows either the selected or the unselected layout for a row. A
 * tap on a different row stores the new index, requests a rebind of every row so the old tab loses
 * its highlight, and then tells the registered listener. The listener type is borrowed from
 * VoteOptionAdapter.
 */
package com.garmenix.android_teacher.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.garmenix.android_teacher.R;

import java.util.List;

public class ClassTabAdapter extends RecyclerView.Adapter<ClassTabAdapter.ClassTabHolder> {
    private List<JSONObject> classList;
    /**
     * Index of the highlighted tab, set by the constructor and replaced only by a tap on another
     * row.
     */
    private int selectedPosition = 0;
    /**
     * Must be set through setChangeListener before the first tap on a new tab, since the click
     * handler calls it without a check.
     */
    private VoteOptionAdapter.ItemSelectListener listener;

    @NonNull
    @Override
    public ClassTabHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_class_tab, viewGroup, false);
        return new ClassTabHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ClassTabHolder classTabHolder, final int i) {
        // Both text views carry the same name; which one the user sees depends on which of the two
        // layouts below is visible.
        String value = classList.get(i).getString("class_name");
        classTabHolder.titleText.setText(value);
        classTabHolder.subtitleText.setText(value);

        if (i != selectedPosition) {
            classTabHolder.selectedLayout.setVisibility(View.GONE);
            classTabHolder.unselectedLayout.setVisibility(View.VISIBLE);
        } else {
            classTabHolder.selectedLayout.setVisibility(View.VISIBLE);
            classTabHolder.unselectedLayout.setVisibility(View.GONE);
        }
        // The extra label marks only the first row. It is reset on every bind because holders are
        // recycled between positions.
        if (i == 0) {
            classTabHolder.firstLabel.setVisibility(View.VISIBLE);
        } else {
            classTabHolder.firstLabel.setVisibility(View.GONE);
        }

        classTabHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab that is already selected does nothing. The rebind is requested
                // before the listener runs, and i is the position captured when this row was
                // bound.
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
        return classList.size();
    }

    public ClassTabAdapter(List<JSONObject> classList, int selectedPosition) {
        this.classList = classList;
        this.selectedPosition = selectedPosition;
    }

    public void setChangeListener(VoteOptionAdapter.ItemSelectListener listener) {
        this.listener = listener;
    }

    static class ClassTabHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private TextView subtitleText;
        private FrameLayout container;
        private LinearLayout selectedLayout;
        private LinearLayout unselectedLayout;
        private TextView firstLabel;

        public ClassTabHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            titleText = itemView.findViewById(R.id.title);
            subtitleText = itemView.findViewById(R.id.subTitle);
            selectedLayout = itemView.findViewById(R.id.selected_layout);
            unselectedLayout = itemView.findViewById(R.id.unselected_layout);
            firstLabel = itemView.findViewById(R.id.first_label);
        }
    }
}
