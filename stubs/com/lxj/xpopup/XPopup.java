// Stand-in for XPopup's com.lxj.xpopup.XPopup (its Builder): options bound to a popup by asCustom.
package com.lxj.xpopup;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.CenterPopupView;

public class XPopup {
    public static class Builder {
        private final Context context;
        private boolean back = true, outside = true;

        public Builder(Context context) {
            this.context = context;
        }

        /** Dismiss on back press. */
        public Builder dismissOnBackPressed(Boolean b) { back = b; return this; }

        /** Dismiss on touch outside the popup. */
        public Builder dismissOnTouchOutside(Boolean b) { outside = b; return this; }

        /** Status bar option: no effect, the popup covers the content view only. */
        public Builder hasStatusBar(boolean b) { return this; }

        /** Navigation bar option: no effect, as hasStatusBar. */
        public Builder hasNavigationBar(boolean b) { return this; }

        public BasePopupView asCustom(BasePopupView popup) {
            popup.dismissOnBack = back;
            popup.dismissOnTouchOutside = outside;
            return popup;
        }

        /** A loading popup: a centred spinner. */
        public BasePopupView asLoading() {
            return asCustom(new CenterPopupView(context) {
                @Override
                protected void onCreate() {
                    super.onCreate();
                    ((ViewGroup) getChildAt(0)).addView(new ProgressBar(getContext()));
                }
            });
        }
    }
}
