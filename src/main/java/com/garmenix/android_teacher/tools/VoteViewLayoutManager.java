/*
 * Lays out vote pages in a RecyclerView that can be swiped sideways only while the shared vote
 * status is 0, and reports the fully visible page to a listener once scrolling stops.
 */
package com.garmenix.android_teacher.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmenix.android_teacher.Activity.KMApplication;
import com.lxj.xpopup.util.XPopupUtils;

// recycleView  滑动翻转
public class VoteViewLayoutManager extends LinearLayoutManager {
    /**
     * Set only by the four-argument constructor; with the other constructors it stays null and
     * page changes are not reported.
     */
    private VotePageChangeLisentener pageChangeLisentener;
    public interface VotePageChangeLisentener{
        void pageChange(int pos);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);

    }

    public VoteViewLayoutManager(Context context, RecyclerView recyclerView) {
        super(context);

    }

    public VoteViewLayoutManager(Context context, int orientation, boolean reverseLayout,VotePageChangeLisentener l) {
        super(context, orientation, reverseLayout);
        this.pageChangeLisentener = l;
    }

    public VoteViewLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Read at each scroll check, so a change in VoteDataManager.voteStatus takes effect without
     * rebuilding the layout.
     */
    @Override
    public boolean canScrollHorizontally() {
        return VoteDataManager.getInstance().voteStatus == 0;
    }
    public int currentPosition() {

        int position = findFirstVisibleItemPosition();
        // 第一个可见项的右边缘不到屏幕一半时，取下一项
        if (position >= 0) {
            View itemView = findViewByPosition(position);
            // Example: on a 1080-pixel window, a first item whose right edge is at 400 is less
            // than half visible, so the next position is returned.
            if (itemView != null && itemView.getRight() < XPopupUtils.getWindowWidth(KMApplication.getAppContext()) * 0.5) {
                return position + 1;
            }
        }

        return position;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);

        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            // 结束滚动
            // 计算完全显示的 item 下标.
            findFirstVisibleItemPosition();
            // Reports the last fully visible item; during a partial view this is -1, and the
            // listener is not called.
            int position = findLastCompletelyVisibleItemPosition();
            if( pageChangeLisentener != null && position>= 0 ){
                pageChangeLisentener.pageChange(position);
            }
        }
    }
}
