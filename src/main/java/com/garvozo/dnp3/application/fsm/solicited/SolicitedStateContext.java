/*
 * Tracks solicited response handling for one channel by forwarding three events (a user request, a
 * fragment received and fragment timer expiry) to the current state object, which can replace
 * itself through setState. The states share what this context holds: a list of buffered fragments,
 * the previous response header, the sequence number of the outstanding request and one fragment
 * timer. The timer fires on the wheel timer's thread but hands the expiry to the channel's
 * executor, and a stopped or replaced timer's late expiry is dropped. Fragments kept in the list
 * are reference counted, so clearFragments must be called to release them.
 */
package com.garvozo.dnp3.application.fsm.solicited;

import com.google.common.collect.Lists;
import com.garvozo.dnp3.application.RequestHeader;
import com.garvozo.dnp3.application.ResponseHeader;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.util.HashedWheelTimer;
import io.netty.util.Timeout;

import java.time.Duration;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SolicitedStateContext {

    private final Logger logger = LoggerFactory.getLogger("dnp3.Codec.Application.Solicited.StateContext");

    private final ChannelHandlerContext ctx;
    private final Duration fragmentTimeout;
    private final HashedWheelTimer wheelTimer;

    /**
     * Starts as Idle and changes only through setState.
     */
    private AbstractState state;
    /**
     * Returned live by getFragments, so states add to and read this same list.
     */
    private final LinkedList<ByteBuf> fragments = Lists.newLinkedList();
    private ResponseHeader previousHeader = null;
    /**
     * Overwritten from each user request header before the state sees that event.
     */
    private int requestSequenceNumber = 0;

    /**
     * Volatile because it is written by the caller of start and stop but read inside the task that
     * runs on the channel's executor; the identity check there depends on seeing the latest value.
     */
    private volatile Timeout timeout = null;

    public SolicitedStateContext(ChannelHandlerContext ctx, Duration fragmentTimeout, HashedWheelTimer wheelTimer) {
        this.ctx = ctx;
        this.fragmentTimeout = fragmentTimeout;
        this.wheelTimer = wheelTimer;

        state = new Idle(this);
    }

    public void onUserInitiatedRequest(RequestHeader header) {
        // Stored before dispatch so the state handling this request already reads the new number.
        requestSequenceNumber = header.getSequenceNumber();

        logger.debug("S({}) x E(UserInitiatedRequest)", state.getClass().getSimpleName());
        state.onUserInitiatedRequest(header);
    }

    public void onFragmentTimerExpired(Timeout timeout) {
        logger.debug("S({}) x E(FragmentTimerExpired)", state.getClass().getSimpleName());
        state.onFragmentTimerExpired();
    }

    public void onFragmentReceived(ResponseHeader header, ByteBuf fragment) {
        logger.debug("S({}) x E(FragmentReceived)", state.getClass().getSimpleName());
        state.onFragmentReceived(header, fragment);
    }

    /**
     * Set the {@link AbstractState} instance directly.
     * <p>
     * In general this should only be called from AbstractState subclasses as they handle event processing.
     *
     * @param state the state to set.
     */
    void setState(AbstractState state) {
        // States are compared by simple class name, so replacing a state with a new instance of
        // the same class logs no transition.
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

    public LinkedList<ByteBuf> getFragments() {
        return fragments;
    }

    /**
     * Releases the buffered fragments and empties the list.
     */
    void clearFragments() {
        // Each buffer is released before the list is emptied; clearing alone would drop the
        // references without freeing them.
        fragments.forEach(ByteBuf::release);
        fragments.clear();
    }

    public void setPreviousHeader(ResponseHeader previousHeader) {
        this.previousHeader = previousHeader;
    }

    public ResponseHeader getPreviousHeader() {
        return previousHeader;
    }

    public void setRequestSequenceNumber(int requestSequenceNumber) {
        this.requestSequenceNumber = requestSequenceNumber;
    }

    public int getRequestSequenceNumber() {
        return requestSequenceNumber;
    }

    public void startFragmentTimer() {
        logger.trace("Starting application timer.");

        // The delay is truncated to whole milliseconds, so a timeout of 2.5 seconds gives 2500.
        // Calling start again without stop replaces the field, so the earlier timeout's task then
        // fails the identity check and does nothing.
        timeout = wheelTimer.newTimeout(
            t -> ctx.executor().execute(() -> {
                // A stop can land after the task was queued on the executor, and cancelling an
                // expired timeout does not mark it cancelled; this check drops such late expiries.
                if (t == timeout) {
                    onFragmentTimerExpired(t);
                }
            }),
            fragmentTimeout.toMillis(),
            TimeUnit.MILLISECONDS
        );
    }

    public void stopFragmentTimer() {
        // The null check makes a second stop do nothing, and clearing the field makes any expiry
        // already queued on the executor fail the identity check.
        if (timeout != null) {
            logger.trace("Canceling application timer.");
            timeout.cancel();
            timeout = null;
        }
    }

}
