/*
 * Base for the transport reassembly states, each handling a segment through the shared context and
 * returning the next state.
 */
package com.garvozo.dnp3.transport.fsm;

import com.garvozo.dnp3.transport.TransportSegment;
import com.garvozo.dnp3.transport.TransportStateContext;

public abstract class State {
    TransportStateContext ctx;

    public State(TransportStateContext context) {
        ctx = context;
    }

    public abstract State handleSegmentReceived(TransportSegment segment);
}
