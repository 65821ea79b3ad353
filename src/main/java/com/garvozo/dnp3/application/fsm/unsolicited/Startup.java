/*
 * Before the first integrity poll completes, each unsolicited fragment is released and dropped;
 * completion moves to FirstUR.
 */
package com.garvozo.dnp3.application.fsm.unsolicited;

import com.garvozo.dnp3.application.ResponseHeader;

import io.netty.buffer.ByteBuf;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Startup extends AbstractState {

    private final Logger logger = LoggerFactory.getLogger("dnp3.Codec.Application.Unsolicited.State.Startup");

    public Startup(UnsolicitedStateContext context) {
        super(context);
    }

    @Override
    void onFragmentReceived(ResponseHeader header, ByteBuf fragment) {
        logger.trace("Discarding fragment on startup.");
        fragment.release();

        // A fresh Startup keeps the state unchanged, and no transition is logged.
        getContext().setState(new Startup(getContext()));
    }

    @Override
    void onIntegrityPollCompleted() {
        logger.trace("Preparing to receive unsolicited responses.");

        getContext().setState(new FirstUR(getContext()));
    }

}
