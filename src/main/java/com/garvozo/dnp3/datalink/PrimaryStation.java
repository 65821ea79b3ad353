/*
 * Tracks the primary side of the link: the current state object, the function and frame count bit
 * for the next control byte, a retry count and one link timeout. The handler passes request events
 * before it builds a request and frame-received events when a response arrives, and each event
 * asks the current state for its successor. getControl reads the fields that the states change
 * through transmit and the frame count bit setters, so it is called after handleRequestEvent. The
 * timeout callback hands its Timeout event to the context's executor rather than acting on the
 * timer thread.
 */
package com.garvozo.dnp3.datalink;

import com.garvozo.dnp3.datalink.fsm.primary.PrimaryEvent;
import com.garvozo.dnp3.datalink.fsm.primary.PrimaryState;
import com.garvozo.dnp3.datalink.fsm.primary.SecResetIdle;
import com.garvozo.dnp3.datalink.fsm.primary.SecUnResetIdle;

import io.netty.handler.codec.EncoderException;
import io.netty.util.HashedWheelTimer;
import io.netty.util.Timeout;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrimaryStation {

    private static final Logger logger = LoggerFactory.getLogger("dnp3.Codec.DataLink.PrimaryStation");

    /**
     * Primary bit of the control byte; getControl sets it on every control it builds.
     */
    private static final int PRM = 0x40;

    private final DataLinkContext context;
    /**
     * hasMaxRetries tests only for equality, so a retryCount beyond maxRetries is not reported as
     * reached.
     */
    private int maxRetries;
    private int retryCount;

    /**
     * Written as the FCB bit (0x20) by getControl.
     */
    private boolean nextFrameCountBitSet;
    private boolean secondaryReset;

    /**
     * Starts as SecUnResetIdle; isSynched and isWaiting depend only on this object's class.
     */
    private PrimaryState state;
    private PrimaryFunction transmitFunction = PrimaryFunction.UnconfirmedUserData;

    Duration linkTimeout;
    HashedWheelTimer timer;
    /**
     * The single pending timeout; startLinkTimeout replaces it and stopLinkTimeout clears it.
     */
    Timeout timeout;

    public PrimaryStation(DataLinkContext context, Duration linkTimeout, HashedWheelTimer timer, int retries) {
        this.context = context;
        this.state = new SecUnResetIdle(context);

        this.linkTimeout = linkTimeout;
        this.timer = timer;
        this.maxRetries = retries;
    }

    public int getControl() {
        // Example: master, FCB set, ConfirmedUserData gives 0x80 | 0x40 | 0x20 | 0x10 | 0x03 =
        // 0xF3.
        int dir = (context.isMaster() ? 1 : 0) << 7;
        int fcb = (nextFrameCountBitSet ? 1 : 0) << 5;
        int fcv = getFcvBit();

        return dir | PRM | fcb | fcv | transmitFunction.getFunctionCode();
    }

    public void handleRequestEvent(PrimaryEvent event) {
        logger.trace("Handling event {}.", event);

        switch (event) {
            case LinkStatusRequested:
                state = state.onLinkStatusRequested();
                break;
            case LinkTestRequested:
                state = state.onLinkTestRequested();
                break;
            case LinkResetReqeuested:
                state = state.onLinkResetRequested();
                break;
            case ConfirmedDataSendRequest:
                state = state.onConfirmedDataSendRequest();
                break;
            case UnconfirmedDataSendRequest:
                state = state.onUnconfirmedDataSendRequest();
                break;
            case Timeout:
                // If the timeout transition lands in SecUnResetIdle, the exchange fails and the
                // exception propagates to whoever ran this event, such as the executor task from
                // startLinkTimeout.
                state = state.onTimeout();

                // Primary state stays at SecUnResetIdle only if it makes a timeout transition... only check for that
                // in the timeout case.
                if (state instanceof SecUnResetIdle)
                    throw new EncoderException("Timeout in link layer, no response, no retries left");

            // The Timeout case falls through to here when it does not throw.
            default:
                break;
        }
    }

    /**
     * Only FrameReceived changes the state; other events are ignored.
     */
    public void handleResponseEvent(PrimaryEvent evt, DataLinkFrame frame) {
        if (evt == PrimaryEvent.FrameReceived) {
            state = state.onFrameReceived(frame);
        }
    }

    public void setNextFrameCountBitSet(boolean nextFrameCountBitSet) {
        this.nextFrameCountBitSet = nextFrameCountBitSet;
    }

    /**
     * FCV (0x10) is set only for TestLinkStates and ConfirmedUserData.
     */
    public int getFcvBit() {
        return (transmitFunction == PrimaryFunction.TestLinkStates ||
                transmitFunction == PrimaryFunction.ConfirmedUserData) ? 0x10 : 0x00;
    }

    public boolean isSynched() {
        return state instanceof SecResetIdle;
    }

    public void startLinkTimeout() {
        logger.trace("Starting data link timeout.");

        // A new call replaces the field without cancelling the earlier timeout; the identity check
        // below turns that older one into a no-op when it fires.
        timeout = timer.newTimeout(
                t -> context.executor().execute(() -> {
                    // A timeout stopped or replaced after it expired is not handled.
                    if (t == timeout) {
                        handleRequestEvent(PrimaryEvent.Timeout);
                    }
                }), linkTimeout.toMillis(), TimeUnit.MILLISECONDS
        );
    }

    /**
     * Does nothing when no timeout is pending. Nulling the field also makes a callback already
     * queued on the executor skip its event.
     */
    public void stopLinkTimeout() {
        if (timeout != null) {
            logger.trace("Canceling data link timeout.");

            timeout.cancel();
            timeout = null;
        }
    }

    public void setSecondaryReset(boolean secondaryReset) {
        this.secondaryReset = secondaryReset;
    }

    public void transmit(PrimaryFunction function) {
        this.transmitFunction = function;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public boolean hasMaxRetries() {
        return retryCount == maxRetries;
    }

    public void toggleNextFrameCountBit() {
        nextFrameCountBitSet = !nextFrameCountBitSet;
    }

    /**
     * True in any state other than the two idle ones; meanwhile the handler queues outgoing data
     * and treats frames without PRM as responses.
     */
    public boolean isWaiting() {
        return !(state instanceof SecResetIdle) && !(state instanceof SecUnResetIdle);
    }

}
