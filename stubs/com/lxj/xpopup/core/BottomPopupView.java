// Stand-in for XPopup's com.lxj.xpopup.core.BottomPopupView: the layout at the bottom over the dim overlay.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;

public class BottomPopupView extends BasePopupView {
    public BottomPopupView(Context context) {
        super(context);
    }

    @Override
    void inflateContent() {
        inflateInBox(LayoutParams.MATCH_PARENT, Gravity.BOTTOM);
    }
}
