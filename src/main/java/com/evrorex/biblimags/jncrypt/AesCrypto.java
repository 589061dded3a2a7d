/*
 * Turns strings into Base64 and back, and decrypts Base64 text with AES in CBC mode without
 * padding. The key is built by writing a caller-supplied piece over a base key starting at
 * character 5. The base key comes from Values or from the caller, and the IV always comes from
 * Values. The Values instance is cached in a static field the first time either decrypt method
 * runs. Any decryption failure is recorded, and the input text is then returned as it came in.
 */
package com.evrorex.biblimags.jncrypt;

import android.util.Base64;

import com.dci.evrorex.utils.Values;
import com.evrorex.biblimags.utils.CrashReporter;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Base64 helpers and AES/CBC decryption.
 */
public class AesCrypto {

	/**
	 * Shared cache, filled lazily by the first decrypt call and reused by every later one.
	 */
	static Values values;

	/**
	 * Method to decode a Base64 string
	 * @param encryptedData - Base64 encoded data
	 * @return decoded UTF-8 string
	 * @throws UnsupportedEncodingException
	 */
	public static String decodeBase64(String encryptedData) throws UnsupportedEncodingException {
		// With Base64.DEFAULT, line breaks and other non-alphabet characters are skipped while
		// decoding.
		byte[] decodedByte = Base64.decode(encryptedData, Base64.DEFAULT);
		// Converting decodedByte to string
		String decodedString = new String(decodedByte, "UTF-8");
		return decodedString;
	}

	public static String encodeBase64(String stringData) {
		byte[] byteData = new byte[0];
		String encodedString = "";
		try {
			// Leading and trailing whitespace is trimmed before encoding, so it does not survive a
			// round trip.
			byteData = stringData.trim().getBytes("UTF-8");
		}
		catch (Exception e){
			e.printStackTrace();
		}
		// If the encoding step failed, byteData is still the empty array and an empty encoding
		// results; DEFAULT output also ends with a newline.
		encodedString = Base64.encodeToString(byteData, Base64.DEFAULT);
		return encodedString;
	}
	/**
	 * Method to decrypt content
	 * @param data - content to decrypt
	 * @param key - decryption key(data)
	 * @return decrypted string
	 */
	public static String decrypt(String data, String key) {
		String decrypted_string = "";
		Cipher cipher = null;
		// Fetches Values only once, on first use.
		if(values ==  null){
			values = Values.getInstance();
		}
		String IVEn=values.getInitVector();
		String encrpt_string= values.getSecretKey();
		// AES/CBC needs a 16-byte IV, so the IV string's default-charset bytes must come to
		// exactly 16.
		IvParameterSpec iv=new IvParameterSpec(IVEn.getBytes());

		// Splice the given key into the base key starting at offset 5
		if(!key.equalsIgnoreCase("")) {
			// For example, base "ABCDEFGHIJKLMNOP" with key "xyz" takes substring(5, 8) = "FGH"
			// and gives "ABCDExyzIJKLMNOP". replace swaps every occurrence of that text, and the
			// base must be at least key.length() + 5 characters long. The resulting bytes must
			// number 16, 24 or 32.
			encrpt_string = encrpt_string.replace(encrpt_string.substring(5, key.length() + 5), key);
		}
		SecretKeySpec skeySpec = new SecretKeySpec(encrpt_string.getBytes(),"AES");
		try {
			// With NoPadding, the decoded ciphertext must be a whole multiple of 16 bytes.
			cipher = Cipher.getInstance("AES/CBC/NoPadding");
		} catch (NoSuchAlgorithmException e) {
			CrashReporter.recordException2(e);
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			CrashReporter.recordException2(e);
			e.printStackTrace();
		}
		byte[] enc = new byte[] {  };
		try
		{
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
			enc = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
		}
		catch(Exception e)
		{
			CrashReporter.recordException2(e);
			e.printStackTrace();
			// Fallback: the raw input text is returned (trimmed) in place of plaintext, so callers
			// cannot tell failure from success by the result alone.
			enc = data.getBytes();
		}
		decrypted_string = new String(enc);
		// trim() strips the NUL or space filler, which NoPadding leaves in place, from the end of
		// the last block.
		return decrypted_string.trim();
	}
	/**
	 * Method to decrypt content with a given base key
	 * @param data - content to decrypt
	 * @param key - decryption key(data)
	 * @param secretKey - base key the decryption key is spliced into
	 * @return decrypted string
	 */
	public static String decryptWithKey(String data, String key, String secretKey) {
		String decrypted_string = "";
		Cipher cipher = null;
		if(values ==  null){
			values = Values.getInstance();
		}
		String IVEn=values.getInitVector();
		// Same steps as decrypt, except the base key is the secretKey argument rather than the
		// value from Values.
		String encrpt_string= secretKey;
		IvParameterSpec iv=new IvParameterSpec(IVEn.getBytes());

		// Splice the given key into the base key starting at offset 5
		if(!key.equalsIgnoreCase("")) {
			// Same splice rule and length precondition as in decrypt, applied to the given
			// secretKey.
			encrpt_string = encrpt_string.replace(encrpt_string.substring(5, key.length() + 5), key);
		}
		SecretKeySpec skeySpec = new SecretKeySpec(encrpt_string.getBytes(),"AES");
		try {
			cipher = Cipher.getInstance("AES/CBC/NoPadding");
		} catch (NoSuchAlgorithmException e) {
			CrashReporter.recordException2(e);
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			CrashReporter.recordException2(e);
			e.printStackTrace();
		}
		byte[] enc = new byte[] {  };
		try
		{
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
			enc = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
		}
		catch(Exception e)
		{
			CrashReporter.recordException2(e);
			e.printStackTrace();
			// As in decrypt, on any failure the input text is returned instead.
			enc = data.getBytes();
		}
		decrypted_string = new String(enc);
		return decrypted_string.trim();
	}

}
