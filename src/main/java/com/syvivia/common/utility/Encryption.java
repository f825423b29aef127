/*
 * Singleton that encrypts and decrypts strings with AES in CBC mode. The key is derived once from
 * Config.SomeKey and Config.SomeSalt using PBKDF2 with HMAC-SHA1, 1000 rounds and 256 bits, so the
 * same config gives the same key. Each encryption uses a fresh random 16-byte IV stored in front
 * of the ciphertext, and decryption splits it off again. Both methods return null for null input
 * or any failure.
 */
package com.syvivia.common.utility;

import android.util.Base64;

import com.syvivia.common.config.Config;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class Encryption {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    /**
     * Created on first use under the class lock in GetInstance.
     */
    private static Encryption instance;

    private final SecretKey key;
    private final SecureRandom random = new SecureRandom();

    /**
     * A failure during key derivation is rethrown unchecked, so GetInstance throws rather than
     * returning null.
     */
    private Encryption() {
        try {
            PBEKeySpec spec = new PBEKeySpec(Config.SomeKey.toCharArray(),
                    Config.SomeSalt.getBytes(StandardCharsets.UTF_8), 1000, 256);
            byte[] keyBytes = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            key = new SecretKeySpec(keyBytes, "AES");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Synchronized so two threads cannot each build an instance and derive the key twice.
     */
    public static synchronized Encryption GetInstance() {
        if (instance == null) instance = new Encryption();
        return instance;
    }

    // Base64 of IV followed by the ciphertext
    public String encryptOrNull(String data) {
        if (data == null) return null;
        try {
            // A new IV on every call makes the same text encrypt to different output each time.
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(iv);
            // A new Cipher is made per call because Cipher objects are not thread-safe and this
            // singleton is shared.
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            // Bytes 0 to 15 hold the IV and the rest the ciphertext; e.g. 5 bytes of text pad to
            // one 16-byte block, giving 32 bytes before Base64.
            byte[] result = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, result, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
            // NO_WRAP keeps the output on one line, and decryptOrNull decodes with the same flag.
            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    public String decryptOrNull(String data) {
        if (data == null) return null;
        try {
            // Bad Base64, input shorter than the IV, a wrong key or bad padding all end in the
            // catch and give null.
            byte[] bytes = Base64.decode(data, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(Arrays.copyOfRange(bytes, 0, IV_LENGTH)));
            // Decrypts from offset 16 to the end, skipping the IV prefix.
            byte[] decrypted = cipher.doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH);
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
