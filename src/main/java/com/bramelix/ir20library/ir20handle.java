/*
 * Builds and parses the framed bytes exchanged with the device. A frame is signstart, a length
 * byte, a command byte, the payload, 0x00 and signend. Three methods build outgoing frames.
 * measureresponse finds one frame in received bytes and returns either a reply for the security
 * exchange, computed with md5 keyed by securityprivate, or scaled temperatures. Partial or
 * unrecognised input yields a ResultModel whose replyitem stays 0.
 */
package com.bramelix.ir20library;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.UUID;

public class ir20handle {
    public static UUID bleserviceuid = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static UUID blerxcharater = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static UUID bletxcharater = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static byte signstart = (byte) 0xDF;
    public static byte signend = (byte) 0xFD;
    public static String securityprivate = "";
    public static String securitybytes = "DF0205010000FD";

    public static byte[] securitycommand() {
        return byteUtils.hexStr2Bytes(securitybytes);
    }

    //测温命令
    public static byte[] measurecommand(byte[] rzm, float htem, float ltem) {
        // Thresholds travel as hundredths in a short, so 37.5 becomes 3750; the cast drops any
        // remaining fraction.
        short alarmh = (short) (htem * 100);
        short alarml = (short) (ltem * 100);
        ByteArrayOutputStream req = new ByteArrayOutputStream();
        // ByteArrayOutputStream does not fail on write; the catch only satisfies the checked
        // signature.
        try {
            // Length 0x08 counts the bytes between the command and the trailing 0x00. With a
            // 4-byte rzm that is 4 + 2 + 2, giving a 13-byte frame, which matches totallen = 8 + 5
            // in measureresponse.
            req.write(new byte[]{signstart, 0x08, 0x06});
            req.write(rzm);
            // The low threshold is written before the high one; byteUtils.getBytes decides each
            // short's byte order.
            req.write(byteUtils.getBytes(alarml));
            req.write(byteUtils.getBytes(alarmh));
            req.write(new byte[]{0x00, signend});
        } catch (IOException e) {
            e.printStackTrace();
        }
        return req.toByteArray();
    }

    //校验码命令
    public static byte[] measureverifcommand(byte[] rzm) {
        ByteArrayOutputStream req = new ByteArrayOutputStream();
        try {
            // Only rzm is payload here, so 0x04 fits a 4-byte rzm and gives a 9-byte frame.
            req.write(new byte[]{signstart, 0x04, 0x08});
            req.write(rzm);
            req.write(new byte[]{0x00, signend});
        } catch (IOException e) {
            e.printStackTrace();
        }
        return req.toByteArray();
    }

    //接收数据分析返回结果
    public static ResultModel measureresponse(byte[] data) {
        ResultModel res = new ResultModel();
        // Only the first occurrence of each marker is found, and endindex serves only to confirm
        // that signend is present.
        int startindex = byteUtils.indexofBytes(data, signstart);
        int endindex = byteUtils.indexofBytes(data, signend);
        if (startindex < 0 || endindex < 0) {
            return res;
        }
        int lenbuf = data.length;
        // The start, length and command bytes must all be present before the length byte can be
        // read.
        if (startindex < 0 || lenbuf < startindex + 3) {
            // buffer未接收完,继续接收
            return res;
        }
        int datalen = data[startindex + 1];
        // The extra 5 covers start, length, command, 0x00 and end: a length of 0x0A at index 0
        // needs 15 bytes.
        int totallen = startindex + datalen + 5;
        if (lenbuf < totallen) {
            // buffer未接收完,继续接收
            return res;
        }
        // bs holds just this frame, so the indexes below count from signstart; bytes past totallen
        // are ignored.
        byte[] bs = byteUtils.copyFrom(data, startindex, totallen - startindex);
        //将bs[2]值与0x05,0x06,0x08分别比较，选择对应操作，default则返回res
        switch (bs[2]) {
            case (byte) 0x05:
                // For a challenge, eight bytes from bs[5] go through a fresh md5 instance, which
                // is needed because Calc advances that instance's state. The last 8 of the 16
                // digest bytes form a 15-byte reply of length 0x0A (two 0x01 bytes plus eight),
                // returned as item 3.
                if (bs[3] == (byte) 0x01 && bs[4] == (byte) 0x01) {
                    //从bs[5]开始取8字节作为明文mingwen
                    byte[] mingwen = byteUtils.
                            copyFrom(bs, 5, 8);
                    //将明文通过md5计算得到16字节的miyao
                    byte[] miyao = new md5(securityprivate).Calc(mingwen);
                    //从miyao[8]开始取8字节作为密文miyao1
                    byte[] miyao1 = byteUtils.copyFrom(miyao, 8, 8);
                    //拼接密文，生成返回报文
                    ByteArrayOutputStream req = new ByteArrayOutputStream();
                    try {
                        req.write(new byte[]{signstart, 0x0A, 0x05, 0x01, 0x01});
                        req.write(miyao1);
                        req.write(new byte[]{0x00, signend});
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    res.setReplybyte(req.toByteArray());
                    res.setReplyitem(3);
                    return res;
                }
                // The four bytes from bs[6] are returned as item 4; any other 0x05 frame gives an
                // empty result.
                if (bs[3] == (byte) 0x01 && bs[4] == (byte) 0x02 && bs[5] == (byte) 0x01) {
                    res.setReplybyte(byteUtils.copyFrom(bs, 6, 4));
                    res.setReplyitem(4);
                    return res;
                }
                return res;
            case (byte) 0x06:
                // The three 2-byte values at bs[6], bs[8] and bs[10] are hundredths, so a raw 3650
                // becomes 36.5. If bs[4] is not 0x00, control falls into the 0x08 case, fails the
                // same test, and reaches default.
                if (bs[4] == (byte) 0x00) {
                    //测温分析
                    byte[] wdbs = byteUtils.copyFrom(bs, 6, 2);
                    short wdint = byteUtils.toShort(wdbs);
                    double wdv = wdint / 100.0;
                    byte[] wdjz = byteUtils.copyFrom(bs, 8, 2);
                    short wdjzint = byteUtils.toShort(wdjz);
                    double wdjzv = wdjzint / 100.0;
                    byte[] wdzw = byteUtils.copyFrom(bs, 10, 2);
                    short wdzwint = byteUtils.toShort(wdzw);
                    double wdzwv = wdzwint / 100.0;

                    res.setTem(wdv);
                    res.setTemobj(wdjzv);
                    res.setTemamb(wdzwv);
                    res.setReplyitem(1);
                    return res;
                }
            case (byte) 0x08:
                // These readings start one byte earlier, at bs[5], bs[7] and bs[9], and are
                // reported as item 2.
                if (bs[4] == (byte) 0x00) {
                    //测温分析
                    byte[] wdbs = byteUtils.copyFrom(bs, 5, 2);
                    short wdint = byteUtils.toShort(wdbs);
                    double wdv = wdint / 100.0;
                    byte[] wdjz = byteUtils.copyFrom(bs, 7, 2);
                    short wdjzint = byteUtils.toShort(wdjz);
                    double wdjzv = wdjzint / 100.0;
                    byte[] wdzw = byteUtils.copyFrom(bs, 9, 2);
                    short wdzwint = byteUtils.toShort(wdzw);
                    double wdzwv = wdzwint / 100.0;

                    res.setTem(wdv);
                    res.setTemobj(wdjzv);
                    res.setTemamb(wdzwv);
                    res.setReplyitem(2);
                    return res;
                }
            default:
                return res;
        }
    }
}
