/*
 * Decodes NO_WRAP Base64 text to raw bytes. android.util.Base64 throws IllegalArgumentException on
 * malformed input.
 */
package com.garmenix.android_teacher.t_model.net;

import android.util.Base64;

/** Inverse of CipherTextEncoder. */
public class CipherTextDecoder {
    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
