package com.garvozo.dnp3.datalink;

import com.garvozo.dnp3.datalink.fsm.primary.PrimaryEvent;
import com.garvozo.dnp3.datalink.util.Control;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;
import io.netty.handler.codec.DecoderException;
import io.netty.util.HashedWheelTimer;
import io.netty.util.ReferenceCountUtil;
import io.netty.util.concurrent.EventExecutor;
import io.netty.util.internal.RecyclableArrayList;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sits between the link codec and the application layer. It sends outbound buffers through the
 * primary station and passes inbound frames to the secondary station.
 */
public class DataLinkLayerHandler extends ChannelDuplexHandler implements DataLinkContext {

    private static final Logger logger = LoggerFactory.getLogger("dnp3.Codec.DataLink.LayerHandler");
    /**
     * Set in channelActive. The stations are also created there, so reading or writing before
     * activation hits null fields.
     */
    ChannelHandlerContext ctx;

    PrimaryStation outgoing;
    SecondaryStation incoming;

    boolean master;
    boolean confirmed;
    /**
     * Messages held while the primary station awaits a response or a link reset. They are resent
     * after the next response frame.
     */
    List<ByteBuf> queuedMessages = new ArrayList<>();
    /**
     * Kept so a confirmed send can be rewritten unchanged when the state machine retries it.
     */
    DataLinkRequest pendingRequest;

    private int destinationAddress;
    private int sourceAddress;
    private Duration linkTimeout;
    private HashedWheelTimer timer;
    private int retries;

    public DataLinkLayerHandler(
            boolean isMaster,
            boolean useConfirmations,
            Duration linkTimeout,
            HashedWheelTimer timer,
            int retries,
            int destinationAddress,
            int sourceAddress
    ) {
        master = isMaster;
        confirmed = useConfirmations;

        this.destinationAddress = destinationAddress;
        this.sourceAddress = sourceAddress;
        this.linkTimeout = linkTimeout;
        this.timer = timer;
        this.retries = retries;
    }

    public DataLinkLayerHandler(
            boolean useConfirmations,
            Duration linkTimeout,
            HashedWheelTimer timer,
            int retries,
            int destinationAddress,
            int sourceAddress
    ) {
        // This constructor always acts as master.
        this(true,
                useConfirmations,
                linkTimeout,
                timer,
                retries,
                destinationAddress,
                sourceAddress);
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        this.ctx = ctx;

        outgoing = new PrimaryStation(this, linkTimeout, timer, retries);
        incoming = new SecondaryStation(this);

        super.channelActive(ctx);
    }

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        // A buffer is not passed on here; process() wraps it in a DataLinkRequest and writes that instead.
        if (msg instanceof ByteBuf) {
            // Retained because the DataLinkRequest that process() builds takes ownership, and the
            // encoder releases it.
            process(((ByteBuf) msg).retain());
            // The message is sent or queued by now.
            promise.setSuccess();
        } else {
            ctx.write(msg, promise);
        }
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        RecyclableArrayList out = RecyclableArrayList.newInstance();

