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
 * Waits for the ACK to a link reset sent so that pending confirmed user data can follow.
 */
public class ResetLinkWait2 extends PrimaryState {

    private static final Logger logger = LoggerFactory.getLogger("dnp3.Codec.DataLink.Primary.State.ResetLinkWait2");

    public ResetLinkWait2(DataLinkContext ctx) {
        super(ctx);
    }

    @Override
    public PrimaryState onFrameReceived(DataLinkFrame frame) {
        logger.trace("Received frame.");

        /** Notify that the link timeout period has ended. */
        ctx.primaryStation().stopLinkTimeout();

        /**
         * Determine if we've received an ACK.  If we've received a different function code,
         * transition to the SecUnReset Idle state.
         */
        int control = frame.getControl();
        SecondaryFunction function = Control.getSecondaryFunction(control);
        if (function == SecondaryFunction.Ack) {
            logger.trace("Received function code ACK.");

            /** Mark the secondary as reset and send the user data */
            ctx.primaryStation().setSecondaryReset(true);
            // The frame count bit must be set before the data is transmitted, because the reset
            // restarts the count.
            ctx.primaryStation().setNextFrameCountBitSet(true);
            ctx.primaryStation().transmit(PrimaryFunction.ConfirmedUserData);
            // The pending data is written again, and ConfirmedDataWait waits for its ACK.
            ctx.fireStateEvent(PrimaryEvent.ConfirmedDataSendRequest);
            ctx.primaryStation().startLinkTimeout();
            return new ConfirmedDataWait(ctx);
        } else {
            /** Move to the SecUnReset Idle state */
            ctx.primaryStation().setSecondaryReset(false);
            return new SecUnResetIdle(ctx);
        }
    }

    /**
     * The reset resent by onTimeout comes back here; onTimeout has already counted it and
     * restarted the timer.
     */
    @Override
    public PrimaryState onLinkResetRequested() {
        return this;
    }

    @Override
    public PrimaryState onTimeout() {
        logger.trace("Link timeout.");

        /** Notify that the link timeout period has ended. */
        PrimaryStation station = ctx.primaryStation();
        station.stopLinkTimeout();

        if (station.hasMaxRetries()) {
            /** If we've retried too many times, change to the idle state. */
            logger.trace("Hit max retry count.  Transitioning to idle...");
            station.setSecondaryReset(false);
            return new SecUnResetIdle(ctx);
        }

        /** Re-sent the reset link states */
        station.setRetryCount(station.getRetryCount() + 1);
        station.transmit(PrimaryFunction.ResetLinkStates);
        ctx.fireStateEvent(PrimaryEvent.LinkResetReqeuested);
        station.startLinkTimeout();
        return this;
    }

}
