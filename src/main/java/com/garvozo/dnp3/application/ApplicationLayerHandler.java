package com.garvozo.dnp3.application;

import com.garvozo.dnp3.FunctionCode;
import com.garvozo.dnp3.application.fsm.solicited.SolicitedStateContext;
import com.garvozo.dnp3.application.fsm.unsolicited.UnsolicitedStateContext;
import com.garvozo.dnp3.util.ModuloSeq;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;
import io.netty.handler.codec.MessageToMessageCodec;
import io.netty.util.HashedWheelTimer;

import java.nio.ByteOrder;
import java.time.Duration;
import java.util.List;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Encodes outgoing requests as application fragments and routes incoming fragments to the
 * solicited or unsolicited state machine, using the unsolicited bit to decide.
 */
public class ApplicationLayerHandler extends MessageToMessageCodec<ByteBuf, Dnp3Request> {

    /**
     * A request whose encoded bytes exceed this limit fails with an EncoderException.
     */
    public static final int DEFAULT_MAX_FRAGMENT_SIZE = 249;

    private final Logger logger = LoggerFactory.getLogger("dnp3.Codec.Application.LayerHandler");
    private final int maxFragmentSize;
    private final Duration fragmentTimeout;
    private final HashedWheelTimer wheelTimer;

    //This is incremented for each outgoing request
    private ModuloSeq sequenceNumber = new ModuloSeq(16);

    private SolicitedStateContext solicitedStateContext;
    private UnsolicitedStateContext unsolicitedStateContext;

    /**
     * @param maxFragmentSize Maximum number of bytes for a single dnp3 request/response.
     * @param fragmentTimeout Time to wait before aborting if at least one fragment of a request/response has been received
     * but the assembly is incomplete.
     * @param wheelTimer The {@link HashedWheelTimer} that will be used for scheduling the fragment timeout tasks.
     */
    public ApplicationLayerHandler(int maxFragmentSize, Duration fragmentTimeout, HashedWheelTimer wheelTimer) {
        this.maxFragmentSize = maxFragmentSize;
        this.fragmentTimeout = fragmentTimeout;
        this.wheelTimer = wheelTimer;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        // The state contexts exist only after channelActive; encode or decode before then would
        // hit null contexts.
        solicitedStateContext = new SolicitedStateContext(ctx, fragmentTimeout, wheelTimer);
        unsolicitedStateContext = new UnsolicitedStateContext(ctx);
        //treat the integrity poll as completed on channel active.
        unsolicitedStateContext.onIntegrityPollCompleted();
        super.channelActive(ctx);
    }

    @Override
    protected void encode(ChannelHandlerContext ctx, Dnp3Request request, List<Object> out) throws Exception {
        logger.trace("Encoding fragment.");
        // Header and object data use DNP3 little-endian byte order.
        ByteBuf buffer = ctx.alloc().buffer().order(ByteOrder.LITTLE_ENDIAN);
        RequestHeader header = encodeRequestHeader(request, buffer);
        for (Consumer<ByteBuf> encoder : request.getEncoders()) {
            encoder.accept(buffer);
            // Checked after each encoder, so an oversize request fails before later encoders run.
            // The request is then not handed to the state machine and no timer starts.
            if (buffer.readableBytes() > maxFragmentSize) {
                buffer.release();
                throw new EncoderException("request size exceeds max fragment size");
            }
        }
        out.add(buffer);
        // Called after the bytes are queued so the fragment timer starts only for a request that
        // encoded fully.
        solicitedStateContext.onUserInitiatedRequest(header);
    }

    private RequestHeader encodeRequestHeader(Dnp3Request request, ByteBuf buffer) {
        // The sequence is consumed even if encoding later fails, so a failed request leaves a gap.
        int seq = sequenceNumber.getAndIncrement();
        //application control sets first and final bits
        int applicationControl = 0xc0 | seq & 0xf;
        // Recorded before sending so AwaitFirst can match the response's sequence against it.
        solicitedStateContext.setRequestSequenceNumber(seq);
        buffer.writeByte(applicationControl);
        buffer.writeByte(request.getFunctionCode().getCode());
        return new RequestHeader(applicationControl, request.getFunctionCode());
    }

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf buffer, List<Object> out) throws Exception {
        logger.trace("Decoding fragment.");
        ResponseHeader header = decodeResponseHeader(buffer);
        // The rest after the four header bytes is copied into an unpooled buffer, and the decoder
        // releases the input buffer after this returns. The states then own the copy.
        ByteBuf fragment = Unpooled.copiedBuffer(buffer.slice()).order(ByteOrder.LITTLE_ENDIAN);
        if (header.isUnsolicitedBitSet()) {
            unsolicitedStateContext.onFragmentReceived(header, fragment);
        } else {
            solicitedStateContext.onFragmentReceived(header, fragment);
        }
    }

    private ResponseHeader decodeResponseHeader(ByteBuf buffer) {
        // readByte sign-extends, so 0xC0 reads as -64. The bit tests on the low byte still work
        // because only bits 0..7 are examined.
        int applicationControl = buffer.readByte();
        int code = buffer.readUnsignedByte();
        FunctionCode functionCode = FunctionCode.fromCode(code).orElseThrow(() -> new DecoderException("invalid function code: " + code));
        // Internal indications are two bytes and read as a signed short in the buffer's byte
        // order.
        int internalIndications = buffer.readShort();
        return new ResponseHeader(applicationControl, functionCode, internalIndications);
    }

}
