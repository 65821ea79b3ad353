/*
 * Base for the secondary link states, which handle a frame through the shared context and return
 * the next state.
 */
package com.garvozo.dnp3.datalink.fsm.secondary;

import com.garvozo.dnp3.datalink.DataLinkContext;
import com.garvozo.dnp3.datalink.DataLinkFrame;

public abstract class SecondaryState {
    final protected DataLinkContext context;
    public SecondaryState(DataLinkContext ctx) { context = ctx; }

    public abstract SecondaryState onFrameReceived(DataLinkFrame frame);
}
