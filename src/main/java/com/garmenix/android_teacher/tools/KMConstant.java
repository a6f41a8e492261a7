package com.garmenix.android_teacher.tools;

public class KMConstant {
    // preferences file holding the "is_agree" flag
    public static String ISAGREE_PROTOCOL_STR = "isAgreeProtocol";
}
