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
 * Waits for the ACK to a link reset that carries no pending user data.
 */
public class ResetLinkWait1 extends PrimaryState {

    private static final Logger logger = LoggerFactory.getLogger("dnp3.Codec.DataLink.Primary.State.ResetLinkWait1");

    public ResetLinkWait1(DataLinkContext ctx) {
        super(ctx);
    }

    @Override
    public PrimaryState onFrameReceived(DataLinkFrame frame) {
        logger.trace("Received frame.");

        /** Notify that the link timeout period has ended. */
        ctx.primaryStation().stopLinkTimeout();

        /**
         * Determine if we've received an ACK.  If we've received a different function code,
         * transition to the SEC_UNRESET Idle state.
         */
        int control = frame.getControl();
        SecondaryFunction function = Control.getSecondaryFunction(control);
        if (function == SecondaryFunction.Ack) {
            logger.trace("Received function code ACK.");
            /** Move to the SEC_RESET Idle state */
            ctx.primaryStation().setSecondaryReset(true);
            // After a reset the frame count bit starts set, so the first confirmed frame uses that
            // value.
            ctx.primaryStation().setNextFrameCountBitSet(true);
            return new SecResetIdle(ctx);
        } else {
            /** Move to the SecUnReset Idle state */
            ctx.primaryStation().setSecondaryReset(false);
            // Any reply other than ACK leaves the secondary marked as not reset.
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

        /** If we've retried too many times, change to the idle state. */
        if (station.hasMaxRetries()) {
            logger.trace("Hit max retry count.  Transitioning to idle...");
            station.setSecondaryReset(false);
            return new SecUnResetIdle(ctx);
        }

        /** Otherwise, re-sent the reset links states. */
        station.setRetryCount(station.getRetryCount() + 1);
        station.transmit(PrimaryFunction.ResetLinkStates);
        ctx.fireStateEvent(PrimaryEvent.LinkResetReqeuested);
        station.startLinkTimeout();
        return this;
    }

}
