/*
 * Netty codec between the data link and application layers. Outbound fragments are cut into
 * pieces, each prefixed with a one-byte header, and inbound data is split into segments that a
 * per-channel state machine reassembles. channelActive must run before decode, because it creates
 * that state context, and reassembled fragments leave through the context rather than decode's
 * output list.
 */
package com.garvozo.dnp3.transport;

import com.garvozo.dnp3.transport.util.TransportFunction;
import com.garvozo.dnp3.util.ModuloSeq;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageCodec;

import java.nio.ByteOrder;
import java.util.List;

public class TransportLayerHandler extends MessageToMessageCodec<ByteBuf, ByteBuf> {
    private TransportStateContext transportState;
    /**
     * Outbound sequence counter shared by every encoded segment on this channel, so numbering
     * continues across messages.
     */
    private ModuloSeq seq = new ModuloSeq(TransportFunction.MAX_SEQUENCE);

    @Override
    protected void encode(ChannelHandlerContext ctx, ByteBuf msg, List<Object> out) throws Exception {
        List<ByteBuf> fragments = TransportFunction.splitAppFragment(msg);
        int lastFragment = fragments.size() - 1;

        for (int i=0; i < fragments.size(); i++) {
            // A single piece gets both masks, and three pieces get headers FIR|s, s+1 and FIN|s+2.
            int fin = i == lastFragment ? TransportFunction.FINAL_MASK : 0;
            int fir = i == 0 ? TransportFunction.FIRST_MASK : 0;
            int sequence = seq.getAndIncrement();
            int header = fin | fir | sequence;
            // Each segment goes down as its own message, so the data link layer frames each one.
            ByteBuf buffer = ctx.alloc().buffer();
            buffer.writeByte(header);
            buffer.writeBytes(fragments.get(i));
            out.add(buffer.order(ByteOrder.LITTLE_ENDIAN));
        }
    }

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
        List<ByteBuf> segments = TransportFunction.split(in);
        for (ByteBuf segment : segments) {
            int header = segment.readByte();
            // The slice starts after the header byte just read, and retain keeps the payload alive
            // for the state machine, which later releases it or passes it up.
            TransportSegment seg = new TransportSegment(
                TransportFunction.isFirstSegment(header),
                TransportFunction.isFinalSegment(header),
                TransportFunction.getSequenceNumber(header),
                segment.slice().retain()
            );
            transportState.handleSegmentReceived(seg);
        }
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        transportState = new TransportStateContext(ctx);
        super.channelActive(ctx);
    }
}
