// Stand-in for XPopup's com.lxj.xpopup.core.CenterPopupView: the layout centred over the dim overlay.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;

public class CenterPopupView extends BasePopupView {
    public CenterPopupView(Context context) {
        super(context);
    }

    @Override
    void inflateContent() {
        inflateInBox(LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }
}
