/*
 * Waits for a segment marked first, and anything else is released and ignored. A first segment
 * that is also final is delivered at once and the state stays idle. A first segment that is not
 * final starts a fresh buffer and hands over to Assembly.
 */
package com.garvozo.dnp3.transport.fsm;

import com.garvozo.dnp3.transport.TransportSegment;
import com.garvozo.dnp3.transport.TransportStateContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Idle extends State {
    private final Logger logger = LoggerFactory.getLogger("dnp3.Codec.Transport.State.Idle");
    public Idle(TransportStateContext ctx) {
        super(ctx);
    }

    @Override
    public State handleSegmentReceived(TransportSegment segment) {
        logger.trace("Segment received.");
        boolean discard = !segment.isFirst();

        if (discard) {
            logger.trace("Discarding segment.");
            segment.release();
            return this;

        } else if (segment.isFinal()) {

            logger.trace("First and final segment received.");
            // Clearing first means the delivered fragment holds only this segment.
            ctx.clearBuffer();
            ctx.append(segment);
            ctx.passBufferToApplicationLayer();
            return this;
        } else {
            // start buffering.
            logger.trace("Transitioning to assembly...");
            ctx.clearBuffer();
            ctx.append(segment);
            return new Assembly(ctx);

        }
    }
}
