/*
 * Computes an MD5-style 16-byte digest whose starting state can be replaced by a 16-byte hex key.
 * Calc passes each full 64-byte block to processBlock, then pads the tail with 0x80, zeros and the
 * bit length, and finally outputs the four state words low byte first. The constructor, Calc and
 * processBlock all share the running state in result, so each instance yields one digest; a second
 * Calc call would continue from the first call's final state.
 */
package com.bramelix.ir20library;

public class md5 {

    /**
     * A to D are the starting state used when the constructor gets no 16-byte key.
     */
    static final long A = 0x67452301L;
    static final long B = 0xEFCDAB89L;
    static final long C = 0x98BADCFEL;
    static final long D = 0x10325476L;

    /**
     * T gives the constant added at each of the 64 steps, indexed by round then step. S gives the
     * rotate amount, which repeats every four steps. k picks which of the block's 16 words each
     * step adds.
     */
    static final long[][] T = {
            {0xD76AA478L, 0xE8C7B756L, 0x242070DBL, 0xC1BDCEEEL,
             0xF57C0FAFL, 0x4787C62AL, 0xA8304613L, 0xFD469501L,
             0x698098D8L, 0x8B44F7AFL, 0xFFFF5BB1L, 0x895CD7BEL,
             0x6B901122L, 0xFD987193L, 0xA679438EL, 0x49B40821L},
            {0xF61E2562L, 0xC040B340L, 0x265E5A51L, 0xE9B6C7AAL,
             0xD62F105DL, 0x02441453L, 0xD8A1E681L, 0xE7D3FBC8L,
             0x21E1CDE6L, 0xC33707D6L, 0xF4D50D87L, 0x455A14EDL,
             0xA9E3E905L, 0xFCEFA3F8L, 0x676F02D9L, 0x8D2A4C8AL},
            {0xFFFA3942L, 0x8771F681L, 0x6D9D6122L, 0xFDE5380CL,
             0xA4BEEA44L, 0x4BDECFA9L, 0xF6BB4B60L, 0xBEBFBC70L,
             0x289B7EC6L, 0xEAA127FAL, 0xD4EF3085L, 0x04881D05L,
             0xD9D4D039L, 0xE6DB99E5L, 0x1FA27CF8L, 0xC4AC5665L},
            {0xF4292244L, 0x432AFF97L, 0xAB9423A7L, 0xFC93A039L,
             0x655B59C3L, 0x8F0CCC92L, 0xFFEFF47DL, 0x85845DD1L,
             0x6FA87E4FL, 0xFE2CE6E0L, 0xA3014314L, 0x4E0811A1L,
             0xF7537E82L, 0xBD3AF235L, 0x2AD7D2BBL, 0xEB86D391L}};
    static final int S[][] = {{7, 12, 17, 22}, {5, 9, 14, 20}, {4, 11, 16, 23}, {6, 10, 15, 21}};
    static final int k[][] = {
            {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15},
            {1, 6, 11, 0, 5, 10, 15, 4, 9, 14, 3, 8, 13, 2, 7, 12},
            {5, 8, 11, 14, 1, 4, 7, 10, 13, 0, 3, 6, 9, 12, 15, 2},
            {0, 7, 14, 5, 12, 3, 10, 1, 8, 15, 6, 13, 4, 11, 2, 9}};

    long[] groups = null;
    /**
     * Values are stored as longs in which only the low 32 bits matter; processBlock masks them
     * back after each block.
     */
    private long[] result = {A, B, C, D};

    public md5(String keyStr) {
        // Key words are read big-endian, so hex beginning 01234567 makes result[0] equal
        // 0x01234567. A null decode or any length other than 16 keeps A to D.
        byte[] keyByte = byteUtils.hexStr2Bytes(keyStr);

        if ((keyByte == null) || (keyByte.length != 16)) {
        } else {
            result[0] = ((0x000000FF & byte2unsign(keyByte[0])) << 24) | ((0x000000FF & byte2unsign(keyByte[1])) << 16)
                    | ((0x000000FF & byte2unsign(keyByte[2])) << 8) | ((0x000000FF & byte2unsign(keyByte[3])) << 0);
            result[1] = ((0x000000FF & byte2unsign(keyByte[4])) << 24) | ((0x000000FF & byte2unsign(keyByte[5])) << 16)
                    | ((0x000000FF & byte2unsign(keyByte[6])) << 8) | ((0x000000FF & byte2unsign(keyByte[7])) << 0);
            result[2] = ((0x000000FF & byte2unsign(keyByte[8])) << 24) | ((0x000000FF & byte2unsign(keyByte[9])) << 16)
                    | ((0x000000FF & byte2unsign(keyByte[10])) << 8) | ((0x000000FF & byte2unsign(keyByte[11])) << 0);
            result[3] = ((0x000000FF & byte2unsign(keyByte[12])) << 24) | ((0x000000FF & byte2unsign(keyByte[13])) << 16)
                    | ((0x000000FF & byte2unsign(keyByte[14])) << 8) | ((0x000000FF & byte2unsign(keyByte[15])) << 0);
        }
    }

    // round function
    private static long roundFunction(int round, long x, long y, long z) {
        // processBlock passes only rounds 0 to 3. Because ~ sets high bits in a long, the caller
        // masks the result to 32 bits.
        switch (round) {
            case 0:
                return (x & y) | ((~x) & z);
            case 1:
                return (x & z) | (y & (~z));
            case 2:
                return x ^ y ^ z;
            case 3:
                return y ^ (x | (~z));
            default:
                return 0;
        }
    }

