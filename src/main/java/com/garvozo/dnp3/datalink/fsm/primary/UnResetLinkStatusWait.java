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
 * Waits for a LINK_STATUS reply while the secondary is not reset.
 */
public class UnResetLinkStatusWait extends PrimaryState {

    private static final Logger logger = LoggerFactory.getLogger("dnp3.Codec.DataLink.Primary.State.UnResetLinkStatusWait");

    public UnResetLinkStatusWait(DataLinkContext ctx) {
        super(ctx);
    }

    @Override
    public PrimaryState onFrameReceived(DataLinkFrame frame) {
        /** Notify that the link timeout period has ended. */
        ctx.primaryStation().stopLinkTimeout();

        /**
         * Determine if we've received LINK_STATUS.  If we've received a different function code,
         * log an error and transition to the SecUnReset Idle state.
         */
        int control = frame.getControl();
        SecondaryFunction function = Control.getSecondaryFunction(control);
        // Whatever the reply, the wait ends in SecUnResetIdle; a wrong function code is only
        // logged.
        if (function != SecondaryFunction.LinkStatus) {
            logger.warn("Erroneous secondary response received, function code '{}'", function);
        }

        /** Move to the SecUnReset Idle state */
        return new SecUnResetIdle(ctx);
    }

    @Override
    public PrimaryState onTimeout() {
        /** Notify that the link timeout period has ended */
        PrimaryStation station = ctx.primaryStation();
        station.stopLinkTimeout();

        // Unlike the other wait states, giving up here leaves the secondary reset flag unchanged.
        if (station.hasMaxRetries()) {
            /** If we've retried too many times, change to the idle state. */
            return new SecUnResetIdle(ctx);
        } else {
            /** Otherwise, re-sent the link status request and start the timer. */
            station.setRetryCount(station.getRetryCount() + 1);
            station.transmit(PrimaryFunction.RequestLinkStatus);
            ctx.fireStateEvent(PrimaryEvent.LinkStatusRequested);
            station.startLinkTimeout();
            return this;
        }
    }

}
