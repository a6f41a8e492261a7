package com.garmenix.android_teacher.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmenix.android_teacher.R;
import com.garmenix.android_teacher.adapters.StringTabAdapter;
import com.garmenix.android_teacher.adapters.VoteOptionAdapter;
import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.util.XPopupUtils;

import java.util.List;

/**
 * Bottom popup listing group names. Picking a row reports its position to changeListener, then
 * calls dismiss().
 */
public class GroupNameSelectedPopView extends BottomPopupView {

    private int selectedIndex;
    private String title;
    private VoteOptionAdapter.ItemSelectListener changeListener;
    private Context context;

    private StringTabAdapter adapter;
    private List<String> groupNames;

    @Override
    protected void onCreate() {
        super.onCreate();
        TextView titleView = findViewById(R.id.confirmAlert_Message);
        titleView.setText(title);
        LinearLayout closeBtn = findViewById(R.id.history_popup_closeBtn);
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupNameSelectedPopView.this.dismiss();
            }
        });
        RecyclerView groupList = findViewById(R.id.history_popup_list);
        // selectedIndex goes to the adapter unchanged; nothing here checks it against the size of
        // groupNames.
        adapter = new StringTabAdapter(groupNames, selectedIndex);
        groupList.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false));
        groupList.setAdapter(adapter);
        // changeListener is called without a null check, so the constructor must get a non-null
        // one. It is notified before dismiss() runs.
        adapter.setChangeListener(new VoteOptionAdapter.ItemSelectListener() {
            @Override
            public void onItemSelected(int position) {
                changeListener.onItemSelected(position);
                GroupNameSelectedPopView.this.dismiss();
            }
        })
        ;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_group_names_select;
    }

    public GroupNameSelectedPopView(Context context, String title, int selectedIndex, List<String> groupNames, VoteOptionAdapter.ItemSelectListener changeListener) {
        super(context);
        this.context = context;
        this.title = title;
        this.changeListener = changeListener;
        this.selectedIndex = selectedIndex;
        // groupNames is kept by reference, so changes made to the list before onCreate() runs show up in
        // the popup.
        this.groupNames = groupNames;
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
        // Half of XPopupUtils.getWindowHeight(getContext()), truncated by the cast: 1921 gives 960.
        return (int)(XPopupUtils.getWindowHeight(getContext()) * 0.5);
    }
}
