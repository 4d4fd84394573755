/*
 * Encrypts and decrypts text with AES-CBC. The key is the MD5 of the key text, and the 16-byte IV
 * is prepended to the cipher text before Base64. encrypt takes any key text, while decrypt always
 * uses DEFAULT_KEY, so only text encrypted under DEFAULT_KEY round-trips.
 */
package com.brameza.xuepay.sdu.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Text encryption shared with the server's pages: AES/CBC/PKCS5Padding under the MD5 of the key
 * text; the result is Base64 of a random 16-byte IV followed by the cipher text.
 */
public class CipherUtils {

    /** The key of the pages' parameters (the JavaScript bridge), the one the upload passes too. */
    public static final String DEFAULT_KEY = "CIPHER_KEY_PLACEHOLDER";

    public static String encrypt(String key, String text) throws Exception {
        // A fresh random IV on each call makes the same text encrypt to different output every
        // time.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(text.getBytes("UTF-8"));
        // copyOf creates the output array with the IV in front and room for the cipher text. E.g.
        // 5 bytes of text pad to 16, giving 32 bytes in all and 44 Base64 characters.
        byte[] out = Arrays.copyOf(iv, iv.length + body.length);
        System.arraycopy(body, 0, out, iv.length, body.length);
        // NO_WRAP keeps the result on one line, with no line breaks.
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /** Decrypts text made by encrypt under DEFAULT_KEY. */
    public static String decrypt(String text) throws Exception {
        // DEFAULT decoding also accepts input that contains line breaks.
        byte[] data = Base64.decode(text, Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The first 16 bytes are the IV written by encrypt; input shorter than 16 bytes makes this
        // throw.
        cipher.init(Cipher.DECRYPT_MODE, secretKey(DEFAULT_KEY), new IvParameterSpec(data, 0, 16));
        // Decrypts the bytes after the IV; a wrong key or damaged data makes doFinal throw on bad
        // padding.
        return new String(cipher.doFinal(data, 16, data.length - 16), "UTF-8");
    }

    private static SecretKeySpec secretKey(String key) throws Exception {
        // MD5 always yields 16 bytes, so the key is always AES-128 whatever the length of the key
        // text.
        return new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8")), "AES");
    }
}
