/*
 * Unit tests for the ir20handle protocol: keyed MD5, the two-step security handshake, the measure
 * and verify command frames, and parsing of measurement replies. Frames are built from hex with
 * byteUtils.hexStr2Bytes, and assertFrame checks their envelope.
 */
package com.bramelix.ir20library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.Test;

public class ir20handleTest {

    /**
     * The four-byte code that the handshake returns and that the commands carry.
     */
    private static final byte[] CODE = {0x11, 0x22, 0x33, 0x44};

    private static byte[] frame(String hex) {
        return byteUtils.hexStr2Bytes(hex);
    }

    //signstart, 长度n, 命令, n字节, 校验, signend
    private static void assertFrame(byte[] frame, int command) {
        assertEquals(ir20handle.signstart, frame[0]);
        // Start, length, command, checksum and end add five bytes to the n payload bytes.
        assertEquals(frame[1] + 5, frame.length);
        assertEquals((byte) command, frame[2]);
        assertEquals(ir20handle.signend, frame[frame.length - 1]);
    }

    @Test
    public void md5IsKeyedMd5() throws Exception {
        assertArrayEquals(frame("900150983cd24fb0d6963f7d28e17f72"), new md5("").Calc("abc".getBytes()));
        byte[] msg56 = new byte[56];
        Arrays.fill(msg56, (byte) 'a');
        // With an empty key the result equals plain MD5, including for 56 bytes, which need a
        // second padding block.
        assertArrayEquals(MessageDigest.getInstance("MD5").digest(msg56), new md5("").Calc(msg56));
        // A non-empty key must change the digest.
        assertFalse(Arrays.equals(new md5("").Calc("abc".getBytes()),
                new md5("00112233445566778899AABBCCDDEEFF").Calc("abc".getBytes())));
    }

    @Test
    public void handshakeAnswersChallengeAndAuth() {
        assertFrame(ir20handle.securitycommand(), 0x05);

        byte[] challenge = frame("0102030405060708");
        ResultModel res = ir20handle.measureresponse(frame("DF0A050101" + "0102030405060708" + "00FD"));
        // Reply item 3 means a challenge frame produced a reply frame, which carries bytes 8 to 15
        // of the keyed MD5 of the eight challenge bytes.
        assertEquals(3, res.getReplyitem());
        byte[] reply = res.getReplybyte();
        assertFrame(reply, 0x05);
        assertArrayEquals(Arrays.copyOfRange(new md5(ir20handle.securityprivate).Calc(challenge), 8, 16),
                Arrays.copyOfRange(reply, 5, 13));

        res = ir20handle.measureresponse(frame("DF0605010201112233" + "4400FD"));
        // Reply item 4 means the second handshake frame handed back its four payload bytes as the
        // code.
        assertEquals(4, res.getReplyitem());
        assertArrayEquals(CODE, res.getReplybyte());
    }

    @Test
    public void commandsFrameCodeAndLimits() {
        byte[] measure = ir20handle.measurecommand(CODE, 37.5f, 35.2f);
        assertFrame(measure, 0x06);
        // The payload is the code, then low and high as big-endian hundredths: 35.2 gives 3520 =
        // 0x0DC0 and 37.5 gives 3750 = 0x0EA6.
        assertArrayEquals(frame("112233440DC00EA6"), Arrays.copyOfRange(measure, 3, 11));
        byte[] verif = ir20handle.measureverifcommand(CODE);
        assertFrame(verif, 0x08);
        assertArrayEquals(CODE, Arrays.copyOfRange(verif, 3, 7));
    }

    @Test
    public void responseReadsResultFrames() {
        //0x06: 36.55, 37.01, -5.20
        ResultModel res = ir20handle.measureresponse(frame("DF0906010000" + "0E47" + "0E75" + "FDF8" + "00FD"));
        // Readings are signed hundredths, so 0x0E47 = 3655 gives 36.55 and 0xFDF8 = -520 gives
        // -5.20.
        assertEquals(1, res.getReplyitem());
        assertEquals(36.55, res.getTem(), 1e-9);
        assertEquals(37.01, res.getTemobj(), 1e-9);
        assertEquals(-5.20, res.getTemamb(), 1e-9);
        //0x08, 前有其他字节
        res = ir20handle.measureresponse(frame("AA55" + "DF08080100" + "0E47" + "0E75" + "FDF8" + "00FD"));
        // Bytes before the start byte are skipped, and the 0x08 frame has one header byte fewer
        // before its readings.
        assertEquals(2, res.getReplyitem());
        assertEquals(36.55, res.getTem(), 1e-9);
        assertEquals(-5.20, res.getTemamb(), 1e-9);
        //帧未接收完
        res = ir20handle.measureresponse(frame("DF0906010000" + "0E47FD"));
        // An incomplete frame gives reply item 0 and leaves the readings at zero.
        assertEquals(0, res.getReplyitem());
        assertEquals(0, res.getTem(), 0);
    }
}
