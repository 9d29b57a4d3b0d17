/*
 * Checks frame building and parsing in ProtocolPackage and FcmsProtocolDeal. For FCMS, the tests
 * cover CRC placement, escaping, and recovery of a frame from surrounding bytes. For X9, they
 * cover header fields and the sum byte.
 */
package com.tellevan.fcms.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.tellevan.tools.check.CrcCheck;

import java.util.Arrays;

import org.junit.Test;

public class FcmsFrameTest {

    @Test
    public void escapedFrameIsFoundInAStreamAndTurnsBackIntoTheBaseFrame() {
        // The payload holds 0x02, 0x03 and 0x1b, so escaping has work to do; the sent frame is 3
        // bytes longer than the base frame.
        byte[] payload = {0x31, 0x30, 0x02, 0x41, 0x03, 0x1b, 0x42};
        byte[] base = ProtocolPackage.baseFcmsPackage(payload, payload.length);
        // head, address "00", payload, CRC-16/XMODEM high byte first, tail
        int crc = CrcCheck.doCrcByTable(base, 1, base.length - 3);
        assertEquals(crc, ((base[base.length - 3] & 0xff) << 8) | (base[base.length - 2] & 0xff));
        // "123456789" is the usual reference input for this CRC, and it must give 0x31C3 with
        // initial value 0.
        assertEquals(0x31C3, CrcCheck.doCrcByTable("123456789".getBytes(), 0, 9));

        byte[] send = ProtocolPackage.fcmsPackageToSend(payload, payload.length);
        assertEquals(base.length + 3, send.length);
        // A junk byte and a zero come before the frame, and two zero bytes follow it. With only 5
        // bytes examined, no frame is found.
        byte[] stream = new byte[send.length + 4];
        stream[0] = 0x55;
        System.arraycopy(send, 0, stream, 2, send.length);
        byte[] found = FcmsProtocolDeal.fcmsValidData(stream, stream.length);
        assertArrayEquals(send, found);
        assertArrayEquals(base, ProtocolPackage.revToBaseData(found));
        assertEquals(null, FcmsProtocolDeal.fcmsValidData(stream, 5));
    }

    @Test
    public void x9FrameKeepsTheLowByteOfItsSum() {
        // A 2-byte payload gives 13 header bytes, 2 payload bytes, the sum byte and the tail, 17
        // in all. 258 is written as the two bytes 0x01 0x02.
        byte[] frame = ProtocolPackage.baseX9Package(new byte[] {(byte) 0xF0, (byte) 0xF0}, 2, "00112233445566AA", 258, 0x0E, 1);
        assertEquals(17, frame.length);
        assertEquals("00112233445566AA", ProtocolPackage.getHexStr(frame, 1, 8));
        assertEquals(258, ProtocolPackage.getIntVal(frame, 9, 2));
        int sum = 0;
        for (byte b : Arrays.copyOfRange(frame, 1, 15)) sum += b & 0xff;
        assertEquals(sum, CrcCheck.sumCheckCal(frame, 1, 15));
        // The two 0xF0 bytes alone sum to 480, so the frame keeps only the low byte of the total.
        assertEquals((byte) sum, frame[15]);
    }
}
