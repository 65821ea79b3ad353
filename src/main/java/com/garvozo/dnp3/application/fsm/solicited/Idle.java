/*
 * The resting solicited state between replies. A sent request that expects a reply starts the
 * fragment timer and moves to AwaitFirst. Fragments and timeouts that arrive here are ignored.
 */
package com.garvozo.dnp3.application.fsm.solicited;

import com.garvozo.dnp3.application.RequestHeader;
import com.garvozo.dnp3.application.ResponseHeader;

import io.netty.buffer.ByteBuf;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Idle extends AbstractState {

    private final Logger logger = LoggerFactory.getLogger("dnp3.Codec.Application.Solicited.State.Idle");

    public Idle(SolicitedStateContext context) {
        super(context);
    }

    @Override
    void onUserInitiatedRequest(RequestHeader header) {
        // A no-reply code such as CONFIRM keeps the state idle, with no timer started.
        boolean responseExpected = isResponseExpected(header.getFunctionCode());
        if (responseExpected) {
            logger.trace("Response expected.  Starting fragment timer, transitioning to waiting...");
            getContext().startFragmentTimer();
            getContext().setState(new AwaitFirst(getContext()));
        } else {
            logger.trace("Staying idle.");
            getContext().setState(this);
        }
    }

    @Override
    void onFragmentReceived(ResponseHeader header, ByteBuf fragment) {
        // The state owns the copied fragment it is given, so an unexpected fragment is released
        // here.
        fragment.release();
        getContext().setState(this);
    }

    @Override
    void onFragmentTimerExpired() {
        getContext().setState(this);
    }
}