        try {
            if (msg instanceof DataLinkFrame) {
                DataLinkFrame cast = (DataLinkFrame) msg;
                try {
                    decode(ctx, cast, out);
                } finally {
                    // The frame is released here. Its data buffer is still forwarded, so decode
                    // retains the data it passes on.
                    ReferenceCountUtil.release(cast);
                }
            } else {
                out.add(msg);
            }
        } catch (DecoderException e) {
            throw e;
        } catch (Exception e) {
            throw new DecoderException(e);
        } finally {
            // Decoded outputs are forwarded even when decoding threw.
            out.forEach(ctx::fireChannelRead);
            out.recycle();
        }
    }

    private void decode(ChannelHandlerContext ctx, DataLinkFrame in, List<Object> out) throws Exception {
        // A frame with PRM clear only counts as a response while the primary station is waiting.
        // Otherwise it goes to the secondary station.
        boolean responseFromSecondary = isResponseFrame(in);

        logger.trace("Decoding frame. Response from secondary: {}", responseFromSecondary);

        if (responseFromSecondary) {
            primaryStation().handleResponseEvent(PrimaryEvent.FrameReceived, in);
            handleQueuedMessages();
        } else {
            boolean responseRequired = incoming.handleFrame(in);
            if (responseRequired) {
                sendResponse(ctx, in);
            }

            if (secondaryStation().shouldSendToAppLayer()) {
                out.add(in.getData().retain());
            }
        }
    }

    private void handleQueuedMessages() {
        // Convert queuedMessages to an array and clear it before calling process() so if process() calls
        // queuedMessages.add() while we're iterating we won't get a ConcurrentModificationException.
        ByteBuf outgoingMessages[] = queuedMessages.toArray(new ByteBuf[queuedMessages.size()]);
        queuedMessages.clear();

        process(outgoingMessages);
    }

    /**
     * Each message is sent immediately only when the primary station is idle. Otherwise it is
     * queued.
     */
    private void process(ByteBuf... messages) {
        for (ByteBuf msg : messages) {
            if (outgoing.isWaiting()) {
                queuedMessages.add(msg);
            } else {
                if (confirmed) {
                    if (!primaryStation().isSynched()) {
                        logger.trace("Primary station out of sync.  Sending sync request.");

                        // A confirmed send requires a reset link first. The message waits in the
                        // queue until the reset is acknowledged.
                        fireStateEvent(PrimaryEvent.LinkResetReqeuested);

                        queuedMessages.add(msg);
                    } else {
                        outgoing.handleRequestEvent(PrimaryEvent.ConfirmedDataSendRequest);

                        if (pendingRequest != null) {
                            pendingRequest.release(2);
                        }
                        pendingRequest = new DataLinkRequest(
                                outgoing.getControl(),
                                destinationAddress,
                                sourceAddress,
                                msg);
                        // pendingRequest keeps the two references msg arrives with, and a
                        // duplicate of it is written each time, so a retry encodes the same bytes.
                        ctx.writeAndFlush(duplicate(pendingRequest));
                    }
                } else {
                    outgoing.handleRequestEvent(PrimaryEvent.UnconfirmedDataSendRequest);
                    ctx.writeAndFlush(new DataLinkRequest(
                            outgoing.getControl(),
                            destinationAddress,
                            sourceAddress,
                            msg
                    ));
                }
            }
        }
    }

    private boolean isResponseFrame(DataLinkFrame in) {
        // The primary bit is clear on frames sent by a secondary station.
        return !Control.getPrimaryBit(in.getControl()) && primaryStation().isWaiting();
    }

    private void sendResponse(ChannelHandlerContext ctx, DataLinkFrame in) {
        // A response to the peer is always sent with empty data, using the secondary station's
        // control byte.
        DataLinkRequest req = new DataLinkRequest(secondaryStation().getControl(), destinationAddress, sourceAddress, Unpooled.EMPTY_BUFFER);

        ctx.writeAndFlush(req);
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        if (evt instanceof PrimaryEvent) {
            // ConfirmedDataSendRequest arriving as a user event means the state machine is
            // retrying, so the previous request is resent.
            boolean retryPendingRequest = evt == PrimaryEvent.ConfirmedDataSendRequest;
            boolean sendingMessage = evt == PrimaryEvent.LinkStatusRequested
                    || evt == PrimaryEvent.LinkTestRequested
                    || evt == PrimaryEvent.LinkResetReqeuested
                    // Check if the fsm is retrying a confirmed request.
                    || retryPendingRequest;

            if (sendingMessage) {
                DataLinkRequest outgoingRequest;

                if (retryPendingRequest) {
                    outgoingRequest = duplicate(pendingRequest);
                } else {
                    outgoing.handleRequestEvent((PrimaryEvent) evt);
                    outgoingRequest =
                            new DataLinkRequest(outgoing.getControl(), destinationAddress, sourceAddress, Unpooled.EMPTY_BUFFER);
                }

                ctx.writeAndFlush(outgoingRequest);
            }
        } else {
            ctx.fireUserEventTriggered(evt);
        }
    }

    /**
     * The codec releases a request's data and the encoder then releases the request, so a written
     * request gives up two references; the duplicate has its own reader index. It takes the primary
     * station's control byte as it stands: unchanged on a retry, and with the frame count bit that
     * a link reset set when the data follows the reset.
     */
    private DataLinkRequest duplicate(DataLinkRequest request) {
        return new DataLinkRequest(outgoing.getControl(), request.getDestination(), request.getSource(),
                request.getData().duplicate().retain(2));
    }

    @Override
    public void fireStateEvent(PrimaryEvent evt) {
        // Fired from the head of the pipeline, so it reaches this handler's userEventTriggered.
        ctx.pipeline().fireUserEventTriggered(evt);
    }

    @Override
    public EventExecutor executor() {
        return ctx.executor();
    }

    @Override
    public PrimaryStation primaryStation() {
        return outgoing;
    }

    @Override
    public SecondaryStation secondaryStation() {
        return incoming;
    }

    @Override
    public boolean isMaster() {
        return master;
    }

}
