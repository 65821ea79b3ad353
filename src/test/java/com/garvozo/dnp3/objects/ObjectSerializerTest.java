/*
 * Checks two object serializers directly. Packed bits from g12v3 and g80v1 are numbered from bit 0
 * of the first octet whatever the start index, and a g13v2 command event survives encoding and
 * decoding with its status and 48-bit time.
 */
package com.garvozo.dnp3.objects;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garvozo.dnp3.PrefixType;
import com.garvozo.dnp3.objects.g12.Group12Variation3;
import com.garvozo.dnp3.objects.g13.Group13Variation2;
import com.garvozo.dnp3.objects.g80.Group80Variation1;
import com.garvozo.dnp3.objects.header.StartStopIndex1;
import com.garvozo.dnp3.objects.serialization.DecodingContext;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.ByteOrder;

import org.junit.jupiter.api.Test;

class ObjectSerializerTest {

    @Test
    void packedBitsStartAtBitZeroWhateverTheStartIndex() throws Exception {
        // Points 7 to 15: the first eight in the first octet, point 15 in bit 0 of the second.
        DecodingContext context = new DecodingContext(
            new Dnp3ObjectHeader(12, 3, PrefixType.PACKED_NO_INDEX, new StartStopIndex1(7, 15)));
        // 0x81 sets bits 0 and 7, which are points 7 and 14, and 0x01 sets point 15. That gives
        // the nine entries expected below.
        ByteBuf buffer = Unpooled.wrappedBuffer(new byte[] {(byte) 0x81, 0x01});
        boolean[] expected = {true, false, false, false, false, false, false, true, true};

        assertArrayEquals(expected, new Group12Variation3.Serializer().decode(context, buffer).getIncludedPointIndexes());
        // Nine points need two octets, and both must be used up.
        assertEquals(0, buffer.readableBytes());
        // readerIndex(0) rewinds the same two octets, so g80v1 must decode them the same way as
        // g12v3.
        assertArrayEquals(expected, new Group80Variation1.Serializer().decode(context, buffer.readerIndex(0)).getIndications());
    }

    @Test
    void commandEventTimeIsEncoded() throws Exception {
        ByteBuf buffer = Unpooled.buffer().order(ByteOrder.LITTLE_ENDIAN);
        new Group13Variation2.Serializer().encode(new Group13Variation2((byte) 4, 0x0102030405L), buffer);

        // A null context is enough for this variation. Decoding reads back the status 4 and the
        // time 0x0102030405 from 7 bytes, leaving none.
        Group13Variation2 decoded = new Group13Variation2.Serializer().decode(null, buffer);
        assertEquals(4, decoded.getStatusCode());
        assertEquals(0x0102030405L, decoded.getTimeOfOccurrence());
        assertEquals(0, buffer.readableBytes());
    }

}
