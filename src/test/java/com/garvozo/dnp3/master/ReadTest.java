/*
 * Checks the master's reads against the outstation stub that OutstationFixture starts for each
 * test. It covers typed reads in the default and the alternative variations, a raw read decoded by
 * hand, an integrity poll counted by group, and failures the outstation reports through its IIN2
 * bits.
 */
package com.garvozo.dnp3.master;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvozo.dnp3.PrefixType;
import com.garvozo.dnp3.application.Dnp3Response;
import com.garvozo.dnp3.objects.Dnp3ObjectContainer;
import com.garvozo.dnp3.objects.Dnp3ObjectHeader;
import com.garvozo.dnp3.objects.Indexed;
import com.garvozo.dnp3.objects.g30.Group30Variation5;
import com.garvozo.dnp3.objects.header.StartStopIndex2;
import com.garvozo.dnp3.objects.serialization.ObjectDecoder;
import com.garvozo.dnp3.points.DoubleBitBinaryInput;
import com.garvozo.dnp3.points.Point;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ReadTest extends OutstationFixture {

    /**
     * Joins the points as "index=value" in list order. An empty list gives an empty string.
     */
    private static String values(List<? extends Point<?>> points) {
        return points.stream().map(p -> p.getPointIndex() + "=" + p.getPointValue()).collect(Collectors.joining(" "));
    }

    @Test
    void typedReadsReturnTheOutstationsValues() throws Exception {
        // Every command sets one point before any read, so each assertion below depends only on
        // the values set here and the stub's defaults.
        outstation.command("bi 3 1");
        outstation.command("dbi 2 2");
        outstation.command("bo 1 1");
        outstation.command("counter 2 100");
        outstation.command("fcounter 3 77");
        outstation.command("ai 1 -2.5");
        outstation.command("fai 0 6.25");
        outstation.command("ao 2 42.5");
        outstation.command("os 1 hello");

        assertEquals("2=false 3=true 4=false", values(await(master.readSingleBitBinaryInputs(2, 4))));
        // Unset double-bit inputs read as 1, the stub's starting state, while index 2 was set to
        // 2.
        assertEquals("1=1 2=2", values(await(master.readDoubleBitBinaryInputs(1, 2))));
        assertEquals("0=false 1=true", values(await(master.readBinaryOutputs(0, 1))));
        // Counters that were never set read as 0.
        assertEquals("1=0 2=100", values(await(master.readCounters(1, 2))));
        assertEquals("3=77", values(await(master.readFrozenCounters(3, 3))));
        assertEquals("0=0.0 1=-2.5", values(await(master.readAnalogInputs(0, 1))));
        assertEquals("0=6.25", values(await(master.readFrozenAnalogInputs(0, 0))));
        assertEquals("2=42.5", values(await(master.readAnalogOutputs(2, 2))));
        // The range covers indexes 0 to 3, but only index 1 comes back, because the stub leaves
        // out empty octet strings.
        assertEquals("1=hello", values(await(master.readOctetStrings(0, 3))));

        // Packed variations and the 32-bit integer one.
        assertEquals("3=true 4=false", values(await(master.readSingleBitBinaryInputs(3, 4, 1))));
        assertEquals("1=1 2=2 3=1", values(await(master.readDoubleBitBinaryInputs(1, 3, 1))));
        assertEquals("0=false 1=true 2=false", values(await(master.readBinaryOutputs(0, 2, 1))));
        // Variation 1 of analog inputs carries a 32-bit integer, and the stub casts -2.5 toward
        // zero, giving -2.
        assertEquals("1=-2", values(await(master.readAnalogInputs(1, 1, 1))));

        DoubleBitBinaryInput doubleBit = await(master.readDoubleBitBinaryInputs(2, 2)).get(0);
        // The stub puts state 2 in bits 6 and 7 above ONLINE, and the master reads that octet as
        // these two flags.
        assertEquals(EnumSet.of(DoubleBitBinaryInput.Flag.ONLINE, DoubleBitBinaryInput.Flag.STATE_DETERMINED_ON), doubleBit.getFlags());
        assertTrue(doubleBit.isGood());
    }

    @Test
    void rawReadReturnsTheResponseObjects() throws Exception {
        outstation.command("ai 5 1.5");

        // StartStopIndex2 sends a range with two-byte start and stop for indexes 5 and 6, with no
        // index prefix on the objects.
        Dnp3Response response = await(master.read(new Dnp3ObjectHeader(30, 5, PrefixType.PACKED_NO_INDEX, new StartStopIndex2(5, 6))));

        ByteBuf buffer = response.getResponseData();
        // The header and then its objects are decoded from the same buffer, so the header decode
        // must move the reader to where the objects start.
        Dnp3ObjectHeader header = Dnp3ObjectHeader.decode(buffer);
        List<Dnp3ObjectContainer<?>> containers = ObjectDecoder.decode(header, buffer);
        List<String> objects = new ArrayList<>();
        for (Dnp3ObjectContainer<?> container : containers) {
            Indexed<?> indexed = (Indexed<?>) container;
            objects.add(indexed.getIndex() + "=" + ((Group30Variation5) indexed.getObject()).getValue());
        }
        assertEquals("g30v5", header.toString());
        assertEquals(List.of("5=1.5", "6=0.0"), objects);
    }

    @Test
    void integrityPollAnswersEveryStaticPoint() throws Exception {
        outstation.command("counter 9 5");
        outstation.command("os 4 abc");

        // The integrity poll's answer may hold several headers per group, so the loop reads
        // headers until the buffer is empty and adds up the object counts for each group.
        Dnp3Response response = await(master.integrityPoll());

        Map<Integer, Integer> pointsPerGroup = new TreeMap<>();
        ByteBuf buffer = response.getResponseData();
        while (buffer.isReadable()) {
            Dnp3ObjectHeader header = Dnp3ObjectHeader.decode(buffer);
            List<Dnp3ObjectContainer<?>> containers = ObjectDecoder.decode(header, buffer);
            pointsPerGroup.merge(header.getGroup(), containers.size(), Integer::sum);
        }
        // Each static group answers all ten points 0 to 9. Group 110 counts 1 because only index 4
        // holds a non-empty string, and each string goes in a header of its own.
        assertEquals(Map.of(1, 10, 3, 10, 10, 10, 20, 10, 21, 10, 30, 10, 31, 10, 40, 10, 110, 1), pointsPerGroup);
    }

    @Test
    void unknownObjectOrRangeFailsATypedRead() throws Exception {
        // The stub encodes no variation 9 of analog inputs, so it sets Object Unknown, and the
        // master fails the future with that text.
        ExecutionException unknown = assertThrows(ExecutionException.class, () -> await(master.readAnalogInputs(0, 3, 9)));
        assertTrue(unknown.getCause().getMessage().contains("Object Unknown"), unknown.getCause().getMessage());

        // Indexes 5 to 12 go past the stub's ten points, so the stub answers with Parameter Error.
        ExecutionException range = assertThrows(ExecutionException.class, () -> await(master.readCounters(5, 12)));
        assertTrue(range.getCause().getMessage().contains("Parameter Error"), range.getCause().getMessage());

        // The master goes on answering after both.
        assertEquals(4, await(master.readCounters(0, 3)).size());
    }

}
