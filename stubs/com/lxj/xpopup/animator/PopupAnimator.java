// Stand-in for XPopup's com.lxj.xpopup.animator.PopupAnimator (no members are called; popups here show without animation).
package com.lxj.xpopup.animator;

public class PopupAnimator {
}
