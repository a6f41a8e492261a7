/*
 * A View that draws nothing of its own, with one two-argument constructor so layouts can inflate
 * it from XML.
 */
package com.garmenix.android_teacher.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

// 课堂页背景视图，背景由 VoteActivity 按皮肤设置
public class KMTextDiplayBGView extends View {
    public KMTextDiplayBGView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
