/*
 * Owns the transport reassembly state machine for one channel. Each incoming segment goes to the
 * current state, whose return value becomes the next state, and the states use the buffer methods
 * here to collect payloads. A finished fragment is joined into a composite buffer and fired up the
 * pipeline, which leaves the buffer empty again.
 */
package com.garvozo.dnp3.transport;

import com.garvozo.dnp3.transport.fsm.Idle;
import com.garvozo.dnp3.transport.fsm.State;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.CompositeByteBuf;
import io.netty.channel.ChannelHandlerContext;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class TransportStateContext {

    private State state = new Idle(this);
    private FragmentBuffer fragmentBuffer = new FragmentBuffer();
    private ChannelHandlerContext ctx;

    public TransportStateContext(ChannelHandlerContext ctx) {
        this.ctx = ctx;
    }

    public void handleSegmentReceived(TransportSegment segment) {
        state = state.handleSegmentReceived(segment);
    }

    public int getSequence() {
        return fragmentBuffer.getSequence();
    }

    public void clearBuffer() {
        // The buffered segments are dropped, so their retained data is released; a composite
        // passed up to the application layer owns its segments instead.
        fragmentBuffer.data.forEach(ByteBuf::release);
        fragmentBuffer.clear();
    }

    public void append(TransportSegment segment) {
        fragmentBuffer.add(segment);
    }

    public void passBufferToApplicationLayer() {
        CompositeByteBuf composite = ctx.alloc().compositeBuffer();
        for (ByteBuf b : fragmentBuffer.data) {
            composite.addComponent(b);
            // The single-argument addComponent does not advance the writer index, so it is moved
            // by each component's readable bytes; components of 10 and 20 bytes give 30.
            composite.writerIndex(composite.writerIndex() + b.readableBytes());
        }
        ctx.fireChannelRead(composite.order(ByteOrder.LITTLE_ENDIAN));
        fragmentBuffer.clear();
    }

    final class FragmentBuffer {
        /**
         * Holds -1 while nothing is buffered, and otherwise the sequence number of the last added
         * segment.
         */
        int sequence = -1;
        private List<ByteBuf> data = new ArrayList<>();

        public int getSequence() {
            return sequence;
        }

        public void add(TransportSegment seg) {
            data.add(seg.getData());
            sequence = seg.getSequenceNumber();
        }

        public void clear() {
            data.clear();
            sequence = -1;
        }
    }
}
