/*
 * Static helpers for raw byte work: parsing hex text into bytes, packing and unpacking big-endian
 * shorts, finding a byte and copying a range.
 */
package com.bramelix.ir20library;

import java.util.Arrays;

public class byteUtils {

    //十六进制字符串转字节数组
    public static byte[] hexStr2Bytes(String hex) {
        // An odd-length string silently drops its last character, and a non-hex pair makes
        // parseInt throw NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    //short转2字节，高字节在前
    public static byte[] getBytes(short value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    public static short toShort(byte[] bytes) {
        // bytes[0] keeps its sign while bytes[1] is masked, so {0xFD, 0xF8} gives -768 | 248 =
        // -520.
        return (short) ((bytes[0] << 8) | (bytes[1] & 0xFF));
    }

    public static int indexofBytes(byte[] data, byte b) {
        for (int i = 0; i < data.length; i++) {
            if (data[i] == b) {
                return i;
            }
        }
        return -1;
    }

    //从from开始取count字节，超出末尾的部分补0
    public static byte[] copyFrom(byte[] src, int from, int count) {
        return Arrays.copyOfRange(src, from, from + count);
    }
}
