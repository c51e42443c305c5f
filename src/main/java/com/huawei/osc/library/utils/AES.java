/*
 * Encrypts and decrypts UTF-8 text with the bare transformation name AES, so the provider picks
 * mode and padding. The UTF-8 bytes of the key string are the key itself, so they must be 16, 24
 * or 32 bytes long. Ciphertext is Base64 without line breaks, and decrypt needs the same key
 * string.
 */
package com.huawei.osc.library.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密（16字节密钥，密文为Base64）
 */
public class AES {

    private static final String ALGORITHM = "AES";

    public static String encrypt(String plain, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), ALGORITHM));
        return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public static String decrypt(String cipherText, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), ALGORITHM));
        return new String(cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP)), "UTF-8");
    }
}
