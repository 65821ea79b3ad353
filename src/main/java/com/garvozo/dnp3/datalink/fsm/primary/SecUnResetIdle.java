package com.garvozo.dnp3.datalink.fsm.primary;

import com.garvozo.dnp3.datalink.DataLinkContext;
import com.garvozo.dnp3.datalink.PrimaryFunction;

/**
 * The Secondary Un-Reset Idle state.
 */
public class SecUnResetIdle extends PrimaryState {

    /**
     * Idle state for a secondary that is not reset; confirmed data must be preceded by a link
     * reset.
     */
    public SecUnResetIdle(DataLinkContext ctx) {
        super(ctx);
    }

    @Override
    public PrimaryState onConfirmedDataSendRequest() {
        /** Reset the secondary state machine links */
        ctx.primaryStation().transmit(PrimaryFunction.ResetLinkStates);
        // The count is cleared after transmitting but before the timer starts, so the first
        // timeout counts as retry 1.
        ctx.primaryStation().setRetryCount(0);
        ctx.primaryStation().startLinkTimeout();
        return new ResetLinkWait2(ctx);
    }

    /**
     * Reset the secondary before confirmed data is sent; the data waits until the ACK arrives
     * (done in {@link ResetLinkWait1}).
     */
    @Override
    public PrimaryState onLinkResetRequested() {
        ctx.primaryStation().transmit(PrimaryFunction.ResetLinkStates);
        ctx.primaryStation().setRetryCount(0);
        ctx.primaryStation().startLinkTimeout();
        return new ResetLinkWait1(ctx);
    }

    @Override
    public PrimaryState onUnconfirmedDataSendRequest() {
        /** Send the data to the outstation */
        ctx.primaryStation().transmit(PrimaryFunction.UnconfirmedUserData);
        return this;
    }

}
