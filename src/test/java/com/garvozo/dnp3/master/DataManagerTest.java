/*
 * Checks that relative-time binary input events get absolute timestamps from the common time
 * object placed before them in the same buffer. The object bytes are built by hand and given
 * straight to decodeAll, so no connection or outstation is involved.
 */
package com.garvozo.dnp3.master;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garvozo.dnp3.master.events.DataManager;
import com.garvozo.dnp3.objects.Dnp3ObjectHeader;
import com.garvozo.dnp3.points.DoubleBitBinaryInput;
import com.garvozo.dnp3.points.SingleBitBinaryInput;

import io.netty.buffer.Unpooled;

import java.nio.ByteOrder;
import java.util.List;

import org.junit.jupiter.api.Test;

class DataManagerTest {

    @Test
    void relativeTimeEventsAreStampedFromTheCommonTimeObject() throws Exception {
        // Only the two binary input handlers are replaced, so that their recorded strings end with
        // "@" and the point's timestamp in milliseconds.
        UnsolicitedTest.RecordingListener listener = new UnsolicitedTest.RecordingListener() {
            @Override
            public void handleSingleBitBinaryInputEvent(Dnp3ObjectHeader header, List<SingleBitBinaryInput> points) {
                points.forEach(p -> events.add(header + " " + p.getPointIndex() + "=" + p.getPointValue() + " @" + p.getTimestamp().get().getTime()));
            }

            @Override
            public void handleDoubleBitBinaryInputEvent(Dnp3ObjectHeader header, List<DoubleBitBinaryInput> points) {
                points.forEach(p -> events.add(header + " " + p.getPointIndex() + "=" + p.getPointValue() + " @" + p.getTimestamp().get().getTime()));
            }
        };
        DataManager dataManager = new DataManager();
        dataManager.addListener(listener);

        byte[] bytes = {
            // g51v1, one object: common time 1,000,000 ms
            51, 1, 0x07, 1, 0x40, 0x42, 0x0F, 0, 0, 0,
            // g2v3, index 4, ONLINE and STATE, 250 ms later
            2, 3, 0x17, 1, 4, (byte) 0x81, (byte) 0xFA, 0x00,
            // g4v3, index 2, ONLINE and DETERMINED_OFF, 500 ms later
            4, 3, 0x17, 1, 2, 0x41, (byte) 0xF4, 0x01
        };
        // The little-endian order makes the six-byte time read as 1,000,000 and the two-byte
        // offsets read as 250 and 500. next(0) below does not wait, so the events must already be
        // delivered when decodeAll returns.
        dataManager.decodeAll(Unpooled.wrappedBuffer(bytes).order(ByteOrder.LITTLE_ENDIAN));

        assertEquals("g2v3 4=true @1000250", listener.next(0));
        // Flags 0x41 hold 01 in their top two bits, so index 2 reads as state 1, stamped 1,000,000
        // + 500.
        assertEquals("g4v3 2=1 @1000500", listener.next(0));
    }

}
