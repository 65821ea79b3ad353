/*
 * Checks that changes made on the outstation reach a DataListener as unsolicited events while
 * unsolicited responses are enabled, and stop after they are disabled. RecordingListener turns
 * every event into a string in a queue, so the test can wait for each one with a timeout.
 * DataManagerTest reuses it.
 */
package com.garvozo.dnp3.master;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.garvozo.dnp3.master.events.DataListener;
import com.garvozo.dnp3.objects.Dnp3ObjectHeader;
import com.garvozo.dnp3.points.AnalogInput;
import com.garvozo.dnp3.points.AnalogOutput;
import com.garvozo.dnp3.points.BinaryOutput;
import com.garvozo.dnp3.points.Counter;
import com.garvozo.dnp3.points.DoubleBitBinaryInput;
import com.garvozo.dnp3.points.FrozenAnalogInput;
import com.garvozo.dnp3.points.FrozenCounter;
import com.garvozo.dnp3.points.OctetString;
import com.garvozo.dnp3.points.Point;
import com.garvozo.dnp3.points.SingleBitBinaryInput;

import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class UnsolicitedTest extends OutstationFixture {

    /**
     * Records each event as "header index=value".
     */
    static class RecordingListener implements DataListener {

        /**
         * The queue lets the test wait for events added by the listener callbacks, and it keeps
         * them in the order they came.
         */
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();

        /**
         * Adds one entry per point, in list order. The header prints as group and variation, for
         * example "g32v7".
         */
        private void record(Dnp3ObjectHeader header, List<? extends Point<?>> points) {
            points.forEach(p -> events.add(header + " " + p.getPointIndex() + "=" + p.getPointValue()));
        }

        /**
         * Returns null if nothing arrives within the given seconds. With 0 it takes only what is
         * already queued.
         */
        String next(long seconds) throws InterruptedException {
            return events.poll(seconds, TimeUnit.SECONDS);
        }

        /**
         * Each of the nine handlers just passes its header and points to record, so every point
         * type is recorded the same way.
         */
        @Override
        public void handleAnalogInputEvent(Dnp3ObjectHeader objectHeader, List<AnalogInput> points) {
            record(objectHeader, points);
        }

        @Override
        public void handleFrozenAnalogInputEvent(Dnp3ObjectHeader objectHeader, List<FrozenAnalogInput> points) {
            record(objectHeader, points);
        }

        @Override
        public void handleAnalogOutputEvent(Dnp3ObjectHeader objectHeader, List<AnalogOutput> points) {
            record(objectHeader, points);
        }

        @Override
        public void handleBinaryOutputEvent(Dnp3ObjectHeader objectHeader, List<BinaryOutput> points) {
            record(objectHeader, points);
        }

        @Override
        public void handleCounterEvent(Dnp3ObjectHeader objectHeader, List<Counter> points) {
            record(objectHeader, points);
        }

        @Override
        public void handleFrozenCounterEvent(Dnp3ObjectHeader objectHeader, List<FrozenCounter> points) {
            record(objectHeader, points);
        }

        @Override
        public void handleSingleBitBinaryInputEvent(Dnp3ObjectHeader objectHeader, List<SingleBitBinaryInput> points) {
            record(objectHeader, points);
        }

        @Override
        public void handleDoubleBitBinaryInputEvent(Dnp3ObjectHeader objectHeader, List<DoubleBitBinaryInput> points) {
            record(objectHeader, points);
        }

        @Override
        public void handleOctetStringEvent(Dnp3ObjectHeader objectHeader, List<OctetString> points) {
            record(objectHeader, points);
        }
    }

    @Test
    void changesArriveWhileUnsolicitedResponsesAreEnabled() throws Exception {
        RecordingListener listener = new RecordingListener();
        // The listener is added before unsolicited responses are enabled, so that no early event
        // is missed.
        master.getDataManager().addListener(listener);

        // All three event classes are enabled, although the stub reports every change in class 1.
        await(master.enableUnsolicited(EnumSet.of(Dnp3Class.EVENT_CLASS_ONE, Dnp3Class.EVENT_CLASS_TWO, Dnp3Class.EVENT_CLASS_THREE)));

        outstation.command("ai 5 3.25");
        // Each command sends one unsolicited response, and the stub reports analog inputs as
        // g32v7, counters as g22v5 and binary outputs as g11v2.
        assertEquals("g32v7 5=3.25", listener.next(5));
        outstation.command("counter 1 9");
        assertEquals("g22v5 1=9", listener.next(5));
        outstation.command("bo 2 1");
        assertEquals("g11v2 2=true", listener.next(5));
        outstation.command("os 3 hi");
        // For octet string events the variation is the string's length, so "hi" gives g111v2.
        assertEquals("g111v2 3=hi", listener.next(5));

        await(master.disableUnsolicited(EnumSet.of(Dnp3Class.EVENT_CLASS_ONE, Dnp3Class.EVENT_CLASS_TWO, Dnp3Class.EVENT_CLASS_THREE)));
        outstation.command("ai 5 1");
        // After unsolicited responses are disabled, the change made at 477 must produce no event
        // within one second.
        assertNull(listener.next(1));
    }

}
