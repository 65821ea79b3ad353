package com.garvozo.dnp3.transport;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class TransportLayerHandlerTest {

    @Test
    void fragmentLongerThanOneSegmentIsWrittenAsOneMessagePerSegment() {
        EmbeddedChannel channel = new EmbeddedChannel(new TransportLayerHandler());
        byte[] fragment = new byte[300];
        // Each byte holds its own index mod 256, so a misplaced or lost byte shows in the
        // comparison.
        for (int i = 0; i < fragment.length; i++) fragment[i] = (byte) i;

        channel.writeOutbound(Unpooled.wrappedBuffer(fragment));
        ByteBuf first = channel.readOutbound();
        ByteBuf last = channel.readOutbound();
        assertNull(channel.readOutbound());

        // FIR with sequence 0, then FIN with sequence 1; 250 bytes is the most one link frame holds.
        assertEquals(0x40, first.readUnsignedByte());
        assertEquals(0x81, last.readUnsignedByte());
        // 249 data bytes plus the header byte make 250; 300 - 249 leaves 51 for the last segment.
        assertEquals(249, first.readableBytes());
        assertEquals(51, last.readableBytes());
        byte[] data = new byte[fragment.length];
        first.readBytes(data, 0, 249);
        last.readBytes(data, 249, 51);
        assertArrayEquals(fragment, data);
        // readOutbound hands the buffers to the test, which must release them.
        first.release();
        last.release();
    }

    @Test
    void receivedSegmentsAreReleasedWhetherPassedUpOrDropped() {
        EmbeddedChannel channel = new EmbeddedChannel(new TransportLayerHandler());
        List<ByteBuf> segments = new ArrayList<>();
        // A FIN without FIR while idle; a FIR that the next FIR replaces; a repeat of that one's
        // sequence; one out of order; then a FIR and FIN segment, which alone is passed up.
        for (int header : new int[] {0x80, 0x41, 0x42, 0x02, 0x07, 0xC8}) {
            // Each segment is its header byte followed by one data byte equal to it, so the
            // fragment shows which segment got through.
            ByteBuf segment = Unpooled.buffer().writeByte(header).writeByte(header);
            segments.add(segment);
            channel.writeInbound(segment);
        }

        ByteBuf fragment = channel.readInbound();
        // Only the data byte of 0xC8 arrives; the transport header is stripped.
        assertEquals("c8", ByteBufUtil.hexDump(fragment));
        assertNull(channel.readInbound());
        fragment.release();
        for (ByteBuf segment : segments) {
            // Once the test has released the fragment, every segment must be at zero, the dropped
            // ones included.
            assertEquals(0, segment.refCnt());
        }
    }

}
