/*
 * Shows position modulo count in each row, so the sequence 0..count-1 recurs down the whole list.
 */
package com.garmenix.android_teacher.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garmenix.android_teacher.R;

public class NumberAdapter extends RecyclerView.Adapter<NumberAdapter.NumberHolder> {
    private int count = 0;

    @Override
    public void onBindViewHolder(NumberHolder holder, int position) {
        // With count 10, position 235 shows 5. A count of zero makes getItemCount return 0, so
        // this modulo never runs with a zero divisor.
        holder.numberText.setText(String.valueOf(position % count));
    }

    @Override
    public NumberHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_number_view, parent, false);
        return new NumberHolder(itemView);
    }

    // The numbers 0..count-1 repeated 100 times
    @Override
    public int getItemCount() {
        return count * 100;
    }

    /**
     * count is fixed here and has no setter, so a different range needs a new adapter.
     */
    public NumberAdapter(int count) {
        this.count = count;
    }

    static class NumberHolder extends RecyclerView.ViewHolder {
        private TextView numberText;

        public NumberHolder(View itemView) {
            super(itemView);
            numberText = itemView.findViewById(R.id.number_text);
        }
    }
}
