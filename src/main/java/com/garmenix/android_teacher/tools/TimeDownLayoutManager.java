/*
 * Lays out a scrolling list of numbers and, each time scrolling comes to rest, reports the index
 * of the item that counts as selected to the listener passed to the constructor.
 */
package com.garmenix.android_teacher.tools;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

// 倒计时数字轮：选中位为第一个可见项，滚动停止时回调
public class TimeDownLayoutManager extends LinearLayoutManager {
    private timeScrollLisentener scrollLisentener;

    public interface timeScrollLisentener {
        void timeScroll(int time);
    }

    public TimeDownLayoutManager(Context context, int orientation, boolean reverseLayout, timeScrollLisentener l) {
        super(context, orientation, reverseLayout);
        this.scrollLisentener = l;
    }

    public int currentPosition() {
        int position = findFirstVisibleItemPosition();
        // 第一个可见项露出不到一半时，取下一项
        if (position >= 0) {
            View itemView = findViewByPosition(position);
            // getBottom is the item's bottom edge within the RecyclerView. A 100px item whose
            // bottom sits at 40 shows less than half, so the next index is returned.
            if (itemView != null && itemView.getBottom() < itemView.getHeight() * 0.5) {
                return position + 1;
            }
        }
        return position;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == RecyclerView.SCROLL_STATE_IDLE && scrollLisentener != null) {
            scrollLisentener.timeScroll(currentPosition());
        }
    }
}
