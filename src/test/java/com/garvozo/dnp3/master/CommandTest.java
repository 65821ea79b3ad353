/*
 * Tests the master's write, control and freeze requests against the outstation run by
 * OutstationFixture, checking each effect by reading points back or through the internal
 * indications passed to a listener. It writes the restart bit to clear DEVICE_RESTART, and selects
 * and operates a binary output. It checks that an operate aborts when the select answer does not
 * echo the request. It also directly operates an analog output and freezes counters both at once
 * and at a set time.
 */
package com.garvozo.dnp3.master;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvozo.dnp3.InternalIndicator;
import com.garvozo.dnp3.PrefixType;
import com.garvozo.dnp3.objects.Dnp3ObjectHeader;
import com.garvozo.dnp3.objects.Indexed;
import com.garvozo.dnp3.objects.Packed;
import com.garvozo.dnp3.objects.g12.Group12Variation1;
import com.garvozo.dnp3.objects.g41.Group41Variation3;
import com.garvozo.dnp3.objects.g80.Group80Variation1;
import com.garvozo.dnp3.objects.header.Count1;
import com.garvozo.dnp3.objects.header.StartStopIndex1;
import com.garvozo.dnp3.points.Point;

import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class CommandTest extends OutstationFixture {

    /**
     * Group 80 variation 1 as a packed range from 7 to 7, so exactly one bit, at index 7, is
     * written.
     */
    private static final Dnp3ObjectHeader RESTART_BIT = new Dnp3ObjectHeader(80, 1, PrefixType.PACKED_NO_INDEX, new StartStopIndex1(7, 7));
    /**
     * Group 12 variation 1 with a one-octet index prefix and a count of 1.
     */
    private static final Dnp3ObjectHeader CROBS = new Dnp3ObjectHeader(12, 1, PrefixType.INDEX_1, new Count1(1));
    /**
     * Group 20 variation 0 over the range 0 to 9 names counters without values, as the freeze
     * requests need.
     */
    private static final Dnp3ObjectHeader ALL_COUNTERS = new Dnp3ObjectHeader(20, 0, PrefixType.PACKED_NO_INDEX, new StartStopIndex1(0, 9));

    private static Indexed<Group12Variation1> latchOn(int index) {
        // The argument becomes the Indexed index, so one builder serves every output tested.
        return new Indexed<>(new Group12Variation1((byte) 0x03, (byte) 1, 0, 0, (byte) 0), index);
    }

    private boolean binaryOutput(int index) throws Exception {
        // Reads the range from index to index and takes the first point's value.
        return await(master.readBinaryOutputs(index, index)).get(0).getPointValue();
    }

    @Test
    void writingTheRestartBitClearsDeviceRestart() throws Exception {
        BlockingQueue<EnumSet<InternalIndicator>> indicators = new LinkedBlockingQueue<>();
        master.addIndicatorListener(indicators::add);

        // The first response after start still carries DEVICE_RESTART.
        await(master.readCounters(0, 0));
        assertTrue(indicators.poll(5, TimeUnit.SECONDS).contains(InternalIndicator.DEVICE_RESTART));

        await(master.write(RESTART_BIT, new Group80Variation1(new boolean[] {false})));
        // The next indicators reported after the write no longer include DEVICE_RESTART.
        assertFalse(indicators.poll(5, TimeUnit.SECONDS).contains(InternalIndicator.DEVICE_RESTART));
    }

    @Test
    void writingTheRestartBitAsAPackedListClearsDeviceRestart() throws Exception {
        BlockingQueue<EnumSet<InternalIndicator>> indicators = new LinkedBlockingQueue<>();
        master.addIndicatorListener(indicators::add);

        // The same write goes through the overload that takes prepared containers, with the packed
        // bit at start and stop index 7.
        await(master.write(RESTART_BIT, List.of(new Packed<>(new Group80Variation1(new boolean[] {false}), 7, 7))));
        assertFalse(indicators.poll(5, TimeUnit.SECONDS).contains(InternalIndicator.DEVICE_RESTART));
    }

    @Test
    void selectAndOperateTurnsABinaryOutputOn() throws Exception {
        assertFalse(binaryOutput(3));

        // Headers and object lists run in parallel: the first header describes the first list.
        await(master.selectAndOperate(List.of(CROBS), List.of(List.of(latchOn(3)))));

        assertTrue(binaryOutput(3));
    }

    @Test
    void selectAnswerThatDoesNotEchoTheRequestAbortsWithoutOperate() throws Exception {
        // The stand-in holds no point 20, so its SELECT answer carries status 4 for it.
        Dnp3ObjectHeader twoCrobs = new Dnp3ObjectHeader(12, 1, PrefixType.INDEX_1, new Count1(2));

        ExecutionException failure = assertThrows(ExecutionException.class,
            () -> await(master.selectAndOperate(List.of(twoCrobs), List.of(List.of(latchOn(2), latchOn(20))))));

        assertTrue(failure.getCause().getMessage().contains("Operate aborted"), failure.getCause().getMessage());
        // Point 2 stays off, so no operate went out even for the valid control.
        assertFalse(binaryOutput(2));
    }

    @Test
    void directOperateSetsAnAnalogOutput() throws Exception {
        Dnp3ObjectHeader header = new Dnp3ObjectHeader(41, 3, PrefixType.INDEX_1, new Count1(1));

        await(master.directOperate(List.of(header), List.of(List.of(new Indexed<>(new Group41Variation3(7.5f, (short) 0), 4)))));

        // 7.5 is exactly representable as a float, so the read-back compares equal.
        assertEquals(7.5f, await(master.readAnalogOutputs(4, 4)).get(0).getPointValue());
    }

    private String frozenCounters() throws Exception {
        // Values of frozen counters 0 to 2 joined by spaces, such as 0 11 0.
        return await(master.readFrozenCounters(0, 2)).stream().map(p -> String.valueOf(p.getPointValue())).collect(Collectors.joining(" "));
    }

    @Test
    void freezesCopyTheCountersToTheFrozenCounters() throws Exception {
        outstation.command("counter 1 11");
        await(master.freezeImmediate(ALL_COUNTERS, List.of()));
        // Only counter 1 was set before the freeze, so counters 0 and 2 freeze as 0.
        assertEquals("0 11 0", frozenCounters());

        outstation.command("counter 2 22");
        // The freeze is scheduled 300 ms ahead, so the loop polls every 100 ms for up to 5 seconds
        // until counter 2's 22 appears.
        await(master.freezeAtTime(System.currentTimeMillis() + 300, 0, ALL_COUNTERS, List.of()));
        long deadline = System.currentTimeMillis() + 5000;
        while (!frozenCounters().equals("0 11 22") && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        assertEquals("0 11 22", frozenCounters());
    }

}
