package com.garvozo.dnp3.datalink.fsm.primary;

import com.garvozo.dnp3.datalink.DataLinkContext;
import com.garvozo.dnp3.datalink.DataLinkFrame;
import com.garvozo.dnp3.datalink.PrimaryFunction;
import com.garvozo.dnp3.datalink.PrimaryStation;
import com.garvozo.dnp3.datalink.SecondaryFunction;
import com.garvozo.dnp3.datalink.util.Control;

/**
 * The Test Wait state.
 */
public class TestWait extends PrimaryState {

    /**
     * Waits for the ACK to a TestLinkStates request sent from SecResetIdle.
     */
    public TestWait(DataLinkContext ctx) {
        super(ctx);
    }

    @Override
    public PrimaryState onFrameReceived(DataLinkFrame frame) {
        /** Notify that the link timeout period has ended */
        ctx.primaryStation().stopLinkTimeout();

        /**
         * Determine if we've received an ACK.  If we've received a different function code,
         * transition to the SecUnReset Idle state.
         */
        SecondaryFunction function = Control.getSecondaryFunction(frame.getControl());
        if (function == SecondaryFunction.Ack) {
            // An ACK means the test frame was accepted, so the frame count bit flips just as it
            // does for confirmed data.
            ctx.primaryStation().toggleNextFrameCountBit();
            return new SecResetIdle(ctx);
        } else {
            // Any other reply means the link state is unknown, so the secondary is treated as not
            // reset.
            ctx.primaryStation().setSecondaryReset(false);
            return new SecUnResetIdle(ctx);
        }
    }

    @Override
    public PrimaryState onTimeout() {
        /** Notify that the link timeout period has ended */
        PrimaryStation station = ctx.primaryStation();
        station.stopLinkTimeout();

        // Once the limit is hit, the secondary is marked not reset and no more test frames are
        // sent.
        if (station.hasMaxRetries()) {
            station.setSecondaryReset(false);

            /** If we've retried too many times, change to the idle state */
            return new SecUnResetIdle(ctx);
        } else {
            /** Re-send the link test status request */
            station.setRetryCount(station.getRetryCount() + 1);
            station.transmit(PrimaryFunction.TestLinkStates);
            ctx.fireStateEvent(PrimaryEvent.LinkTestRequested);
            station.startLinkTimeout();
            return this;
        }
    }

}
