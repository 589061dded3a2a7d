/*
 * process always returns a new array of len bytes, either enciphered or copied unchanged, so the
 * caller's buffer is never modified.
 */
package com.evrorex.biblimags.jncrypt;

/**
 * <p>
 * RC4 stream wrapper. With type 4 the key bytes are only kept as raw data;
 * otherwise they initialise an {@link Rc4Cipher}.
 * </p>
 *
 */
public class OptionalRc4Stream {
  private byte[] data;
  private boolean raw;
  protected Rc4Cipher cipher;

  public OptionalRc4Stream(byte[] key, int offset, int length, int type) {
    raw = (type == 4);

    if (raw) {
      data = new byte[length];
      System.arraycopy(key, offset, data, 0, length);
    } else {
      cipher = new Rc4Cipher();
      cipher.initKeyRange(key, offset, length);
    }
  }

  public byte[] process(byte[] b, int srcOffs, int len) {
    byte[] dst = new byte[len];
    if (raw) {
      System.arraycopy(b, srcOffs, dst, 0, len);
    } else {
      // The cipher's key-stream position carries over between calls, so chunks must be passed in
      // stream order.
      cipher.process(b, srcOffs, len, dst, 0);
    }
    return dst;
  }

  public byte[] flush() {
    return null;
  }
}
