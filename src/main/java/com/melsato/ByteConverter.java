/*
 * Decodes little-endian byte arrays into short, int, float and double values, reads a
 * little-endian int from a DataInput, and widens 16-bit half floats to float. The float and double
 * readers build the integer first and then reinterpret its bits.
 */
package com.melsato;

import java.io.DataInput;
import java.io.EOFException;
import java.io.IOException;

/**
 *
 * Provides capability to convert little-endian bytes to some common primitive types.
 *
 */
public class ByteConverter {
  public static short byteToShort(byte[] buf, int offset) {
    // The byte at offset is the low byte, and masking with 0xff stops sign extension, so bytes
    // 0x34 then 0x12 give 0x1234.
    return (short)(((buf[offset+1] & 0xff) <<  8) + (buf[offset] & 0xff));
  }

  public static int byteToInteger(byte[] buf, int offset) {
    return  (((buf[offset+3] & 0xff) << 24) +
             ((buf[offset+2] & 0xff) << 16) +
             ((buf[offset+1] & 0xff) << 8 ) +
             ((buf[offset]   & 0xff)));
  }

  private static long byteToLong(byte[] buf, int offset) {
    // The top byte is left unmasked because the 56-bit shift pushes its sign-extended bits past
    // bit 63.
    return ((long)buf[offset+7] << 56L)
         + ((((long)buf[offset+6]) & 0xff) << 48L)
         + ((((long)buf[offset+5]) & 0xff) << 40L)
         + ((((long)buf[offset+4]) & 0xff) << 32L)
         + ((((long)buf[offset+3]) & 0xff) << 24L)
         + ((((long)buf[offset+2]) & 0xff) << 16L)
         + ((((long)buf[offset+1]) & 0xff) <<  8L)
         + ((((long)buf[offset]) & 0xff));
  }

  public static float byteToFloat(byte[] buf, int offset) {
    return Float.intBitsToFloat(byteToInteger(buf, offset));
  }

  public static double byteToDouble(byte[] buf, int offset) {
    return Double.longBitsToDouble(byteToLong(buf, offset));
  }

  public static float halfToFloat(final short value) {
    int s = (value >> 15) & 0x00000001;
    int e = (value >> 10) & 0x0000001f;
    int m =  value        & 0x000003ff;

    // Exponent 0 means zero or a subnormal. A subnormal such as m=1 is shifted ten times until bit
    // 10 is set, which gives e=-9 after the increment and 103 after rebiasing, the value 2^-24.
    if (e == 0) {
      if (m == 0) {
        int i = (s << 31);
        return Float.intBitsToFloat(i);
      }
      else {
        // normalize the subnormal mantissa
        while ((m & 0x00000400) == 0) {
          m <<= 1;
          e -= 1;
        }
        e += 1;
        m &= ~0x00000400;
      }
    }
    else if (e == 31) {
      if (m == 0) {
        if (s == 0) {
          return Float.POSITIVE_INFINITY;
        }
        else {
          return Float.NEGATIVE_INFINITY;
        }
      }
      else {
        return Float.NaN;
      }
    }
    // Rebiases from the half-float bias of 15 to the float bias of 127. For 0x3C00, e=15 becomes
    // 127, which is 1.0.
    e = e + (127-15);
    m = m << 13;

    int i = (s << 31) | (e << 23) | m;
    return Float.intBitsToFloat(i);
  }

  public static int unsignedByteToInt(byte unsignedByte) {
    int highBits = ((unsignedByte >> 4) & 0x0F);
    int lowBits = (unsignedByte & 0x0F);
    return (highBits << 4) + lowBits;
  }

  public static int readIntLittleEndian(DataInput file) throws IOException {
    int ch1 = file.readUnsignedByte();
    int ch2 = file.readUnsignedByte();
    int ch3 = file.readUnsignedByte();
    int ch4 = file.readUnsignedByte();
    if ((ch1 | ch2 | ch3 | ch4) < 0)
      throw new EOFException();
    return ((ch4 << 24) + (ch3 << 16) + (ch2 << 8) + (ch1));
  }
}
