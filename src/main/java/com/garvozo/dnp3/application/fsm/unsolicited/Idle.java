/*
 * Checks each later unsolicited response against the fragment and sequence number that were last
 * recorded. A response with the same sequence number and identical bytes counts as a repeat: it is
 * confirmed if asked, then released and not passed on. Every other response is confirmed if asked,
 * becomes the new record and is passed upstream as a copied Dnp3Response. A completed integrity
 * poll moves back to FirstUR.
 */
package com.garvozo.dnp3.application.fsm.unsolicited;

import com.garvozo.dnp3.application.Dnp3Response;
import com.garvozo.dnp3.application.ResponseHeader;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;

import java.nio.ByteOrder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Idle extends AbstractState {

    private final Logger logger = LoggerFactory.getLogger("dnp3.Codec.Application.Unsolicited.State.Idle");

    public Idle(UnsolicitedStateContext context) {
        super(context);
    }

    @Override
    void onFragmentReceived(ResponseHeader header, ByteBuf fragment) {
        logger.trace("Fragment received.");

        ChannelHandlerContext ctx = getContext().getCtx();
        int sequenceNumber = header.getSequenceNumber();
        ByteBuf prevFragment = getContext().getPreviousFragment();
        int prevSequenceNumber = getContext().getPreviousSequenceNumber();
        // Sequence numbers wrap at 16, so after 15 the expected number is 0.
        int expectedSequenceNumber = (prevSequenceNumber + 1) % 16;

        if (prevSequenceNumber == sequenceNumber) {
            // A repeat is confirmed again whether or not its bytes have changed.
            if (header.isConfirmationBitSet()) {
                logger.trace("Sending confirmation.");
                sendConfirmation(getContext().getCtx(), sequenceNumber, header.isUnsolicitedBitSet());
            }

            // Compares the readable bytes of the two buffers.
            if (!ByteBufUtil.equals(fragment, prevFragment)) {
                logger.trace("Replacing previous fragment, constructing Dnp3 response.");

                // The fragment is kept as the comparison reference; the context releases the one it
                // replaces.
                getContext().setPreviousFragment(fragment);
                getContext().setPreviousSequenceNumber(sequenceNumber);

                Dnp3Response response = new Dnp3Response(
                    header.getFunctionCode(),
                    header.getInternalIndications(),
                    Unpooled.copiedBuffer(fragment).order(ByteOrder.LITTLE_ENDIAN)
                );

                ctx.fireChannelRead(response);
            } else {
                // An identical repeat is neither passed on nor kept, so it is released here.
                fragment.release();
            }
        } else if (sequenceNumber == expectedSequenceNumber) {
            logger.trace("Received expected sequence.  Constructing Dnp3 response.");

            if (header.isConfirmationBitSet()) {
                sendConfirmation(getContext().getCtx(), sequenceNumber, header.isUnsolicitedBitSet());
            }

            getContext().setPreviousFragment(fragment);
            getContext().setPreviousSequenceNumber(sequenceNumber);

            Dnp3Response response = new Dnp3Response(
                header.getFunctionCode(),
                header.getInternalIndications(),
                Unpooled.copiedBuffer(fragment).order(ByteOrder.LITTLE_ENDIAN)
            );

            ctx.fireChannelRead(response);
        } else if (sequenceNumber != expectedSequenceNumber) {
            // Any other number is accepted as well and resets the record, so previous 3 followed
            // by 9 makes 10 the next expected number.
            logger.trace("Received unexpected sequence.  Constructing Dnp3 response.");

            if (header.isConfirmationBitSet()) {
                sendConfirmation(getContext().getCtx(), sequenceNumber, header.isUnsolicitedBitSet());
            }

            getContext().setPreviousFragment(fragment);
            getContext().setPreviousSequenceNumber(sequenceNumber);

            Dnp3Response response = new Dnp3Response(
                header.getFunctionCode(),
                header.getInternalIndications(),
                Unpooled.copiedBuffer(fragment).order(ByteOrder.LITTLE_ENDIAN)
            );

            ctx.fireChannelRead(response);
        }

        // Stays in Idle; because the class name is unchanged, no transition is logged.
        getContext().setState(this);
    }

    @Override
    void onIntegrityPollCompleted() {
        // As after startup, the next unsolicited response is accepted whatever its sequence number.
        getContext().setState(new FirstUR(getContext()));
    }

}
