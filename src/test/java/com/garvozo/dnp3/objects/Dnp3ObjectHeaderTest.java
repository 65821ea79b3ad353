/*
 * Checks that an object header survives encoding and decoding for each start-stop range width, and
 * that header bytes above 127 are read unsigned.
 */
package com.garvozo.dnp3.objects;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garvozo.dnp3.PrefixType;
import com.garvozo.dnp3.objects.header.AbstractRange;
import com.garvozo.dnp3.objects.header.StartStopIndex1;
import com.garvozo.dnp3.objects.header.StartStopIndex2;
import com.garvozo.dnp3.objects.header.StartStopIndex4;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.nio.ByteOrder;

import org.junit.jupiter.api.Test;

class Dnp3ObjectHeaderTest {

    /**
     * The helper checks the encoded bytes against the expected hex, then the decoded header's
     * equality and hash code. It also checks that decoding used up exactly the encoded bytes.
     */
    private static void assertRoundTrip(AbstractRange range, String wire) {
        Dnp3ObjectHeader header = new Dnp3ObjectHeader(30, 1, PrefixType.PACKED_NO_INDEX, range);
        ByteBuf buffer = Unpooled.buffer().order(ByteOrder.LITTLE_ENDIAN);

        Dnp3ObjectHeader.encode(header, buffer);

        assertEquals(wire, ByteBufUtil.hexDump(buffer));
        Dnp3ObjectHeader decoded = Dnp3ObjectHeader.decode(buffer);
        assertEquals(header, decoded);
        assertEquals(header.hashCode(), decoded.hashCode());
        assertEquals(0, buffer.readableBytes());
    }

    @Test
    void startStopRangesOfOneTwoAndFourBytes() {
        // 1e is group 30, then variation 01, qualifier 00, start 03 and stop fa, which is 250.
        assertRoundTrip(new StartStopIndex1(3, 250), "1e010003fa");
        // With qualifier 01, 300 is 0x012C written low byte first as 2c01, and 0x1234 as 3412.
        assertRoundTrip(new StartStopIndex2(300, 0x1234), "1e01012c013412");
        // With qualifier 02, 70000 is 0x00011170, written low byte first as 70110100.
        assertRoundTrip(new StartStopIndex4(70000, 0x01020304), "1e01027011010004030201");
    }

    @Test
    void variationsAbove127ReadUnsigned() {
        // The bytes are group 110, variation 200 (which is -56 as a signed byte), qualifier 0 and
        // a one-byte range from 1 to 1.
        ByteBuf buffer = Unpooled.wrappedBuffer(new byte[] {110, (byte) 200, 0x00, 0x01, 0x01});

        Dnp3ObjectHeader header = Dnp3ObjectHeader.decode(buffer);

        assertEquals(110, header.getGroup());
        assertEquals(200, header.getVariation());
    }

}
