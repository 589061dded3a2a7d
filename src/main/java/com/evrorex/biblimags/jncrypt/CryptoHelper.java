/*
 * Encrypts and decrypts text with AES in CBC mode with PKCS5 padding, and exchanges the ciphertext
 * as Base64. encrypt prefixes 16 random hex characters and encrypts under a fresh random IV. The
 * key is the first 32 hex characters of the SHA-256 of the passphrase. decrypt derives the key the
 * same way and drops the first 16 characters of its result. Both go through crypt, which copies
 * key and IV into the shared arrays and re-initialises the single Cipher, so an instance keeps
 * state between calls.
 */
package com.evrorex.biblimags.jncrypt;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoHelper {
    /**
     * Created lazily by getInstance, and left null if the Cipher can't be created.
     */
    private static CryptoHelper instance;
    private Cipher cipher;

    /**
     * Sized for a 32-byte AES key and a 16-byte IV, one block long; crypt overwrites them on every
     * call.
     */
    private byte[] key = new byte[32];
    private byte[] iv = new byte[16];

    private enum CryptMode {
        ENCRYPT,
        DECRYPT
    }


    public CryptoHelper() throws NoSuchAlgorithmException, NoSuchPaddingException {
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

    }

    /**
     * Hex-encodes the SHA-256 of base's UTF-8 bytes, two lowercase digits per byte, giving 64
     * characters, then cuts the result to digits characters. With digits 32 the result is 32 ASCII
     * characters, whose UTF-8 bytes exactly fill the 32-byte key.
     */
    private static String sha256Hex(String base, int digits) throws NoSuchAlgorithmException, UnsupportedEncodingException {

        String result = "";

        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(base.getBytes("UTF-8"));

        byte[] hash = digest.digest();
        StringBuilder hexString = new StringBuilder();

            for (byte b : hash) {
                hexString.append(String.format("%02x", b));
            }



        if (digits > hexString.toString().length()) {

            result = hexString.toString();
        } else {
            result = hexString.toString().substring(0, digits);
        }


        return result;
    }

    private byte[] crypt(String message, String secret, CryptMode mode, String iv) throws UnsupportedEncodingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        // Lengths are clamped to the array sizes so the copies below never overrun key or this.iv;
        // longer input is truncated.
        int keyLength = secret.getBytes("UTF-8").length;

        if (secret.getBytes("UTF-8").length > key.length) {
            keyLength = key.length;
        }

        int ivLength = iv.getBytes("UTF-8").length;

        if (iv.getBytes("UTF-8").length > this.iv.length) {
            ivLength = this.iv.length;
        }

        System.arraycopy(secret.getBytes("UTF-8"), 0, key, 0, keyLength);
        System.arraycopy(iv.getBytes("UTF-8"), 0, this.iv, 0, ivLength);

        SecretKeySpec sKeySpec = new SecretKeySpec(key, "AES");
        AlgorithmParameterSpec paramSpec = new IvParameterSpec(this.iv);


        if (mode.equals(CryptMode.ENCRYPT)) {
            this.cipher.init(Cipher.ENCRYPT_MODE, sKeySpec, paramSpec);

            return this.cipher.doFinal(message.getBytes("UTF-8"));
        } else {
            this.cipher.init(Cipher.DECRYPT_MODE, sKeySpec, paramSpec);

            // Decryption expects Base64 text, which is what encrypt returns, while encryption
            // takes the plain message as UTF-8 bytes.
            byte[] data = Base64.decode(message.getBytes(), Base64.DEFAULT);

            return this.cipher.doFinal(data);
        }

    }


    public static CryptoHelper getInstance() {
        if (instance == null) {
            try {
                instance = new CryptoHelper();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    public String decrypt(String message, String key) throws Exception {

        // Under CBC the IV enters only the decryption of the first 16-byte block, so this fresh IV
        // affects just that block.
        byte[] cipher = crypt(message, sha256Hex(key, 32), CryptMode.DECRYPT, this.randomHexSalt());



        String decryptedMessage = new String(cipher);

        // The first block carries the random 16-character prefix added by encrypt
        return decryptedMessage.substring(16, decryptedMessage.length());
    }

    public String encrypt(String message, String key) throws Exception {
        message = this.randomHexSalt() + message;

        byte[] cipher = crypt(message, sha256Hex(key, 32), CryptMode.ENCRYPT, this.randomHexSalt());

        return Base64.encodeToString(cipher, Base64.DEFAULT);
    }

    /**
     * Turns 16 random bytes into 32 hex characters and keeps the first 16. Those are 16 ASCII
     * characters and therefore 16 UTF-8 bytes, exactly one AES block or one IV.
     */
    public String randomHexSalt() {
        SecureRandom rnd = new SecureRandom();

        byte[] data = new byte[16];

        rnd.nextBytes(data);

        StringBuilder hexString = new StringBuilder();

            for (byte b : data) {
                hexString.append(String.format("%02x", b));
            }




        if (16 > hexString.toString().length()) {
            return hexString.toString();
        } else {
            return hexString.toString().substring(0, 16);
        }
    }


}
