/*
 * Shows a bottom sheet, 70% of the window tall, for picking one class from a list, with an
 * optional speciality checkbox row. The constructor stores its values and onCreate applies them.
 * The adapter starts at selectedIndex, cancel reports null, and confirm reports the chosen class
 * only once an index of 0 or more is set. The checkbox starts checked only when the speciality
 * flag and the socket manager's default flag are both true. It can be toggled only when speciality
 * is true.
 */
package com.garmenix.android_teacher.views;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.garmenix.android_teacher.R;
import com.garmenix.android_teacher.adapters.ClassTabAdapter;
import com.garmenix.android_teacher.adapters.VoteOptionAdapter;
import com.garmenix.android_teacher.tools.socketManage;
import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.util.XPopupUtils;

import java.util.List;

//单选
public class ClassSelectedView extends BottomPopupView {
    private List<JSONObject> classes;
    private LinearLayout checkRow;
    private ImageView checkedIcon;
    private ImageView uncheckedIcon;
    private TextView specialityText;
    RoundCornerLayout confirmButton;
    private Context context;
    private SelectListener selectListener;
    private String title;
    private int selectedIndex;
    private boolean speciality;
    /**
     * Checkbox state, kept in a public field; onClassSelected receives only the class, not this
     * flag.
     */
    public boolean checked=false;
    private ClassTabAdapter adapter;
    public ClassSelectedView(Context context,String title,boolean speciality,int selectedIndex,List<JSONObject> classes, SelectListener selectListener) {
        super(context);
        this.context=context;
        this.title=title;
        this.selectListener=selectListener;
        this.selectedIndex=selectedIndex;
        this.classes=classes;
        this.speciality=speciality;
    }

    public interface SelectListener{
        void  onClassSelected(JSONObject selectedValue);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.class_tabs;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        TextView textView=findViewById(R.id.tabs_title);
        textView.setText(title);
        LinearLayout cancelButton=findViewById(R.id.cancel_linear);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel reports null, so the listener must handle a null selection.
                selectListener.onClassSelected(null);
                dismiss();
            }
        });

        RecyclerView rv_tabs=findViewById(R.id.class_tabs_rv);
        adapter = new ClassTabAdapter(classes,selectedIndex);
        rv_tabs.setLayoutManager(new LinearLayoutManager(context,RecyclerView.VERTICAL,false));
        rv_tabs.setAdapter(adapter);
        adapter.setChangeListener(new VoteOptionAdapter.ItemSelectListener() {
            @Override
            public void onItemSelected(int index) {
                // Any selection makes the confirm button fully opaque and records the index that
                // confirm will read.
                confirmButton.setAlpha(1f);
                ClassSelectedView.this.selectedIndex=index;
            }
        });

        uncheckedIcon=findViewById(R.id.unchecked_icon);
        checkedIcon=findViewById(R.id.checked_icon);
        specialityText=findViewById(R.id.speciality_text);
        checkRow=findViewById(R.id.speciality_check_row);
        confirmButton=findViewById(R.id.tab_confirm_button);
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a negative index, such as -1, the tap does nothing and the popup stays
                // open.
                if(ClassSelectedView.this.selectedIndex>=0) {
                    selectListener.onClassSelected(classes.get(selectedIndex));
                    dismiss();
                }
            }
        });
        // setCheck and setSpeciality use views looked up above, so these calls only work after
        // onCreate has run.
        setCheck(socketManage.getInstance().defaultPolizRecord&&speciality);
        setSpeciality(speciality);
    }

    /**
     * Shows exactly one of the two icons to reflect value.
     */
    public void setCheck(boolean value) {
        this.checked=value;
        if (value){
            checkedIcon.setVisibility(View.VISIBLE);
            uncheckedIcon.setVisibility(View.GONE);
        }else {
            checkedIcon.setVisibility(View.GONE);
            uncheckedIcon.setVisibility(View.VISIBLE);
        }
    }
    public void setSpeciality(boolean value) {
        if(value) {
            // Clicks toggle the checkbox only in speciality mode; otherwise the click listener is
            // removed and the label is greyed.
            checkRow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCheck(!checked);
                }
            });
            specialityText.setTextColor(Color.parseColor("#00BDC7"));
        }else {
            checkRow.setOnClickListener(null);
            specialityText.setTextColor(Color.parseColor("#bfbfbf"));
        }
    }

    @Override
    protected int getPopupWidth() {
        return 0;
    }

    @Override
    protected int getPopupHeight() {
        // For a 2000px tall window the sheet is 1400px.
        return (int) (XPopupUtils.getWindowHeight(getContext())*0.7);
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
}
