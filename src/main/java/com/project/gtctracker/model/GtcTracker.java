package com.project.gtctracker.model;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's encoding of the phone number and password it sends and stores: AES-128/CBC with the
 * app's fixed key, written as URL-safe Base64 without padding (letters, digits, '-' and '_'
 * only). The same text always encodes the same way, so the server can compare encoded values.
 */
public class GtcTracker {

    private static final byte[] KEY = "GtcTrackerAppKey".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "GtcTrackerInitVe".getBytes(StandardCharsets.UTF_8);
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;

    /**
     * Encodes the text.
     */
    public String encrypt(String text) {
        try {
            byte[] bytes = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(bytes, FLAGS);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decodes text made by encrypt; anything else gives an empty text.
     */
    public String decrypt(String text) {
        try {
            byte[] bytes = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, FLAGS));
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return "";
        }
    }

    private static Cipher cipher(int mode) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }
}
