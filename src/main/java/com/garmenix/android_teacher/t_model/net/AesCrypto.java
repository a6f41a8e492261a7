/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS7 padding under one fixed key
 * string. encrypt turns the text's bytes into ciphertext and hands it to CipherTextEncoder for a
 * string form; decrypt reverses the steps through CipherTextDecoder. Null or empty input comes
 * back unchanged, and any exception is printed and returned as null, so callers must handle null.
 */
package com.garmenix.android_teacher.t_model.net;

import android.text.TextUtils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {
    public static String encrypt(String content){
        if (TextUtils.isEmpty(content)) return content;
        try {
            byte[] result = encryptBytes("YOUR_16BYTE_KEY!", content.getBytes());
            return CipherTextEncoder.encode(result);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String decrypt(String content){
        if (TextUtils.isEmpty(content)) return content;
        try {
            byte[] bytesRsults = CipherTextDecoder.decode(content);
            byte[] result = decryptBytes("YOUR_16BYTE_KEY!",bytesRsults);
            // Both getBytes and new String use the platform default charset, so the decrypted
            // bytes are read in the same charset they were written in.
            return new String(result);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * AES 加密
     *
     * @param key 密钥
     * @return 返回密文字节
     * @throws Exception
     */
    private static byte[] encryptBytes(String key, byte[] content) throws Exception {
        // The key string's bytes are the key material as they are, so it must encode to 16, 24 or
        // 32 bytes or init throws; the public methods turn that into null.
        byte[] enCodeFormat = key.getBytes();
        SecretKeySpec secretKey = new SecretKeySpec(enCodeFormat, "AES");
        //设置模板和秘钥
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
        //加密模式
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        byte[] result = cipher.doFinal(content);

        return result;
    }

    /**
     * AES 解密
     *
     * @param key 密钥
     * @return 返回明文字节
     * @throws Exception
     */
    private static byte[] decryptBytes(String key, byte[] content) throws Exception {
        byte[] enCodeFormat = key.getBytes();
        SecretKeySpec secretKey = new SecretKeySpec(enCodeFormat, "AES");
        //设置模板和秘钥
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
        //解密模式
        cipher.init(Cipher.DECRYPT_MODE, secretKey);
        byte[] result = cipher.doFinal(content);
        return result;
    }
}
