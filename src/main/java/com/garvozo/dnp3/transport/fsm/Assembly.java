/*
 * Continues reassembly once a first segment has been buffered. Each segment is treated as a
 * duplicate, out of order, a new first segment or the next in line. The state then keeps
 * assembling, delivers the fragment on a final segment, or drops the buffer and returns to idle.
 */
package com.garvozo.dnp3.transport.fsm;

import com.garvozo.dnp3.transport.TransportSegment;
import com.garvozo.dnp3.transport.TransportStateContext;
import com.garvozo.dnp3.transport.util.TransportFunction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Assembly extends State {
    private final Logger logger = LoggerFactory.getLogger("dnp3.Codec.Transport.State.Assembly");

    public Assembly(TransportStateContext ctx) {
        super(ctx);
    }

    @Override
    public State handleSegmentReceived(TransportSegment segment) {
        logger.trace("Segment received.");
        boolean duplicate = isDuplicateSequence(segment, ctx);
        // A first segment skips the order check because it restarts assembly anyway.
        boolean outOfOrder = !segment.isFirst() && !isSequenceInOrder(segment, ctx);

        boolean discard = duplicate || outOfOrder;

        if (discard) {
            segment.release();
            // a duplicate that isn't the final chunk is dropped
            // and assembly continues
            if (duplicate && !segment.isFinal()) {
                logger.trace("Discarding segment.");
                return new Assembly(ctx);
            } else {
                logger.trace("Discarding final duplicate or out of order segment.  Transitioning to idle...");
                // Releases every buffered payload before going idle, since the partial fragment
                // will not be completed.
                ctx.clearBuffer();
                return new Idle(ctx);
            }

        } else if (!segment.isFirst()) {

            ctx.append(segment);

            if (segment.isFinal()) {
                logger.trace("Final segment received.");
                ctx.passBufferToApplicationLayer();
                return new Idle(ctx);
            } else {
                return this;
            }

        } else {
            logger.trace("Clearing segment buffer, keeping segment.");

            // a new first segment restarts the buffer
            ctx.clearBuffer();
            ctx.append(segment);

            boolean singular = segment.isFinal();

            // singular segment
            if (singular) {
                logger.trace("Singular segment found.  Passing to application layer.");
                ctx.passBufferToApplicationLayer();
                return new Idle(ctx);
            } else {
                return this;
            }

        }
    }
    private boolean isDuplicateSequence(TransportSegment segment, TransportStateContext ctx) {
        return !segment.isFirst() && segment.getSequenceNumber() == ctx.getSequence();
    }

    private boolean isSequenceInOrder(TransportSegment segment, TransportStateContext ctx) {
        int prevSeq = ctx.getSequence();
        int newSeq = segment.getSequenceNumber();
        // The next sequence must be one past the last buffered, wrapping to 0. After 5 only 6 is
        // accepted, 5 again is a duplicate and 7 is out of order, and after MAX_SEQUENCE - 1 only
        // 0 fits.
        return newSeq == (prevSeq + 1) % TransportFunction.MAX_SEQUENCE;
    }
}
