/*
 * Encodes raw bytes as one Base64 line, the form that CipherTextDecoder.decode reads back.
 */
package com.garmenix.android_teacher.t_model.net;

import android.util.Base64;

/** Base64 without line breaks. */
public class CipherTextEncoder {
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
