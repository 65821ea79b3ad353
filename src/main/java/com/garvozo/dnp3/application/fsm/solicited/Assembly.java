/*
 * Handles a solicited response that arrives in several fragments, after AwaitFirst has stored the
 * first one. Each new header is compared with the last accepted one on the first and final bits
 * and the sequence number. Depending on the match, the fragment is appended and the timer
 * restarted, a duplicate only restarts the timer, the final fragment completes the response, or
 * everything is dropped and the state returns to Idle. On completion the stored fragments are
 * joined, copied into one little-endian buffer and passed on as a Dnp3Response.
 */
package com.garvozo.dnp3.application.fsm.solicited;

import com.garvozo.dnp3.application.Dnp3ChannelEvent;
import com.garvozo.dnp3.application.Dnp3Response;
import com.garvozo.dnp3.application.RequestHeader;
import com.garvozo.dnp3.application.ResponseHeader;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.CompositeByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.ByteOrder;
import java.util.LinkedList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Assembly extends AbstractState {

    private final Logger logger = LoggerFactory.getLogger("dnp3.Codec.Application.Solicited.State.Assembly");

    public Assembly(SolicitedStateContext context) {
        super(context);
    }

    @Override
    void onFragmentReceived(ResponseHeader header, ByteBuf fragment) {
        logger.trace("Fragment received.");
        LinkedList<ByteBuf> fragments = getContext().getFragments();
        boolean firstFragment = header.isFirstBitSet();
        boolean finalFragment = header.isFinalBitSet();
        int sequenceNumber = header.getSequenceNumber();
        ResponseHeader previousHeader = getContext().getPreviousHeader();
        boolean prevFirstFragment = previousHeader.isFirstBitSet();
        boolean prevFinalFragment = previousHeader.isFinalBitSet();
        int prevSequenceNumber = previousHeader.getSequenceNumber();
        // The next sequence wraps modulo 16, so after 15 the expected value is 0.
        int expectedSequenceNumber = (prevSequenceNumber + 1) % 16;
        //non-first sequence
        if (!firstFragment && !finalFragment && !prevFirstFragment && !prevFinalFragment
                && sequenceNumber == prevSequenceNumber) {
            // A middle fragment that repeats the previous middle fragment's sequence counts as a
            // retransmission only when its bytes equal the last stored fragment.
            logger.trace("Current and previous sequence numbers match.");
            //if duplicate frame only restart the timer
            if (ByteBufUtil.equals(fragments.getLast(), fragment)) {
                // With an identical copy, only the timeout is renewed and the copy is released,
                // because the original is already stored.
                logger.trace("Fragment was a duplicate.  Restarting fragment timer...");
                getContext().stopFragmentTimer();
                getContext().startFragmentTimer();
                fragment.release();
                getContext().setState(this);
            } else {
                logger.trace("Fragment received contains different data.  Clearing fragments, transitioning to Idle...");
                getContext().clearFragments();
                fragment.release();
                getContext().setState(new Idle(getContext()));
            }
        } else if (!firstFragment && !finalFragment && prevFirstFragment && !prevFinalFragment
                && sequenceNumber == prevSequenceNumber) { //non-first sequence
            // The second fragment reuses the first fragment's sequence, so the response is
            // abandoned without comparing bytes.
            logger.trace("Same sequence number on second fragment - clearing fragments.");
            getContext().stopFragmentTimer();
            getContext().clearFragments();
            fragment.release();
            getContext().setState(new Idle(getContext()));
        } else if (!firstFragment && !finalFragment && !prevFinalFragment && sequenceNumber == expectedSequenceNumber) {
            // This is the in-order middle fragment. For example, after sequence 3 the next is 4.
            // Ownership of the fragment passes to the list, so it is not released here.
            logger.trace("Current and previous sequence numbers match.");
            // if confirm = 1 send a CONFIRM message. if the confirm bit in the response header
            // was set the outstation requires a confirmation be sent after each fragment.
            if (header.isConfirmationBitSet()) {
                logger.trace("Sending confirmation.");
                sendConfirmation(getContext().getCtx(), sequenceNumber, header.isUnsolicitedBitSet());
            }
            fragments.add(fragment);
            // The next fragment is checked against this header.
            getContext().setPreviousHeader(header);
            logger.trace("Restarting fragment timer.");
            getContext().stopFragmentTimer();
            getContext().startFragmentTimer();
            getContext().setState(this);
        }
        //other non-first sequence situations?
        else if (!firstFragment && !finalFragment && !prevFinalFragment) {
            // Any other middle fragment that is out of order abandons the response.
            logger.trace("Unexpected sequence number, not a duplicate - clearing fragments.");
            getContext().stopFragmentTimer();
            getContext().clearFragments();
            fragment.release();
            getContext().setState(new Idle(getContext()));
        }
        //check final sequence
        else if (!firstFragment && finalFragment && !prevFinalFragment && sequenceNumber == expectedSequenceNumber) {
            // The in-order last fragment completes the response.
            logger.debug("Final fragment received.  Constructing Dnp3 response.");
            if (header.isConfirmationBitSet()) {
                logger.trace("Sending confirmation.");
                sendConfirmation(getContext().getCtx(), sequenceNumber, header.isUnsolicitedBitSet());
            }
            getContext().stopFragmentTimer();
            fragments.add(fragment);
            // The component limit equals the fragment count, so the composite keeps the fragments
            // as separate parts.
            CompositeByteBuf composite = getContext().getCtx().alloc().compositeBuffer(fragments.size());
            for (ByteBuf b : fragments) {
                composite.addComponent(b);
                // addComponent does not move the writer index, so it is advanced by each part's
                // readable bytes. For example, parts of 10 and 6 bytes leave it at 16, and all of
                // them then read as data.
                composite.writerIndex(composite.writerIndex() + b.readableBytes());
            }
            // The copy gives the response its own little-endian buffer, separate from the
            // composite and its parts.
            Dnp3Response response = new Dnp3Response(header.getFunctionCode(),
                    header.getInternalIndications(),
                    Unpooled.copiedBuffer(composite).order(ByteOrder.LITTLE_ENDIAN));
            // Releasing the composite also releases the fragment buffers it took over. The list is
            // then cleared so no released buffer stays reachable.
            composite.release();
            fragments.clear();
            // Idle is set before listeners run, so a request they send during fireChannelRead
            // starts from Idle and moves to AwaitFirst.
            getContext().setState(new Idle(getContext()));
            getContext().getCtx().fireChannelRead(response);
        } else if (!firstFragment && finalFragment && !prevFinalFragment) {
            // A last fragment with the wrong sequence abandons the response.
            logger.trace("Unexpected sequence number on final fragment - clearing fragments.");
            getContext().stopFragmentTimer();
            getContext().clearFragments();
            fragment.release();
            getContext().setState(new Idle(getContext()));
        } else if (firstFragment && !finalFragment && prevFirstFragment && !prevFinalFragment
                && sequenceNumber == prevSequenceNumber && sequenceNumber == getContext().getRequestSequenceNumber()) { //duplicate single fragment?
            // A repeated first fragment with the request's sequence is accepted only if its bytes
            // match what is stored. It is confirmed again when asked, and the timer is renewed.
            logger.trace("Duplicate sequence number on first fragment - previous was first.");
            if (ByteBufUtil.equals(fragments.getLast(), fragment)) {
                if (header.isConfirmationBitSet()) {
                    logger.trace("Sending confirmation.");
                    sendConfirmation(getContext().getCtx(), sequenceNumber, header.isUnsolicitedBitSet());
                }
                logger.trace("Restarting fragment timer.");
                getContext().stopFragmentTimer();
                getContext().startFragmentTimer();
                fragment.release();
                getContext().setState(this);
            } else {
                // The same sequence with different bytes abandons the response.
                logger.trace("Fragment received contains different data.  Clearing fragments, transitioning to Idle...");
                getContext().stopFragmentTimer();
                getContext().clearFragments();
                fragment.release();
                getContext().setState(new Idle(getContext()));
            }
        } else if (firstFragment && !finalFragment && !prevFirstFragment && !prevFinalFragment
                && sequenceNumber == prevSequenceNumber) {
            // A first fragment that reuses the sequence of the previous middle fragment abandons
            // the response.
            logger.trace("Duplicate sequence number on first fragment - previous was NOT first.  Clearing fragments, transitioning to idle...");
            getContext().stopFragmentTimer();
            getContext().clearFragments();
            fragment.release();
            getContext().setState(new Idle(getContext()));
        } else if (firstFragment && !finalFragment && !prevFinalFragment && sequenceNumber != prevSequenceNumber) {
            // A first fragment with a new sequence ends this assembly. The new fragment is dropped
            // too, and Idle discards whatever follows.
            logger.trace("Received first fragment - clearing fragments, transitioning to idle...");
            getContext().stopFragmentTimer();
            getContext().clearFragments();
            fragment.release();
            getContext().setState(new Idle(getContext()));
        } else if (firstFragment && finalFragment) {
            // A complete single-fragment response that arrives mid-assembly is dropped along with
            // the stored fragments.
            logger.trace("Received first and final fragment - clearing fragments, transitioning to idle...");
            getContext().stopFragmentTimer();
            getContext().clearFragments();
            fragment.release();
            getContext().setState(new Idle(getContext()));
        } else {
            //TODO exception? log message? just to idle?
            logger.trace("No condition met during assembly.  Transitioning to idle...");
            // This is reached, for example, by a repeated first fragment whose sequence no longer
            // equals the request's sequence number.
            getContext().setState(new Idle(getContext()));
        }
    }

    @Override
    void onFragmentTimerExpired() {
        // On timeout, the partial fragments are dropped and listeners are notified.
        getContext().clearFragments();
        getContext().getCtx().fireUserEventTriggered(Dnp3ChannelEvent.FRAGMENT_TIMER_EXPIRED);
        getContext().setState(new Idle(getContext()));
    }

    @Override
    void onUserInitiatedRequest(RequestHeader header) {
        // The handler has already stored the new request's sequence before this runs, so a
        // repeated first fragment is then compared with the new number.
        getContext().setState(this);
    }
}
