// Stand-in for CustomPopWindow's com.example.zhouwei.library.CustomPopWindow, over android.widget.PopupWindow.
package com.example.zhouwei.library;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class CustomPopWindow {
    private final PopupWindow window;

    private CustomPopWindow(View view) {
        window = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(0)); // touching outside dismisses
        window.setOutsideTouchable(true);
    }

    /** Shows it as a drop-down below anchor. */
    public CustomPopWindow showAsDropDown(View anchor) {
        window.showAsDropDown(anchor);
        return this;
    }

    /** Dismisses it (the library spells it dissmiss). */
    public void dissmiss() {
        window.dismiss();
    }

    public static class PopupWindowBuilder {
        private View view;

        public PopupWindowBuilder(Context context) {
        }

        /** Sets the content view. */
        public PopupWindowBuilder setView(View view) {
            this.view = view;
            return this;
        }

        /** Creates the window. */
        public CustomPopWindow create() {
            return new CustomPopWindow(view);
        }
    }
}