    public byte[] Calc(byte[] originalMsg) {
        int msgLen = originalMsg.length;
        // The bit count goes little-endian into the last eight padding bytes; for 8 bytes that is
        // 0x40 followed by seven zeros.
        long bitLen = msgLen << 3;//64位比特长度的信息

        int numOf512Group = msgLen / 64;
        for (int i = 0; i < numOf512Group; i++) {
            //每64字节（512位）处理一次
            long[] cache = divide(originalMsg, i * 64);
            processBlock(cache);

        }

        //最后一组特殊处理
        int rest = msgLen % 64;
        // For an 8-byte message, rest is 8. One block then holds the message, 0x80 at index 8,
        // zeros up to index 55, and the length from index 56.
        byte[] stuff = new byte[64];
        for (int i = 0; i < rest; i++) {
            stuff[i] = originalMsg[64 * numOf512Group + i];
        }
        //最后一组剩余字节少于56字节
        if (rest < 56) {
            stuff[rest] = (byte) 0x80;//0b1000 0000 补1
            for (int i = 1; i < 56 - rest; i++) {
                stuff[rest + i] = 0;//补充0
            }
            for (int i = 0; i < 8; i++) {
                //将64位比特长度信息加入
                stuff[i + 56] = (byte) (bitLen & 0x00000000000000FF);
                bitLen = bitLen >> 8;
            }
            long[] cache = divide(stuff, 0);
            processBlock(cache);
        } else {
            // With 56 to 63 tail bytes there is no room left for the length. This block takes the
            // 0x80 and zeros, and a second block carries zeros plus the length; a 60-byte message
            // ends this way.
            stuff[rest] = (byte) 0x80;//0b1000 0000 补1
            for (int i = rest + 1; i < 64; i++) {
                stuff[i] = 0;//补充0
            }
            long[] cache = divide(stuff, 0);
            processBlock(cache);

            // stuff is reused, so bytes 0 to 55 are cleared to keep message bytes out of the
            // length-only block.
            for (int i = 0; i < 56; i++) {
                //新的一组前56字节补0，最后8字节存放比特长度信息
                stuff[i] = 0;
            }
            for (int i = 0; i < 8; i++) {
                stuff[i + 56] = (byte) (bitLen & 0x00000000000000FF);
                bitLen = bitLen >> 8;
            }
            cache = divide(stuff, 0);
            processBlock(cache);
        }

        //把4个32位的整数转变输出成需要的最终哈希码
        String output = "";
        // Each word is output low byte first as two hex digits, and the 32-digit string is then
        // decoded into 16 bytes, so 0x01234567 becomes 67 45 23 01.
        for (int i = 0; i < 4; i++) {
            output += strbuc(Long.toHexString(result[i] & 0x00000000000000FF));
            output += strbuc(Long.toHexString((result[i] & 0x000000000000FF00) >> 8));
            output += strbuc(Long.toHexString((result[i] & 0x0000000000FF0000) >> 16));
            output += strbuc(Long.toHexString((result[i] & 0x00000000FF000000) >> 24));
        }

        return byteUtils.hexStr2Bytes(output);
    }

    /**
     * Reads 16 little-endian words starting at start, so bytes 01 02 03 04 give 0x04030201; 64
     * bytes must exist from start onward.
     */
    private static long[] divide(byte[] temp, int start) {
        long[] cache = new long[16];
        for (int i = 0; i < 16; i++) {
            //将每new byte[64]分解为16组4字节
            //每4字节按小端组合成一个32位整数
            cache[i] = (byte2unsign(temp[(i * 4) + start])) |
                    (byte2unsign(temp[(i * 4 + 1) + start])) << 8 |
                    (byte2unsign(temp[(i * 4 + 2) + start])) << 16 |
                    (byte2unsign(temp[(i * 4 + 3) + start])) << 24;
        }
        return cache;
    }
    // java一个不好的方面就是byte转unsigned byte 太麻烦了。

    public static long byte2unsign(byte b) {
        // Widens to 0 to 255 so that shifts carry no sign bits: (byte)0xF0 gives 240, not -16.
        if (b < 0)
            return b & 0x00000000000000ff;
        else
            return b;
    }

    /**
     * A hex string of a 0 to 255 value has one or two digits; a single digit gets a leading zero,
     * so "a" becomes "0a".
     */
    public static String strbuc(String str) {
        if (str.length() == 1)
            return "0" + str;
        else
            return str;
    }

    /**
     * The incoming state is saved here so it can be added back after the 64 steps.
     */
    private void processBlock(long[] cache) {
        long a = result[0];
        long b = result[1];
        long c = result[2];
        long d = result[3];
        //主循环有四轮
        for (int j = 0; j < 4; j++) {
            //每一轮循环16次
            for (int i = 0; i < 16; i++) {
                // F(b,c,d)
                result[0] = result[0] + (roundFunction(j, result[1], result[2], result[3]) & 0xFFFFFFFFL)
                        + cache[k[j][i]] + T[j][i];
                // After the add above, the low 32 bits are rotated left and result[1] is added.
                // The four words then shift one place, so the new value lands in result[1] and the
                // old result[3] becomes result[0]. Carries above bit 31 are harmless because the
                // rotation and the final mask discard them.
                result[0] = result[1] + ((result[0] & 0xFFFFFFFFL) << S[j][i % 4] | (result[0] & 0xFFFFFFFFL) >>> (32 - S[j][i % 4]));
                long buf = result[3];
                result[3] = result[2];
                result[2] = result[1];
                result[1] = result[0];
                result[0] = buf;
            }
        }
        // The saved state is added back and each word is cut to 32 bits, ready for the next block
        // or the output.
        result[0] += a;
        result[1] += b;
        result[2] += c;
        result[3] += d;
        for (int i = 0; i < 4; i++) {
            result[i] = result[i] & 0x00000000FFFFFFFFL;
        }
    }
}
