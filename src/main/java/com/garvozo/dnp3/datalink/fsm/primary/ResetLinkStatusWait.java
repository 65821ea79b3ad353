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
 * Waits for a LINK_STATUS reply while the secondary is known to be reset.
 */
public class ResetLinkStatusWait extends PrimaryState {

    private static final Logger logger = LoggerFactory.getLogger("dnp3.Codec.DataLink.Primary.State.ResetLinkStatusWait");

    public ResetLinkStatusWait(DataLinkContext ctx) {
        super(ctx);
    }

    @Override
    public PrimaryState onFrameReceived(DataLinkFrame frame) {
        logger.trace("Received frame.");

        /** Notify that the link timeout period has ended. */
        ctx.primaryStation().stopLinkTimeout();

        /**
         * Determine if we've received a LINK_STATUS status.  If we've received a different function code,
         * log an error and transition to the SEC_RESET Idle state.
         */
        int control = frame.getControl();
        SecondaryFunction function = Control.getSecondaryFunction(control);
        // Any reply, even the wrong one, ends the wait and returns to SecResetIdle; a wrong
        // function code is only logged.
        if (function != SecondaryFunction.LinkStatus) {
            logger.warn("Erroneous secondary response received, function code '{}'", function);
        }

        /** Move to the SEC_RESET Idle state */
        return new SecResetIdle(ctx);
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

        /** Otherwise, re-sent the link status request and start the timer. */
        logger.trace("Requesting link status and starting timer.");
        // The retry count goes up before each resend, so the limit counts resends, not the first
        // request.
        station.setRetryCount(station.getRetryCount() + 1);
        station.transmit(PrimaryFunction.RequestLinkStatus);
        ctx.fireStateEvent(PrimaryEvent.LinkStatusRequested);
        station.startLinkTimeout();
        return this;
    }

}
