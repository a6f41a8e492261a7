/*
 * Renders a list of string options with one highlighted entry and reports taps on other entries
 * through its own OptionSelectListener. Each bind switches between the selected and unselected
 * text and indicator layouts. A tap on a new row stores the index, requests a full rebind and then
 * calls the listener. The setters only replace state and request no redraw, so callers that use
 * them must notify the adapter themselves.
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
import com.garmenix.android_teacher.views.RoundCornerLayout;

import java.util.List;

public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionHolder> {
    private List<String> options;
    /**
     * Index of the highlighted option. It is not checked against options, so an index outside the
     * list simply highlights no row.
     */
    private int selectedPosition = 0;
    private OptionSelectListener listener;

    @NonNull
    @Override
    public OptionHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_option_scroll_view, viewGroup, false);
        return new OptionHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull OptionHolder optionHolder, final int i) {
        String value = options.get(i);
        optionHolder.unselectedText.setText(value);
        optionHolder.selectedText.setText(value);

        // Both texts and both indicator layouts are set on every bind because a recycled holder
        // may still carry the other state.
        if (i == selectedPosition) {
            optionHolder.unselectedText.setVisibility(View.GONE);
            optionHolder.selectedText.setVisibility(View.VISIBLE);
            optionHolder.unselectedLayout.setVisibility(View.GONE);
            optionHolder.selectedLayout.setVisibility(View.VISIBLE);
        } else {
            optionHolder.unselectedText.setVisibility(View.VISIBLE);
            optionHolder.selectedText.setVisibility(View.GONE);
            optionHolder.unselectedLayout.setVisibility(View.VISIBLE);
            optionHolder.selectedLayout.setVisibility(View.GONE);
        }

        optionHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener given to the constructor or to setChangeListener is called on every
                // change of selection and must be non-null by then.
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
        return options.size();
    }

    public OptionAdapter(List<String> options, int selectedPosition, OptionSelectListener listener) {
        this.options = options;
        this.selectedPosition = selectedPosition;
        this.listener = listener;
    }

    /**
     * Takes effect only on the next bind; call notifyDataSetChanged afterwards to move the
     * highlight.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Replaces the list reference without notifying. selectedPosition is left as it is, even if it
     * no longer fits the new list.
     */
    public void setOptions(List<String> options) {
        this.options = options;
    }

    public void setChangeListener(OptionSelectListener listener) {
        this.listener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Returns the same list reference the adapter holds, not a copy.
     */
    public List<String> getOptions() {
        return options;
    }

    public interface OptionSelectListener {
        public void onItemSelected(int pos);
    }

    static class OptionHolder extends RecyclerView.ViewHolder {
        private TextView unselectedText;
        private TextView selectedText;
        private RoundCornerLayout container;
        private LinearLayout selectedLayout;
        private LinearLayout unselectedLayout;

        public OptionHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.option_container);
            selectedLayout = itemView.findViewById(R.id.selected_indicator_layout);
            unselectedLayout = itemView.findViewById(R.id.indicator_layout);
            unselectedText = itemView.findViewById(R.id.title);
            selectedText = itemView.findViewById(R.id.subTitle);
        }
    }
}
