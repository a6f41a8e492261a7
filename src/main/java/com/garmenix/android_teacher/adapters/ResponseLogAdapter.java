/*
 * Shows each KMResponseModel entry as one line of text built from its time, return value and data.
 */
package com.garmenix.android_teacher.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garmenix.android_teacher.R;
import com.garmenix.android_teacher.t_model.net.KMResponseModel;

import java.util.ArrayList;

public class ResponseLogAdapter extends RecyclerView.Adapter<ResponseLogAdapter.ResponseLogHolder> {
    private ArrayList<KMResponseModel> responses;

    @NonNull
    @Override
    public ResponseLogHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_log_view, viewGroup, false);
        return new ResponseLogHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ResponseLogHolder responseLogHolder, int i) {
        KMResponseModel response = responses.get(i);
        // String concatenation turns each part into text, so time 12, ret 0 and data "ok" produce
        // "12:0----ok". Any null object part appears as the word null.
        String logText = response.getTime() + ":" + response.getRet() + "----" + response.getData();
        responseLogHolder.logText.setText(logText);
        responseLogHolder.logText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public int getItemCount() {
        return responses.size();
    }

    /**
     * The adapter reads the passed list directly, so adding to that list changes what later binds
     * show once the adapter is notified.
     */
    public ResponseLogAdapter(ArrayList<KMResponseModel> responses) {
        this.responses = responses;
    }

    /**
     * Swaps the list without notifying; the caller must call a notify method for the rows to
     * redraw.
     */
    public void setResponses(ArrayList<KMResponseModel> responses) {
        this.responses = responses;
    }

    static class ResponseLogHolder extends RecyclerView.ViewHolder {
        private TextView logText;

        public ResponseLogHolder(View itemView) {
            super(itemView);
            logText = itemView.findViewById(R.id.text);
        }
    }
}
