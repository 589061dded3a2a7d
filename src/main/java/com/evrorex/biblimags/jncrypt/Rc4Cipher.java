/*
 * Holds the RC4 permutation and both indices between calls, so successive process calls continue
 * one key stream. initKey or initKeyRange must run first, and calling either again restarts the
 * stream.
 */
package com.evrorex.biblimags.jncrypt;

/**
 * <p>
 * Class for RC4 stream ciphering. This class can be used either as encryptor
 * or as decryptor.
 * </p>
 *
 */
public class Rc4Cipher {
  private byte[] state = new byte[256];
  private int i, j;

  public void processInPlace(byte[] data) {
    process(data, 0, data.length, data, 0);
  }

  public void processInPlaceRange(byte[] data, int offset, int len) {
    process(data, offset, len, data, offset);
  }

  public void process(final byte[] src, int srcOffset, int len, final byte[] dst, int dstOffset) {
    int state_i, state_j;
    final int l = len + srcOffset;
    for (int k = srcOffset; k < l; k++) {
      i = (i + 1) & 255;  // 0 <= i <= 255
      // state holds signed bytes, so state_i may be negative. The & 255 masks still give the right
      // index modulo 256; for example, j 10 plus -1 yields 9.
      state_i = state[i];
      j = (j + state_i) & 255;  // 0 <= j <= 255
      state_j = state[j];
      state[i] = (byte) state_j;
      state[j] = (byte) state_i;
      dst[k - srcOffset + dstOffset] = (byte) (src[k] ^ state[(state_i + state_j) & 255]);
    }
  }

  public void processTo(byte[] src, byte[] dst) {
    process(src, 0, src.length, dst, 0);
  }

  public void initKey(final byte[] key) {
    initKeyRange(key, 0, key.length);
  }

  public void initKeyRange(final byte[] data, int offset, int length) {
    int j = 0;
    for (int i = 0; i < 256; i++) {
      state[i] = (byte) i;
    }
    this.i = 0;
    this.j = 0;
    int keyIndex = 0;
    for (int i = 0; i < 256; i++) {
      // Key bytes are signed too, which the & 255 below absorbs. length must be at least 1,
      // because zero makes the modulo throw ArithmeticException.
      j += ((int) data[keyIndex + offset]) + state[i];
      j = (j & 255);
      byte temp = state[i];
      state[i] = state[j];
      state[j] = temp;
      keyIndex++;
      keyIndex = keyIndex % length;
    }
  }
}
