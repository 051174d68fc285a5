package com.mimenix.wordsperminute.helpers;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a key and IV derived from the app's package name, so the same text always encrypts to
 * the same Base64 string (StickersManager uses an encrypted name as a preference key).
 */
public final class AESEncryption {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String encrypt(Context context, String text) {
        try {
            byte[] encrypted = GetCipher(context, Cipher.ENCRYPT_MODE).doFinal(text.getBytes(UTF8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns null when the text is not something encrypt produced.
     */
    public static String decrypt(Context context, String text) {
        try {
            byte[] decrypted = GetCipher(context, Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP));
            return new String(decrypted, UTF8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher GetCipher(Context context, int mode) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(context.getPackageName().getBytes(UTF8));
        byte[] key = new byte[16];
        byte[] iv = new byte[16];
        System.arraycopy(digest, 0, key, 0, 16);
        System.arraycopy(digest, 16, iv, 0, 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
