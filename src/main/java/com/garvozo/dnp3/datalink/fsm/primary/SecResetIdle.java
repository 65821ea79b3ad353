package com.garvozo.dnp3.datalink.fsm.primary;

import com.garvozo.dnp3.datalink.DataLinkContext;
import com.garvozo.dnp3.datalink.PrimaryFunction;

/**
 * The Secondary Reset Idle state.
 */
public class SecResetIdle extends PrimaryState {

    /**
     * Idle state for a secondary that has been reset, so confirmed data can be sent without a link
     * reset first.
     */
    public SecResetIdle(DataLinkContext ctx) {
        super(ctx);
    }

    /**
     * Send the request to test the the secondary link status.
     * Start the link timeout period, increment and check the outstationSecondaryRetry count
     * (done in {@link TestWait}).
     */
    @Override
    public PrimaryState onLinkTestRequested() {
        // Clearing the count first gives each new request the full retry budget.
        ctx.primaryStation().setRetryCount(0);
        ctx.primaryStation().transmit(PrimaryFunction.TestLinkStates);
        ctx.primaryStation().startLinkTimeout();

        return new TestWait(ctx);
    }

    /**
     * Send the data to the outsation.
     * Start the link timeout period (retries are done in {@link ConfirmedDataWait}).
     */
    @Override
    public PrimaryState onConfirmedDataSendRequest() {
        ctx.primaryStation().setRetryCount(0);
        ctx.primaryStation().transmit(PrimaryFunction.ConfirmedUserData);
        ctx.primaryStation().startLinkTimeout();
        return new ConfirmedDataWait(ctx);
    }

    /**
     * Send the data to the outsation.
     * Not waiting for ack.
     */
    @Override
    public PrimaryState onUnconfirmedDataSendRequest() {
        // Unconfirmed data needs no reply, so the state does not change and no timer is started.
        ctx.primaryStation().transmit(PrimaryFunction.UnconfirmedUserData);
        return this;
    }

}
