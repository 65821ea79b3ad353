/*
 * Waits for the first fragment of the reply to a request that expects one, with the fragment timer
 * already running from Idle. Only a fragment with the first bit set and the request's sequence
 * number is taken. A one-fragment reply is delivered at once and the state goes back to Idle. The
 * start of a multi-fragment reply is stored and handed to Assembly with a fresh timeout. Other
 * fragments are released and the state waits on.
 */
package com.garvozo.dnp3.application.fsm.solicited;

import com.garvozo.dnp3.application.Dnp3ChannelEvent;
import com.garvozo.dnp3.application.Dnp3Response;
import com.garvozo.dnp3.application.RequestHeader;
import com.garvozo.dnp3.application.ResponseHeader;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.ByteOrder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class AwaitFirst extends AbstractState {

    private final Logger logger = LoggerFactory.getLogger("dnp3.Codec.Application.Solicited.State.AwaitFirst");

    public AwaitFirst(SolicitedStateContext context) {
        super(context);
    }

    @Override
    void onFragmentReceived(ResponseHeader header, ByteBuf fragment) {
        logger.trace("Fragment received.");
        boolean firstFragment = header.isFirstBitSet();
        boolean finalFragment = header.isFinalBitSet();
        int sequenceNumber = header.getSequenceNumber();
        // Non-first fragments are dropped and the running timer is left alone.
        if (!firstFragment) {
            logger.trace("Not the first fragment, discarding.");
            fragment.release();
            getContext().setState(this);
        } else if (!finalFragment && sequenceNumber == getContext().getRequestSequenceNumber()) {
            //if confirm = 1 send a CONFIRM message. if the confirm bit in the response header
            // was set the outstation requires a confirmation be sent after each fragment.
            if (header.isConfirmationBitSet()) {
                sendConfirmation(getContext().getCtx(), sequenceNumber, header.isUnsolicitedBitSet());
            }
            // Storing the header lets Assembly expect the next sequence. For example, a first
            // fragment with sequence 7 makes Assembly wait for 8.
            getContext().setPreviousHeader(header);
            getContext().getFragments().add(fragment);
            logger.trace("Restarting fragment timer.");
            // Stopping and starting gives the timer the full timeout again from this fragment.
            getContext().stopFragmentTimer();
            getContext().startFragmentTimer();
            getContext().setState(new Assembly(getContext()));
        } else if (sequenceNumber != getContext().getRequestSequenceNumber()) {
            // A first fragment for a different sequence, such as a late reply to an earlier
            // request, is dropped while waiting continues.
            logger.trace("Unexpected sequence number. Discarding.");
            fragment.release();
            getContext().setState(this);
        } else if (finalFragment && sequenceNumber == getContext().getRequestSequenceNumber()) {
            logger.debug("Received first and final fragment. Constructing Dnp3 response.");
            if (header.isConfirmationBitSet()) {
                sendConfirmation(getContext().getCtx(), sequenceNumber, header.isUnsolicitedBitSet());
            }
            // The data is copied before the fragment is released on the next line.
            Dnp3Response response = new Dnp3Response(header.getFunctionCode(),
                    header.getInternalIndications(),
                    Unpooled.copiedBuffer(fragment).order(ByteOrder.LITTLE_ENDIAN));
            fragment.release();
            // The timer is stopped before listeners run, so a new request issued inside
            // fireChannelRead keeps the timer it starts.
            getContext().stopFragmentTimer();
            getContext().setState(new Idle(getContext()));
            getContext().getCtx().fireChannelRead(response);
        } else {
            getContext().setState(new Idle(getContext()));
        }
    }

    @Override
    void onFragmentTimerExpired() {
        // Nothing has been stored yet, so a timeout only notifies the pipeline and returns to
        // Idle.
        getContext().getCtx().fireUserEventTriggered(Dnp3ChannelEvent.FRAGMENT_TIMER_EXPIRED);
        getContext().setState(new Idle(getContext()));
    }

    @Override
    void onUserInitiatedRequest(RequestHeader header) {
        //TODO what to do if you get a second request before a response
        getContext().setState(this);
    }

}
