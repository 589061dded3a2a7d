/*
 * Collects bytes in a growable array and also acts as an OutputStream, so stream writers append
 * straight into it. count marks how many leading bytes of buf are valid. toByteArray copies out
 * exactly that prefix, and toString decodes it with the platform default charset.
 */
package com.evrorex.biblimags.jncrypt;

import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ByteArrayBuilder extends OutputStream {

  protected byte[] buf;
  protected int count;

  static {
    new DecimalFormatSymbols(Locale.US);
  }

  public ByteArrayBuilder(int size) {
    // A size below 1 falls back to 128 bytes, so buf never starts empty.
    buf = new byte[size < 1 ? 128 : size];
  }

  /**
   * Keeps only the low 8 bits of c, so any character above 255 loses its high byte.
   */
  public ByteArrayBuilder appendChar(char c) {
    appendByte((byte) c);
    return this;
  }

  public ByteArrayBuilder appendString(String s) {
    return this;
  }

  public ByteArrayBuilder appendBytes(byte[] data, int ofs, int len) {
    // An out-of-range slice is ignored instead of thrown. The ofs + len < 0 test catches int
    // overflow of the sum.
    if (ofs < 0 || ofs > data.length || len < 0 || ofs + len > data.length || ofs + len < 0) {
      return this;
    }
    if (len == 0) {
      return this;
    }
    int newcount = count + len;
    if (newcount > buf.length) {
      // Grows to twice the old length or to the needed length, whichever is larger. With 128
      // bytes, count 120 and len 20, newcount is 140, so a 256-byte array is allocated.
      byte newbuf[] = new byte[Math.max(buf.length << 1, newcount)];
      System.arraycopy(buf, 0, newbuf, 0, count);
      buf = newbuf;
    }
    System.arraycopy(data, ofs, buf, count, len);
    count = newcount;
    return this;
  }

  public ByteArrayBuilder appendByte(int b) {
    int newcount = count + 1;
    if (newcount > buf.length) {
      byte[] newbuf = new byte[Math.max(buf.length << 1, newcount)];
      System.arraycopy(buf, 0, newbuf, 0, count);
      buf = newbuf;
    }
    buf[count] = (byte) b;
    count = newcount;
    return this;
  }

  public byte[] toByteArray() {
    byte newbuf[] = new byte[count];
    System.arraycopy(buf, 0, newbuf, 0, count);
    return newbuf;
  }

  public ByteArrayBuilder append(byte b) {
    appendByte(b);
    return this;
  }

  public String toString() {
    return new String(buf, 0, count);
  }

  public void write(int b) throws IOException {
    append((byte) b);
  }

  public void write(byte[] b, int off, int len) {
    appendBytes(b, off, len);
  }

}
