package com.garvozo.dnp3.application.fsm.unsolicited;

import com.garvozo.dnp3.application.ResponseHeader;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the unsolicited-response state machine for one channel, with the sequence number and bytes
 * of the last accepted fragment used for duplicate detection.
 */
public class UnsolicitedStateContext {

    private Logger logger = LoggerFactory.getLogger("dnp3.Codec.Application.Unsolicited.StateContext");

    private AbstractState state;
    /**
     * Set by FirstUR from the first unsolicited response, then by Idle from each later one.
     */
    private int previousSequenceNumber = 0;
    private ByteBuf previousFragment = null;
    private final ChannelHandlerContext ctx;

    public UnsolicitedStateContext(ChannelHandlerContext ctx) {
        this.ctx = ctx;

        // Starts in Startup, so unsolicited data is ignored until the integrity poll completes.
        state = new Startup(this);
    }

    public void onFragmentReceived(ResponseHeader header, ByteBuf fragment) {
        logger.debug("S({}) x E(FragmentReceived)", state.getClass().getSimpleName());
        state.onFragmentReceived(header, fragment);
    }

    public void onIntegrityPollCompleted() {
        logger.debug("S({}) x E(IntegrityPollCompleted)", state.getClass().getSimpleName());
        // From Startup or Idle this event moves to FirstUR; FirstUR stays where it is.
        state.onIntegrityPollCompleted();
    }

    /**
     * Set the {@link AbstractState} instance directly.
     * <p>
     * In general this should only be called from AbstractState subclasses as they handle event processing.
     *
     * @param state the state to set.
     */
    void setState(AbstractState state) {
        String curStateName = (this.state != null) ? this.state.getClass().getSimpleName() : "null";
        String newStateName = (state != null) ? state.getClass().getSimpleName() : "null";

        if (!curStateName.equals(newStateName)) {
            logger.debug("Transitioning state from {} to {}", curStateName, newStateName);
        }

        this.state = state;
    }

    AbstractState getState() {
        return this.state;
    }

    public ChannelHandlerContext getCtx() {
        return ctx;
    }

    public int getPreviousSequenceNumber() {
        return previousSequenceNumber;
    }

    public ByteBuf getPreviousFragment() {
        return previousFragment;
    }

    public void setPreviousFragment(ByteBuf previousFragment) {
        if (this.previousFragment != null) this.previousFragment.release();
        this.previousFragment = previousFragment;
    }

    public void setPreviousSequenceNumber(int previousSequenceNumber) {
        this.previousSequenceNumber = previousSequenceNumber;
    }

}
