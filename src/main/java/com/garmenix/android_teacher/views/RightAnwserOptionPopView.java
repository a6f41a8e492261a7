/*
 * Centered popup for choosing one numbered option or none. onCreate() builds a three-column grid
 * from the labels VoteDataManager gives for 1 to optionCount, plus one extra last entry that
 * stands for none, and preselects the current choice. Confirm turns the adapter's 0-based position
 * back into the 1-based answer, using 0 for none, then tells the listener and dismisses.
 */
package com.garmenix.android_teacher.views;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.garmenix.android_teacher.R;
import com.garmenix.android_teacher.adapters.OptionAdapter;
import com.garmenix.android_teacher.tools.VoteDataManager;
import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.core.CenterPopupView;

import java.util.ArrayList;

public class RightAnwserOptionPopView extends CenterPopupView {


    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_option_select;
    }


    /**
     * selectedOption is 1-based, with 0 for none. optionCount sets how many numbered options are
     * listed.
     */
    public RightAnwserOptionPopView(Context context, int selectedOption, int optionCount, OptionSelectListener listener) {
        super(context);
        this.listener = listener;
        this.selectedOption = selectedOption;
        this.optionCount = optionCount;
    }

    public interface OptionSelectListener{
        void onOptionSelected(int index);
    }
    /**************************************************************
     * member variables
     * *************************************************************
     */
    private int selectedOption;

    private OptionAdapter adapter;

    private OptionSelectListener listener;

    private int optionCount;

    /**************************************
     * Load View Related functions
     * ***********************************
     */

    @Override
    protected void onCreate() {
        super.onCreate();
        ImageView closeBtn = findViewById(R.id.popupCheckAlert_closeBtn);
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RightAnwserOptionPopView.this.dismiss();
            }
        });
        RecyclerView optionList = findViewById(R.id.optionSelect_optionList);
        ArrayList<String> options = new ArrayList<>();
        // With optionCount 4 the list holds five entries: four labels for 1 to 4, then the fixed
        // last entry.
        for(int i = 1; i <= optionCount; i++){
            options.add(VoteDataManager.getInstance().returnVoteScoreType(i));
        }
        options.add("\u65e0");
        // 0, meaning none, maps to the last entry: with five entries it becomes 5, and the adapter
        // is given position 4.
        if(selectedOption == 0){
            selectedOption = options.size();
        }
        // The callback does nothing because confirm reads the adapter's selected position
        // directly.
        adapter = new OptionAdapter(options, selectedOption-1, new OptionAdapter.OptionSelectListener() {
            @Override
            public void onItemSelected(int selectedIndex) {
                // do nothing
            }
        });
        RecyclerView.LayoutManager manager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        optionList.setLayoutManager(manager);
        optionList.setAdapter(adapter);
        Button confirmBtn = findViewById(R.id.confirmAlert_confirmBtn);
        confirmBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 2 gives 3. The last entry, position 4 when optionCount is 4, gives 5,
                // which is above optionCount, so 0 is reported. No selection, position -1, also
                // gives 0.
                int selected = adapter.getSelectedPosition() + 1;
                if(selected > optionCount){
                    selected = 0;
                }
                selectedOption = selected;
                // listener is called without a null check, so the constructor must be given a
                // non-null one.
                listener.onOptionSelected(selectedOption);
                RightAnwserOptionPopView.this.dismiss();
            }
        });
    }

    @Override
    protected int getMaxHeight() {
        return super.getMaxHeight();
    }

    @Override
    protected int getMaxWidth() {
        return super.getMaxWidth();
    }

    @Override
    protected PopupAnimator getPopupAnimator() {
        return super.getPopupAnimator();
    }

    @Override
    protected int getPopupWidth() {
        return 0;
    }

    @Override
    protected int getPopupHeight() {
        return 0;
    }
}
