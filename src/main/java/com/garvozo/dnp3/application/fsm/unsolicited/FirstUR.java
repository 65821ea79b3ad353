/*
 * Handles the first unsolicited response after startup or after an integrity poll, accepting it
 * whatever its sequence number. It confirms it if asked, passes a copy upstream as a Dnp3Response,
 * records the fragment and its sequence number in the context, and moves to Idle.
 */
package com.garvozo.dnp3.application.fsm.unsolicited;

import com.garvozo.dnp3.application.Dnp3Response;
import com.garvozo.dnp3.application.ResponseHeader;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.ByteOrder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class FirstUR extends AbstractState {

    private final Logger logger = LoggerFactory.getLogger("dnp3.Codec.Application.Unsolicited.State.FirstUR");

    public FirstUR(UnsolicitedStateContext context) {
        super(context);
    }

    @Override
    void onFragmentReceived(ResponseHeader header, ByteBuf fragment) {
        logger.trace("Fragment received. Constructing Dnp3 response.");

        if (header.isConfirmationBitSet()) {
            logger.trace("Sending confirmation.");
            sendConfirmation(getContext().getCtx(), header.getSequenceNumber(), header.isUnsolicitedBitSet());
        }

        // The payload is copied, so the response owns its own buffer; the fragment and its
        // sequence are kept for Idle to compare the next unsolicited response against.
        Dnp3Response response = new Dnp3Response(
            header.getFunctionCode(),
            header.getInternalIndications(),
            Unpooled.copiedBuffer(fragment).order(ByteOrder.LITTLE_ENDIAN)
        );

        // The context now holds this fragment and releases the one it held before.
        getContext().setPreviousFragment(fragment);
        getContext().setPreviousSequenceNumber(header.getSequenceNumber());

        // Set before the response is fired, so the new state is in place while downstream handlers
        // process it.
        getContext().setState(new Idle(getContext()));

        getContext().getCtx().fireChannelRead(response);
    }

    @Override
    void onIntegrityPollCompleted() {
        // An integrity poll while still waiting leaves this state in place.
        getContext().setState(this);
    }

}
