package com.garvozo.dnp3.datalink.fsm.primary;

import com.garvozo.dnp3.datalink.DataLinkContext;
import com.garvozo.dnp3.datalink.DataLinkFrame;
import com.garvozo.dnp3.datalink.PrimaryFunction;
import com.garvozo.dnp3.datalink.PrimaryStation;
import com.garvozo.dnp3.datalink.SecondaryFunction;
import com.garvozo.dnp3.datalink.util.Control;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Waits for the secondary's reply to a confirmed user data frame, resending it on each timeout
 * until the retry limit is reached.
 */
public class ConfirmedDataWait extends PrimaryState {

    private static final Logger logger = LoggerFactory.getLogger("dnp3.Codec.DataLink.Primary.State.ConfirmedDataWait");

    public ConfirmedDataWait(DataLinkContext ctx) {
        super(ctx);
    }

    @Override
    public PrimaryState onFrameReceived(DataLinkFrame frame) {
        logger.trace("Received frame.");

        /** Notify that the link timeout period has ended. */
        ctx.primaryStation().stopLinkTimeout();

        /**
         * Determine if we've received an ACK or NACK.  If we've received a different function code,
         * transition to the idle state.
         */
        int control = frame.getControl();
        SecondaryFunction function = Control.getSecondaryFunction(control);
        if (function == SecondaryFunction.Ack) {
            logger.trace("Received function code ACK.");
            // An ACK means the frame was accepted, so the frame count bit flips for the next
            // confirmed frame.
            ctx.primaryStation().toggleNextFrameCountBit();
            return new SecResetIdle(ctx);
        } else if (function == SecondaryFunction.Nack) {
            logger.trace("Received function code NACK.");
            ctx.primaryStation().setSecondaryReset(false);

            // With the data flow control bit set, the secondary is busy, so the data is dropped
            // and the retry count cleared instead of resetting the link.
            if (Control.getDataFlowControlBit(control)) {
                ctx.primaryStation().setRetryCount(0);
                return new SecUnResetIdle(ctx);
            } else {
                // Otherwise the link is reset before resending, and ResetLinkWait2 sends the data
                // again once the reset is acknowledged.
                ctx.primaryStation().transmit(PrimaryFunction.ResetLinkStates);
                ctx.fireStateEvent(PrimaryEvent.LinkResetReqeuested);
                ctx.primaryStation().startLinkTimeout();
                return new ResetLinkWait2(ctx);
            }

        } else {
            /** Move to the SecUnReset Idle state */
            ctx.primaryStation().setSecondaryReset(false);
            return new SecUnResetIdle(ctx);
        }

    }

    @Override
    public PrimaryState onTimeout() {
        logger.trace("Link timeout.");

        /** Notify that the link timeout period has ended. */
        PrimaryStation station = ctx.primaryStation();
        station.stopLinkTimeout();

        /** If we've retried too many times, change to the idle state. */
        if (station.hasMaxRetries()) {
            logger.trace("Hit max retry count.  Transitioning to idle...");
            station.setSecondaryReset(false);
            return new SecUnResetIdle(ctx);
        }

        /** Retry sending the user data. */
        station.setRetryCount(station.getRetryCount() + 1);
        station.transmit(PrimaryFunction.ConfirmedUserData);
        // Resending fires the same event as a fresh confirmed data request.
        ctx.fireStateEvent(PrimaryEvent.ConfirmedDataSendRequest);

        /** Start the timer */
        station.startLinkTimeout();

        return this;
    }
}
