/*
 * Adapts a list of class records into RecyclerView rows and sends row taps back to a
 * caller-supplied listener. onCreateViewHolder inflates a row and ClassViewHolder caches its child
 * views. onBindViewHolder fills the name, hides the divider on the last row, and shows a "current
 * device" area only for the class whose device id matches the last device id. Edit, delete and
 * select taps each pass that row's model to the matching ClassActionListener method.
 */
package com.garmenix.android_teacher.Activity.Login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garmenix.android_teacher.R;
import com.garmenix.android_teacher.t_model.KMClassModel;
import com.garmenix.android_teacher.tools.Business;

import java.util.ArrayList;

public class ClassListAdapter extends RecyclerView.Adapter<ClassListAdapter.ClassViewHolder> {

    /**
     * The caller's list is kept by reference, so the row count and contents always reflect that
     * same list object.
     */
    private ArrayList<KMClassModel> classList;
    private ClassActionListener listener;

    public ClassListAdapter(ArrayList<KMClassModel> classList, ClassActionListener listener) {
        this.classList = classList;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull ClassViewHolder holder, int position) {

        // Final so that the click listeners created below each capture this row's model.
        final KMClassModel classModel = this.classList.get(position);
        holder.nameText.setText(classModel.getName());

        // INVISIBLE hides the divider but keeps its space. With 3 items, only position 2 hides it.
        holder.dividerLayout.setVisibility(position == this.classList.size() - 1 ? View.INVISIBLE : View.VISIBLE);

        // An empty last device id never matches, so no row shows the current-device area. GONE
        // removes that area from the layout.
        String deviceId = Business.getLastDeviceId();
        if (deviceId.length() > 0 && deviceId.equals(classModel.getDeviceId())) {
            holder.currentDeviceLayout.setVisibility(View.VISIBLE);
        } else {
            holder.currentDeviceLayout.setVisibility(View.GONE);
        }

        // Listeners are set again on every bind because holders are recycled between positions;
        // otherwise a reused row would report a stale model.
        holder.editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClassEdited(classModel);
            }
        });

        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClassDeleted(classModel);
            }
        });

        // The select callback hangs on the current-device area, so it can only be tapped on the
        // row where that area is visible.
        holder.currentDeviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClassSelected(classModel);
            }
        });
    }

    @NonNull
    @Override
    public ClassViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed
        // only to resolve layout params.
        View view = inflater.inflate(R.layout.view_class_item,parent,false);

        return new ClassViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.classList.size();
    }

    /**
     * Looks up each child view once when the row is created, so binding does not search the view
     * tree again.
     */
    static class ClassViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;

        private LinearLayout editLayout;
        private LinearLayout deleteLayout;

        private LinearLayout dividerLayout;
        private LinearLayout currentDeviceLayout;

        public ClassViewHolder(@NonNull View itemView) {
            super(itemView);
            this.nameText = itemView.findViewById(R.id.name_text);
            this.editLayout = itemView.findViewById(R.id.edit_layout);
            this.deleteLayout = itemView.findViewById(R.id.delete_layout);
            this.dividerLayout = itemView.findViewById(R.id.divider_layout);
            this.currentDeviceLayout = itemView.findViewById(R.id.current_device_layout);
        }
    }

    /**
     * All three callbacks receive the model bound to the tapped row.
     */
    public interface ClassActionListener {
        void onClassSelected(KMClassModel classModel);
        void onClassEdited(KMClassModel classModel);
        void onClassDeleted(KMClassModel classModel);
    }
}
