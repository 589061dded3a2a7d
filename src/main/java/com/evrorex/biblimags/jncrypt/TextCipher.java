/*
 * A contract for ciphers that turn a keyed string into bytes and back.
 */
package com.evrorex.biblimags.jncrypt;

public interface TextCipher {
  public String decryptToString(byte[] data, String key);

  public byte[] encryptToBytes(String text, String key);
}
