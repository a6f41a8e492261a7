// Stand-in for XPopupUtils as written under its short name com.lxj.xpopup.util.e_2.
package com.lxj.xpopup.util;

public class e_2 extends XPopupUtils {
}
