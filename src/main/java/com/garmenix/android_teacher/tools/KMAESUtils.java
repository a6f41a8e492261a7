/*
 * Encrypts and decrypts UTF-8 text with AES in ECB mode with PKCS5 padding. Both directions build
 * their Cipher through the same key derivation, so decrypt reverses encrypt when it is given the
 * same key.
 */
package com.garmenix.android_teacher.tools;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES of a text with a key padded with zeros to 16 bytes; Base64 text out. null on failure.
 */
public class KMAESUtils {

    public static String encrypt(String plain, String key) {
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String decrypt(String cipherText, String key) {
        try {
            byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(cipherText, Base64.NO_WRAP));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        // The key's UTF-8 bytes are cut or zero-filled to exactly 16, which gives AES-128. A
        // 20-byte key keeps its first 16 bytes, and a 3-byte key gains 13 zero bytes.
        byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"));
        return cipher;
    }
}
