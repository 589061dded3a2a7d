/*
 * Decodes LZW-compressed bytes into an OutputStream, using codes of 9 to 12 bits read most
 * significant bit first. The dictionary starts with 256 single-byte entries, and new entries start
 * at 258. Code 0x100 clears the dictionary, and 0x101 or running out of input ends decoding.
 * decode drives the loop, readCode pulls bits through the shared bitBuffer, and the add methods
 * grow the table and widen codeSize.
 */
package com.evrorex.biblimags.jncrypt;

import java.io.IOException;
import java.io.OutputStream;

public class LzwDecoder {
  byte[] input = null;
  OutputStream output;
  int codeSize = 9;
  int bitBuffer = 0;
  int bitCount = 0;
  int[] masks = { 511, 1023, 2047, 4095 };

  int inputPos, nextCode;
  byte[][] dictionary;

  public LzwDecoder() {
  }

  public void addEntry(byte[] str) {
    dictionary[nextCode++] = str;
    // Width grows one code early: at nextCode 511 the next read already uses 10 bits, then 11 at
    // 1023 and 12 at 2047.
    if (nextCode == 0x1ff) {
      codeSize = 10;
    } else if (nextCode == 0x3ff) {
      codeSize = 11;
    } else if (nextCode == 0x7ff) {
      codeSize = 12;
    }
  }

  public void addEntryWithByte(byte[] str, byte b) {
    int strLength = str.length;

    byte[] newEntry = new byte[strLength + 1];

    System.arraycopy(str, 0, newEntry, 0, strLength);
    newEntry[strLength] = b;

    dictionary[nextCode++] = newEntry;
    if (nextCode == 0x1ff) {
      codeSize = 10;
    } else if (nextCode == 0x3ff) {
      codeSize = 11;
    } else if (nextCode == 0x7ff) {
      codeSize = 12;
    }
  }

  public byte[] appendByteCopy(byte[] str, byte b) {
    int strLength = str.length;

    byte[] newEntry = new byte[strLength + 1];

    System.arraycopy(str, 0, newEntry, 0, strLength);
    newEntry[strLength] = b;

    return newEntry;
  }

  public void decode(byte[] input, OutputStream output) {
    int current;
    int prev;

    reset();
    this.input = input;
    this.output = output;
    inputPos = 0;
    bitBuffer = 0;
    bitCount = 0;

    prev = 0;
    while ((current = readCode()) != 0x101) {
      if (current == 0x100) {
        reset();
        current = readCode();

        if (current == 0x101) {
          break;
        }

        writeOut(dictionary[current]);
      } else if (current < nextCode) {

        byte[] cd = dictionary[current];

        writeOut(cd);
        addEntryWithByte(dictionary[prev], cd[0]);
      } else {
        byte[] temp = dictionary[prev];

        temp = appendByteCopy(temp, temp[0]);

        writeOut(temp);
        addEntry(temp);
      }
      prev = current;
    }
  }

  public int readCode() {
    try {
      // For codeSize 9 from an empty buffer, two bytes give 16 bits and the top 9 form the code.
      // The remaining 7 bits mean the next call needs only one more byte.
      bitBuffer = bitBuffer << 8 | (input[inputPos++] & 0x00FF);
      bitCount += 8;
      if (bitCount < codeSize) {
        bitBuffer = bitBuffer << 8 | (input[inputPos++] & 0x00FF);
        bitCount += 8;
      }
      // Bits shifted past the int width are lost, which is harmless: only codeSize bits below
      // bitCount are read, and the mask drops the rest.
      int code = bitBuffer >> (bitCount - codeSize) & masks[codeSize - 9];
      bitCount -= codeSize;
      return code;
    } catch (ArrayIndexOutOfBoundsException e) {
      return 0x101; // stop code
    }
  }

  public void reset() {
    dictionary = new byte[8192][];
    for (int i = 0; i < 256; i++) {
      dictionary[i] = new byte[1];
      dictionary[i][0] = (byte) i;
    }
    nextCode = 258;
    codeSize = 9;
  }

  public void writeOut(byte[] bs) {
    try {
      output.write(bs);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
