/*
 * Computes the app hash that a verification SMS must end with, and logs it as soon as a helper is
 * built. The constructor calls getAppSignatures. That method reads every signature the installed
 * package is signed with and passes each one, with the package name, to hash. If the package
 * lookup or SHA-256 fails, the result is an empty list rather than an exception.
 */
package com.project.gtctracker.utility;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Works out the 11-character app hash that a verification SMS must end with for the SMS
 * Retriever to hand it to this app, and logs it.
 */
public class AppSignatureHelper extends ContextWrapper {

    private static final String TAG = AppSignatureHelper.class.getSimpleName();
    private static final int NUM_HASHED_BYTES = 9;
    /**
     * Nine bytes are 72 bits, which base64 writes as 12 characters (9 / 3 * 4), so the result is
     * cut to 11.
     */
    private static final int NUM_BASE64_CHAR = 11;

    public AppSignatureHelper(Context context) {
        super(context);
        // Building the helper is enough to print the hashes to logcat, as the list's toString
        // form, for example "[abc...]".
        Log.d(TAG, "SMS app hash: " + getAppSignatures());
    }

    /**
     * The app hash of each signature the installed app is signed with.
     */
    public ArrayList<String> getAppSignatures() {
        ArrayList<String> hashes = new ArrayList<>();
        try {
            String packageName = getPackageName();
            // The signatures come from the app's own installed package info.
            Signature[] signatures = getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            // With no signatures reported, the list stays empty.
            if (signatures != null) {
                for (Signature signature : signatures) {
                    hashes.add(hash(packageName, signature.toCharsString()));
                }
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            // Both failures happen before the first add, so the list returned is then empty.
            Log.e(TAG, "No app hash", e);
        }
        return hashes;
    }

    private static String hash(String packageName, String signature) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        // The digest input is the package name, a single space and the signature's hex character
        // form, encoded as UTF-8.
        digest.update((packageName + " " + signature).getBytes(StandardCharsets.UTF_8));
        byte[] hashed = Arrays.copyOfRange(digest.digest(), 0, NUM_HASHED_BYTES);
        // NO_PADDING and NO_WRAP keep '=' and line breaks out of the 12 characters before they are
        // cut to 11.
        return Base64.encodeToString(hashed, Base64.NO_PADDING | Base64.NO_WRAP).substring(0, NUM_BASE64_CHAR);
    }
}
