// Stand-in for XPopup's PopupAnimator as written under its short name com.lxj.xpopup.b.c.
package com.lxj.xpopup.b;

import com.lxj.xpopup.animator.PopupAnimator;

public class c extends PopupAnimator {
}
