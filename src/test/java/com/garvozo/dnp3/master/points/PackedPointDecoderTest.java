/*
 * Decodes hand-built packed objects through ObjectDecoder and then through each point decoder. The
 * test checks that the packed bits are numbered from the header's start index and that every point
 * comes out good.
 */
package com.garvozo.dnp3.master.points;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garvozo.dnp3.PrefixType;
import com.garvozo.dnp3.objects.Dnp3ObjectHeader;
import com.garvozo.dnp3.objects.header.StartStopIndex1;
import com.garvozo.dnp3.objects.serialization.ObjectDecoder;
import com.garvozo.dnp3.points.Point;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class PackedPointDecoderTest {

    /**
     * The helper builds a variation 1 header with one-byte start and stop, then decodes the given
     * octets. It adds "!" to any point that is not good, so the expected strings show that none
     * carry it.
     */
    private static String decode(PointDecoder<?> decoder, int group, int start, int stop, int... octets) throws Exception {
        byte[] bytes = new byte[octets.length];
        for (int i = 0; i < octets.length; i++) bytes[i] = (byte) octets[i];
        Dnp3ObjectHeader header = new Dnp3ObjectHeader(group, 1, PrefixType.PACKED_NO_INDEX, new StartStopIndex1(start, stop));

        List<? extends Point<?>> points = decoder.decode(ObjectDecoder.decode(header, Unpooled.wrappedBuffer(bytes)));

        return points.stream()
            .map(p -> p.getPointIndex() + "=" + p.getPointValue() + (p.isGood() ? "" : "!"))
            .collect(Collectors.joining(" "));
    }

    @Test
    void packedStatesRunFromTheStartIndex() throws Exception {
        // 0x81 sets bits 0 and 7, which are points 3 and 10. The second octet's 0x02 sets bit 1,
        // which is point 12, because point 11 is its bit 0.
        assertEquals("3=true 4=false 5=false 6=false 7=false 8=false 9=false 10=true 11=false 12=true",
            decode(new SingleBitBinaryInputDecoder(), 1, 3, 12, 0x81, 0x02));
        // 0x06 sets bits 1 and 2, which are points 3 and 4 for a range that starts at 2.
        assertEquals("2=false 3=true 4=true",
            decode(new BinaryOutputDecoder(), 10, 2, 4, 0x06));
        // Two bits a point, lowest first: 5 is 01, 6 is 10, 7 is 11, 8 is 00, then 9 is 10.
        assertEquals("5=1 6=2 7=3 8=0 9=2",
            decode(new DoubleBitBinaryInputDecoder(), 3, 5, 9, 0x39, 0x02));
    }

}
